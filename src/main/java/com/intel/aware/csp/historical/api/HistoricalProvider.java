package com.intel.aware.csp.historical.api;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

/**
 * The historical store behind Provider.AUTHORITY: content://com.intel.aware.store.historical/
 * followed by a table name (Schema, or a data set's table). A query on CREATE_TABLE_FLAG runs its
 * selection, the CREATE TABLE statement Historical builds, and returns no cursor. Rows come back
 * oldest first; a failing query gives a null cursor and a failing insert a null uri.
 */
public class HistoricalProvider extends ContentProvider {

    private static final String TAG = "HistoricalProvider";

    private DatabaseHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new DatabaseHelper(getContext());
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String table = table(uri);
        try {
            if (table.equals(Provider.CREATE_TABLE_FLAG)) {
                // createTable needs the database opened once.
                mHelper.getWritableDatabase();
                mHelper.createTable(selection);
                return null;
            }
            if (sortOrder == null) {
                sortOrder = BaseColumns._ID;
            }
            return mHelper.getReadableDatabase().query(table, projection, selection,
                    selectionArgs, null, null, sortOrder);
        } catch (SQLException e) {
            Log.e(TAG, "query " + table + " failed: " + e.getMessage());
            return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        try {
            count = mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        } catch (SQLException e) {
            Log.e(TAG, "delete " + table(uri) + " failed: " + e.getMessage());
            return 0;
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update(table(uri), values, selection,
                selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Every uri names a whole table.
        return Provider.CONTENT_TYPE;
    }
}
