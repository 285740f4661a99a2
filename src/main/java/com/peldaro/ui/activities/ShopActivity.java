/*
 * Shows the home screen of the current shop. When a shop is chosen, onCreate inflates the views
 * and starts two reads: a CursorLoader on the local shop table and a ShopGetByIdTask. When the
 * task calls onShopGrabbed, the loader is restarted so the shop row is read again. refreshUI binds
 * that row, sends the user home if the shop is inactive, and loads the logo through Universal
 * Image Loader, whose callbacks drive the progress bar. The button handlers open the photo
 * selection, contact, notifications, store listing and shop-change screens, and an OK result from
 * the shop-change screen returns home.
 */
package com.peldaro.ui.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.peldaro.R;
import com.peldaro.provider.PeldaroContract;
import com.peldaro.tasks.ShopGetByIdTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import eu.elritor.webtask.core.AbsWebTask;

public class ShopActivity extends BaseActivity implements ShopGetByIdTask.OnShopGetByIdListener, LoaderManager.LoaderCallbacks<Cursor>, ImageLoadingListener {

	// ==========================================
	// Constants
	// ==========================================

	static final String TAG = ShopActivity.class.getSimpleName();
	static final boolean DEBUG_MODE = false;

	/**
	 * onCreateLoader and onLoadFinished both match on this id, so they must use the same constant.
	 */
	static final int LOADER_GET_SHOP = 0x181C;

	/**
	 * onActivityResult matches this request code to recognise the result of the shop-change
	 * screen.
	 */
	static final int REQUEST_CHANGE_SHOP = 0x1DCC;
	
	// ==========================================
	// Members
	// ==========================================

	private ProgressBar mProgress;

	/**
	 * Read once in onCreate; it supplies the task's shop id and the loader's selection argument.
	 */
	private long mShopId;
	private TextView mShopName;
	private TextView mShopCode;
	private TextView mShopAddress;
	private TextView mShopZipCity;
	private TextView mShopOpening;
	private ImageView mShopLogo;
	private View mNotificationPanel;

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Logos are cached on disk and in memory, and EXIF orientation is applied when they are
	 * decoded.
	 */
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
	.cacheOnDisk(true).cacheInMemory(true)
	.considerExifParams(true)
	.build();

	// ==========================================
	// Inheritance
	// ==========================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShopId = getCurrentShopId();
		// With no shop the layout is never set and every view field stays null; the user is sent
		// home instead.
		if (mShopId == 0) {
			startHomeActivity();
		} else {
			setContentView(R.layout.activity_shop);
			mShopName = (TextView) findViewById(R.id.shop_name);
			mShopCode = (TextView) findViewById(R.id.shop_code);
			mShopAddress = (TextView) findViewById(R.id.shop_address);
			mShopZipCity = (TextView) findViewById(R.id.shop_zipcity);
			mShopOpening = (TextView) findViewById(R.id.shop_openning);
			mShopLogo = (ImageView) findViewById(R.id.shop_logo);
			mProgress = (ProgressBar) findViewById(R.id.progress);
			mNotificationPanel = findViewById(R.id.shop_notification);
			// restartLoader makes each onCreate query the table again instead of reusing an
			// earlier loader's data.
			getSupportLoaderManager().restartLoader(LOADER_GET_SHOP, null, this);
			ShopGetByIdTask task = new ShopGetByIdTask(getApplicationContext());
			task.setShopId(mShopId);
			task.setOnShopGetByIdListener(this);
			task.execute();
			// The notifications panel is shown only when getCurrentUserId is non-zero.
			if (getCurrentUserId() == 0) {
				mNotificationPanel.setVisibility(View.GONE);
			} else {
				mNotificationPanel.setVisibility(View.VISIBLE);
			}
		}
	}

	private void refreshUI(Cursor cursor) {
		String shopName = cursor.getString(cursor.getColumnIndex("shop_signboard"));
		String shopCode = cursor.getString(cursor.getColumnIndex("shop_code"));
		String shopAddress = cursor.getString(cursor.getColumnIndex("shop_address"));
		String shopPostalCode = cursor.getString(cursor.getColumnIndex("shop_postal_code"));
		String shopCity = cursor.getString(cursor.getColumnIndex("shop_city"));
		String shopOpeningHours = cursor.getString(cursor.getColumnIndex("shop_opening_hours"));
		String shopLogoUrl = cursor.getString(cursor.getColumnIndex("shop_logo"));
		int shopActive = cursor.getInt(cursor.getColumnIndex("shop_active"));
		// An inactive shop, where shop_active is 0, sends the user home without filling the views.
		if (shopActive == 0) {
			startHomeActivity();
		} else {
			mShopName.setText(shopName);
			mShopCode.setText(shopCode);
			mShopAddress.setText(shopAddress);
			// The postal code and city share one line, e.g. "12345" and "Springfield" give "12345
			// Springfield".
			mShopZipCity.setText(shopPostalCode + " " + shopCity);
			mShopOpening.setText(shopOpeningHours);
			// A null or empty logo URL shows the bundled drawable; otherwise the image loads
			// asynchronously.
			if (shopLogoUrl == null || shopLogoUrl.length() ==0) {
				mShopLogo.setImageResource(R.drawable.home_peldaro_logo);
			} else {
				// loadImage binds to no view; onLoadingComplete puts the bitmap into mShopLogo.
				mImageLoader.loadImage(shopLogoUrl, mOptions, this);
			}
		}
	}

	public void startSelectionScreen(View oView) {
		FlurryAgent.logEvent("Button_Transfert_Pressed");
		final Intent intent = new Intent(this, SelectionActivity.class);
		startActivity(intent);
	}

	public void contactShop(View oView) {
		final Intent contact = new Intent(this, ShopContactActivity.class);
		startActivity(contact);
	}

	public void viewNotification(View oView) {
		Intent intent = new Intent(this, NotificationsActivity.class);
		startActivity(intent);
	}

	public void rateApp(View oView) {
		try {
			final String appPackageName = getPackageName();
			// If no app can handle the market: URI, startActivity throws and the catch shows an
			// alert instead.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
			// NO_HISTORY keeps the store screen out of the history stack, and NEW_TASK with
			// MULTIPLE_TASK launches it in a separate task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			startActivity(intent);
		} catch (Exception e) {
			showAlertMessage(R.string.shop_market_missing);
		}
	}
	
	public void onShopLogoClick(View view) {
		final Intent intent = new Intent(this, ShopChangeActivity.class);
		startActivityForResult(intent, REQUEST_CHANGE_SHOP);
		// The fade-in pairs with the fade-out that ShopChangeActivity applies when it finishes.
		overridePendingTransition(android.R.anim.fade_in, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the shop-change request acts; a cancelled result leaves this
		// screen as it is.
		if (requestCode == REQUEST_CHANGE_SHOP && resultCode == RESULT_OK) {
			FlurryAgent.logEvent("Change_Shop");
			startHomeActivity();
		}
	}
	
	// ==========================================
	// Callbacks
	// ==========================================

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		switch (id) {
		case LOADER_GET_SHOP :
			// The shop id is bound to the ? placeholder of the selection.
			final String[] selectionArgs = { String.valueOf(mShopId) };
			loader = new CursorLoader(this, 
					PeldaroContract.ShopTable.CONTENT_URI, null, "shop_id=?", 
					selectionArgs, null);
			break;
		// An unknown id gets a null loader.
		default :
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader != null) {
			switch (loader.getId()) {
			case LOADER_GET_SHOP :
				// An empty cursor makes moveToFirst return false, so nothing is bound; only the
				// first row is ever used.
				if (cursor != null && cursor.moveToFirst()) {
					refreshUI(cursor);
				}
				break;
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		mProgress.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		// When loading fails or is cancelled, only the spinner is hidden and the logo already
		// shown stays.
		mProgress.setVisibility(View.GONE);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		mProgress.setVisibility(View.GONE);
		mShopLogo.setImageBitmap(loadedImage);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		mProgress.setVisibility(View.GONE);
	}

	@Override
	public void onShopGrabbed(long idShop) {
		LoaderManager lm = getSupportLoaderManager();
		// The local shop row for mShopId is queried again; the id passed to this callback is not
		// used.
		lm.restartLoader(LOADER_GET_SHOP, null, this);
	}

	@Override
	public void onNoConnectivity(AbsWebTask oWebTask) {
		// Passes the failure to the no-argument onNoConnectivity inherited by this activity.
		onNoConnectivity();
	}

}
