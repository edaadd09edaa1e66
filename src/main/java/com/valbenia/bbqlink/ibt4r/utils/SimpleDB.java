/*
 * Saves, reads and deletes lists of HistoryBean lists by key in a SnappyDB database named
 * "deviceHistory". Each call opens the database and closes it in a finally block, so no handle is
 * kept between calls and each operation stands alone. Callers choose the keys, and the same key
 * must be used to save, read and delete one device's history.
 */
package com.valbenia.bbqlink.ibt4r.utils;

import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.base.base.bean.HistoryBean;
import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;

import java.util.ArrayList;

/**
 * 数据缓存工具类
 */
public class SimpleDB {

    /**
     * 保存 设备历史数据
     */
    public static void saveDeviceHistory(String key, ArrayList<ArrayList<HistoryBean>> historyList) {
        // Opens and closes "deviceHistory" on every call. Any failure while saving is logged
        // with its stack trace.
        DB snappydb = null;
        try {
            snappydb = DBFactory.open(SmartApplication.getAppContext(), "deviceHistory");
            snappydb.put(key, historyList);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (snappydb != null) {
                    snappydb.close();
                }
            } catch (SnappydbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取 设备历史数据
     */
    public static ArrayList<ArrayList<HistoryBean>> getDeviceHistory(String key) {
        DB snappydb = null;
        ArrayList<ArrayList<HistoryBean>> history;
        try {
            snappydb = DBFactory.open(SmartApplication.getAppContext(), "deviceHistory");
            // Read with the raw ArrayList class, so the inner lists' element type is not checked
            // here.
            history = snappydb.getObject(key, ArrayList.class);
            // A null result becomes a new empty list, so callers get a list rather than null.
            if (history == null) {
                history = new ArrayList<>();
            }
            return history;
        } catch (Exception e) {
            // Any failure, including failure to open the database, also yields an empty list
            // without logging, so a read error looks the same as having no history.
            return new ArrayList<>();
        } finally {
            // The finally block runs after the return value is chosen, so the database is closed
            // before the caller gets the list.
            try {
                if (snappydb != null) {
                    snappydb.close();
                }
            } catch (SnappydbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除 设备历史数据
     */
    public static void delDeviceHistory(String key) {
        // Deletion errors are logged the same way as save errors.
        DB snappydb = null;
        try {
            snappydb = DBFactory.open(SmartApplication.getAppContext(), "deviceHistory");
            // Deletes only this key; other devices' history in the same database is kept.
            snappydb.del(key);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (snappydb != null) {
                    snappydb.close();
                }
            } catch (SnappydbException e) {
                e.printStackTrace();
            }
        }
    }
}
