/*
 * Binds a cursor of supports to rows showing name, picture, price and a mark on the selected
 * product. setSelectionId holds the id to mark, and bindView compares it with each row's
 * "id_product". The cursor must provide the name, picture, price_wt and id_product columns.
 */
package com.peldaro.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldaro.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SupportsAdapter extends CursorAdapter {

	static final boolean DEBUG_MODE = false;

	static final String TAG = SupportsAdapter.class.getSimpleName();

    private LayoutInflater mInflater;
    /**
     * -1 matches no row unless a product id is itself -1, so nothing is marked until a selection
     * is set.
     */
    private int mSelId = -1;
    private ImageLoader mImageLoader = ImageLoader.getInstance();

    private class ViewHolder {

        ImageView supportIcon;
        TextView supportText;
        TextView supportPrice;
        ImageView supportSel;
    }

    public SupportsAdapter(Context pContext, Cursor pCursor) {
        super(pContext, pCursor, 0);
        mInflater = LayoutInflater.from(pContext);
    }

    /**
     * Affects only rows bound afterwards; the list must be redrawn for the mark to move.
     */
    public void setSelectionId(int pSelId) {
        mSelId = pSelId;
    }

    @Override
    public View newView(Context pContext, Cursor pCursor, ViewGroup pParent) {
        View convertView = mInflater.inflate(R.layout.item_support, null);
        ViewHolder holder = new ViewHolder();

        holder.supportText = (TextView) convertView.findViewById(R.id.support_text);
        holder.supportPrice = (TextView) convertView.findViewById(R.id.support_price);
        holder.supportIcon = (ImageView) convertView.findViewById(R.id.support_icon);
        holder.supportSel = (ImageView) convertView.findViewById(R.id.support_sel);

        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public void bindView(View pView, Context pContext, Cursor pCursor) {
        ViewHolder holder = (ViewHolder) pView.getTag();

        String text = pCursor.getString(pCursor.getColumnIndex("name"));
        holder.supportText.setText(text);

        String picture = pCursor.getString(pCursor.getColumnIndex("picture"));
        // Without a picture, any pending load is cancelled and the image cleared, so a recycled
        // row does not show another support's icon.
        if (picture != null && picture.length() > 0) {
            mImageLoader.displayImage(picture, holder.supportIcon);
        } else {
            mImageLoader.cancelDisplayTask(holder.supportIcon);
            holder.supportIcon.setImageDrawable(null);
        }
        
        double priceWT = pCursor.getDouble(pCursor.getColumnIndex("price_wt"));
        // Always two decimals, in the device's default locale: 12.5 becomes "12.50" in English and
        // "12,50" in French, then the euro sign is appended.
        String price = String.format("%.2f", priceWT);
        holder.supportPrice.setText(price + "\u20AC");

        int selId = pCursor.getInt(pCursor.getColumnIndex("id_product"));
        if (mSelId == selId) {
            holder.supportSel.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the mark's space, so rows stay aligned whether or
            // not they are selected.
            holder.supportSel.setVisibility(View.INVISIBLE);
        }
    }
    
}
