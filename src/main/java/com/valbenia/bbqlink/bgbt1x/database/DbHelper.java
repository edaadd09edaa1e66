package com.valbenia.bbqlink.bgbt1x.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * @类描述：温度历史数据库
 * One database per probe (named address + probe number) and one table per day
 * ("bbq" + yyyyMMdd). Each row holds time (yyyyMMddHHmmss) and temp (tenths of ℉, as text).
 */
public class DbHelper extends SQLiteOpenHelper {

    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are made per day by inItDb.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 创建当天的表（已存在则不变）
     */
    public void inItDb(String tableName) {
        getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (time TEXT, temp TEXT)");
    }

    public long insert(ContentValues values, String tableName) {
        return getWritableDatabase().insert(tableName, null, values);
    }

    /**
     * All rows of the table, in the order they were written.
     */
    public Cursor query(String tableName) {
        return getReadableDatabase().query(tableName, new String[]{"time", "temp"},
                null, null, null, null, null);
    }
}
