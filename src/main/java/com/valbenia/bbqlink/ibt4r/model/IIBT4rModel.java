/*
 * Contract for the main device model: verification-code exchange and notification setup on a given
 * characteristic, timestamp, bulk reads over a characteristic list, probe timer and colour writes,
 * and parsers turning reply strings into state. Its parsers for compensation, unit, sound, alarm
 * mode, current temperature, status and brightness share names with IIBT4rSettingsModel.
 */
package com.valbenia.bbqlink.ibt4r.model;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.List;

public interface IIBT4rModel {

    /**
     * These three take the characteristic directly instead of searching a service list.
     */
    void bleGetVerifyCode(BluetoothGattCharacteristic characteristic);

    void bleSetCharacteristicNotify(BluetoothGattCharacteristic characteristic);

    void bleSendVerifyCode(BluetoothGattCharacteristic characteristic, String verifyCode);

    void bleSetTimeStamp(String timestamp);

    void bleGetAllSettings(List<BluetoothGattCharacteristic> gattList);

    void bleGetCurrentTemp(List<BluetoothGattCharacteristic> gattList);

    void bleSetProbeTimerSwitch(int num);

    void bleSetProbeTimer(int num, long seconds);

    void bleParseFirmwareVersion(String result);

    void bleParseDeviceBattery(String result);

    void bleParseTargetTemp(String result);

    void bleParseProbeColor(String result);

    void bleParseAllSettings(String result);

    void bleSetProbeColor(String hexColor);

    void bleParseTempCompen(String result);


    void bleParseTempUnit(String result);

    void bleParseSoundSwitch(String result);

    void bleParseAlarmMode(String result);

    void bleParseProbeTimerSwitch(String result);

    void bleParseProbeTimer(String result);

    void bleParseCurrentTemp(String data);

    void bleParseDeviceStaus(String data);

    void bleParseDisplayBright(String data);
}
