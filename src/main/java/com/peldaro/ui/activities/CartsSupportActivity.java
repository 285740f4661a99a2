/*
 * Lets the user choose a support product for one cart from the current shop's list, then fills in
 * that cart's format. onLoadScreen checks the cart position, passes the cart's support id to the
 * adapter and starts the support-list loader. A list click copies name, id, shipping cost and both
 * prices from the clicked row into the cart, and clears the format when the support changed. It
 * then sets RESULT_OK and starts the format loader. When that loader finishes, it stores the first
 * format row, if there is one, and closes the screen.
 */
package com.peldaro.ui.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.peldaro.R;
import com.peldaro.models.Cart;
import com.peldaro.models.Carts;
import com.peldaro.provider.PeldaroContract;
import com.peldaro.ui.adapters.SupportsAdapter;

/**
 * This class handles Support options intelligence
 */
public class CartsSupportActivity extends AbsNavActivity implements LoaderManager.LoaderCallbacks<Cursor>,
		AdapterView.OnItemClickListener {

	static final String TAG = CartsSupportActivity.class.getSimpleName();
	static final boolean DEBUG_MODE = false;

	/**
	 * This key differs from the one in CartsQuantityActivity, so callers must use this constant to
	 * pass the position.
	 */
	public static final String EXTRA_CARTS_POSITION = "com.peldaro.ui.activities.CartsOptionsSupportActivity.EXTRA_CARTS_POSITION";

	/**
	 * Loader identifier for Support list
	 */
	static final int LOADER_GET_SUPPORT_LIST = 3212;
	/**
	 * Loader identifier for Format list
	 */
	static final int LOADER_GET_FORMAT_LIST = 8271;

	private int mExtraCartsPosition;

	// Carts support list
	private SupportsAdapter mAdapter;

	// Cart
	private Cart mCurrentCart;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_carts_options_list;
	}

	@Override
	protected int getScreenTitle() {
		return R.string.carts_support_title;
	}

	@Override
	protected void onScreenCreated(View view) {
		// init controls
		ListView list = (ListView) findViewById(R.id.list);

		// Add adapter
		mAdapter = new SupportsAdapter(this, null);
		list.setAdapter(mAdapter);

		list.setOnItemClickListener(this);
	}

	@Override
	protected void onLoadScreen(Bundle extras) {
		if (extras == null) {
			finish();
		} else {
			mExtraCartsPosition = extras.getInt(EXTRA_CARTS_POSITION);

			// Security check
			Carts carts = Carts.getInstance();
			// The position must be below the cart count. With 2 carts, positions 0 and 1 load and
			// 2 closes the screen.
			if (mExtraCartsPosition < carts.getCartQuantity()) {
				// Get current cart
				mCurrentCart = Carts.getInstance().getCart(mExtraCartsPosition);

				// Hands the current support id to the adapter before any rows are loaded.
				mAdapter.setSelectionId(mCurrentCart.mSupportId);

				// Start loader
				getSupportLoaderManager().initLoader(LOADER_GET_SUPPORT_LIST, null, this);
			} else {
				finish();
			}

			// Default result. Only onItemClick replaces it with RESULT_OK, so leaving without a
			// click reports cancelled.
			setResult(RESULT_CANCELED);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Save controls states
		outState.putInt(EXTRA_CARTS_POSITION, mExtraCartsPosition);

		super.onSaveInstanceState(outState);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;

		switch (id) {
		case LOADER_GET_SUPPORT_LIST:
			// Selects non-deleted support rows of the current shop, ordered by position.
			String[] supportSelectionArgs = { String.valueOf(getCurrentShopId()) };
			loader = new CursorLoader(this, PeldaroContract.ShopSupportTable.CONTENT_URI, null,
					"id_shop=? AND deleted=0", supportSelectionArgs, PeldaroContract.ShopSupportTable.SORT_BY_POSITION);
			break;
		case LOADER_GET_FORMAT_LIST:
			// Reads mSupportId when the loader is created, after onItemClick has already stored
			// the newly clicked id.
			String[] formatSelectionArgs = { String.valueOf(mCurrentCart.mSupportId) };
			loader = new CursorLoader(this, PeldaroContract.ShopSupportFormatTable.CONTENT_URI, null,
					"support_id=? AND deleted=0", formatSelectionArgs, null);
			break;
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader != null) {
			switch (loader.getId()) {
			case LOADER_GET_SUPPORT_LIST:
				// A shop with no support rows leaves nothing to choose, so the screen closes.
				if (cursor == null || cursor.getCount() == 0) {
					// No products then exit
					finish();

				} else {
					mAdapter.swapCursor(cursor);
				}
				break;
			case LOADER_GET_FORMAT_LIST:
				// Only the first format row is used. With no rows, the format fields keep their
				// values, which are null and -1 if the support just changed. The screen closes in
				// both cases.
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						mCurrentCart.mFormatName = cursor
								.getString(cursor.getColumnIndex("format_name"));
						mCurrentCart.mFormatId = cursor.getInt(cursor
								.getColumnIndex("format_id"));
					}
				}
				finish();
				break;
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader != null) {
			switch (loader.getId()) {
			case LOADER_GET_SUPPORT_LIST:
				// Flush adapter
				mAdapter.swapCursor(null);
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Cursor cursor = mAdapter.getCursor();
		if (cursor != null) {
			if (cursor.moveToPosition(position)) {
				// Save current cart
				int prevId = mCurrentCart.mSupportId;
				mCurrentCart.mSupportName = cursor.getString(cursor
						.getColumnIndex("name"));
				
				mCurrentCart.mSupportId = cursor.getInt(cursor
						.getColumnIndex("id_product"));
				
				mCurrentCart.mShippingCost = cursor.getDouble(cursor
						.getColumnIndex("shipping_cost"));
				
				mCurrentCart.mPrice = cursor.getDouble(cursor
						.getColumnIndex("price"));
				
				mCurrentCart.mPriceWt = cursor.getDouble(cursor
						.getColumnIndex("price_wt"));
				
				// The format is cleared only for a different support. Picking the same support
				// keeps it unless the format loader returns a row.
				if(mCurrentCart.mSupportId != prevId){
					// Reset format
					mCurrentCart.mFormatName = null;
					mCurrentCart.mFormatId = -1;
				}
				
				// Return RESULT_OK
				setResult(RESULT_OK, getIntent());
				
				// Start loader for format data
				getSupportLoaderManager().initLoader(LOADER_GET_FORMAT_LIST, null, this);
			}
		}
	}
}
