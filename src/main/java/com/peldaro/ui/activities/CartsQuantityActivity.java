/*
 * Lets the user edit the quantity of one cart held in the shared Carts singleton. onLoadScreen
 * reads the cart position from the launch extras and copies that cart's quantity into a local
 * counter. The less and more buttons change only this counter, and the next button writes it back
 * into the cart and closes the screen. Bringing the counter down to zero opens a confirmation
 * dialog. Confirming removes the cart from Carts and closes the screen, while cancelling puts the
 * counter back to 1.
 */
package com.peldaro.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.peldaro.R;
import com.peldaro.models.Cart;
import com.peldaro.models.Carts;

/**
 * This class handles Quantity options intelligence
 */
public class CartsQuantityActivity extends AbsNavActivity implements View.OnClickListener {

	static final String TAG = CartsQuantityActivity.class.getSimpleName();
	static final boolean DEBUG_MODE = false;

	public static final String EXTRA_CARTS_POSITION = "com.peldaro.ui.activities.CartsQuantityActivity.EXTRA_CARTS_POSITION";

	/**
	 * Position in Carts of the cart being edited. It is saved in onSaveInstanceState under the
	 * same key as the launch extra.
	 */
	private int mExtraCartsPosition;

	// Cart number
	private Cart mCart;
	/**
	 * Working quantity shown on screen. Only onNavigationNextPressed copies it into
	 * mCart.mQuantity.
	 */
	private int mCartNumber = 1;

	private TextView mCartView;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_carts_options_quantity;
	}

	@Override
	protected int getScreenTitle() {
		return R.string.carts_quantity_title;
	}

	@Override
	protected void onScreenCreated(View view) {
		// init controls
		mCartView = (TextView) findViewById(R.id.carts_options_nbr);

		findViewById(R.id.carts_options_less).setOnClickListener(this);
		findViewById(R.id.carts_options_more).setOnClickListener(this);
	}

	@Override
	protected void onLoadScreen(Bundle extras) {
		// Without extras there is no cart position to read, so the screen closes.
		if (extras == null) {
			finish();
		} else {
			mExtraCartsPosition = extras.getInt(EXTRA_CARTS_POSITION);

			// Get current cart
			Carts carts = Carts.getInstance();
			mCart = carts.getCart(mExtraCartsPosition);
			mCartNumber = mCart.mQuantity;

			drawCartNumber();
		}
	}

	@Override
	protected boolean isNextButtonEnabled() {
		return true;
	}

	@Override
	protected int getNextButtonLabel() {
		// Override next button label
		return R.string.navbar_valid;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Save controls states
		outState.putInt(EXTRA_CARTS_POSITION, mExtraCartsPosition);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onNavigationNextPressed() {

		// Set quantity on cart
		mCart.mQuantity = mCartNumber;
		
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.carts_options_less:
			// The counter never goes below zero. From 1, one press gives 0 and opens the delete
			// dialog, and pressing less again at 0 opens the dialog again.
			if (mCartNumber > 0) {
				mCartNumber--;
			}
			if (mCartNumber == 0) {
				// Ask to delete this cart
				processDelete();
			}
			drawCartNumber();
			break;
		case R.id.carts_options_more:
			mCartNumber++;
			drawCartNumber();
			break;
		}
	}

	private void drawCartNumber() {
		mCartView.setText(String.valueOf(mCartNumber));
	}

	/**
	 * The dialog cannot be dismissed without choosing. Confirm removes this cart from the
	 * singleton and closes the screen without saving the counter.
	 */
	private void processDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.warning).setMessage(R.string.carts_quantity_remove).setCancelable(false)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Remove this cart
						Carts carts = Carts.getInstance();
						carts.removeCart(mCart);
						
						finish();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// Resets to 1 rather than to the earlier quantity. For example, a cart at
						// 3 lowered to 0 comes back as 1 after cancelling.
						mCartNumber = 1;
						drawCartNumber();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
