/*
 * Manages the SQLite file historical.db, which stores one JSON text per unique identifier in the
 * Schema table. SQLiteOpenHelper calls onCreate when the file is first created and onOpen each
 * time it is opened, and both cache the database in mDB. createTable then uses mDB to run
 * caller-supplied SQL, so the database must be opened before createTable is called.
 */
package com.intel.aware.csp.historical.api;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "historical.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which drops the Schema table with all
     * its rows and recreates it empty.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TAG = "DatabaseHelper";
    private SQLiteDatabase mDB;

    public static final class SchemaColumns implements BaseColumns {
        public static final String TABLE_NAME = "Schema";

        public static final String IDENTIFIER = "identifier";
        public static final String JSON = "json";
    }

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Log.d(TAG, "DatabaseHelper()");
    }

    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "DatabaseHelper onCreate()");
        mDB = db;
        db.execSQL("CREATE TABLE " + SchemaColumns.TABLE_NAME + " (" +
                SchemaColumns._ID + " INTEGER PRIMARY KEY," +
                SchemaColumns.IDENTIFIER + " TEXT NOT NULL," +
                SchemaColumns.JSON + " TEXT NOT NULL" +
                ");");
        // The unique index makes a second row with the same identifier fail on insert.
        db.execSQL("CREATE UNIQUE INDEX IDENTIFIER_INDEX ON " + SchemaColumns.TABLE_NAME + " (" +
                SchemaColumns.IDENTIFIER + ");");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + SchemaColumns.TABLE_NAME);
        onCreate(db);
    }

    public void onOpen(SQLiteDatabase db) {
        Log.d(TAG, "DatabaseHelper onOpen()");
        mDB = db;
    }

    public void createTable(String query) {
        mDB.execSQL(query);
    }

}
