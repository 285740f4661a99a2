/*
 * Shows the Carts singleton as a list and routes each row action to a screen or a dialog. Quantity
 * and support open their own screens with the cart position, delete removes the cart and releases
 * its picture, and zoom shows the file in a dialog. On load it fetches the current shop's
 * products. Next first checks that every cart is complete, then that a customer is logged in,
 * asking for a login when needed, and opens UploadActivity once both hold.
 */
package com.peldaro.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.peldaro.R;
import com.peldaro.models.Cart;
import com.peldaro.models.Carts;
import com.peldaro.models.Pictures;
import com.peldaro.tasks.ProductsListTask;
import com.peldaro.tasks.UserLoginTask;
import com.peldaro.ui.adapters.CartsAdapter;

import eu.elritor.webtask.core.AbsWebTask;

/**
 * Lists the carts, one per selected photo, and leads to their options, the login and the upload.
 */
public class CartsActivity extends AbsNavActivity implements CartsAdapter.CartsListener,
		ProductsListTask.OnProductsListListener, UserLoginTask.UserLoginListener {

	static final String TAG = CartsActivity.class.getSimpleName();
	static final boolean DEBUG_MODE = false;

	private CartsAdapter mAdapter;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_carts;
	}

	@Override
	protected int getScreenTitle() {
		return R.string.carts_title;
	}

	@Override
	protected boolean isNextButtonEnabled() {
		return true;
	}

	@Override
	protected void onScreenCreated(View view) {
		ListView list = (ListView) findViewById(R.id.list);
		mAdapter = new CartsAdapter(this);
		mAdapter.setCartsListener(this);
		list.setAdapter(mAdapter);
	}

	@Override
	protected void onLoadScreen(Bundle extras) {
		// the shop's products, for the support screen
		ProductsListTask task = new ProductsListTask(getApplicationContext());
		// Uses the shop id saved in preferences, which is 0 when none is set.
		task.setIdShop(getCurrentShopId());
		task.setOnProductsListListener(this);
		task.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the rows when the screen returns to the front, so changes made to the Carts
		// singleton while another screen was in front show up.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onNavigationNextPressed() {
		// The checks run in order, so an incomplete cart stops here even for a logged-in customer;
		// a customer id of 0 means nobody is logged in.
		if (!Carts.getInstance().cartsIsComplete()) {
			showInfoMessage(R.string.carts_incomplete);
		} else if (getCurrentUserId() == 0) {
			showLoginDialog();
		} else {
			startActivity(new Intent(this, UploadActivity.class));
		}
	}

	private void showLoginDialog() {
		// Inflated with no parent because the AlertDialog holds the view; the click handler reads
		// the e-mail and password fields from this same view.
		final View view = getLayoutInflater().inflate(R.layout.dialog_login, null);
		new AlertDialog.Builder(this).setTitle(R.string.user_login_title).setView(view)
				.setPositiveButton(R.string.user_login, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This dialog is dismissed in onUserLogged, or through
						// onNoConnectivityRetry when the login task reports no connection.
						startProgressDialog();
						UserLoginTask task = new UserLoginTask(CartsActivity.this);
						task.setUserEmail(((EditText) view.findViewById(R.id.user_email)).getText().toString());
						task.setUserPassword(((EditText) view.findViewById(R.id.user_password)).getText().toString());
						task.setListener(CartsActivity.this);
						task.execute();
					}
				}).setNeutralButton(R.string.user_register_title, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(CartsActivity.this, UserRegisterActivity.class));
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	// ==========================================
	// Callbacks
	// ==========================================

	@Override
	public void onPictureDeleteClick(int pos) {
		// The cart is read before it is removed so that its picture can still be released.
		Cart cart = Carts.getInstance().getCart(pos);
		Carts.getInstance().removePosition(pos);
		Pictures.getInstance().deactivatePosition(cart.mPicture);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onQuantityClick(int pos) {
		Intent intent = new Intent(this, CartsQuantityActivity.class);
		intent.putExtra(CartsQuantityActivity.EXTRA_CARTS_POSITION, pos);
		startActivity(intent);
	}

	@Override
	public void onSupportClick(int pos) {
		Intent intent = new Intent(this, CartsSupportActivity.class);
		intent.putExtra(CartsSupportActivity.EXTRA_CARTS_POSITION, pos);
		startActivity(intent);
	}

	@Override
	public void onPictureZoomClick(int pos) {
		ImageView view = new ImageView(this);
		ImageLoader.getInstance().displayImage("file://" + Carts.getInstance().getCart(pos).mPicture.mPath, view);
		new AlertDialog.Builder(this).setView(view).setPositiveButton(R.string.ok, null).show();
	}

	@Override
	public void onProductsGrabbed(boolean isSuccess) {
		// A failure only shows an alert; the screen stays usable.
		if (!isSuccess) {
			showAlertMessage(R.string.carts_products_error);
		}
	}

	@Override
	public void onUserLogged(boolean isSuccess) {
		dismissProgressDialog();
		if (isSuccess) {
			startActivity(new Intent(this, UploadActivity.class));
		} else {
			showAlertMessage(R.string.user_login_error);
		}
	}

	@Override
	public void onNoConnectivity(AbsWebTask webTask) {
		// Any web task that reports to this screen and finds no connection gets the retry dialog.
		onNoConnectivityRetry(webTask);
	}
}
