package com.peldaro.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class PeldaroContract {

	/**
	 * Package-private; every CONTENT_URI below is built from it through BASE_CONTENT_URI.
	 */
	static final String CONTENT_AUTHORITY 		 = "com.peldaro.provider";
	public static final String PATH_SHOP                = "shop";
	public static final String PATH_SHOP_SUPPORT        = "shop_support";
	public static final String PATH_SHOP_SUPPORT_FORMAT = "shop_support_format";
	/**
	 * This path is "shop_notification", while the database table is named "notification", so the
	 * two names must be mapped wherever they meet.
	 */
	public static final String PATH_NOTIFICATION        = "shop_notification";

	static final Uri BASE_CONTENT_URI = Uri.parse("content://" +
	        CONTENT_AUTHORITY);

	////////////////////////////////////
	// SHOP                           //
	////////////////////////////////////
	public interface ShopColumns {
		String SHOP_ID 		  = "shop_id";
		String SHOP_ID_MERCHANT = "shop_id_merchant";
		String SHOP_SIGNBOARD      = "shop_signboard";
		String SHOP_LOGO      = "shop_logo";
		String SHOP_ADDRESS    = "shop_address";
		String SHOP_POSTAL_CODE    = "shop_postal_code";
		String SHOP_CITY      = "shop_city";
		String SHOP_PHONE      = "shop_phone";
		String SHOP_OPENING_HOURS = "shop_opening_hours";
		String SHOP_CODE      = "shop_code";
		String SHOP_FACEBOOK = "shop_facebook";
		String SHOP_TWITTER     = "shop_twitter";
		String SHOP_EMAIL = "shop_email";
		/**
		 * This column name has no shop_ prefix, unlike the rest of ShopColumns.
		 */
		String SHOP_WEBSITE = "website";
		String SHOP_ACTIVE = "shop_active";
		String SHOP_DATE_ADD       = "shop_date_add";
		String SHOP_DATE_UPD        = "shop_date_upd";
	}

	/**
	 * CONTENT_TYPE uses the cursor directory base type for many rows; CONTENT_ITEM_TYPE uses the
	 * item base type for one row.
	 */
	public static class ShopTable implements ShopColumns, BaseColumns {
		public static final Uri CONTENT_URI =
				BASE_CONTENT_URI.buildUpon().appendPath(PATH_SHOP).build();

		public static final String CONTENT_TYPE =
				ContentResolver.CURSOR_DIR_BASE_TYPE +
				"/vnd.peldaro.shop";

		public static final String CONTENT_ITEM_TYPE =
				ContentResolver.CURSOR_ITEM_BASE_TYPE +
				"/vnd.peldaro.shop";

		public static Uri buildUri(String shopId) {
			return CONTENT_URI.buildUpon().appendPath(shopId).build();
		}

		/**
		 * Segment 0 is the path and segment 1 the id; a URI without an id segment, such as
		 * CONTENT_URI itself, makes get(1) throw IndexOutOfBoundsException.
		 */
		public static String getId(Uri uri) {
			return uri.getPathSegments().get(1);
		}
	}

	////////////////////////////////////
	// SHOP PRODUCT                   //
	////////////////////////////////////
	public interface ShopSupportColumns {
		String SHOP_SUPPORT_ID_PRODUCT 	  = "id_product";
		String SHOP_SUPPORT_PRICE 	  = "price";
		String SHOP_SUPPORT_PRICE_WT 	  = "price_wt";
		/**
		 * Plain names like name, price and deleted also appear in other column interfaces; each
		 * set belongs to its own table, so they do not collide.
		 */
		String SHOP_SUPPORT_NAME   = "name";
		String SHOP_SUPPORT_ID_SHOP   = "id_shop";
		String SHOP_SUPPORT_PICTURE = "picture";
		String SHOP_SUPPORT_SHIPPING_COST = "shipping_cost";
		String SHOP_SUPPORT_DATE_ADD        = "date_add";
		String SHOP_SUPPORT_DATE_UPD         = "date_upd";
		String SHOP_SUPPORT_DELETED = "deleted";
		String SHOP_SUPPORT_POSITION       = "position";
	}

	public static class ShopSupportTable implements ShopSupportColumns,
	BaseColumns {
		public static final Uri CONTENT_URI =
				BASE_CONTENT_URI.buildUpon().appendPath(PATH_SHOP_SUPPORT).build();

		public static final String CONTENT_TYPE =
				ContentResolver.CURSOR_DIR_BASE_TYPE +
				"/vnd.peldaro.shopsupport";

		public static final String CONTENT_ITEM_TYPE =
				ContentResolver.CURSOR_ITEM_BASE_TYPE +
				"/vnd.peldaro.shopsupport";

		/**
		 * Ready-made ORDER BY clause: lowest position first.
		 */
		public static final String SORT_BY_POSITION = SHOP_SUPPORT_POSITION + " ASC";
		

		public static Uri buildUri(String shopSupportId) {
			return CONTENT_URI.buildUpon().appendPath(shopSupportId).build();
		}

		public static String getId(Uri uri) {
			return uri.getPathSegments().get(1);
		}
	}


	////////////////////////////////////
	// NOTIFICATION                   //
	////////////////////////////////////
	public interface NotificationColumns {
		String NOTIFICATION_ID 	  = "id";
		String NOTIFICATION_USER_ID 	  = "user_id";
		String NOTIFICATION_MESSAGE 	  = "message";
		String NOTIFICATION_READ = "read";
		String NOTIFICATION_DATE = "date";
		String NOTIFICATION_DELETED = "deleted";
	}

	public static class NotificationTable implements NotificationColumns, BaseColumns {
		public static final Uri CONTENT_URI =
				BASE_CONTENT_URI.buildUpon().appendPath(PATH_NOTIFICATION).build();

		public static final String CONTENT_TYPE =
				ContentResolver.CURSOR_DIR_BASE_TYPE +
				"/vnd.peldaro.notification";

		public static final String CONTENT_ITEM_TYPE =
				ContentResolver.CURSOR_ITEM_BASE_TYPE +
				"/vnd.peldaro.notification";

		public static Uri buildUri(String notificationId) {
			return CONTENT_URI.buildUpon().appendPath(notificationId).build();
		}
		
		/**
		 * Newest first; the date column is created as INTEGER, so the order is numeric.
		 */
		public static final String SORT_BY_DATE = NOTIFICATION_DATE + " DESC";

		public static String getId(Uri uri) {
			return uri.getPathSegments().get(1);
		}
	}


	////////////////////////////////////
	// SHOP_SUPPORT_FORMAT                   //
	////////////////////////////////////
	public interface ShopSupportFormatColumns {
		/**
		 * Same column name as ShopColumns.SHOP_ID, used here to tie a format row to a shop.
		 */
		String SHOP_ID 	  = "shop_id";
		String SHOP_SUPPORT_PRODUCT_ID 	  = "support_id";
		String SHOP_SUPPORT_FORMAT_ID 	  = "format_id";
		String SHOP_SUPPORT_FORMAT_ID_UNIT 	  = "id_unit";
		String SHOP_SUPPORT_FORMAT_NAME 	  = "format_name";
		String SHOP_SUPPORT_FORMAT_WIDTH = "width";
		String SHOP_SUPPORT_FORMAT_HEIGHT = "height";
		String SHOP_SUPPORT_FORMAT_DATE_ADD        = "format_date_add";
		String SHOP_SUPPORT_FORMAT_DATE_UPD         = "format_date_upd";
		String SHOP_SUPPORT_FORMAT_DELETED = "deleted";
	}

	public static class ShopSupportFormatTable implements ShopSupportFormatColumns,
	BaseColumns {
		public static final Uri CONTENT_URI =
				BASE_CONTENT_URI.buildUpon().appendPath(PATH_SHOP_SUPPORT_FORMAT).build();

		public static final String CONTENT_TYPE =
				ContentResolver.CURSOR_DIR_BASE_TYPE +
				"/vnd.peldaro.shopsupportformat";

		public static final String CONTENT_ITEM_TYPE =
				ContentResolver.CURSOR_ITEM_BASE_TYPE +
				"/vnd.peldaro.shopsupportformat";

		public static Uri buildUri(String shopSupportFormatId) {
			return CONTENT_URI.buildUpon().appendPath(shopSupportFormatId).build();
		}

		public static String getId(Uri uri) {
			return uri.getPathSegments().get(1);
		}
	}
}
