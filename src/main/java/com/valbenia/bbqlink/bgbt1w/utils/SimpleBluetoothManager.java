/*
 * Keeps one BluetoothLeClass per MAC address in bleMap, collects advertisements from devices named
 * "Valbenia@BG-BT1W" into scanDevice, and passes connection, read and write events to registered
 * BluetoothDataListener objects. Call initBleList first, because startBLE only initializes the
 * entries already in bleMap; after that come connectBLE, and readRealTimeData once services are
 * discovered. GATT and scan callbacks do not call listeners directly: they post Messages to
 * dataHandler, whose switch fans each event out to every listener. While scanning, a
 * self-reposting one-second tick announces scan updates and prunes stale scanDevice entries. A
 * 60-second timer stops and restarts the scan.
 */
package com.valbenia.bbqlink.bgbt1w.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valbenia.bbqlink.base.base.utils.BluetoothLeClass;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.bgbt1w.bean.Bbq1wConfigBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SimpleBluetoothManager {

    private static final String TAG = "SimpleBluetoothManager";
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Notified in registration order. No duplicate check is made, so a listener added twice is
     * called twice, and remove drops only its first occurrence.
     */
    private List<BluetoothDataListener> listeners = new ArrayList<>();
    /**
     * Keyed by the MAC strings passed to initBleList. The GATT callbacks look devices up by
     * gatt.getDevice().getAddress(), so keys must use that exact format or the lookups miss.
     */
    private Map<String, BluetoothLeClass> bleMap = new HashMap<>();
    private static SimpleBluetoothManager instance;
    /**
     * Delay in milliseconds before the connected and read notifications are delivered to
     * listeners.
     */
    private static final int BLE_INTERVAL = 300;
    /**
     * Set by scanLeDevice and the restart case. It gates both the listener scan-update calls and
     * the one-minute restart.
     */
    public boolean mScanning = false;

    /**
     * Values of Message.what, each handled by a case in dataHandler's switch.
     */
    private static final int UPDATE_LE_SCAN_DATA_NOTIFY = 1;
    private static final int RESTART_SCAN_BLE_DEVICE = 2;
    private static final int DEVICE_CONNECTED_NOTIFY = 3;
    private static final int DEVICE_RECONNECT_BLE = 4;
    private static final int DEVICE_DISCONNECT_NOTIFY = 5;
    private static final int DEVICE_READ_DATA_NOTIFY = 6;
    private static final int DEVICE_WRITE_DATA_NOTIFY = 7;


    private SimpleBluetoothManager() {

    }

    /**
     * Lazy singleton. The first call constructs dataHandler, so the Looper of the calling thread
     * runs every later listener callback.
     */
    public static SimpleBluetoothManager getInstance() {
        if (instance == null) {
            instance = new SimpleBluetoothManager();
        }
        return instance;
    }

    /**
     * Does not check for duplicates.
     */
    public void registerBluetoothDataListener(BluetoothDataListener listener){
        listeners.add(listener);
    }

    public void unRegisterBluetoothDataListener(BluetoothDataListener listener){
        listeners.remove(listener);
    }

    /**
     * 设置需要连接的蓝牙列表
     */
    public void initBleList(Context context, List<String> macList){
        // Replaces the whole set of devices. Old BluetoothLeClass objects are disconnected and
        // closed through disconnectBLE before being dropped. If a MAC appears twice, the later entry wins.
        disconnectBLE();
        bleMap.clear();

        for(String mac: macList){
            // Listeners are attached before the object is stored, so no callback from it can miss
            // them.
            BluetoothLeClass ble = new BluetoothLeClass(context);
            ble.setOnDataAvailableListener(mOnDataAvailable);
            ble.setOnDisconnectListener(mOnDisconnect);
            ble.setOnServiceDiscoverListener(mOnServiceDiscover);
            bleMap.put(mac, ble);
        }
    }

    /**
     * Returns early without scanning if the adapter is null or any initialize() call fails. In the
     * second case, entries after the failing one are left uninitialized.
     */
    public void startBLE(Context context){
        // 取得 BluetoothAdapter
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) return;

        // 確認藍芽功能打開 , 沒有打開的話打開
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }

        for(BluetoothLeClass ble: bleMap.values()){
            if (!ble.initialize()) return;
        }

        // Scanning starts only when every entry in bleMap has initialized.
        scanLeDevice(true);

        Log.d(TAG, "startBLE: ");
    }

    public void stopBLE(){
        scanLeDevice(false);

        Log.d(TAG, "stopBLE: ");
    }

    /**
     * Pending tick and restart messages are removed first, so repeated calls never stack two
     * one-second loops. On stop, this also ends the tick loop and with it the pruning of
     * scanDevice.
     */
    private void scanLeDevice(final boolean enable) {
        if (bluetoothAdapter==null) return;

        dataHandler.removeMessages(UPDATE_LE_SCAN_DATA_NOTIFY);
        dataHandler.removeMessages(RESTART_SCAN_BLE_DEVICE);
        // Scan for devices; the scan is restarted after one minute
        if (enable) {
            mScanning = true;
            bluetoothAdapter.startLeScan(leScanCallback);
            dataHandler.sendEmptyMessage(UPDATE_LE_SCAN_DATA_NOTIFY);
            // The restart case calls back into this method, which re-arms this timer, so the scan
            // is restarted once a minute for as long as mScanning stays true.
            dataHandler.sendEmptyMessageDelayed(RESTART_SCAN_BLE_DEVICE, 60 * 1000);
        } else {
            mScanning = false;
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
        Log.d(TAG, "scanLeDevice: " + mScanning);
    }

    /**
     * MAC to latest advertisement bean. Written by leScanCallback, pruned by the one-second tick,
     * and public so screens can read the current device list.
     */
    public Map<String, Bbq1wConfigBean> scanDevice = new HashMap<>();


    /**
     * Drops the first 28 characters of the hex text of the scan record. It accepts the device only
     * when the name matches exactly and at least 96 characters remain. Each accepted advertisement
     * replaces the MAC's bean with a fresh advDateTime, which keeps it in scanDevice past the
     * 10-second pruning.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback =
            (device, rssi, scanRecord) -> {

                String name = device.getName();
                String mac = device.getAddress();

                String scanData = StringUtils
                        .bytesToHex(scanRecord).substring(28);
                if (name!=null && name.equals("Valbenia@BG-BT1W") && scanData.length()>=96) {
                    Bbq1wConfigBean bean = new Bbq1wConfigBean();
                    bean.setName(name);
                    bean.setAddress(mac);
                    bean.setRssi(rssi);
                    bean.setAdvDateTime(System.currentTimeMillis());
                    scanDevice.put(mac, bean);
                }

            };

    /**
     * Turns on notifications for each characteristic starting with 0000fff6 in services starting
     * with 0000fff0, and writes ENABLE_NOTIFICATION_VALUE to its 00002902 descriptor. Connected is
     * reported BLE_INTERVAL ms later whether or not a match was found.
     */
    private BluetoothLeClass.OnServiceDiscoverListener mOnServiceDiscover = gatt -> {
        String mac = gatt.getDevice().getAddress();
        // Returns without posting DEVICE_CONNECTED_NOTIFY, so listeners hear no connected event
        // for an unknown MAC or one whose services are not yet available.
        if (!bleMap.containsKey(mac) || bleMap.get(mac)==null
                || bleMap.get(mac).getSupportedGattServices()==null) return;
        for (BluetoothGattService gattService : bleMap.get(mac).getSupportedGattServices()) {
            if (!gattService.getUuid().toString().startsWith("0000fff0"))
                continue;
            for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                if (!gattCharacteristic.getUuid().toString().startsWith("0000fff6"))
                    continue;
                // The descriptor is written only when enabling notification locally succeeded.
                if (bleMap.get(mac).setCharacteristicNotification(gattCharacteristic, true)) {
                    List<BluetoothGattDescriptor> descriptors = gattCharacteristic.getDescriptors();
                    if (descriptors != null && descriptors.size() > 0) {
                        for (BluetoothGattDescriptor descriptor : descriptors) {
                            if (!descriptor.getUuid().toString().startsWith("00002902"))
                                continue;
                            descriptor
                                    .setValue(
                                            BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            bleMap.get(mac).writeDescriptor(descriptor);
                        }
                    }
                }
            }
        }
        Log.d(TAG, "OnServiceDiscoverListener:");
        // msg.obj carries the MAC string that the handler casts back for onConnectedStatusChanged.
        this.dataHandler.sendMessageDelayed(this.dataHandler.obtainMessage(DEVICE_CONNECTED_NOTIFY,mac), BLE_INTERVAL);
    };

    private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new BluetoothLeClass.OnDataAvailableListener() {

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            // Failed reads are only dropped; listeners are not told.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String hex = StringUtils.bytesToHex(characteristic.getValue());
                Log.i(TAG, "onCharRead "+ gatt.getDevice().getName()
                        +" read "
                        + characteristic.getUuid().toString()
                        + " -> "
                        + hex);

                Message message = dataHandler.obtainMessage(DEVICE_READ_DATA_NOTIFY);
                // The bundle keys must match those read in the DEVICE_READ_DATA_NOTIFY case;
                // renaming one side alone delivers null.
                Bundle bundle = new Bundle();
                bundle.putString("address", gatt.getDevice().getAddress());
                bundle.putString("uuid", characteristic.getUuid().toString());
                bundle.putString("readString", hex);
                message.setData(bundle);

                // Read results are delayed by BLE_INTERVAL, while write results are delivered at
                // once.
                dataHandler.sendMessageDelayed(message, BLE_INTERVAL);
            }

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic) {

            String writeString = StringUtils.bytesToHex(characteristic.getValue());

            Log.i(TAG, "onCharWrite "
                    + gatt.getDevice().getName()
                    +" Write "
                    + characteristic.getUuid().toString()
                    + " -> "
                    +writeString);

            Message message = dataHandler.obtainMessage(DEVICE_WRITE_DATA_NOTIFY);
            Bundle bundle = new Bundle();
            bundle.putString("address", gatt.getDevice().getAddress());
            bundle.putString("uuid", characteristic.getUuid().toString());
            bundle.putString("writeString", writeString);
            message.setData(bundle);

            dataHandler.sendMessage(message);

        }
    };


    /**
     * Every state change routed here is reported to listeners as disconnected. newState is only
     * logged.
     */
    private BluetoothLeClass.OnDisconnectListener mOnDisconnect = (gatt, newState) -> {
        Log.d(TAG, "OnDisconnectListener:" + newState);
        this.dataHandler.sendMessage(this.dataHandler.obtainMessage(DEVICE_DISCONNECT_NOTIFY,
                gatt.getDevice().getAddress()));
    };

    /**
     * Built with the Looper of the thread that first called getInstance, so all listener methods
     * run on that thread. listeners and scanDevice are therefore walked there.
     */
    private Handler dataHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_LE_SCAN_DATA_NOTIFY:
                    if (mScanning) {
                        for(BluetoothDataListener listener: listeners){
                            listener.onLeScanDataUpdate();
                        }
                    }
                    // drop devices whose last advertisement is 10 s or older
                    Iterator iterator = scanDevice.entrySet().iterator();
                    Map.Entry entry;
                    Bbq1wConfigBean configBean;
                    while (iterator.hasNext()) {
                        entry = (Map.Entry) iterator.next();
                        configBean = (Bbq1wConfigBean) entry.getValue();
                        if (System.currentTimeMillis() - configBean.getAdvDateTime() >= 10000) {
                            iterator.remove();
                        }
                    }
                    // Re-posts itself; only scanLeDevice removes it.
                    dataHandler.sendEmptyMessageDelayed(UPDATE_LE_SCAN_DATA_NOTIFY, 1000);
                    break;
                case RESTART_SCAN_BLE_DEVICE:
                    // A restart due after stopBLE is skipped because mScanning is already false.
                    if(mScanning){
                        mScanning = false;
                        bluetoothAdapter.stopLeScan(leScanCallback);
                        scanLeDevice(true);
                    }
                    break;
                case DEVICE_CONNECTED_NOTIFY:
                    for(BluetoothDataListener listener: listeners){
                        listener.onConnectedStatusChanged((String) msg.obj, true);
                    }
                    break;
                case DEVICE_DISCONNECT_NOTIFY:
                    for(BluetoothDataListener listener: listeners){
                        listener.onConnectedStatusChanged((String) msg.obj, false);
                    }
                    break;
                case DEVICE_READ_DATA_NOTIFY:
                    for(BluetoothDataListener listener: listeners){
                        listener.onCharacteristicRead(msg.getData().getString("address"),
                                msg.getData().getString("uuid"),
                                msg.getData().getString("readString"));
                    }
                    break;
                case DEVICE_WRITE_DATA_NOTIFY:
                    for(BluetoothDataListener listener: listeners){
                        listener.onCharacteristicWrite(msg.getData().getString("address"),
                                msg.getData().getString("uuid"),
                                msg.getData().getString("writeString"));
                    }
                    break;
                // Connects without the state check that connectBLE applies.
                case DEVICE_RECONNECT_BLE:
                    String mac = (String) msg.obj;
                    if(mac!=null){
                          if(bleMap.containsKey(mac) && bleMap.get(mac)!=null){
                              bleMap.get(mac).connect(mac);
                          }
                    }

                    break;
            }
            // Returning false lets the Handler also run its own handleMessage.
            return false;
        }
    });


    /**
     * Connects only when getBleState() returns 0 or 3; null, unknown MACs and any other state are
     * ignored.
     */
    public void connectBLE(String address) {
        if(address!=null){
            if(bleMap.containsKey(address) && bleMap.get(address)!=null){
                int status = bleMap.get(address).getBleState();

                if(status == 0 || status == 3){
                    bleMap.get(address).connect(address);
                }
            }
        }
    }

    /**
     * Disconnects and closes entries whose state is 2 or 3. bleMap itself is left unchanged;
     * initBleList clears it afterwards.
     */
    public void disconnectBLE() {
        for(String mac: bleMap.keySet()){
            if(mac!=null){
                if(bleMap.containsKey(mac) && bleMap.get(mac)!=null){
                    int status = bleMap.get(mac).getBleState();

                    if(status == 2 || status == 3){
                        bleMap.get(mac).disconnect();
                        bleMap.get(mac).close();
                    }
                }
            }

        }
    }


    /**
     * Starts a read of the first fff6-prefixed characteristic in each fff0-prefixed service. The
     * value arrives later through onCharacteristicRead and DEVICE_READ_DATA_NOTIFY. Does nothing
     * if the MAC is unknown or services are not yet known.
     */
    public void readRealTimeData(String address){
        if(!bleMap.containsKey(address) || bleMap.get(address)==null
                || bleMap.get(address).getSupportedGattServices()==null) return;
        for (BluetoothGattService gattService : bleMap.get(address).getSupportedGattServices()) {
            if (!gattService.getUuid().toString().startsWith("0000fff0"))
                continue;
            for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                if (!gattCharacteristic.getUuid().toString().startsWith("0000fff6"))
                    continue;
                bleMap.get(address).readCharacteristic(gattCharacteristic);
                // Leaves only the characteristic loop; further fff0 services are still searched.
                break;
            }
        }
    }
    /**
     * All four methods are invoked from dataHandler, on the thread whose Looper it uses.
     */
    public interface BluetoothDataListener{
        void onLeScanDataUpdate();
        void onCharacteristicRead(String address, String uuid, String readString);
        void onCharacteristicWrite(String address, String uuid, String writeString);
        void onConnectedStatusChanged(String address, boolean isConnected);


    }

}
