/*
 * Gives tests a read-only image gallery behind a content provider. install registers it with
 * Robolectric; onCreate builds an in-memory database with a media table and a thumbnails table;
 * addImage fills them directly. A query picks its table from the URI's last path segment, while
 * inserts, deletes and updates through the resolver all throw.
 */
package com.peldaro;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * The phone's part: a MediaStore provider (authority "media") with images and their thumbnails, in SQLite.
 */
public class PhoneGallery extends ContentProvider {

    private SQLiteDatabase mDb;

    /** Registers the gallery for this test. */
    public static PhoneGallery install() {
        return Robolectric.setupContentProvider(PhoneGallery.class, "media");
    }

    @Override
    public boolean onCreate() {
        // A null path opens an in-memory database, so each installed gallery starts empty.
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id INTEGER,"
                + " bucket_display_name TEXT, _display_name TEXT, date_modified INTEGER)");
        mDb.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, _data TEXT, image_id INTEGER, kind INTEGER)");
        return true;
    }

    /** Adds an image to a bucket, with a thumbnail when thumbPath isn't null. */
    public void addImage(long id, long bucketId, String bucketName, String path, String thumbPath) {
        // _display_name repeats the path and date_modified takes the id, so sorting by date
        // follows the ids; an image with id 3 gets date_modified 3.
        mDb.execSQL("INSERT INTO media VALUES (?, ?, ?, ?, ?, ?)",
                new Object[] { id, path, bucketId, bucketName, path, id });
        if (thumbPath != null) {
            // The thumbnail's _id comes from INTEGER PRIMARY KEY, and its kind is always 1.
            mDb.execSQL("INSERT INTO thumbnails (_data, image_id, kind) VALUES (?, ?, 1)", new Object[] { thumbPath, id });
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // A URI ending in "thumbnails" reads the thumbnails table, one ending in "media" the media
        // table.
        builder.setTables(uri.getLastPathSegment());
        return builder.query(mDb, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
