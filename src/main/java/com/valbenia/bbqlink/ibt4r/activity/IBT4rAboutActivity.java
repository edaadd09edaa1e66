/*
 * Shows an about screen for the current device. On creation it fills the labels once from the
 * shared device bean, then registers for Bluetooth data so that later reads of the characteristic
 * whose UUID starts with "0000ff01" refresh the device temperature. When the bean reports a
 * connected state, it also asks the shared BLE object for signal strength and shows the reply in
 * dBm. onDestroy removes both registrations so that no callback reaches a finished screen.
 */
package com.valbenia.bbqlink.ibt4r.activity;

import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;
import com.valbenia.bbqlink.base.base.utils.BluetoothLeClass;
import com.valbenia.bbqlink.ibt4r.bean.Ibt4rBean;
import com.valbenia.bbqlink.ibt4r.utils.Ibt4rBluetoothManager;

public class IBT4rAboutActivity extends BaseActivity implements Ibt4rBluetoothManager.BluetoothDataListener {
    private TextView appVerText, bleMacText, bleVerText, devTypeText, batteryStatusText, batteryPowerText, devTempText, bleSignalText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ibt4r_about);
        appVerText = findViewById(R.id.tv_dev_info_appver);
        bleMacText = findViewById(R.id.tv_dev_info_ble_devmac);
        bleVerText = findViewById(R.id.tv_dev_info_dev_ble_ver);
        devTypeText = findViewById(R.id.tv_dev_info_type);
        batteryStatusText = findViewById(R.id.tv_dev_info_battery_status);
        batteryPowerText = findViewById(R.id.tv_dev_info_battery);
        devTempText = findViewById(R.id.tv_dev_info_dev_temp);
        bleSignalText = findViewById(R.id.tv_dev_info_dev_ble_signal);

        devTypeText.setText(Ibt4rBean.getDeviceBean().getDevType());
        appVerText.setText("2.1.1");
        // Concatenating with "" makes a null address show as the text "null" rather than passing
        // null to setText.
        bleMacText.setText(Ibt4rBean.getDeviceBean().getAddress() + "");
        bleVerText.setText(Ibt4rBean.getDeviceBean().getFirmwareVersion() + "");


        if(Ibt4rBean.getDeviceBean().isCharge()){
            batteryStatusText.setText(getString(R.string.device_bbq_battery_status_charge));
        } else {
            batteryStatusText.setText(getString(R.string.device_bbq_battery_status_discharge));
        }

        batteryPowerText.setText(Ibt4rBean.getDeviceBean().getBattery() + "%");
        devTempText.setText(Ibt4rBean.getDeviceBean().getDevTemp() + "\u2103");

        Ibt4rBluetoothManager.getInstance().registerBluetoothDataListener(this);

        // RSSI is only requested while connected, so when disconnected the signal label keeps its
        // layout default.
        if(Ibt4rBean.getDeviceBean().getBleStatus() == BluetoothProfile.STATE_CONNECTED){
            // The listener is set before the read so that the RSSI reply is delivered to this
            // screen's label.
            SmartApplication.mBLE.setOnReadRssiListener(mOnReadRssi);
            SmartApplication.mBLE.readRemoteRssi();
        }
    }

    private BluetoothLeClass.OnReadRssiListener mOnReadRssi = new BluetoothLeClass.OnReadRssiListener() {
        @Override
        public void OnReadRssiListener(int rssi) {
           bleSignalText.setText(rssi+"dBm");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Ibt4rBluetoothManager.getInstance().unRegisterBluetoothDataListener(this);
        // Clearing the listener drops the reference to mOnReadRssi, which holds this activity's
        // label.
        if (SmartApplication.mBLE != null) {
            SmartApplication.mBLE.setOnReadRssiListener(null);
        }
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Connection, MTU and write events are ignored; this screen only reacts to characteristic
     * reads.
     */
    @Override
    public void onConnected(String address) {

    }

    @Override
    public void onMtuChanged(int mtu) {

    }

    @Override
    public void onCharacteristicRead(String address, String uuid, String contentStr) {
        // Reads of other UUIDs leave the labels unchanged, and contentStr must hold at least 20
        // hex characters.
        if(uuid.startsWith("0000ff01")) {
            // Device temperature: little-endian signed 16-bit value in bytes 8-9 of the hex payload
            String strDevBatt = contentStr.substring(18, 20) + contentStr.substring(16, 18);
            // For example, if characters 16-19 are "E8FF", the swap gives "FFE8" = 65512, and
            // shortValue turns that into -24.
            devTempText.setText(String.valueOf(Integer.valueOf(strDevBatt, 16).shortValue()) + "\u2103");
        }

    }

    @Override
    public void onCharacteristicWrite(String address, String uuid, String status) {

    }

    @Override
    public void onDisconnected(String address, int status) {

    }
}
