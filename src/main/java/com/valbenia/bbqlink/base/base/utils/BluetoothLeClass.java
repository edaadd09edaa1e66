/*
 * Wraps one BLE GATT client connection. initialize() obtains the adapter, connect(address) opens
 * an LE connection, and the single mGattCallback fans every GATT event out to whichever optional
 * listeners are registered. Once connected, service discovery starts automatically. The read,
 * write, notify, RSSI and MTU requests are forwarded to the BluetoothGatt, and their results
 * arrive later through the listeners. bleState mirrors the last reported connection state, except
 * that disconnect() sets it to 3. initialize must succeed before connect, and connect before any
 * other request.
 */
package com.valbenia.bbqlink.base.base.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import java.util.List;

/**
 * BluetoothManager and the GATT client API used throughout need API 18.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
@SuppressLint("InlinedApi")
public class BluetoothLeClass {
    private final static String TAG = "BluetoothLeClass";

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private String mBluetoothDeviceAddress;
    private BluetoothGatt mBluetoothGatt;
    private OnConnectListener mOnConnectListener;
    private OnConnectingListener mOnConnectingListener;
    private OnDisconnectListener mOnDisconnectListener;
    private OnServiceDiscoverListener mOnServiceDiscoverListener;
    private OnDataAvailableListener mOnDataAvailableListener;
    private OnWriteDataListener mOnWriteDataListerner;
    private OnRecvDataListerner mOnRecvDataListerner;
    private OnReadRssiListener mOnReadRssiListener;
    private OnMtuChangedListener mOnMtuChangedListener;
    private Context mContext;

    public static final int BLE_SEND_CMD_INTERVAL  = 50;
    //发送数据间隔
    public static final int BLE_INTERVAL = 260;

    public byte[] temp = null;
    int j = 0;
    public int i = 0;

    /**
     * The callback stores raw BluetoothProfile states: 0 disconnected, 1 connecting, 2 connected.
     * BluetoothProfile.STATE_DISCONNECTING is also 3, so the value alone cannot tell a requested
     * disconnect from a disconnecting report.
     */
    private int bleState; // 0=断开，1=正在连接，2=连接成功，3=主动断开

    public BluetoothLeClass(Context c) {
        mContext = c;
    }

    public int getBleState() {
        return bleState;
    }

    public void setOnConnectListener(OnConnectListener l) {
        mOnConnectListener = l;
    }

    public void setOnConnectingListener(OnConnectingListener l) {
        mOnConnectingListener = l;
    }

    public void setOnWriteDataListener(OnWriteDataListener l) {
        mOnWriteDataListerner = l;
    }

    public void setOnDisconnectListener(OnDisconnectListener l) {
        mOnDisconnectListener = l;
    }

    public void setOnServiceDiscoverListener(OnServiceDiscoverListener l) {
        mOnServiceDiscoverListener = l;
    }

    public void setOnDataAvailableListener(OnDataAvailableListener l) {
        mOnDataAvailableListener = l;
    }

    public void setOnRecvDataListener(OnRecvDataListerner l) {
        this.mOnRecvDataListerner = l;
    }

    public void setOnReadRssiListener(OnReadRssiListener l) {
        mOnReadRssiListener = l;
    }

    public void setOnMtuChangedListener(OnMtuChangedListener l) { mOnMtuChangedListener = l; }


    /**
     * Sends an Intent carrying only the action string and no extras; receivers must register for
     * that exact action.
     */
    void updatastata(String action) {

        final Intent intent = new Intent(action);
        mContext.sendBroadcast(intent);
    }

    // Implements callback methods for GATT events that the app cares about. For
    // example,connection change and services discovered.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {


        // Android delivers GATT callbacks on a binder thread, not the main thread. Every listener
        // below is therefore invoked off the UI thread and must post UI work itself.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            // Overwrites any value from disconnect(), so 3 lasts only until the next state report,
            // normally STATE_DISCONNECTED (0).
            bleState = newState;
            if (newState == BluetoothProfile.STATE_CONNECTED) {

                // Called before service discovery starts, so services are not yet available to
                // this listener.
                if (null != mOnConnectListener) {
                    mOnConnectListener.onConnect(gatt);
                }

                // Discovery is started inside the println argument below. Deleting that print
                // would also drop the discoverServices call, and the outcome arrives in
                // onServicesDiscovered.
                Log.i(TAG, "Connected to GATT server.");
                // Attempts to discover services after successful connection.
                System.out.println("Attempting to start service discovery:"
                        + mBluetoothGatt.discoverServices());

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The second argument is the GATT status code from the callback, not the new
                // state.
                if (null != mOnDisconnectListener) {
                    mOnDisconnectListener.onDisconnect(gatt, status);
                }
                System.out.println("Disconnected from GATT server.");


                // Runs after the listener on every disconnect, whether requested or caused by link
                // loss.
                updatastata("state");

            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                if (null != mOnConnectingListener) {
                    mOnConnectingListener.onConnecting(gatt);
                }

            }

        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            // Only a successful MTU change is forwarded. A listener has to be registered before
            // requestMtu is used, since this path calls it directly.
            if(status == BluetoothGatt.GATT_SUCCESS){
                mOnMtuChangedListener.OnMtuChangedListener(mtu);
                Log.w(TAG, "onMtuChanged received: " + mtu);
            }
        }

        @Override
        // New services discovered
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery, or one with no listener set, is only logged. Nothing is retried
            // or reported to callers.
            if (status == BluetoothGatt.GATT_SUCCESS && null != mOnServiceDiscoverListener) {
                mOnServiceDiscoverListener.onServiceDiscover(gatt);
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        // Result of a characteristic read operation
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            if (null != mOnDataAvailableListener) {
                mOnDataAvailableListener.onCharacteristicRead(gatt,
                        characteristic, status);
            }

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            if (null != mOnWriteDataListerner) {
                // A write completion goes to both listener kinds when both are set, with the
                // status only on the first.
                mOnWriteDataListerner.OnCharacteristicWrite(gatt,
                        characteristic, status);
            }
            if (null != mOnDataAvailableListener) {
                mOnDataAvailableListener.onCharacteristicWrite(gatt, characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (null != mOnDataAvailableListener) {
                // Notifications reuse onCharacteristicRead with status 0, the GATT_SUCCESS value.
                // An OnDataAvailableListener therefore cannot tell a notification from a read
                // result.
                mOnDataAvailableListener.onCharacteristicRead(gatt,characteristic, 0);
            }
            if (null != mOnRecvDataListerner) {
                mOnRecvDataListerner.OnCharacteristicRecv(gatt, characteristic);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            // The about screens clear the RSSI listener when they close, so a late reply is dropped.
            if (null != mOnReadRssiListener) {
                mOnReadRssiListener.OnReadRssiListener(rssi);
            }
        }
    };


    /**
     * Returns false on a device without Bluetooth support. The manager is cached after the first
     * success, but the adapter is fetched again on every call.
     */
    public boolean initialize() {
        // For API level 18 and above, get a reference to BluetoothAdapter
        // through
        // BluetoothManager.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) mContext
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address The device address of the destination device.
     * @return true on success, false on error.
     */
    public boolean connect(final String address) {
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG,
                    "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // A malformed address makes getRemoteDevice throw IllegalArgumentException, which is not
        // caught here and reaches the caller.
        final BluetoothDevice device = mBluetoothAdapter
                .getRemoteDevice(address);

        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        // We want to directly connect to the device, so we are setting the
        // autoConnect parameter to false.
        if (mBluetoothGatt != null) {
            // Closes the previous client first, so repeated connect calls do not keep an older
            // connection feeding events into the shared mGattCallback.
            mBluetoothGatt.close();
        }
        // From API 23, TRANSPORT_LE forces an LE link with dual-mode devices; the older overload
        // leaves the transport choice to the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback
                    ,BluetoothDevice.TRANSPORT_LE);
        } else {
            mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
        }

        Log.d(TAG, "Trying to create a new connection.");
        mBluetoothDeviceAddress = address;
        if (mBluetoothGatt != null) {
            // A true return means only that a request was issued. The actual outcome arrives later
            // in onConnectionStateChange.
            if (!mBluetoothGatt.connect()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The
     * disconnection result is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public void disconnect() {
        // Set before the null checks, so a requested disconnect is recorded even when no client
        // exists.
        bleState = 3;
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        System.out.println("disconnect");
        try {
            // Only disconnects; the client object stays alive for close() or a later connect().
            // Any exception from the stack is swallowed.
            mBluetoothGatt.disconnect();
        }catch (Exception e){}

    }

    /**
     * After close the system delivers no further callbacks. Calling it right after disconnect()
     * can therefore mean onDisconnect never fires.
     */
    public void close() {
        if (mBluetoothGatt == null) {
            return;
        }
        try {
            mBluetoothGatt.close();
        }catch (Exception e) {}
        // Clearing the field makes the later requests take their early-return path.
        mBluetoothGatt = null;
    }

    /**
     * Request a read of the remote device's RSSI, which is asynchronously returned in the
     * {@link BluetoothGattCallback#onReadRemoteRssi(BluetoothGatt, int, int)} callback.
     */
    public void readRemoteRssi() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // The value comes back through OnReadRssiListener, not from this call.
        mBluetoothGatt.readRemoteRssi();
    }

    /**
     * Request a read on a given {@code BluetoothGattCharacteristic}. The read
     * result is reported asynchronously through the
     * {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
     * callback.
     *
     * @param characteristic The characteristic to read from.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // The Android GATT client runs one operation at a time, and a request made while another
        // is pending is refused. The boolean result is dropped here, so that refusal is not
        // visible to the caller.
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Enables or disables notification on a give characteristic.
     *
     * @param characteristic Characteristic to act on.
     * @param enabled        If true, enable notification. False otherwise.
     */
    public boolean setCharacteristicNotification(
            BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return false;
        }
        // This only turns on local delivery to onCharacteristicChanged. The remote device also
        // needs its notification descriptor written through writeDescriptor.
        return mBluetoothGatt.setCharacteristicNotification(characteristic,
                enabled);
    }

    public boolean writeCharacteristic(
            BluetoothGattCharacteristic _gattCharacteristic)
    {
        // The caller sets the value on the characteristic beforehand, and completion is reported
        // in onCharacteristicWrite.
        if (mBluetoothGatt == null || _gattCharacteristic == null)
            return false;
        return mBluetoothGatt.writeCharacteristic(_gattCharacteristic);
    }


    public void writeDescriptor(BluetoothGattDescriptor descriptor) {
        // Requires a live client: connect() must have run and close() must not have been called
        // since.
        mBluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * Retrieves a list of supported GATT services on the connected device. This
     * should be invoked only after {@code BluetoothGatt#discoverServices()}
     * completes successfully.
     *
     * @return A {@code List} of supported services.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null)
            return null;

        // Returns an empty list if service discovery has not finished yet.
        return mBluetoothGatt.getServices();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean requestMtu(int mtu) {
        boolean bflag = false;
        // MTU negotiation needs API 21, so the method returns false below that or without a
        // client. The granted size, which can be lower than requested, arrives through
        // onMtuChanged.
        if ( (mBluetoothGatt != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ){
            bflag = mBluetoothGatt.requestMtu(mtu);
        }

        return bflag;
    }

    public interface OnConnectListener {
        void onConnect(BluetoothGatt gatt);
    }

    public interface OnConnectingListener {
        void onConnecting(BluetoothGatt gatt);
    }

    public interface OnDisconnectListener {
        /**
         * state receives the GATT status from onConnectionStateChange.
         */
        void onDisconnect(BluetoothGatt gatt,int state);
    }

    public interface OnServiceDiscoverListener {
        void onServiceDiscover(BluetoothGatt gatt);
    }

    /**
     * onCharacteristicRead receives both read results and notifications; notifications always
     * carry status 0.
     */
    public interface OnDataAvailableListener {
        void onCharacteristicRead(BluetoothGatt gatt,
                                  BluetoothGattCharacteristic characteristic, int status);

        void onCharacteristicWrite(BluetoothGatt gatt,
                                   BluetoothGattCharacteristic characteristic);
    }

    public interface OnWriteDataListener {
        void OnCharacteristicWrite(BluetoothGatt gatt,
                                   BluetoothGattCharacteristic characteristic, int status);
    }

    public interface OnRecvDataListerner {
        void OnCharacteristicRecv(BluetoothGatt gatt,
                                  BluetoothGattCharacteristic characteristic);
    }

    public interface OnReadRssiListener
    {
        void OnReadRssiListener(int rssi);
    }

    public interface OnMtuChangedListener{
        void OnMtuChangedListener(int mtu);
    }
}
