/*
 * Binds a cursor of notifications to rows with the message and its formatted date. Unread rows are
 * drawn in bold. newView stores a ViewHolder in the row's tag, and bindView reads the message,
 * read and date columns of the current row.
 */
package com.peldaro.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldaro.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class NotificationAdapter extends CursorAdapter {
    
    static final boolean DEBUG_MODE = false;
    static final String TAG = NotificationAdapter.class.getSimpleName();
    
    private LayoutInflater mInflater;
    
    private class ViewHolder {
        TextView notifText;
        TextView notifDate;
    }
    
    public NotificationAdapter(Context context, Cursor cursor) {
        super(context,cursor,0);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View convertView = mInflater.inflate(R.layout.item_notification, null);
        ViewHolder holder = new ViewHolder();
        
        holder.notifText = (TextView) convertView.findViewById(R.id.notif_text);
        holder.notifDate = (TextView) convertView.findViewById(R.id.notif_date);
        
        convertView.setTag(holder);
        return convertView;
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        
        String text = cursor.getString(cursor.getColumnIndex("message"));
        holder.notifText.setText(text);
        
        int notifRead = cursor.getInt(cursor.getColumnIndex("read"));
        // Any positive value in "read" counts as read; 0 or below keeps the text bold.
        if (notifRead > 0) {
            // The typeface is set in both branches because rows are recycled.
            holder.notifText.setTypeface(Typeface.DEFAULT);
        } else {
            holder.notifText.setTypeface(Typeface.DEFAULT_BOLD);
        }
        
        long dateLong = cursor.getLong(cursor.getColumnIndex("date"));
        // The column is read as seconds since the epoch and scaled to milliseconds: 1000 becomes
        // 1000000 ms, 00:16:40 UTC on the first day.
        Date ts = new Date(dateLong*1000);
        
        // The accented character is not an ASCII letter, so SimpleDateFormat prints it as a
        // literal between date and time.
        SimpleDateFormat simpleDate = new SimpleDateFormat("dd/MM/yyyy \u00e0 HH:mm");
        // A fixed offset of one hour ahead of GMT is used, with no daylight saving, whatever the
        // device's zone: epoch 0 prints as 01/01/1970 à 01:00.
        simpleDate.setTimeZone(TimeZone.getTimeZone("GMT+1"));
        String dateText = simpleDate.format(ts);
        holder.notifDate.setText(dateText);
    }
}
