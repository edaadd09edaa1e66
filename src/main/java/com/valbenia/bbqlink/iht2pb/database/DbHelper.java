package com.valbenia.bbqlink.iht2pb.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * History store of one probe. The database file is named by the caller ("Iht2pb_" + MAC + "_" +
 * probe number) and holds one table per day ("Iht2pb" + yyyyMMdd), so tables are made on demand by
 * inItDb rather than in onCreate. Each row is a reading: time as yyyyMMddHHmmss text and temp as
 * tenths of a degree F in text.
 */
public class DbHelper extends SQLiteOpenHelper {

    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are per day and created by inItDb.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Creates the day's table if it is not there yet.
     */
    public void inItDb(String table) {
        getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + table + " (time TEXT, temp TEXT)");
    }

    /**
     * Adds one row; the values are bound by SQLiteDatabase.insert. Returns the row id, or -1.
     */
    public long insert(ContentValues values, String table) {
        return getWritableDatabase().insert(table, null, values);
    }

    /**
     * All rows of the table, oldest first.
     */
    public Cursor query(String table) {
        return getReadableDatabase().query(table, null, null, null, null, null, "time ASC");
    }
}
