/*
 * Serializable record of one image: its id, album id, full path and thumbnail path, which toString
 * prints one per line.
 */
package com.peldaro.models;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Picture implements Serializable {

	public long   mId;
	public long   mAlbumId;
	public String mThumbPath;
	public String mPath;

	public Picture() {

	}

	@Override
	public String toString() {

		StringBuilder ret = new StringBuilder();

		ret. append("mId="). append(mId).append("\n");
		ret. append("mPath="). append(mPath).append("\n");
		ret. append("mAlbumId="). append(mAlbumId).append("\n");
		ret. append("mThumbPath="). append(mThumbPath).append("\n");

		return ret.toString();
	}
}
