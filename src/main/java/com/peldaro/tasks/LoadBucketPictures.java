/*
 * Lists the images of one MediaStore bucket on a background thread in two passes and reports each
 * step to the listener on the UI thread. The first pass reads id and path, newest modified first,
 * and hands the list over through onBucketCreated. The second pass fills each thumbnail path, and
 * then onBucketChange and onBucketLoaded follow. setBucketId must be called before execute,
 * because the query uses mBucketId.
 */
package com.peldaro.tasks;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;

import com.peldaro.models.Picture;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the pictures of a gallery bucket from MediaStore, then their thumbnails.
 */
public class LoadBucketPictures extends AsyncTask<Void, Void, List<Picture>> {
	static final boolean DEBUG_MODE = false;
	static final String TAG = LoadBucketPictures.class.getSimpleName();

	private ContentResolver mContentResolver;
	private long mBucketId;
	/**
	 * Holds the list only between the first publishProgress and its delivery; onProgressUpdate
	 * clears it, which is how the second update is told apart from the first.
	 */
	private List<Picture> mPictures;
	private OnLoadBucketListener mListener;

	public interface OnLoadBucketListener {
		/** The bucket's pictures are listed, without their thumbnails yet. */
		void onBucketCreated(List<Picture> pictures);

		/** Every picture of the bucket has its thumbnail. */
		void onBucketLoaded(List<Picture> pictures);

		/** Some pictures got their thumbnail. */
		void onBucketChange();
	}

	public LoadBucketPictures(Activity activity) {
		mContentResolver = activity.getContentResolver();
	}

	public void setOnLoadBucketListener(OnLoadBucketListener listener) {
		mListener = listener;
	}

	public void setBucketId(long bucketId) {
		mBucketId = bucketId;
	}

	@Override
	protected List<Picture> doInBackground(Void... params) {
		List<Picture> pictures = new ArrayList<Picture>();
		String[] projection = { Media._ID, Media.DATA };
		String[] selectionArgs = { String.valueOf(mBucketId) };
		Cursor cursor = mContentResolver.query(Media.EXTERNAL_CONTENT_URI, projection, Media.BUCKET_ID + "=?",
				selectionArgs, Media.DATE_MODIFIED + " DESC");
		if (cursor == null) {
			// A null cursor yields null, which onPostExecute reports as onBucketCreated(null).
			return null;
		}
		while (cursor.moveToNext()) {
			Picture picture = new Picture();
			picture.mId = cursor.getLong(0);
			picture.mPath = cursor.getString(1);
			picture.mAlbumId = mBucketId;
			pictures.add(picture);
		}
		cursor.close();
		mPictures = pictures;
		publishProgress();

		// thumbnails, else the picture itself
		String[] thumbProjection = { Thumbnails.DATA };
		for (Picture picture : pictures) {
			String[] thumbArgs = { String.valueOf(picture.mId), String.valueOf(Thumbnails.MINI_KIND) };
			Cursor thumb = mContentResolver.query(Thumbnails.EXTERNAL_CONTENT_URI, thumbProjection,
					Thumbnails.IMAGE_ID + "=? AND " + Thumbnails.KIND + "=?", thumbArgs, null);
			// The picture's own path is the default, and it is kept when no mini thumbnail row
			// exists or that row's path is null.
			picture.mThumbPath = picture.mPath;
			if (thumb != null) {
				if (thumb.moveToFirst() && thumb.getString(0) != null) {
					picture.mThumbPath = thumb.getString(0);
				}
				thumb.close();
			}
		}
		publishProgress();
		return pictures;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		if (mListener == null) {
			return;
		}
		if (mPictures != null) {
			mListener.onBucketCreated(mPictures);
			mPictures = null;
		} else {
			mListener.onBucketChange();
		}
	}

	@Override
	protected void onPostExecute(List<Picture> pictures) {
		if (mListener != null) {
			if (pictures == null) {
				mListener.onBucketCreated(null);
			} else {
				mListener.onBucketLoaded(pictures);
			}
		}
	}
}
