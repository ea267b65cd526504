/*
 * Stand-in for the system contacts provider (authority com.android.contacts), which Robolectric
 * does not hold. It keeps contacts and their phone numbers in SQLite and answers the queries the
 * recipient picker and MultiContactsActivity make: Contacts, Phone (all rows, or one by id as
 * data/phones/<id> or, as the system's phone picker answers, data/<id>) and PhoneLookup.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsProvider extends ContentProvider {
    private static final int CONTACTS = 1;
    private static final int PHONES = 2;
    private static final int PHONE_ID = 3;
    private static final int PHONE_LOOKUP = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones/#", PHONE_ID);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/#", PHONE_ID);
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
    }

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
        mDb.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT,"
                + " data2 INTEGER)");
        mDb.execSQL("CREATE VIEW phone_view AS SELECT phones._id AS _id, contact_id, display_name,"
                + " data1, data2 FROM phones JOIN contacts ON contacts._id = contact_id");
        return true;
    }

    /**
     * Contacts takes a display_name; Phone takes contact_id and data1 (the number). Returns the
     * new row's uri.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = MATCHER.match(uri) == CONTACTS ? "contacts" : "phones";
        return ContentUris.withAppendedId(uri, mDb.insert(table, null, values));
    }

    /** PhoneLookup matches the number by its digits, whatever spaces or dashes were stored. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return mDb.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
            case PHONES:
                return mDb.query("phone_view", projection, selection, selectionArgs, null, null, sortOrder);
            case PHONE_ID:
                return mDb.query("phone_view", projection, "_id = ?",
                        new String[] {uri.getLastPathSegment()}, null, null, sortOrder);
            case PHONE_LOOKUP:
                return mDb.query("phone_view", projection,
                        "replace(replace(data1, ' ', ''), '-', '') = ?",
                        new String[] {uri.getLastPathSegment().replaceAll("\\D", "")}, null, null, null);
            default:
                return null;
        }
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
