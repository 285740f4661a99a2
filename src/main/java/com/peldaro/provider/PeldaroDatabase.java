/*
 * SQLiteOpenHelper for the local database file, creating four tables whose column names come from
 * the contract's column interfaces. Each table has an integer _ID primary key next to its other
 * fields, which are stored as TEXT or INTEGER. Upgrades keep no data: any stored version other
 * than the current one drops all four tables and recreates them.
 */
package com.peldaro.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.peldaro.provider.PeldaroContract.NotificationColumns;
import com.peldaro.provider.PeldaroContract.ShopColumns;
import com.peldaro.provider.PeldaroContract.ShopSupportColumns;
import com.peldaro.provider.PeldaroContract.ShopSupportFormatColumns;

public class PeldaroDatabase extends SQLiteOpenHelper {

	//////////////////////////////////////
	// DEBUG                            //
	//////////////////////////////////////
	static final String TAG = PeldaroDatabase.class.getSimpleName();
	static final boolean DEBUG_MODE = false;

	//////////////////////////////////////
	// CODE                             //
	//////////////////////////////////////
	public interface Tables {
		/**
		 * Table names; NOTIFICATION here differs from the contract's notification path string.
		 */
		String SHOP = "shop";
		String SHOP_SUPPORT = "shop_support";
		String SHOP_SUPPORT_FORMAT = "shop_support_format";
		String NOTIFICATION = "notification";
	}

	/**
	 * Raising this number makes existing databases run onUpgrade on their next open, which wipes
	 * all four tables.
	 */
	static final int DATABASE_VERSION = 39;
	static final String DATABASE_NAME = "peldaro.db";

	public PeldaroDatabase(Context context) {
		// Null selects the default cursor factory; the file is created or upgraded when a database
		// is first requested from the helper, not here.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs when the file is new and again from onUpgrade after the drops. IF NOT EXISTS lets each
	 * statement pass over a table that already exists.
	 */
	@Override
	public void onCreate(final SQLiteDatabase db) {

		/**
		 * Create table SHOP
		 * Client contends list of shops
		 */
		String sql = "CREATE TABLE IF NOT EXISTS " + Tables.SHOP + " ("
				+ BaseColumns._ID+ " INTEGER PRIMARY KEY NOT NULL, "
				+ ShopColumns.SHOP_ID + " TEXT, "
				+ ShopColumns.SHOP_ID_MERCHANT + " TEXT, "
				+ ShopColumns.SHOP_SIGNBOARD + " TEXT, "
				+ ShopColumns.SHOP_LOGO + " TEXT, "
				+ ShopColumns.SHOP_ADDRESS + " TEXT, "
				+ ShopColumns.SHOP_POSTAL_CODE + " TEXT, "
				+ ShopColumns.SHOP_CITY + " TEXT, "
				+ ShopColumns.SHOP_PHONE + " TEXT, "
				+ ShopColumns.SHOP_OPENING_HOURS + " TEXT, "
				+ ShopColumns.SHOP_CODE + " TEXT, "
				+ ShopColumns.SHOP_ACTIVE + " TEXT, "
				+ ShopColumns.SHOP_FACEBOOK + " TEXT, "
				+ ShopColumns.SHOP_TWITTER + " TEXT, "
				+ ShopColumns.SHOP_EMAIL + " TEXT, "
				+ ShopColumns.SHOP_WEBSITE + " TEXT, "
				+ ShopColumns.SHOP_DATE_ADD + " TEXT, "
				+ ShopColumns.SHOP_DATE_UPD + " TEXT, "
				+ "UNIQUE (" + BaseColumns._ID + "))";

		db.execSQL(sql);
		
		/**
		 * Create table SHOP PRODUCT
		 * Client contends list of shops products
		 */
		sql = "CREATE TABLE IF NOT EXISTS " + Tables.SHOP_SUPPORT + " ("
				+ BaseColumns._ID+ " INTEGER PRIMARY KEY NOT NULL, "
				+ ShopSupportColumns.SHOP_SUPPORT_PRICE + " TEXT, "
				+ ShopSupportColumns.SHOP_SUPPORT_PRICE_WT + " TEXT, "
				+ ShopSupportColumns.SHOP_SUPPORT_ID_PRODUCT + " INTEGER, "
				+ ShopSupportColumns.SHOP_SUPPORT_NAME + " TEXT, "
				+ ShopSupportColumns.SHOP_SUPPORT_PICTURE + " TEXT, "
				+ ShopSupportColumns.SHOP_SUPPORT_ID_SHOP + " INTEGER, "
				+ ShopSupportColumns.SHOP_SUPPORT_SHIPPING_COST + " TEXT, "
				+ ShopSupportColumns.SHOP_SUPPORT_DATE_ADD + " TEXT, "
				+ ShopSupportColumns.SHOP_SUPPORT_DATE_UPD + " TEXT, "
				+ ShopSupportColumns.SHOP_SUPPORT_DELETED + " INTEGER, "
				+ ShopSupportColumns.SHOP_SUPPORT_POSITION + " INTEGER, "
				+ "UNIQUE (" + BaseColumns._ID + "))";

		// Price, price_wt and shipping_cost are TEXT columns, so any SQL comparison or sort on
		// them is textual, not numeric.
		db.execSQL(sql);
		
		/**
		 * Create table SHOP_SUPPORT_FORMAT
		 * Client contends list of shops supports formats
		 */
		sql = "CREATE TABLE IF NOT EXISTS " + Tables.SHOP_SUPPORT_FORMAT + " ("
				+ BaseColumns._ID+ " INTEGER PRIMARY KEY NOT NULL, "
				+ ShopSupportFormatColumns.SHOP_SUPPORT_FORMAT_ID_UNIT + " TEXT, "
				+ ShopSupportFormatColumns.SHOP_SUPPORT_PRODUCT_ID + " INTEGER, "
				+ ShopSupportFormatColumns.SHOP_ID + " INTEGER, "
				+ ShopSupportFormatColumns.SHOP_SUPPORT_FORMAT_WIDTH + " INTEGER, "
				+ ShopSupportFormatColumns.SHOP_SUPPORT_FORMAT_DATE_UPD + " TEXT, "
				+ ShopSupportFormatColumns.SHOP_SUPPORT_FORMAT_HEIGHT + " INTEGER, "
				+ ShopSupportFormatColumns.SHOP_SUPPORT_FORMAT_NAME + " TEXT, "
				+ ShopSupportFormatColumns.SHOP_SUPPORT_FORMAT_ID + " INTEGER, "
				+ ShopSupportFormatColumns.SHOP_SUPPORT_FORMAT_DATE_ADD + " TEXT, "
				+ ShopSupportFormatColumns.SHOP_SUPPORT_FORMAT_DELETED + " INTEGER, "
				+ "UNIQUE (" + BaseColumns._ID + "))";

		// Width and height are INTEGER, while id_unit is TEXT.
		db.execSQL(sql);
		
		/**
		 * Create table NOTIFICATION
		 * Client contends list of notifications
		 */
		sql = "CREATE TABLE IF NOT EXISTS " + Tables.NOTIFICATION + " ("
				+ BaseColumns._ID+ " INTEGER PRIMARY KEY NOT NULL, "
				+ NotificationColumns.NOTIFICATION_ID + " INTEGER, "
				+ NotificationColumns.NOTIFICATION_USER_ID + " INTEGER, "
				+ NotificationColumns.NOTIFICATION_MESSAGE + " TEXT, "
				+ NotificationColumns.NOTIFICATION_READ + " INTEGER, "
				+ NotificationColumns.NOTIFICATION_DATE + " INTEGER, "
				+ NotificationColumns.NOTIFICATION_DELETED + " INTEGER, "
				+ "UNIQUE (" + BaseColumns._ID + "))";

		// The date column is INTEGER, which SORT_BY_DATE relies on for a numeric newest-first
		// order.
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(
			final SQLiteDatabase db, 
			final int oldVersion, 
			final int newVersion) {

		// Any stored version other than DATABASE_VERSION falls to default, e.g. a file at version
		// 38 opened with 39 loses every row in all four tables.
		switch (oldVersion) {

		case DATABASE_VERSION:
			break;

		default:
			db.execSQL("DROP TABLE IF EXISTS " + Tables.SHOP);
			db.execSQL("DROP TABLE IF EXISTS " + Tables.SHOP_SUPPORT);
			db.execSQL("DROP TABLE IF EXISTS " + Tables.SHOP_SUPPORT_FORMAT);
			db.execSQL("DROP TABLE IF EXISTS " + Tables.NOTIFICATION);
			// Recreating right after the drops leaves a usable schema at the new version.
			onCreate(db);
			break;
		}
	}
}
