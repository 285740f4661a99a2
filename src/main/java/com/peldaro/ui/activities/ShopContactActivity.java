/*
 * Adapts the ContactActivity screen to the current shop. After the parent sets up the screen, it
 * sends the user home if no shop is chosen. Otherwise it hides the follow label and the social
 * buttons and loads the shop row with a CursorLoader. refreshShop keeps the email, phone, social
 * and website values and shows the follow label, social buttons and website button only for
 * non-empty values. The contact handlers open chooser intents built from those values; the email
 * and phone handlers do nothing while their value is empty.
 */
package com.peldaro.ui.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;

import com.peldaro.R;
import com.peldaro.provider.PeldaroContract;

public class ShopContactActivity extends ContactActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	
	// ==========================================
	// Constants
	// ==========================================

	static final String TAG = ShopContactActivity.class.getSimpleName();
	static final boolean DEBUG_MODE = false;

	/**
	 * onCreateLoader and onLoadFinished both match on this id.
	 */
	static final int LOADER_GET_SHOP = 0x20B4;
	
	// ==========================================
	// Members
	// ==========================================

	private long mShopId;
	/**
	 * These stay null until the loader delivers the row, so the handlers may run before any value
	 * is set.
	 */
	private String mShopEmail;
	private String mShopPhoneNumber;
	private String mShopFacebookUrl;
	private String mShopTwitterUrl;
	private String mShopWebsiteUrl;
	
	// ==========================================
	// Inheritance
	// ==========================================
	
	@Override
	protected void onScreenCreated(View view) {
		super.onScreenCreated(view);
		mShopId = getCurrentShopId();
		if (mShopId == 0) {
			startHomeActivity();
		} else {
			// They stay hidden until refreshShop finds a non-empty link; the website button is not
			// hidden here.
			mFollowLabel.setVisibility(View.GONE);
			mFacebookBtn.setVisibility(View.GONE);
			mTwitterBtn.setVisibility(View.GONE);
			getSupportLoaderManager().restartLoader(LOADER_GET_SHOP, null, this);
		}
	}

	@Override
	public void contactByEmail(View view) {
		// A null or empty email makes the tap a no-op, whether the row has not loaded yet or the
		// shop has no email.
		if (mShopEmail == null || mShopEmail.length() == 0) {
			return;
		}
		Intent contactIntent = new Intent(Intent.ACTION_VIEW);
		// The MAILTO prefix inherited from ContactActivity is put in front of the address to form
		// the URI.
		contactIntent.setData(Uri.parse(MAILTO + mShopEmail));
		startActivity(Intent.createChooser(contactIntent, getString(R.string.contact_start_email)));
	}

	@Override
	public void contactByPhone(View view) {
		if (mShopPhoneNumber == null || mShopPhoneNumber.length() == 0) {
			return;
		}
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call
		// itself.
		Intent contactIntent = new Intent(Intent.ACTION_DIAL);
		contactIntent.setData(Uri.parse(TEL + mShopPhoneNumber));
		startActivity(Intent.createChooser(contactIntent, getString(R.string.contact_start_call)));
	}

	@Override
	public void contactByTwitter(View view) {
		// No empty check is made here; the Twitter button becomes visible only after refreshShop
		// finds a non-empty URL.
		Intent contactIntent = new Intent(Intent.ACTION_VIEW);
		contactIntent.setData(Uri.parse(mShopTwitterUrl));
		startActivity(Intent.createChooser(contactIntent, getString(R.string.contact_start_twitter)));
	}

	@Override
	public void contactByFacebook(View view) {
		// As with Twitter, the Facebook button is made visible only when refreshShop finds a
		// non-empty URL.
		Intent contactIntent = new Intent(Intent.ACTION_VIEW);
		contactIntent.setData(Uri.parse(mShopFacebookUrl));
		startActivity(Intent.createChooser(contactIntent, getString(R.string.contact_start_facebook)));
	}

	@Override
	public void contactByWebsite(View view) {
		Intent contactIntent = new Intent(Intent.ACTION_VIEW);
		contactIntent.setData(Uri.parse(mShopWebsiteUrl));
		startActivity(Intent.createChooser(contactIntent, getString(R.string.contact_start_website)));
	}
	
	private void refreshShop(Cursor cursor) {
		mShopEmail = cursor.getString(cursor.getColumnIndex("shop_email"));
		mShopPhoneNumber = cursor.getString(cursor.getColumnIndex("shop_phone"));
		mShopFacebookUrl = cursor.getString(cursor.getColumnIndex("shop_facebook"));
		mShopTwitterUrl = cursor.getString(cursor.getColumnIndex("shop_twitter"));
		mShopWebsiteUrl = cursor.getString(cursor.getColumnIndex("website"));
		// A non-empty website URL also becomes the button's text.
		if (mShopWebsiteUrl != null && mShopWebsiteUrl.length() > 0) {
			mWebSiteBtn.setText(mShopWebsiteUrl);
			mWebSiteBtn.setVisibility(View.VISIBLE);
		}
		// The follow label is shown when either social link is present.
		if (mShopFacebookUrl != null && mShopFacebookUrl.length() > 0) {
			mFacebookBtn.setVisibility(View.VISIBLE);
			mFollowLabel.setVisibility(View.VISIBLE);
		}
		if (mShopTwitterUrl != null && mShopTwitterUrl.length() > 0) {
			mTwitterBtn.setVisibility(View.VISIBLE);
			mFollowLabel.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onLoadScreen(Bundle extras) {
		
	}

	// ==========================================
	// Callbacks
	// ==========================================

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		switch (id) {
		case LOADER_GET_SHOP :
			final String[] selectionArgs = { String.valueOf(mShopId) };
			loader = new CursorLoader(this, 
					PeldaroContract.ShopTable.CONTENT_URI, null, "shop_id=?", 
					selectionArgs, null);
			break;
		default :
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader != null) {
			switch (loader.getId()) {
			case LOADER_GET_SHOP :
				// Only the first row is read, and an empty cursor leaves every field null.
				if (cursor != null && cursor.moveToFirst()) {
					refreshShop(cursor);
				}
				break;
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
	
}
