/*
 * Turns BLE callbacks from SmartApplication.mBLE into listener calls that run on one Handler's
 * thread. The single instance hooks four callback objects into mBLE when it is built. Each
 * callback packs the device address into a Message, and for reads and writes also the
 * characteristic UUID and its hex value. dataHandler's switch then fans the Message out to every
 * entry in the listener list. mBLE must already be set before the first getInstance call, and that
 * call's thread must have a Looper.
 */
package com.valbenia.bbqlink.bbq4tbw.utils;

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
 * Routes GATT callbacks from SmartApplication.mBLE to every registered BluetoothDataListener.
 * Connect, disconnect, read, write and MTU change events all go through dataHandler.
 */
public class BBQ4tBwBluetoothManager {

    private static final String TAG = "BBQ4tBwBluetoothManager";

    /**
     * Message.what codes shared by the GATT callbacks below and dataHandler's switch; a new event
     * kind needs a code here and a matching case there, or the switch ignores it.
     */
    private static final int DEVICE_CONNECTED_NOTIFY = 1;
    private static final int DEVICE_DISCONNECT_NOTIFY = 2;
    private static final int DEVICE_READ_DATA_NOTIFY = 3;
    private static final int DEVICE_WRITE_DATA_NOTIFY = 4;

    private static BBQ4tBwBluetoothManager instance = null;

    /**
     * Walked with for-each on dataHandler's thread, so registering or unregistering from inside a
     * listener callback changes the list mid-loop and throws ConcurrentModificationException.
     */
    private List<BluetoothDataListener> listeners = new ArrayList<>();

    public static BBQ4tBwBluetoothManager getInstance() {
        if (instance == null) {
            instance = new BBQ4tBwBluetoothManager();
        }
        return instance;
    }

    /**
     * Called on dataHandler's thread; mac is the device address, uid the characteristic UUID
     * string, and valueStr the value bytes as formatted by StringUtils.bytesToHexString.
     */
    public interface BluetoothDataListener {
        void onCharacteristicRead(String mac, String uid, String valueStr);

        void onCharacteristicWrite(String mac, String uid, String valueStr);

        void onConnected(String mac);

        void onDisconnected(String mac, int status);

        void onMtuChanged(int mtu);
    }

    /**
     * Field initializers, including the callback objects and dataHandler declared below, run
     * before this body, so the references passed here are already set. If mBLE is null at this
     * moment nothing is attached, and because the instance is cached, later getInstance calls do
     * not retry.
     */
    private BBQ4tBwBluetoothManager() {
        if(SmartApplication.mBLE!=null){
            SmartApplication.mBLE.setOnDataAvailableListener(mOnDataAvailable);
            SmartApplication.mBLE.setOnMtuChangedListener(mOnMtuChanged);
            SmartApplication.mBLE.setOnDisconnectListener(mOnDisconnect);
            SmartApplication.mBLE.setOnServiceDiscoverListener(mOnServiceDiscover);
        }
    }

    /**
     * 监听蓝牙有关接口
     */
    private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new BluetoothLeClass.OnDataAvailableListener() {
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Only successful reads are forwarded; any other status produces no listener call.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                byte[] temp = characteristic.getValue();
                String valueStr = StringUtils.bytesToHexString(temp);
                Log.i(TAG, "onCharRead " + gatt.getDevice().getName()
                        + " read "
                        + characteristic.getUuid().toString() + " -> "
                        + valueStr);
                // The hex string is already built at this point, so later changes to the
                // characteristic's value do not reach listeners.
                Message msg = dataHandler.obtainMessage(DEVICE_READ_DATA_NOTIFY);
                Bundle bundle = new Bundle();
                // These three keys must match the ones read back in the DEVICE_READ_DATA_NOTIFY
                // case.
                bundle.putString("address", gatt.getDevice().getAddress());
                bundle.putString("uuid", characteristic.getUuid().toString());
                bundle.putString("readString",valueStr);
                msg.setData(bundle);
                dataHandler.sendMessage(msg);
            }
        }


        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // There is no status here, so every write callback is forwarded with whatever value
            // the characteristic holds at that moment.
            String valueStr = StringUtils.bytesToHexString(characteristic.getValue());
            Log.i(TAG,"onCharWrite " + gatt.getDevice().getName() + " Write " + characteristic.getUuid().toString() + " -> " + valueStr);
            Message msg = dataHandler.obtainMessage(DEVICE_WRITE_DATA_NOTIFY);
            Bundle bundle = new Bundle();
            bundle.putString("address", gatt.getDevice().getAddress());
            bundle.putString("uuid", characteristic.getUuid().toString());
            bundle.putString("writeString",valueStr);
            msg.setData(bundle);
            dataHandler.sendMessage(msg);
        }
    };

    /**
     * 服务发现完成后通知设备已连接
     */
    private BluetoothLeClass.OnServiceDiscoverListener mOnServiceDiscover = gatt -> {
        String mac = gatt.getDevice().getAddress();
        Log.d(TAG, "OnServiceDiscoverListener:" + mac);
        this.dataHandler.sendMessage(this.dataHandler.obtainMessage(DEVICE_CONNECTED_NOTIFY, mac));
    };

    /**
     * 设备断开连接回调
     */
    private BluetoothLeClass.OnDisconnectListener mOnDisconnect = (gatt, status) -> {
        String mac = gatt.getDevice().getAddress();
        Log.d(TAG, "OnDisconnectListener:" + mac + " status:" + status);
        // Status rides in arg1 and the address in obj; arg2 is unused.
        this.dataHandler.sendMessage(this.dataHandler.obtainMessage(DEVICE_DISCONNECT_NOTIFY, status, 0, mac));
    };

    /**
     * This one posts to dataHandler so that listeners run on its looper, like the other events.
     */
    private BluetoothLeClass.OnMtuChangedListener mOnMtuChanged = mtu -> {
        this.dataHandler.post(() -> {
            for (BluetoothDataListener listener : listeners) {
                listener.onMtuChanged(mtu);
            }
        });
    };

    /**
     * Built without an explicit Looper, so it binds to the Looper of the thread that first calls
     * getInstance, and every listener call runs there.
     */
    private final Handler dataHandler = new Handler(msg -> {
        switch (msg.what) {
            case DEVICE_CONNECTED_NOTIFY:
                for (BluetoothDataListener listener : listeners) {
                    listener.onConnected((String) msg.obj);
                }
                break;
            case DEVICE_DISCONNECT_NOTIFY:
                for (BluetoothDataListener listener : listeners) {
                    listener.onDisconnected((String) msg.obj, msg.arg1);
                }
                break;
            case DEVICE_READ_DATA_NOTIFY:
                for (BluetoothDataListener listener : listeners) {
                    listener.onCharacteristicRead(msg.getData().getString("address"),
                            msg.getData().getString("uuid"),
                            msg.getData().getString("readString"));
                }
                break;
            case DEVICE_WRITE_DATA_NOTIFY:
                for (BluetoothDataListener listener : listeners) {
                    listener.onCharacteristicWrite(msg.getData().getString("address"),
                            msg.getData().getString("uuid"),
                            msg.getData().getString("writeString"));
                }
                break;
        }
        // Returning false lets Handler.handleMessage run afterwards as well; a plain Handler's
        // version does nothing.
        return false;
    });

    /**
     * No duplicate check: adding the same listener twice makes it receive each event twice.
     */
    public void registerBluetoothDataListener(BluetoothDataListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes the first equal entry; a listener that was never registered is ignored.
     */
    public void unRegisterBluetoothDataListener(BluetoothDataListener listener) {
        listeners.remove(listener);
    }
}
