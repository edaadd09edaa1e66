/*
 * Main-screen model contract for the same device. Most BLE members come in pairs: a bleGet method
 * that takes the characteristic or characteristics to use, and a bleParse method that takes the
 * reply as a hex String. Wi-Fi data arrives as a Tuya DeviceBean, and probe colour and light
 * switch are set through either channel. It also covers a verification-code exchange,
 * characteristic notification setup, a ping, saving temperature data and FCM token setup.
 */
package com.valbenia.bbqlink.bbq4tbw.model;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.List;

public interface IBBQ4tBwModel {
    void bleGetDeviceStatus(List<BluetoothGattCharacteristic> characteristics);
    void bleGetDeviceBattery(List<BluetoothGattCharacteristic> characteristics);
    /**
     * Has the same parameter type as bleParseDeviceStaus in IBBQ4tBwSettingModel, and
     * bleParseCurrentTemp and bleParseTempUnit below match that interface in the same way, so one
     * status or temperature reply can be decoded by either model.
     */
    void bleParseDeviceStaus(String strDeviceStaus);
    void bleParseDeviceBattery(String strDeviceBattery);
    void bleGetCurrentTemp(List<BluetoothGattCharacteristic> characteristics);
    void bleParseCurrentTemp(String strCurrentTemp);
    void wifiParseDeviceData(DeviceBean deviceBean);
    void bleGetVerifyCode(BluetoothGattCharacteristic characteristic);
    void bleSendVerifyCode(BluetoothGattCharacteristic characteristic, String strVerifyCode);
    void initFcmToken(Context context);
    void bleSetCharacteristicNotify(BluetoothGattCharacteristic characteristic);
    void sendPing();
    void bleParseTargetTemp(String strTargetTemp);
    void bleGetTempUnit(BluetoothGattCharacteristic characteristic);
    void bleParseTempUnit(String strTempUnit);
    /**
     * Unlike the other single-characteristic getters, this one also takes a probe index, so target
     * temperatures are handled one probe at a time.
     */
    void bleGetTargetTemp(BluetoothGattCharacteristic characteristic, int probeIndex);
    void bleGetAlarmMode(BluetoothGattCharacteristic characteristic);
    void bleParseAlarmMode(String strAlarmMode);
    void bleGetTempCompen(BluetoothGattCharacteristic characteristic);
    void bleParseTempCompen(String strTempCompen);
    void bleGetWifiSwitch(BluetoothGattCharacteristic characteristic);
    void bleParseWifiSwitch(String strWifiSwitch);
    void bleGetSoundSwitch(BluetoothGattCharacteristic characteristic);
    void bleParseSoundSwitch(String strSoundSwitch);
    void bleGetDisplayTime(BluetoothGattCharacteristic characteristic);
    void bleParseDisplayTime(String strDisplayTime);
    void bleSaveTempData();
    void bleGetProbeColor(BluetoothGattCharacteristic characteristic);
    void bleParseProbeColor(String strProbeColor);
    void bleSetProbeColor(String strProbeColor);
    void wifiSetProbeColor(ITuyaDevice mTuyaDevice, String strProbeColor);
    void bleGetLightSwitch(BluetoothGattCharacteristic characteristic);
    void bleParseLightSwitch(String strLightSwitch);
    void bleSetLightSwitch(boolean isLightOpen);
    void wifiSetLightSwitch(ITuyaDevice mTuyaDevice, boolean isLightOpen);
    void bleGetFirmwareVersion(BluetoothGattCharacteristic characteristic);
    void bleParseFirmwareVersion(String strVersionCode);
}
