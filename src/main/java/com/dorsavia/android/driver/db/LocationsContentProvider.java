/*
 * Keeps location fixes in one SQLite table behind a content provider that supports only query and
 * insert. onCreate only builds the helper; the first query or insert opens locations.db and
 * creates the table. The URI passed in is not matched, so every query and insert works on the same
 * table whatever path follows CONTENT_URI.
 */
package com.dorsavia.android.driver.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stored driver locations
 */
public class LocationsContentProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.dorsavia.android.driver.locations/locations");

    private static final String TABLE = "locations";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // Schema version 1; onUpgrade does nothing, so raising this number leaves the existing
        // table unchanged.
        this.helper = new SQLiteOpenHelper(getContext(), "locations.db", null, 1) {

            @Override
            public void onCreate(SQLiteDatabase db) {
                // lat, lng, acu and bea are stored as REAL, time and booking_pk as TEXT, and
                // SQLite assigns _id in increasing order.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " lat REAL, lng REAL, acu REAL, bea REAL, time TEXT, booking_pk TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Selection and selectionArgs go straight to SQLite with no grouping, and a null
        // projection returns every column.
        return this.helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 when the row is not written, and that id is appended to
        // the URI as it is.
        long id = this.helper.getWritableDatabase().insert(TABLE, null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Update and delete always throw, so stored rows are only ever added.
        throw new UnsupportedOperationException("Locations are only inserted");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Locations are only inserted");
    }

}
