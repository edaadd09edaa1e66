/*
 * Holds the one Bluetooth data callback attached to SmartApplication.mBLE. Each characteristic
 * read and write it receives is converted to hex text and passed to every registered
 * BluetoothDataListener. getInstance creates the singleton lazily. The callback is attached only
 * in the constructor, so it is attached only if mBLE already exists on that first call. Screens
 * register during setup and unregister on destroy, as IhtDeviceSetPresenter does.
 */
package com.valbenia.bbqlink.iht2pb.utils;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.base.base.utils.BluetoothLeClass;
import com.valbenia.bbqlink.base.base.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class Iht2pbBluetoothManager {
    private static final String TAG = "Iht2pbBluetoothManager";
    /**
     * Kept in registration order; each callback walks this list, so a listener's position decides
     * when it is called.
     */
    private List<BluetoothDataListener> listeners = new ArrayList<BluetoothDataListener>();
    public BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new BluetoothLeClass.OnDataAvailableListener() {
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            // Failed reads are dropped, so listeners see only successful values, with the UUID
            // passed as lowercase text from UUID.toString.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String dd = StringUtils.bytesToHex(characteristic.getValue());
                Log.i(TAG, "onCharRead " + gatt.getDevice().getName() + " read "
                        + characteristic.getUuid().toString() + " -> "
                        + dd);
                for (BluetoothDataListener listener : listeners) {
                    listener.onCharacteristicRead(gatt.getDevice().getAddress(), characteristic.getUuid().toString(), dd);
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic) {
            // Writes are forwarded without any status check, because this callback receives no
            // status.
            String dd = StringUtils.bytesToHex(characteristic.getValue());
            Log.i(TAG, "onCharWrite " + gatt.getDevice().getName() + " Write "
                    + characteristic.getUuid().toString() + " -> "
                    + dd);
            for (BluetoothDataListener listener : listeners) {
                listener.onCharacteristicWrite(gatt.getDevice().getAddress(), characteristic.getUuid().toString(), dd);
            }
        }
    };


    private static Iht2pbBluetoothManager instance;

    public static Iht2pbBluetoothManager getInstance() {
        if (instance == null) {
            instance = new Iht2pbBluetoothManager();
        }
        return instance;
    }

    private Iht2pbBluetoothManager() {
        if (SmartApplication.mBLE != null)
            SmartApplication.mBLE.setOnDataAvailableListener(mOnDataAvailable);
    }

    /**
     * A listener already registered is not added again, so one unregister removes it.
     */
    public void registerBluetoothDataListener(BluetoothDataListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);

    }

    public void unRegisterBluetoothDataListener(BluetoothDataListener listener) {
        listeners.remove(listener);
    }

    /**
     * Empties the list, so no screen receives data until it registers again.
     */
    public void cleanBluetoothDataListener() {

        if (listeners.size() != 0 && listeners != null) {

            listeners.removeAll(listeners);
        }
    }


    /**
     * value is the characteristic's bytes as hex text, address is the device address, and uuid is
     * the characteristic UUID as text.
     */
    public interface BluetoothDataListener {
        void onCharacteristicWrite(String address, String uuid, String value);
        void onCharacteristicRead(String address, String uuid, String value);
    }
}
