/*
 * Single shared holder of one Cart per selected picture, plus an order id, an order total and an
 * uploaded flag. initWithPictures rebuilds the list from Pictures in its index order, and callers
 * then edit carts by position. cartsIsComplete checks every cart, and getUploadManifest wraps each
 * cart in an Upload. reset clears the order data and quantities but keeps the carts, while clean
 * also empties the list.
 */
package com.peldaro.models;

import java.util.ArrayList;
import java.util.List;

public class Carts {

	public  String    mCommandId;
	public  String    mCommandPriceWt;
	/**
	 * Becomes true only through setUploaded and goes back to false only in reset, which clean also
	 * calls.
	 */
	private boolean   isUploaded = false;
	private ArrayList<Cart> mCartList = new ArrayList<Cart>();
	
	//////////////////////////////////////
	// DEBUG                            //
	//////////////////////////////////////
	static final String TAG = Carts.class.getSimpleName();
	static final boolean DEBUG_MODE = false;
	
	//////////////////////////////////////
	// CODE                             //
	//////////////////////////////////////
	private Carts () { }
	
	private static Carts sInstance = null;
	
	/**
	 * Creates the instance on first call and returns that same object on every later call.
	 */
	public static Carts getInstance() {
		if (sInstance == null) {
			sInstance = new Carts();
		}
		return sInstance;
	}
	
	//////////////////////////////////////
	// PUBLIC                           //
	//////////////////////////////////////
	public boolean getIsUploaded() {
		return isUploaded;
	}
	
	public void setUploaded() {
		isUploaded = true;
	}

	public void initWithPictures(Pictures pictures) {

		// Clearing first gives each selected picture exactly one fresh cart with default choices;
		// any earlier choices are lost.
		mCartList.clear();

		int nbrPicture = pictures.getNbrPictures();

		for (int i = 0; i < nbrPicture; i++) {
			mCartList.add(new Cart(pictures.getPicture(i)));
		}
	}

	/**
	 * Valid positions are 0 to size-1; anything else makes ArrayList throw
	 * IndexOutOfBoundsException.
	 */
	public synchronized Cart getCart(int position) {
		return mCartList.get(position);
	}
	
	public void removePosition(int position) {
		mCartList.remove(position);
	}

	public int getCartQuantity() {
		return mCartList.size();
	}

	/**
	 * The list must not be empty, because getCart(0) throws on an empty list. Carts 1 onward take
	 * cart 0's quantity, format, support and prices, and each keeps its own picture.
	 */
	public void useFirstForAll() {

		int nbrCarts = getCartQuantity();
		Cart firstCart = getCart(0);

		for (int i = 1; i < nbrCarts; i++) {
			Cart cart = getCart(i);
			cart.copy(firstCart);
		}
	}

	public void resetCarts() {
		Cart cart;
		int cartNbr = getCartQuantity();
		
		for (int i = 0; i < cartNbr; i++) {
			cart = getCart(i);
			cart.reset();
		}
	}
	
	public void deleteCarts() {
		mCartList.clear();
	}

	public void removeCart(Cart cart) {
		mCartList.remove(cart);
	}

	/**
	 * Stops at the first cart without both a format and a support; an empty list returns true,
	 * since the loop has nothing to reject.
	 */
	public boolean cartsIsComplete() {

		int nbrCart = getCartQuantity();

		for (int i = 0; i < nbrCart; i++) {

			Cart cart = getCart(i);

			if (cart.isValid() == false) {
				return false;
			}
		}

		return true;
	}

	/**
	 * The cart list survives: only the quantities go back to 1, and each cart keeps its format and
	 * support choices.
	 */
	public void reset() {
		mCommandId = null;
		mCommandPriceWt = null;
		resetCarts();
		isUploaded = false;
	}

	public void clean() {
		reset();
		deleteCarts();
	}

	public void removeAllCart() {
		if (mCartList != null)
			mCartList.clear();
	}

	//////////////////////////////////////
	// UPLOAD                           //
	//////////////////////////////////////
	public List<Upload> getUploadManifest() {

		// Each Upload holds the same Cart object rather than a copy, so later edits to a cart show
		// up in its Upload's totals.
		Upload upload;
		int    nbr = getCartQuantity();
		List<Upload> uploadList = new ArrayList<Upload>();
		
		for (int i = 0; i < nbr; i++) {
			upload = new Upload(getCart(i));
			uploadList.add(upload);
		}

		return uploadList;
	}

}
