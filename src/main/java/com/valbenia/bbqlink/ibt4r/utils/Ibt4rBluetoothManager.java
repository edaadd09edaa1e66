/*
 * A lazily created singleton that turns BluetoothLeClass callbacks from SmartApplication.mBLE into
 * calls on every registered BluetoothDataListener. Each callback packs its data into a Message or
 * a posted Runnable for dataHandler. Listeners therefore run on the looper of the thread that
 * first called getInstance, not on the Bluetooth callback thread. The four callbacks are attached
 * to mBLE only when a listener registers, so mBLE must exist by then for events to arrive.
 */
package com.valbenia.bbqlink.ibt4r.utils;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.base.base.utils.BluetoothLeClass;
import com.valbenia.bbqlink.base.base.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙数据分发类 接收 单例
 */
public class Ibt4rBluetoothManager {
    private Handler dataHandler;
    private static final String TAG = "Ibt4rBluetoothManager";

    //已连接
    private static final int DEVICE_CONNECTED_NOTIFY = 0x01;
    //未连接
    private static final int DEVICE_DISCONNECT_NOTIFY = 0x02;

    //设备已通知数据
    private static final int DEVICE_READ_DATA_NOTIFY = 0x03;
    //设备已通知写入
    private static final int DEVICE_WRITE_DATA_NOTIFY = 0x04;

    private static Ibt4rBluetoothManager instance;
    /**
     * Iterated inside dataHandler's callbacks, so listeners should not register or unregister from
     * within a callback, or the loop fails with ConcurrentModificationException.
     */
    private List<BluetoothDataListener> bluetoothDataListeners;

    private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new BluetoothLeClass.OnDataAvailableListener() {
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Failed reads are dropped without logging or notifying listeners.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Characteristic bytes are turned into a hex string here, and listeners such as
                // the settings presenter match command codes against that text.
                String readString = StringUtils.bytesToHexString(characteristic.getValue());
                Log.i(TAG, "onCharRead " + gatt.getDevice().getName()
                        + " read "
                        + characteristic.getUuid().toString()
                        + " -> "
                        + readString);

                //数据写入到 消息队列
                Message message = dataHandler.obtainMessage();
                // The address, UUID and hex value travel in a Bundle under the keys "address",
                // "uuid" and "readString", which dataHandler reads back by the same names.
                message.what = DEVICE_READ_DATA_NOTIFY;
                Bundle bundle = new Bundle();
                bundle.putString("address", gatt.getDevice().getAddress());
                bundle.putString("uuid", characteristic.getUuid().toString());
                bundle.putString("readString", readString);
                message.setData(bundle);
                dataHandler.sendMessage(message);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Write callbacks carry no status, so every write is forwarded, and its value goes
            // under "writeString".
            String writeString = StringUtils.bytesToHexString(characteristic.getValue());

            Log.i(TAG, "onCharWrite " + gatt.getDevice().getName()
                    + " Write "
                    + characteristic.getUuid().toString()
                    + " -> "
                    + writeString);

            //数据写入到 消息队列
            Message message = dataHandler.obtainMessage();
            message.what = DEVICE_WRITE_DATA_NOTIFY;
            Bundle bundle = new Bundle();
            bundle.putString("address", gatt.getDevice().getAddress());
            bundle.putString("uuid", characteristic.getUuid().toString());
            bundle.putString("writeString", writeString);
            message.setData(bundle);
            dataHandler.sendMessage(message);
        }
    };

    private BluetoothLeClass.OnServiceDiscoverListener mOnServiceDiscover = gatt -> {
        final String address = gatt.getDevice().getAddress();
        Log.d(TAG, "OnServiceDiscoverListener:" + address);
        // A finished service discovery is reported to listeners as onConnected, with the address
        // passed in msg.obj.
        this.dataHandler.sendMessage(this.dataHandler.obtainMessage(DEVICE_CONNECTED_NOTIFY, address));
    };

    private BluetoothLeClass.OnDisconnectListener mOnDisconnect = (gatt, status) -> {
        final String address = gatt.getDevice().getAddress();
        Log.d(TAG, "OnDisconnectListener:" + address + " status:" + status);
        // The disconnect status travels in arg1 and the address in obj.
        this.dataHandler.sendMessage(this.dataHandler.obtainMessage(DEVICE_DISCONNECT_NOTIFY, status, 0, address));
    };

    /**
     * Like the other events, MTU changes are posted to dataHandler, so listeners run on its
     * looper.
     */
    private BluetoothLeClass.OnMtuChangedListener mOnMtuChanged = mtu -> {
        this.dataHandler.post(() -> {
            for (BluetoothDataListener listener : bluetoothDataListeners) {
                listener.onMtuChanged(mtu);
            }
        });
    };

    private Ibt4rBluetoothManager() {
        bluetoothDataListeners = new ArrayList<>();
        // Handler(Callback) binds to the current thread's looper, so that thread must have one;
        // this is the thread that first calls getInstance.
        dataHandler = new Handler((Message msg) -> {
            switch (msg.what) {
                case DEVICE_CONNECTED_NOTIFY:
                    for (BluetoothDataListener listener : bluetoothDataListeners) {
                        listener.onConnected((String) msg.obj);
                    }
                    break;
                case DEVICE_DISCONNECT_NOTIFY:
                    for (BluetoothDataListener listener : bluetoothDataListeners) {
                        listener.onDisconnected((String) msg.obj, msg.arg1);
                    }
                    break;
                case DEVICE_READ_DATA_NOTIFY:
                    for (BluetoothDataListener listener : bluetoothDataListeners) {
                        listener.onCharacteristicRead(msg.getData().getString("address"),
                                msg.getData().getString("uuid"),
                                msg.getData().getString("readString"));
                    }
                    break;
                case DEVICE_WRITE_DATA_NOTIFY:
                    for (BluetoothDataListener listener : bluetoothDataListeners) {
                        listener.onCharacteristicWrite(msg.getData().getString("address"),
                                msg.getData().getString("uuid"),
                                msg.getData().getString("writeString"));
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage also see each message.
            return false;
        });
    }

    public static Ibt4rBluetoothManager getInstance() {
        if (instance == null) {
            // The instance is built on the first call and reused afterwards, so all listeners
            // share one list and one dataHandler.
            instance = new Ibt4rBluetoothManager();
        }
        return instance;
    }

    /**
     * 添加 蓝牙数据 监听器
     */
    public void registerBluetoothDataListener(BluetoothDataListener listener) {
        bluetoothDataListeners.add(listener);
        // Wired on each registration, so an mBLE made after the singleton (or taken over by
        // another device's manager) still reaches the listeners.
        if (SmartApplication.mBLE != null) {
            // Setting these replaces whatever listeners mBLE already had, so events go to this
            // manager from then on.
            SmartApplication.mBLE.setOnDataAvailableListener(mOnDataAvailable);
            SmartApplication.mBLE.setOnMtuChangedListener(mOnMtuChanged);
            SmartApplication.mBLE.setOnDisconnectListener(mOnDisconnect);
            SmartApplication.mBLE.setOnServiceDiscoverListener(mOnServiceDiscover);
        }
    }

    /**
     * 移除 已经注册过的 蓝牙数据监听器
     */
    public void unRegisterBluetoothDataListener(BluetoothDataListener listener) {
        // Removing a listener that was never added does nothing, and the callbacks stay attached
        // to mBLE.
        bluetoothDataListeners.remove(listener);
    }

    /**
     * 蓝牙数据监听接口
     */
    public interface BluetoothDataListener {
        void onConnected(String address);

        void onDisconnected(String address, int status);

        /**
         * value is the hex string made from the characteristic's bytes.
         */
        void onCharacteristicRead(String address, String uuid, String value);

        void onCharacteristicWrite(String address, String uuid, String value);

        void onMtuChanged(int mtu);
    }
}
