/*
 * Stores the first shop of a JSON answer with an update-or-insert keyed by its id, and remembers
 * that id in mShopId. parse stores nothing and returns false when the body is not JSON or the
 * "shops" array is absent or empty; any further entries of the array are ignored.
 */
package com.peldaro.handlers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.peldaro.provider.PeldaroContract.ShopColumns;
import com.peldaro.provider.PeldaroContract.ShopTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a shop from the merchant service's answer and stores it.
 * <p>
 * Answer: {"shops":[{"id":1,"code":"peldaro-...","signboard":"...","active":1,...}]}
 * </p>
 */
public class ShopHandler {

	static final boolean DEBUG_MODE = false;
	static final String TAG = ShopHandler.class.getSimpleName();

	/**
	 * Id of the last shop stored; it stays 0, or keeps the previous value, when parse fails.
	 */
	public long mShopId = 0;

	private Context mContext;

	public ShopHandler(Context context) {
		mContext = context;
	}

	/**
	 * @return true when the answer held a shop, now stored.
	 */
	public boolean parse(String result) {
		try {
			JSONArray shops = new JSONObject(result).optJSONArray("shops");
			if (shops == null || shops.length() == 0) {
				return false;
			}
			JSONObject shop = shops.getJSONObject(0);
			// getLong accepts 1 or "1"; a missing or non-numeric id throws, and nothing is stored.
			long shopId = shop.getLong("id");

			ContentValues cv = new ContentValues();
			cv.put(ShopColumns.SHOP_ID, String.valueOf(shopId));
			cv.put(ShopColumns.SHOP_ID_MERCHANT, shop.optString("id_merchant"));
			cv.put(ShopColumns.SHOP_SIGNBOARD, shop.optString("signboard"));
			cv.put(ShopColumns.SHOP_LOGO, shop.optString("logo"));
			cv.put(ShopColumns.SHOP_ADDRESS, shop.optString("address"));
			cv.put(ShopColumns.SHOP_POSTAL_CODE, shop.optString("postal_code"));
			cv.put(ShopColumns.SHOP_CITY, shop.optString("city"));
			cv.put(ShopColumns.SHOP_PHONE, shop.optString("phone"));
			cv.put(ShopColumns.SHOP_OPENING_HOURS, shop.optString("opening_hours"));
			cv.put(ShopColumns.SHOP_CODE, shop.optString("code"));
			cv.put(ShopColumns.SHOP_FACEBOOK, shop.optString("facebook"));
			cv.put(ShopColumns.SHOP_TWITTER, shop.optString("twitter"));
			cv.put(ShopColumns.SHOP_EMAIL, shop.optString("email"));
			cv.put(ShopColumns.SHOP_WEBSITE, shop.optString("website"));
			// Stored as text: "active":1 gives "1", and a missing key gives "0".
			cv.put(ShopColumns.SHOP_ACTIVE, String.valueOf(shop.optInt("active")));
			cv.put(ShopColumns.SHOP_DATE_ADD, shop.optString("date_add"));
			cv.put(ShopColumns.SHOP_DATE_UPD, shop.optString("date_upd"));

			ContentResolver cr = mContext.getContentResolver();
			String[] selectionArgs = { String.valueOf(shopId) };
			// An update that touches zero rows means the shop is new, so it is inserted instead.
			if (cr.update(ShopTable.CONTENT_URI, cv, ShopColumns.SHOP_ID + "=?", selectionArgs) == 0) {
				cr.insert(ShopTable.CONTENT_URI, cv);
			}
			mShopId = shopId;
			return true;
		} catch (JSONException e) {
			if (DEBUG_MODE)
				Log.e(TAG, "Bad shop answer", e);
			return false;
		}
	}
}
