/*
 * Shows a grid of gallery pictures from a list set through swapList, with an overlay on the
 * pictures already present in the shared Pictures selection. Until a list is set, the adapter
 * reports zero items. Rows are recycled through a ViewHolder, and the icon's tag keeps the id of
 * the picture whose thumbnail was last requested for it.
 */
package com.peldaro.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.peldaro.R;
import com.peldaro.models.Picture;
import com.peldaro.models.Pictures;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GalleryPhotosAdapter extends BaseAdapter {

	static final boolean DEBUG_MODE = false;
	static final String TAG = GalleryPhotosAdapter.class.getSimpleName();
	
	private LayoutInflater mInflater;
    private List<Picture> mPictureList;
    
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Shared selection queried on every bind, so the overlay follows changes once the grid is
     * refreshed.
     */
    private Pictures mPicturesList = Pictures.getInstance();
    
    static class ViewHolder {
        ImageView photosIcon;
        View photosSelected;
    }
    
    public GalleryPhotosAdapter(Context context) {
    	mInflater = LayoutInflater.from(context);
	}
    
    /**
     * Replaces the list by reference and redraws at once; null empties the grid.
     */
    public void swapList(List<Picture> pictureList) {
        mPictureList = pictureList;
        notifyDataSetChanged();
    }
    
	@Override
    public int getCount() {
	    return (mPictureList == null) ? 0 : mPictureList.size();
    }
	
	@Override
    public Picture getItem(int position) {
        return (mPictureList == null) ? null : mPictureList.get(position);
    }
	
	@Override
    public long getItemId(int position) {
	    Picture oPicture = getItem(position);
        // Ids come from the pictures themselves, and 0 is used when no list is set.
        return (oPicture == null) ? 0 : oPicture.mId;
    }
	
	public List<Picture> getPictureList() {
	    return mPictureList;
	}
	
	@SuppressWarnings("boxing")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View oConvertView = convertView;
        final ViewHolder holder;
        if (oConvertView == null) {
            oConvertView = mInflater.inflate(R.layout.item_photos_selection, null);
            holder = new ViewHolder();

            holder.photosIcon = (ImageView) oConvertView.findViewById(R.id.photos_icon);
            holder.photosSelected = oConvertView.findViewById(R.id.photos_selected);
            
            oConvertView.setTag(holder);
        } else {
            holder = (ViewHolder) oConvertView.getTag();
        }
        
        Picture picture = getItem(position);
        // The full image path is the default URL.
        String imageUrl = "file://" + picture.mPath;
        Long pImageId = (Long) holder.photosIcon.getTag();
        // The thumbnail is chosen only when the icon's tag holds a different id (or none) and a
        // thumbnail path exists. The tag is then set to this picture's id. Otherwise the full path
        // stays in use.
        if (pImageId == null || pImageId.longValue() != picture.mId) {
        	if (picture.mThumbPath != null) {
        		imageUrl = "file://" + picture.mThumbPath;
        		holder.photosIcon.setTag(Long.valueOf(picture.mId));
            }
        }
        
        mImageLoader.displayImage(imageUrl, holder.photosIcon);
        
        // The overlay is set explicitly in both branches, so a recycled row does not keep the
        // previous picture's state.
        if (mPicturesList.isAdded(picture.mId)) {
            holder.photosSelected.setVisibility(View.VISIBLE);
        } else {
            holder.photosSelected.setVisibility(View.GONE);
        }
        
        return oConvertView;
    }

}
