/*
 * Wraps one Cart for sending. It reads the cart's quantity, ids, support name and picture path,
 * and turns the unit prices and shipping cost into line totals by multiplying by quantity. It also
 * holds a picture id and a combination id that callers set later; both stay 0 until set.
 */
package com.peldaro.models;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Upload implements Serializable {

	//////////////////////////////////////
	// DEBUG                            //
	//////////////////////////////////////
	static final String TAG = Upload.class.getSimpleName();
	static final boolean DEBUG_MODE = false;

	//////////////////////////////////////
	// CODE                             //
	//////////////////////////////////////	
	private Cart mCart;
	private int mDistantPictureId = 0;
	private int mCombinationId    = 0;

	public Upload(Cart cart) {
		mCart = cart;
	}

	/**
	 * Checks only that a picture is attached; getPicturePath would throw NullPointerException
	 * without one.
	 */
	public boolean isReadyToUpload() {
		boolean ret = false;

		if (mCart.mPicture != null) {
			ret = true;
		}

		return ret;
	}

	public int getQuantity() {
		return mCart.mQuantity;
	}

	public double getPrice() {
		// Line total, e.g. a unit price of 2.5 with quantity 3 gives 7.5; mPriceWt and
		// mShippingCost are scaled the same way below.
		return mCart.mPrice * mCart.mQuantity;
	}

	public double getPriceWt() {
		return mCart.mPriceWt * mCart.mQuantity;
	}

	public double getShippingPrice() {
		return mCart.mShippingCost * mCart.mQuantity;
	}

	public long getFormatId() {
		// The int id widens to long, so an unchosen format comes back as -1.
		return mCart.mFormatId;
	}

	public long getSupportId() {
		return mCart.mSupportId;
	}

	public String getSupportName() {
		return mCart.mSupportName;
	}

	public String getPicturePath() {
		return mCart.mPicture.mPath;
	}

	public void setDistantPictureId(int distantId) {
		mDistantPictureId = distantId;
	}

	public void setCombinationId(int combinationId) {
		mCombinationId = combinationId;
	}

	public int getDistantPictureId() {
		return mDistantPictureId;
	}

	public int getCombinationId() {
		return mCombinationId;
	}
}
