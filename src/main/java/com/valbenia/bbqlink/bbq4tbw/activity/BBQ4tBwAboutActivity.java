/*
 * Shows an about screen for a BBQ-4BW device. It fills its labels from the shared Bbq4tBwBean
 * device record, then updates them asynchronously from Bluetooth and the Tuya cloud. onCreate
 * binds the views and writes the fixed and cached values. It also registers for Bluetooth data
 * and, when the BLE status is 2, requests an RSSI read. When the record has a device id, it asks
 * Tuya for the Wi-Fi signal, IP, MAC and firmware version. onDestroy removes both listeners and
 * releases the Tuya device instance, while temperature reads keep the temperature label current in
 * between.
 */
package com.valbenia.bbqlink.bbq4tbw.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;
import com.valbenia.bbqlink.base.base.utils.BluetoothLeClass;
import com.valbenia.bbqlink.bbq4tbw.bean.Bbq4tBwBean;
import com.valbenia.bbqlink.bbq4tbw.utils.BBQ4tBwBluetoothManager;
import com.tuya.smart.android.device.bean.UpgradeInfoBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IGetOtaInfoCallback;
import com.tuya.smart.sdk.api.IRequestCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.api.WifiSignalListener;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BBQ4tBwAboutActivity extends BaseActivity implements BBQ4tBwBluetoothManager.BluetoothDataListener {
    private ITuyaDevice mITuyaDevice;
    /**
     * Labels bound in onCreate; those fed by callbacks keep their layout text until a callback
     * succeeds.
     */
    private TextView devIdText, appVerText, copyText, devTypeText, wifiMacText, timezoneText, bleMacText, bleVerText, wifiVerText, wifiSignalText, ipText, batteryStatusText, batteryPowerText, devTempText, bleSignalText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbq4t_bw_about);
        appVerText = findViewById(R.id.tv_dev_info_appver);
        bleMacText = findViewById(R.id.tv_dev_info_ble_devmac);
        wifiMacText = findViewById(R.id.tv_dev_info_devmac);
        devIdText = findViewById(R.id.tv_dev_info_devid);
        timezoneText = findViewById(R.id.tv_dev_info_dev_timezone);
        bleVerText = findViewById(R.id.tv_dev_info_dev_ble_ver);
        wifiVerText = findViewById(R.id.tv_dev_info_dev_wifi_ver);
        copyText = findViewById(R.id.tv_copy_devid);
        devTypeText = findViewById(R.id.tv_dev_info_type);
        wifiSignalText = findViewById(R.id.tv_dev_info_dev_wifi_signal);
        ipText = findViewById(R.id.tv_dev_info_devip);
        batteryStatusText = findViewById(R.id.tv_dev_info_battery_status);
        batteryPowerText = findViewById(R.id.tv_dev_info_battery);
        devTempText = findViewById(R.id.tv_dev_info_dev_temp);
        bleSignalText = findViewById(R.id.tv_dev_info_dev_ble_signal);

        devTypeText.setText("BBQ-4BW");
        appVerText.setText("2.1.1");
        // Concatenating with an empty string shows a null address or version as the text null
        // instead of throwing.
        bleMacText.setText(Bbq4tBwBean.getDeviceBean().getAddress() + "");
        bleVerText.setText(Bbq4tBwBean.getDeviceBean().getFirmwareVersion() + "");
        if (Bbq4tBwBean.getDeviceBean().isCharge()){
            batteryStatusText.setText(getString(R.string.device_bbq_battery_status_charge));
        } else {
            batteryStatusText.setText(getString(R.string.device_bbq_battery_status_discharge));
        }
        batteryPowerText.setText(Bbq4tBwBean.getDeviceBean().getBattery() + "%");
        devTempText.setText(Bbq4tBwBean.getDeviceBean().getDevTemp() + "℃");
        // Paired with the unregister call in onDestroy; while registered, temperature
        // characteristic reads reach onCharacteristicRead below.
        BBQ4tBwBluetoothManager.getInstance().registerBluetoothDataListener(this);
        // The RSSI read is attempted only when the BLE status equals 2; otherwise the BLE signal
        // label is left as laid out.
        if (Bbq4tBwBean.getDeviceBean().getBleStatus() == 2) {
            // The listener is set before the read is started so the reported RSSI reaches
            // mOnReadRssi.
            SmartApplication.mBLE.setOnReadRssiListener(this.mOnReadRssi);
            SmartApplication.mBLE.readRemoteRssi();
        }
        String devId = Bbq4tBwBean.getDeviceBean().getDevId();
        // A null or empty id skips every cloud lookup, and the copy label then gets no click
        // handler.
        if(!TextUtils.isEmpty(devId)){
            DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
            // Created whenever an id exists, even if Tuya has no bean for it, so onDestroy
            // releases it on any non-null value.
            mITuyaDevice = TuyaHomeSdk.newDeviceInstance(devId);
            if(deviceBean !=null){
                devIdText.setText(devId+"");
                timezoneText.setText(deviceBean.getTimezoneId()+"");
                // Errors are ignored, leaving the Wi-Fi signal label unchanged.
                mITuyaDevice.requestWifiSignal(new WifiSignalListener() {
                    @Override
                    public void onSignalValueFind(String s) {
                        wifiSignalText.setText(s+"dBm");
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                    }
                });
                Map<String, Object> map = new HashMap();
                map.put("devId", devId);
                TuyaHomeSdk.getRequestInstance().requestWithApiName("tuya.m.device.get", "1.0", map, new IRequestCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // Expects the API result to be a Map holding ip and mac entries; failures
                        // are silently dropped.
                        ipText.setText(((Map) result).get("ip").toString());
                        wifiMacText.setText(((Map) result).get("mac").toString());
                    }

                    @Override
                    public void onFailure(String s, String s1) {

                    }
                });
                TuyaHomeSdk.newOTAInstance(Bbq4tBwBean.getDeviceBean().getDevId()).getOtaInfo(new IGetOtaInfoCallback() {
                    @Override
                    public void onSuccess(List<UpgradeInfoBean> list) {
                        // Only a list of exactly two entries is used, and its first entry's
                        // current version is shown as the Wi-Fi version; any other count leaves
                        // the label unchanged.
                        if (list.size() == 2) {
                            wifiVerText.setText(list.get(0).getCurrentVersion());

                        }
                    }

                    @Override
                    public void onFailure(String s, String s1) {
                    }
                });
                copyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies the id captured in onCreate, under the clip label DevId.
                        ClipData mClipData = ClipData.newPlainText("DevId", devId);
                        cm.setPrimaryClip(mClipData);
                    }
                });

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BBQ4tBwBluetoothManager.getInstance().unRegisterBluetoothDataListener(this);
        if (SmartApplication.mBLE != null) {
            // Clearing the RSSI listener stops a late RSSI result from reaching this finished
            // screen.
            SmartApplication.mBLE.setOnReadRssiListener(null);
        }
        if (mITuyaDevice != null) {
            mITuyaDevice.onDestroy();
        }
    }

    /**
     * Takes a View so it can serve as a click handler; it only finishes the activity.
     */
    public void goBack(View v) {
        this.finish();
    }

    private BluetoothLeClass.OnReadRssiListener mOnReadRssi = new BluetoothLeClass.OnReadRssiListener() {
        @Override
        public void OnReadRssiListener(int rssi) {
            // Formats the raw RSSI value with a dBm suffix.
            bleSignalText.setText(rssi + "dBm");
        }
    };

    /**
     * Connection changes are not reflected on this screen.
     */
    @Override
    public void onConnected(String address) {

    }

    @Override
    public void onDisconnected(String address, int errorCode) {

    }

    @Override
    public void onCharacteristicRead(String address, String uuid, String value) {
        // Only reads from characteristics whose UUID starts with 0000ff01 update the screen.
        if (uuid.startsWith("0000ff01")) {
            // device temperature: little-endian signed 16-bit value in bytes 8..9 of the hex payload
            String strChange = value.substring(18, 20) + value.substring(16, 18);
            // For example, characters 16..19 of FEFF become FFFE, which parses to 65534, and
            // shortValue turns that into -2; 1A00 becomes 001A, or 26.
            int temp2 = Integer.valueOf(strChange, 16).shortValue();
            devTempText.setText(String.valueOf(temp2) + "℃");
        }

    }

    /**
     * Write results and MTU changes need no display here.
     */
    @Override
    public void onCharacteristicWrite(String address, String uuid, String value) {

    }

    @Override
    public void onMtuChanged(int mtu) {

    }
}
