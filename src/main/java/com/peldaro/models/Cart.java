/*
 * Holds one picture's order line: the quantity, the chosen format and support ids with their
 * names, the unit prices and shipping cost, and the picture. copy takes over every choice from
 * another cart but keeps this cart's own picture. reset puts only the quantity back to 1. isValid
 * requires that both a format and a support have been chosen.
 */
package com.peldaro.models;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Cart implements Serializable {

	public int     mQuantity      = 1;
	/**
	 * -1 means no format chosen yet, and isValid treats it as incomplete; mSupportId uses the same
	 * marker.
	 */
	public int     mFormatId      = -1;
	public String  mFormatName    = null;
	public int     mSupportId     = -1;
	public String  mSupportName   = null;
	public double  mShippingCost  = 0;
	public double  mPrice 		  = 0;
	public double  mPriceWt 	  = 0;
	public Picture mPicture;
	
	//////////////////////////////////////
	// DEBUG                            //
	//////////////////////////////////////
	static final String TAG = Cart.class.getSimpleName();
	static final boolean DEBUG_MODE = false;
	
	//////////////////////////////////////
	// CODE                             //
	//////////////////////////////////////
	public Cart () { }

	public Cart (Picture picture) {
		mPicture = picture;
	}
	
	/**
	 * Copies every choice field and the quantity but never mPicture, so several carts can share
	 * one set of choices while each keeps its own picture.
	 */
	public void copy(Cart cart) {
		mQuantity     = cart.mQuantity;
		mFormatId     = cart.mFormatId;
		mFormatName   = cart.mFormatName;
		mSupportId    = cart.mSupportId;
		mSupportName  = cart.mSupportName;
		mShippingCost = cart.mShippingCost;
		mPrice 		  = cart.mPrice;
		mPriceWt 	  = cart.mPriceWt;
	}
	
	/**
	 * Format, support, names and prices are kept; only the quantity returns to its default of 1.
	 */
	public void reset() {
		mQuantity = 1;
	}
	
	//////////////////////////////////////
	// PUBLIC                           //
	//////////////////////////////////////
	public boolean isValid() {
		boolean ret = false;
		
		// Both ids must differ from -1, e.g. format 3 with support -1 still gives false.
		if (mFormatId != -1 &&
			mSupportId != -1) {
			ret = true;
		}

		return ret;
	}

	@Override
	public String toString() {
		// The banner strings end without a newline, so the picture's text follows directly on the
		// same line; prices are not included.
		StringBuilder ret = new StringBuilder();

		ret.append("####### PICTURE #######");
		ret.append(mPicture);
		ret.append("#######   CART  #######");
		ret.append("mQuantity="). append(mQuantity).append("\n");
		ret.append("mFormatId="). append(mFormatId).append("\n");
		ret.append("mFormatName="). append(mFormatName).append("\n");
		ret.append("mSupportId="). append(mSupportId).append("\n");
		ret.append("mSupportName="). append(mSupportName).append("\n");
		ret.append("mShippingCost="). append(mShippingCost).append("\n");
		ret.append("#######################");

		return ret.toString();
	}
}
