/*
 * Stand-in for the system calendar provider (authority com.android.calendar), which Robolectric
 * does not hold. It keeps calendar alerts (event_id, begin, end) in SQLite, answers queries on
 * CalendarAlerts and, as the system provider notifies its changes, notifies Calendars.CONTENT_URI
 * on insert (under Robolectric only a notice on the observed uri reaches its observer).
 */
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

public class CalendarProvider extends ContentProvider {
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE calendar_alerts (_id INTEGER PRIMARY KEY, event_id INTEGER, begin INTEGER,"
                + " end INTEGER)");
        return true;
    }

    /** An alert takes event_id, begin and end (ms); returns the new row's uri. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri row = ContentUris.withAppendedId(uri, mDb.insert("calendar_alerts", null, values));
        getContext().getContentResolver().notifyChange(CalendarContract.Calendars.CONTENT_URI, null);
        return row;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mDb.query("calendar_alerts", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
