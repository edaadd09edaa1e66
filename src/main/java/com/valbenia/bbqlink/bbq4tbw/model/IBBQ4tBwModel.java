package com.valbenia.bbqlink.bbq4tbw.model;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.List;

/**
 * Main device model. BLE queries come in bleGet* and bleParse* pairs: the getter takes the
 * characteristic to use, and the parser takes the payload as hex text. Probe color and light also
 * have BLE and Wi-Fi setters. Wi-Fi state arrives whole as a DeviceBean.
 */
public interface IBBQ4tBwModel {
    void bleGetDeviceStatus(List<BluetoothGattCharacteristic> BlueToothGattServices);
    void bleGetDeviceBattery(List<BluetoothGattCharacteristic> BlueToothGattServices);
    /**
     * bleParseDeviceStaus, bleParseCurrentTemp and bleParseTempUnit are also declared on
     * IBBQ4tBwSettingModel.
     */
    void bleParseDeviceStaus(String strDeviceStaus);
    void bleParseDeviceBattery(String strDeviceBattery);
    void bleGetCurrentTemp(List<BluetoothGattCharacteristic> BlueToothGattServices);
    void bleParseCurrentTemp(String strCurrentTemp);
    void wifiParseDeviceData(DeviceBean deviceBean);
    void bleGetVerifyCode(BluetoothGattCharacteristic BlueToothGattService);
    void bleSendVerifyCode(BluetoothGattCharacteristic BlueToothGattService, String strVerifyCode);
    void initFcmToken(Context context);
    void bleSetCharacteristicNotify(BluetoothGattCharacteristic BlueToothGattService);
    void sendPing();
    void bleParseTargetTemp(String strTargetTemp);
    void bleGetTempUnit(BluetoothGattCharacteristic BlueToothGattService);
    void bleParseTempUnit(String strTempUnit);
    void bleGetTargetTemp(BluetoothGattCharacteristic BlueToothGattService, int probeIndex);
    void bleGetAlarmMode(BluetoothGattCharacteristic BlueToothGattService);
    void bleParseAlarmMode(String strAlarmMode);
    void bleGetTempCompen(BluetoothGattCharacteristic BlueToothGattService);
    void bleParseTempCompen(String strTempCompen);
    void bleGetWifiSwitch(BluetoothGattCharacteristic BlueToothGattService);
    void bleParseWifiSwitch(String strWifiSwitch);
    void bleGetSoundSwitch(BluetoothGattCharacteristic BlueToothGattService);
    void bleParseSoundSwitch(String strSoundSwitch);
    void bleGetDisplayTime(BluetoothGattCharacteristic BlueToothGattService);
    /**
     * IBBQ4tBwSettingModel names this bleParseDiaplayTime, and renaming one does not rename the
     * other.
     */
    void bleParseDisplayTime(String strDisplayTime);
    void bleSaveTempData();
    void bleGetProbeColor(BluetoothGattCharacteristic BlueToothGattService);
    void bleParseProbeColor(String strProbeColor);
    void bleSetProbeColor(String strProbeColor);
    void wifiSetProbeColor(ITuyaDevice mTuyaDevice, String strProbeColor);
    void bleGetLightSwitch(BluetoothGattCharacteristic BlueToothGattService);
    void bleParseLightSwitch(String strLightSwitch);
    void bleSetLightSwitch(boolean isLightOpen);
    void wifiSetLightSwitch(ITuyaDevice mTuyaDevice, boolean isLightOpen);
    void bleGetFirmwareVersion(BluetoothGattCharacteristic BlueToothGattService);
    void bleParseFirmwareVersion(String strVersionCode);
}
