/*
 * Stores every product in a JSON answer, and the formats nested in each product, through the
 * ContentResolver with one update-or-insert per row. parse walks the "products" array. For each
 * product it builds the row, updates it by product and shop id, or inserts it when no row matched,
 * then does the same for each format, keyed by format, product and shop id. Rows are only written,
 * never removed, and each written row gets its deleted flag reset to 0.
 */
package com.peldaro.handlers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.peldaro.provider.PeldaroContract.ShopSupportColumns;
import com.peldaro.provider.PeldaroContract.ShopSupportFormatColumns;
import com.peldaro.provider.PeldaroContract.ShopSupportFormatTable;
import com.peldaro.provider.PeldaroContract.ShopSupportTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a shop's products and their formats from the merchant service's answer and stores them.
 * <p>
 * Answer: {"products":[{"id_product":3,"id_shop":1,"name":"...","price":..,"price_wt":..,
 * "shipping_cost":..,"position":1,"picture":"...","formats":[{"id_format":7,"name":"10x15",...}]}]}
 * </p>
 */
public class ProductsHandler {

	static final boolean DEBUG_MODE = false;
	static final String TAG = ProductsHandler.class.getSimpleName();

	private Context mContext;

	public ProductsHandler(Context context) {
		mContext = context;
	}

	/**
	 * @return true when the answer was read; each product and format in it is stored, not deleted.
	 */
	public boolean parse(String result) {
		try {
			// A missing "products" key or a body that is not JSON throws JSONException, which is
			// caught below and gives false; an empty array stores nothing and returns true.
			JSONArray products = new JSONObject(result).getJSONArray("products");
			ContentResolver cr = mContext.getContentResolver();
			for (int i = 0; i < products.length(); i++) {
				JSONObject product = products.getJSONObject(i);
				// getString also accepts numbers, so "id_product":3 becomes "3", the form used in
				// the where arguments. A missing id throws and stops the whole parse, but rows
				// already written stay.
				String productId = product.getString("id_product");
				String shopId = product.getString("id_shop");

				ContentValues cv = new ContentValues();
				cv.put(ShopSupportColumns.SHOP_SUPPORT_ID_PRODUCT, productId);
				cv.put(ShopSupportColumns.SHOP_SUPPORT_ID_SHOP, shopId);
				// optString and optInt give "" and 0 for missing keys, so an absent field
				// overwrites the stored value with that default.
				cv.put(ShopSupportColumns.SHOP_SUPPORT_NAME, product.optString("name"));
				cv.put(ShopSupportColumns.SHOP_SUPPORT_PICTURE, product.optString("picture"));
				cv.put(ShopSupportColumns.SHOP_SUPPORT_PRICE, product.optString("price"));
				cv.put(ShopSupportColumns.SHOP_SUPPORT_PRICE_WT, product.optString("price_wt"));
				cv.put(ShopSupportColumns.SHOP_SUPPORT_SHIPPING_COST, product.optString("shipping_cost"));
				cv.put(ShopSupportColumns.SHOP_SUPPORT_POSITION, product.optInt("position"));
				cv.put(ShopSupportColumns.SHOP_SUPPORT_DATE_ADD, product.optString("date_add"));
				cv.put(ShopSupportColumns.SHOP_SUPPORT_DATE_UPD, product.optString("date_upd"));
				cv.put(ShopSupportColumns.SHOP_SUPPORT_DELETED, 0);
				String[] productArgs = { productId, shopId };
				// The where clause spells the column names as literals, so they must stay equal to
				// the contract's column constants put in cv; zero rows updated means the product
				// is new and is inserted.
				if (cr.update(ShopSupportTable.CONTENT_URI, cv, "id_product=? AND id_shop=?", productArgs) == 0) {
					cr.insert(ShopSupportTable.CONTENT_URI, cv);
				}

				// optJSONArray returns null when "formats" is absent or not an array, and the loop
				// condition then skips the formats.
				JSONArray formats = product.optJSONArray("formats");
				for (int j = 0; formats != null && j < formats.length(); j++) {
					JSONObject format = formats.getJSONObject(j);
					String formatId = format.getString("id_format");

					ContentValues fv = new ContentValues();
					fv.put(ShopSupportFormatColumns.SHOP_ID, shopId);
					fv.put(ShopSupportFormatColumns.SHOP_SUPPORT_PRODUCT_ID, productId);
					fv.put(ShopSupportFormatColumns.SHOP_SUPPORT_FORMAT_ID, formatId);
					fv.put(ShopSupportFormatColumns.SHOP_SUPPORT_FORMAT_NAME, format.optString("name"));
					fv.put(ShopSupportFormatColumns.SHOP_SUPPORT_FORMAT_ID_UNIT, format.optString("id_unit"));
					fv.put(ShopSupportFormatColumns.SHOP_SUPPORT_FORMAT_WIDTH, format.optInt("width"));
					fv.put(ShopSupportFormatColumns.SHOP_SUPPORT_FORMAT_HEIGHT, format.optInt("height"));
					fv.put(ShopSupportFormatColumns.SHOP_SUPPORT_FORMAT_DATE_ADD, format.optString("date_add"));
					fv.put(ShopSupportFormatColumns.SHOP_SUPPORT_FORMAT_DATE_UPD, format.optString("date_upd"));
					fv.put(ShopSupportFormatColumns.SHOP_SUPPORT_FORMAT_DELETED, 0);
					String[] formatArgs = { formatId, productId, shopId };
					if (cr.update(ShopSupportFormatTable.CONTENT_URI, fv, "format_id=? AND support_id=? AND shop_id=?", formatArgs) == 0) {
						cr.insert(ShopSupportFormatTable.CONTENT_URI, fv);
					}
				}
			}
			return true;
		} catch (JSONException e) {
			if (DEBUG_MODE)
				Log.e(TAG, "Bad products answer", e);
			return false;
		}
	}
}
