/*
 * Single shared set of selected pictures, stored in a LongSparseArray keyed by picture id, so each
 * id appears at most once. Add, toggle and remove all work by id, and isAdded tests membership.
 * getPicture reads by index, which runs in ascending id order because LongSparseArray keeps its
 * keys sorted. Carts.initWithPictures builds its carts in that same order.
 */
package com.peldaro.models;

import android.support.v4.util.LongSparseArray;

public class Pictures {

	//////////////////////////////////////
	// DEBUG                            //
	//////////////////////////////////////
	static final String  TAG = Pictures.class.getSimpleName();
	static final boolean DEBUG_MODE = false;

	//////////////////////////////////////
	// CODE                             //
	//////////////////////////////////////
	private LongSparseArray<Picture> mPictureList = new LongSparseArray<Picture>();

	private Pictures() {   
	}

	private static Pictures sInstance = null;

	public static Pictures getInstance() {
		if (sInstance == null) {
			sInstance = new Pictures();
		}
		return sInstance;
	}

	//////////////////////////////////////
	// PUBLIC                           //
	//////////////////////////////////////
	public int getNbrPictures() {

		return mPictureList.size();
	}

	/**
	 * Scans every entry and counts those whose album id matches; returns 0 when none match or the
	 * set is empty.
	 */
	public int getNbrPicturesInAlbums(long albumId) {

		int nbrElem = mPictureList.size();

		int ret = 0;
		
		for (int i = 0; i < nbrElem; i++) {
			
			if (mPictureList.valueAt(i).mAlbumId == albumId) {
				ret++;
			}
		}

		return ret;
	}
	
	/**
	 * position is an index from 0 to size-1 in ascending id order, not a picture id.
	 */
	public Picture getPicture(int position) {
		return mPictureList.valueAt(position);
	}

	/**
	 * Adds the picture when its id is absent and removes it when present, e.g. toggling id 42
	 * twice leaves the set as it was.
	 */
	public void togglePicture(Picture picture) {

		if (mPictureList.get(picture.mId, null) == null) {
			mPictureList.put(picture.mId, picture);
		}
		else {
			mPictureList.remove(picture.mId);
		}
	}

	public void activePicture(Picture picture) {

		// If the id is already present the stored object is kept, even when a different Picture
		// with that id is passed.
		if (mPictureList.get(picture.mId, null) == null) {
			mPictureList.put(picture.mId, picture);
		}
	}

	public void deactivatePosition(Picture picture) {
		if (mPictureList.get(picture.mId, null) != null) {
			mPictureList.remove(picture.mId);
		}
	}

	public boolean isAdded(long pictureId) {

		if (mPictureList.get(pictureId, null) == null) {

			return false;
		}
		else {

			return true;
		}
	}

	public void clean() {
		mPictureList.clear();
	}
}
