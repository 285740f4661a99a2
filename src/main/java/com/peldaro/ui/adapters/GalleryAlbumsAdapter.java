/*
 * Binds a MediaStore album cursor to rows showing the bucket name, a count and a cover image.
 * newView inflates the row and stores its holder as the tag, and bindView fills it from the
 * cursor's current row. The cursor must carry BUCKET_DISPLAY_NAME, a column aliased "nbr" and the
 * image DATA path.
 */
package com.peldaro.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldaro.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GalleryAlbumsAdapter extends CursorAdapter {

	static final boolean DEBUG_MODE = false;
	static final String TAG = GalleryAlbumsAdapter.class.getSimpleName();
	
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	
	private class ViewHolder {
	    ImageView albumIcon;
	    TextView albumNumber;
	    TextView albumName;
	}
	
	public GalleryAlbumsAdapter(Context context, Cursor cursor) {
		// Flags 0 means the adapter neither requeries nor observes content changes; a new cursor
		// must be supplied to refresh.
		super(context,cursor,0);
		mInflater = LayoutInflater.from(context);
	}

	@Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View convertView = mInflater.inflate(R.layout.item_albums_selection, null);
		ViewHolder holder = new ViewHolder();
		
		holder.albumIcon = (ImageView) convertView.findViewById(R.id.album_icon);
        holder.albumNumber = (TextView) convertView.findViewById(R.id.album_number);
        holder.albumName = (TextView) convertView.findViewById(R.id.album_name);
        
		convertView.setTag(holder);
		return convertView;
	}
	
	@Override
    public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		
		String albumName = cursor.getString(cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME));
		// The "nbr" column is read as text and shown unchanged.
		String albumNumber = cursor.getString(cursor.getColumnIndex("nbr"));
		
		holder.albumName.setText(albumName);
		holder.albumNumber.setText(albumNumber);
		
		// Unlike the two columns above, a missing DATA column throws IllegalArgumentException
		// here.
		int columnIndex = cursor.getColumnIndexOrThrow(ImageColumns.DATA);
		Uri uri = Uri.parse(cursor.getString(columnIndex));	
		final String imageUrl = "file://" + uri.toString();
		
		if (uri != null) {
		    mImageLoader.displayImage(imageUrl, holder.albumIcon);
        }
	}
}
