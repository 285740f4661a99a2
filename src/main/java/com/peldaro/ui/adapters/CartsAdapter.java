/*
 * Lists the entries of the shared Carts singleton, one row per cart, with thumbnail, quantity and
 * chosen support. Rows are recycled through a ViewHolder. Each tappable child is tagged with its
 * row position, and a single onClick routes taps to the CartsListener by view id. The adapter
 * keeps no copy of the data: count and items are read live from Carts, so the owner must call
 * notifyDataSetChanged after changing it.
 */
package com.peldaro.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldaro.R;
import com.peldaro.models.Cart;
import com.peldaro.models.Carts;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CartsAdapter extends BaseAdapter implements View.OnClickListener {

	static final boolean DEBUG_MODE = false;
	static final String TAG = CartsAdapter.class.getSimpleName();
	
	private Carts mCarts = Carts.getInstance();
	private ImageLoader mImageLoader = ImageLoader.getInstance();
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * May be null; taps are ignored until a listener is set.
     */
    private CartsListener mCartsListener;
    
    private int mColorSel = Color.parseColor("#d9038d");
    private int mColorUnSel = Color.parseColor("#7f7f7f");
    
    static class ViewHolder {
        ImageView picture;
        TextView quantity;
        TextView support;
        View actionDelete;
        View actionZoom;
    }
    
    /**
     * Each callback receives the position of the tapped row in Carts.
     */
    public interface CartsListener {
        void onPictureDeleteClick(int pos);
        void onQuantityClick(int pos);
        void onSupportClick(int pos);
        void onPictureZoomClick(int pos);
    }
	
	public CartsAdapter(Activity context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }
    
    public void setCartsListener(CartsListener cartsListener) {
        mCartsListener = cartsListener;
    }
	
	@Override
    public int getCount() {
        return mCarts.getCartQuantity();
    }

    @Override
    public Object getItem(int i) {
        return mCarts.getCart(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they change when an earlier cart is removed.
        return i;
    }
    
    @Override
    public View getView(int pos, View convert, ViewGroup viewgroup) {
        View oConvertView = convert;
        final ViewHolder holder;
               
        if (oConvertView == null) {
            oConvertView = mInflater.inflate(R.layout.item_cart, null);
            holder = new ViewHolder();
            
            holder.picture = (ImageView) oConvertView.findViewById(R.id.cart_picture);
            holder.quantity = (TextView) oConvertView.findViewById(R.id.cart_quantity);
            holder.support = (TextView) oConvertView.findViewById(R.id.cart_support);
            holder.actionZoom = oConvertView.findViewById(R.id.cart_action_zoom);
            holder.actionDelete = oConvertView.findViewById(R.id.cart_action_delete);
            
            oConvertView.setTag(holder);
        } else {
            holder = (ViewHolder) oConvertView.getTag();
        }
        
        Cart cart = mCarts.getCart(pos);
        holder.quantity.setText(mContext.getString(R.string.carts_quantity, cart.mQuantity));
        holder.quantity.setTextColor(mColorSel);
        // A cart without a support shows the generic prompt in the unselected colour. Once a
        // support is chosen, its name is shown in the selected colour.
        if (cart.mSupportName == null) {
            holder.support.setTextColor(mColorUnSel);
            holder.support.setText(R.string.carts_support);
        } else {
            holder.support.setTextColor(mColorSel);
            holder.support.setText(cart.mSupportName);
        }
        mImageLoader.displayImage("file://" + cart.mPicture.mThumbPath, holder.picture);
        
        // Tags are reset on every bind because a recycled row may have shown another position
        // before.
        holder.picture.setTag(pos);
        holder.quantity.setTag(pos);
        holder.support.setTag(pos);
        holder.actionDelete.setTag(pos);
        holder.actionZoom.setTag(pos);

        // The adapter itself is the listener for every row, so onClick tells the views apart by
        // id.
        holder.actionDelete.setOnClickListener(this);
        holder.actionZoom.setOnClickListener(this);
        holder.quantity.setOnClickListener(this);
        holder.support.setOnClickListener(this);
        
        return oConvertView;
    }

	@Override
    public void onClick(View v) {
        if (mCartsListener == null) {
            return;
        }
        // Relies on the Integer tags set in getView; a view reaching here without such a tag would
        // fail this cast.
        int pos = (Integer) v.getTag();
        switch (v.getId()) {
        case R.id.cart_action_zoom:
            mCartsListener.onPictureZoomClick(pos);
            break;
        case R.id.cart_action_delete:
            mCartsListener.onPictureDeleteClick(pos);
            break;
        case R.id.cart_quantity:
            mCartsListener.onQuantityClick(pos);
            break;
        case R.id.cart_support:
            mCartsListener.onSupportClick(pos);
            break;
        default:
            break;
        }
        
    }
	
}
