/*
 * Serves a SQLite database through content URIs by mapping each URI to one of eight integer codes,
 * two per table, one for the whole table and one for a single row. The query, delete and update
 * methods turn that code into a SelectionBuilder that names the table and, for a single row, adds
 * an _id filter, and then they add the caller's selection. The insert method accepts only
 * whole-table URIs and returns a row URI built from the new row id. onCreate must run before any
 * other method, because it creates both the database helper and the shared matcher.
 */
package com.peldaro.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.peldaro.utils.SelectionBuilder;

/**
 * ContentProvider for peldaro database.
 */
public class PeldaroProvider extends ContentProvider {
    
    static final String TAG = PeldaroProvider.class.getSimpleName();
    static final boolean DEBUG_MODE = false;

    /**
     * Many URI character.
     */
    static final String MANY = "/*";

    /**
     * Shop URI representation for {@link UriMatcher}.
     */
    static final int SHOP = 100;

    /**
     * Shop item URI representation for {@link UriMatcher}.
     */
    static final int SHOP_ID = 101;
    
    /**
     * Shop support URI representation for {@link UriMatcher}.
     */
    static final int SHOP_SUPPORT = 110;

    /**
     * Shop support item URI representation for {@link UriMatcher}.
     */
    static final int SHOP_SUPPORT_ID = 111;
    
    /**
     * Shop support format URI representation for {@link UriMatcher}.
     */
    static final int SHOP_SUPPORT_FORMAT = 120;

    /**
     * Shop support format item URI representation for {@link UriMatcher}.
     */
    static final int SHOP_SUPPORT_FORMAT_ID = 121;

    /**
     * Notification URI representation for {@link UriMatcher}.
     */
    static final int NOTIFICATION = 130;

    /**
     * Notification item URI representation for {@link UriMatcher}.
     */
    static final int NOTIFICATION_ID = 131;

    /**
     * Database helper created in onCreate; every CRUD method asks it for a readable or writable
     * database on each call instead of holding one open.
     */
    private PeldaroDatabase mOpenHelper;

    /**
     * Static and reassigned on every onCreate; until the first onCreate it is null, so any match
     * call would throw a NullPointerException.
     */
    private static UriMatcher sUriMatcher;

    /**
     * Builds a {@link UriMatcher} for a specific authority.
     *
     * @param authority of the {@link UriMatcher}.
     * @return a suitable {@link UriMatcher}.
     */
    protected static UriMatcher buildUriMatcher(String authority) {
        // NO_MATCH is the code returned for any URI that was not registered, and that code falls
        // to the default branch of each switch, which throws UnsupportedOperationException.
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        // Shop table
        matcher.addURI(authority, "shop", SHOP); // The URI <content://com.peldaro.provider/shop>
        // The "*" wildcard matches any single path segment, so shop/42 maps to SHOP_ID while a
        // bare shop maps to SHOP; each table's first segment differs, so the codes never overlap.
        matcher.addURI(authority, "shop" + MANY, SHOP_ID); // The URI <content://com.peldaro.provider/shop/xxx-xxx>
        
        // Shop support table
        matcher.addURI(authority, "shop_support", SHOP_SUPPORT); // The URI <content://com.peldaro.provider/shop_support>
        matcher.addURI(authority, "shop_support" + MANY, SHOP_SUPPORT_ID); // The URI <content://com.peldaro.provider/shop_support/xxx-xxx>
        
        // Shop support format table
        matcher.addURI(authority, "shop_support_format", SHOP_SUPPORT_FORMAT); // The URI <content://com.peldaro.provider/shop_support_format>
        matcher.addURI(authority, "shop_support_format" + MANY, SHOP_SUPPORT_FORMAT_ID); // The URI <content://com.peldaro.provider/shop_support_format/xxx-xxx>

        // Shop notification table
        matcher.addURI(authority, "shop_notification", NOTIFICATION); // The URI <content://com.peldaro.provider/shop_notification>
        // The URI path is shop_notification, but insert and both selection builders use the table
        // named notification for these two codes.
        matcher.addURI(authority, "shop_notification" + MANY, NOTIFICATION_ID); // The URI <content://com.peldaro.provider/shop_notification/xxx-xxx>
        
        return matcher;
    }

    @Override
    public boolean onCreate() {
        final Context context = getContext();
        mOpenHelper = new PeldaroDatabase(context);
        // The authority is fixed here, so a URI with any other authority matches nothing and is
        // rejected.
        sUriMatcher = buildUriMatcher("com.peldaro.provider");
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Collection codes map to the vnd.android.cursor.dir prefix and single-row codes to
        // vnd.android.cursor.item, following the Android MIME convention for content providers.
        final int match = sUriMatcher.match(uri);

        switch (match) {
            // Shop
            case SHOP:
                return "vnd.android.cursor.dir/vnd.peldaro.shop";
            case SHOP_ID:
                return "vnd.android.cursor.item/vnd.peldaro.shop";

            // Shop support
            case SHOP_SUPPORT:
                return "vnd.android.cursor.dir/vnd.peldaro.shopsupport";
            case SHOP_SUPPORT_ID:
                return "vnd.android.cursor.item/vnd.peldaro.shopsupport";
                
            // Shop support format
            case SHOP_SUPPORT_FORMAT:
                return "vnd.android.cursor.dir/vnd.peldaro.shopsupportformat";
            case SHOP_SUPPORT_FORMAT_ID:
                return "vnd.android.cursor.item/vnd.peldaro.shopsupportformat";

            // Shop notification
            case NOTIFICATION:
                return "vnd.android.cursor.dir/vnd.peldaro.notification";
            case NOTIFICATION_ID:
                return "vnd.android.cursor.item/vnd.peldaro.notification";

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final int match = sUriMatcher.match(uri);
        // A read-only query only needs a readable database; the match is computed once here and
        // passed on instead of being matched again.
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        final SelectionBuilder builder = buildExpandedSelection(uri, match);
        // The caller's selection and arguments are added after any _id filter that comes from the
        // URI, so a row URI narrows the result even when the caller passes its own where clause.
        return builder.where(selection, selectionArgs).query(db, projection, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final int match = sUriMatcher.match(uri);
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        final Uri returnUri;
        // Only collection codes are handled; posting to a row URI such as shop/5 hits the default
        // branch and throws, because the row id comes from the database and not from the URI.
        switch (match) {
            // Shop
            case SHOP: {
                // insertOrThrow throws an SQLException on failure instead of returning -1, so id
                // is always a real row id here; for example, id 7 becomes the string "7" passed to
                // buildUri.
                long id = db.insertOrThrow("shop", null, values);
                returnUri = PeldaroContract.ShopTable.buildUri(String.valueOf(id));
                break;
            }
            // Shop support
            case SHOP_SUPPORT: {
                long id = db.insertOrThrow("shop_support", null, values);
                returnUri = PeldaroContract.ShopSupportTable.buildUri(String.valueOf(id));
                break;
            }
            // Shop support format
            case SHOP_SUPPORT_FORMAT: {
                long id = db.insertOrThrow("shop_support_format", null, values);
                returnUri = PeldaroContract.ShopSupportFormatTable.buildUri(String.valueOf(id));
                break;
            }
            // Shop notification
            case NOTIFICATION: {
                // The code is NOTIFICATION, but the table written is notification, not
                // shop_notification.
                long id = db.insertOrThrow("notification", null, values);
                returnUri = PeldaroContract.NotificationTable.buildUri(String.valueOf(id));
                break;
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
        return returnUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // buildSimpleSelection runs the matcher itself, so unknown URIs throw before any rows are
        // touched.
        final SelectionBuilder builder = buildSimpleSelection(uri);
        // Without a caller selection on a collection URI, the builder holds only a table name, so
        // every row of that table is targeted.
        return builder.where(selection, selectionArgs).delete(db);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final SelectionBuilder builder = buildSimpleSelection(uri);
        // The same URI-to-table mapping as delete, so a row URI updates only the row with that _id
        // plus whatever the caller's selection adds.
        return builder.where(selection, selectionArgs).update(db, values);
    }

    /**
     * Build the query depending on the uri.
     *
     * @param uri queried uri.
     * @return a suitable selection builder.
     */
    protected SelectionBuilder buildSimpleSelection(Uri uri) {
        // Unlike buildExpandedSelection, this method computes the match itself because delete and
        // update do not match the URI beforehand.
        final int match = sUriMatcher.match(uri);
        SelectionBuilder builder = new SelectionBuilder();
        switch (match) {
            // Shop
            case SHOP: {
                return builder.table("shop");
            }
            case SHOP_ID: {
                // The id taken from the URI is bound as the argument of the "_id=?" placeholder,
                // so it is passed to SQLite as a parameter and not joined into the SQL text.
                final String shopID = PeldaroContract.ShopTable.getId(uri);
                return builder.table("shop").where("_id=?", shopID);
            }

            // Shop support
            case SHOP_SUPPORT: {
                return builder.table("shop_support");
            }
            case SHOP_SUPPORT_ID: {
                final String shopSupportID = PeldaroContract.ShopSupportTable.getId(uri);
                return builder.table("shop_support").where("_id=?", shopSupportID);
            }
                
            // Shop support format
            case SHOP_SUPPORT_FORMAT: {
                return builder.table("shop_support_format");
            }
            case SHOP_SUPPORT_FORMAT_ID: {
                final String shopSupportFormatID = PeldaroContract.ShopSupportFormatTable.getId(uri);
                return builder.table("shop_support_format").where("_id=?", shopSupportFormatID);
            }

            // Notification
            case NOTIFICATION: {
                return builder.table("notification");
            }
            case NOTIFICATION_ID: {
                final String notificationID = PeldaroContract.NotificationTable.getId(uri);
                return builder.table("notification").where("_id=?", notificationID);
            }

            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    /**
     * Build the query depending on the uri.
     *
     * @param uri queried uri.
     * @param match the {@link UriMatcher} result for the uri.
     * @return a suitable selection builder.
     */
    protected SelectionBuilder buildExpandedSelection(Uri uri, int match) {
        // For every code this method gives the same table and _id filter as buildSimpleSelection;
        // only query uses it, and it takes the match from query instead of matching again.
        SelectionBuilder builder = new SelectionBuilder();
        switch (match) {
            // Shop
            case SHOP: {
                return builder.table("shop");
            }
            case SHOP_ID: {
                final String shopID = PeldaroContract.ShopTable.getId(uri);
                return builder.table("shop").where("_id=?", shopID);
            }

            // Shop support
            case SHOP_SUPPORT: {
                return builder.table("shop_support");
            }
            case SHOP_SUPPORT_ID: {
                final String shopSupportID = PeldaroContract.ShopSupportTable.getId(uri);
                return builder.table("shop_support").where("_id=?", shopSupportID);
            }

            // Shop support format
            case SHOP_SUPPORT_FORMAT: {
                return builder.table("shop_support_format");
            }
            case SHOP_SUPPORT_FORMAT_ID: {
                final String shopSupportFormatID = PeldaroContract.ShopSupportFormatTable.getId(uri);
                return builder.table("shop_support_format").where("_id=?", shopSupportFormatID);
            }

            // Notification
            case NOTIFICATION: {
                return builder.table("notification");
            }
            case NOTIFICATION_ID: {
                final String notificationID = PeldaroContract.NotificationTable.getId(uri);
                return builder.table("notification").where("_id=?", notificationID);
            }

            default: {
                // Also reached when match is UriMatcher.NO_MATCH, so query rejects unknown URIs
                // the same way the other methods do.
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }
}
