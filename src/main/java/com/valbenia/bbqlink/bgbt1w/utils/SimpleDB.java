/*
 * Stores device data by MAC address in two SnappyDB stores opened by name from the application
 * context. "bgbt1w_deviceList" holds one ProbeBean per MAC, and "bgbt1w_historyList" holds an
 * array of Bbq1wHistoryBean per MAC. Each method opens its store, performs one operation and
 * closes it in finally, so no handle is held between calls. Exceptions are printed and swallowed:
 * writes silently do nothing, and reads fall back to a new ProbeBean or an empty list.
 */
package com.valbenia.bbqlink.bgbt1w.utils;

import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.bgbt1w.bean.Bbq1wHistoryBean;
import com.valbenia.bbqlink.bgbt1w.bean.ProbeBean;
import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SimpleDB {
    /**
     * Overwrites any bean already stored under the MAC.
     */
    public static void saveDevice(String mac, ProbeBean bean) {

        DB db = null;
        try {
            db = DBFactory.open(SmartApplication.getAppContext(), "bgbt1w_deviceList");
            db.put(mac, bean);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (SnappydbException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void deleteDevice(String mac) {

        DB db = null;
        try {
            db = DBFactory.open(SmartApplication.getAppContext(), "bgbt1w_deviceList");
            db.del(mac);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (SnappydbException e) {
                    e.printStackTrace();
                }
            }
        }

        // Runs after the device store is closed, and even if deleting the device failed, so the
        // history is always attempted.
        deleteDeviceHistory(mac);
    }

    /**
     * Never returns null. A new ProbeBean(mac) comes back when the key is missing, the stored
     * object reads as null, or an exception occurs. The return inside try still runs finally,
     * closing the store.
     */
    public static ProbeBean getDevice(String mac) {
        DB db = null;
        try {
            db = DBFactory.open(SmartApplication.getAppContext(), "bgbt1w_deviceList");
            if (db.exists(mac)) {
                ProbeBean temp = db.getObject(mac, ProbeBean.class);
                if (temp == null) {
                    temp = new ProbeBean(mac);
                }
                return temp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (SnappydbException e) {
                    e.printStackTrace();
                }
            }
        }
        return new ProbeBean(mac);
    }

    /**
     * Read-modify-write of the whole array. Example: with two entries stored, this call writes
     * back an array of three. If reading throws, the catch skips the put and nothing is appended.
     */
    public static void saveDeviceHistory(String mac, Bbq1wHistoryBean bean) {

        DB db = null;

        try {

            db = DBFactory.open(SmartApplication.getAppContext(), "bgbt1w_historyList");
            List<Bbq1wHistoryBean> history = new ArrayList<>();
            // A missing key starts an empty history, so the first save stores a one-element array.
            if (db.exists(mac)) {
                Bbq1wHistoryBean[] temp = db.getArray(mac, Bbq1wHistoryBean.class);
                if (temp != null) {
                    history = new ArrayList<>(Arrays.asList(temp));
                }
            }
            history.add(bean);
            db.put(mac, history.toArray());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (SnappydbException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Returns entries in the order they were saved and never returns null.
     */
    public static List<Bbq1wHistoryBean> getDeviceHistory(String mac) {

        DB db = null;
        List<Bbq1wHistoryBean> history = null;
        try {
            db = DBFactory.open(SmartApplication.getAppContext(), "bgbt1w_historyList");
            history = new ArrayList<>();
            if (db.exists(mac)) {
                Bbq1wHistoryBean[] temp = db.getArray(mac, Bbq1wHistoryBean.class);
                if (temp != null) {
                    history = new ArrayList<>(Arrays.asList(temp));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (SnappydbException e) {
                    e.printStackTrace();
                }
            }
        }
        // history is null only when opening the store threw before the list was created.
        return history == null ? new ArrayList<>() : history;

    }

    /**
     * Removes the whole history array for the MAC.
     */
    public static void deleteDeviceHistory(String mac) {

        DB db = null;
        try {
            db = DBFactory.open(SmartApplication.getAppContext(), "bgbt1w_historyList");
            db.del(mac);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (SnappydbException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
