/*
 * Collects one table name and AND-joined WHERE clauses with their positional arguments, then hands
 * both to SQLiteDatabase query, update or delete. Callers set the table and add clauses first; the
 * three run methods read this shared state without clearing it.
 */
package com.peldaro.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the table and the WHERE clause of a SQL statement step by step, then runs it.
 */
public class SelectionBuilder {

    static final String TAG = SelectionBuilder.class.getSimpleName();
    static final boolean DEBUG_MODE = false;

    private String mTable = null;
    private StringBuilder mSelection = new StringBuilder();
    private List<String> mSelectionArgs = new ArrayList<String>();

    public SelectionBuilder table(String table) {
        mTable = table;
        return this;
    }

    /**
     * Adds a clause, joined to the previous ones with AND. An empty clause is ignored.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (mSelection.length() > 0) {
            mSelection.append(" AND ");
        }
        // Parentheses keep an OR inside one clause from binding across the AND: where("a=? OR
        // b=?") then where("c=?") gives "(a=? OR b=?) AND (c=?)".
        mSelection.append("(").append(selection).append(")");
        if (selectionArgs != null) {
            for (String arg : selectionArgs) {
                mSelectionArgs.add(arg);
            }
        }
        return this;
    }

    public Cursor query(SQLiteDatabase db, String[] projection, String orderBy) {
        return db.query(mTable, projection, getSelection(), getSelectionArgs(), null, null, orderBy);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(mTable, values, getSelection(), getSelectionArgs());
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(mTable, getSelection(), getSelectionArgs());
    }

    private String getSelection() {
        // Null instead of an empty string means no WHERE, so every row matches.
        return mSelection.length() == 0 ? null : mSelection.toString();
    }

    private String[] getSelectionArgs() {
        // Arguments fill the ? placeholders in the order they were added, across all clauses.
        return mSelectionArgs.toArray(new String[mSelectionArgs.size()]);
    }
}
