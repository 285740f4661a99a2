/*
 * Runs the app's provider under Robolectric through the ContentResolver. It checks the URIs that
 * insert returns, and that a row must match both an item URI's id and the caller's selection.
 */
package com.peldaro.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.peldaro.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The provider's URIs and the selections it builds.
 */
@RunWith(RobolectricTestRunner.class)
public class PeldaroProviderTest {

    @Test
    public void insertedNotificationIsFoundByItsReturnedUri() {
        ContentResolver cr = TestSupport.context().getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put("_id", 5);
        cv.put("message", "Ready");
        Uri uri = cr.insert(PeldaroContract.NotificationTable.CONTENT_URI, cv);
        // The returned URI carries the _id that was inserted.
        assertEquals(PeldaroContract.NotificationTable.buildUri("5"), uri);
        // Querying the item URI selects that row alone.
        Cursor cursor = cr.query(uri, null, null, null, null);
        cursor.moveToFirst();
        assertEquals("Ready", cursor.getString(cursor.getColumnIndex("message")));
        cursor.close();

        ContentValues product = new ContentValues(); // the handlers let the database give the row id
        product.put("name", "Mug");
        uri = cr.insert(PeldaroContract.ShopSupportTable.CONTENT_URI, product);
        cursor = cr.query(uri, null, null, null, null);
        // The row inserted without an _id is still found through the returned URI.
        assertEquals(1, cursor.getCount());
        cursor.close();
    }

    @Test
    public void itemUriAndSelectionAreJoinedWithAnd() {
        ContentResolver cr = TestSupport.context().getContentResolver();
        for (int id = 1; id <= 2; id++) {
            ContentValues cv = new ContentValues();
            cv.put("_id", id);
            cv.put("id_shop", 1);
            cv.put("deleted", 0);
            cr.insert(PeldaroContract.ShopSupportTable.CONTENT_URI, cv);
        }
        ContentValues deleted = new ContentValues();
        deleted.put("deleted", 1);
        Uri first = PeldaroContract.ShopSupportTable.buildUri("1");
        // Row 1 has id_shop 1, so adding id_shop=2 to the URI's id matches nothing.
        assertEquals(0, cr.update(first, deleted, "id_shop=?", new String[] { "2" }));
        assertEquals(1, cr.update(first, deleted, "id_shop=?", new String[] { "1" }));
        // Only row 1 was marked deleted, so one row goes.
        assertEquals(1, cr.delete(PeldaroContract.ShopSupportTable.CONTENT_URI, "deleted=?", new String[] { "1" }));
        // An empty selection adds no condition, so the query returns the one remaining row, id 2.
        Cursor cursor = cr.query(PeldaroContract.ShopSupportTable.CONTENT_URI, null, "", null, null);
        assertEquals(1, cursor.getCount());
        cursor.close();
    }
}
