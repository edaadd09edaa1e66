/*
 * Settings-screen contract implemented by BBQ4tBwSettingModel. bleSet methods write a setting over
 * BLE, and the matching bleParse methods decode the device's hex reply for that setting. wifi
 * methods send the same settings through an ITuyaDevice. The Wi-Fi switch has no wifi setter, and
 * the current-temperature and status parsers have no setter at all.
 */
package com.valbenia.bbqlink.bbq4tbw.model;

import com.tuya.smart.sdk.api.ITuyaDevice;

public interface IBBQ4tBwSettingModel {
    void bleSetTempCompen(int probeNum, int tempCompen);
    void bleParseTempCompen(String tempCompen);
    void bleSetTempUnit(String tempUnit);
    void bleParseTempUnit(String tempUnit);
    void bleSetWifiSwitch(boolean isWifiOpen);
    void bleParseWifiSwitch(String wifiSwitch);
    void bleSetSoundSwitch(boolean isSoundOpen);
    void bleParseSoundSwitch(String soundSwitch);
    void bleSetDisplayTime(int screenOnTime);
    void bleParseDiaplayTime(String displayTime);
    void bleSetAlarmMode(boolean isOpen, int alarmTime);
    void bleParseAlarmMode(String mode);
    void bleParseCurrentTemp(String temps);
    void bleParseDeviceStaus(String status);

    void wifiSetTempCompen(ITuyaDevice mTuyaDevice, int probeNum, int tempCompen);
    void wifiSetTempUnit(ITuyaDevice mTuyaDevice, String tempUnit);
    void wifiSetSoundSwitch(ITuyaDevice mTuyaDevice, boolean isSoundOpen);
    void wifiSetDisplayTime(ITuyaDevice mTuyaDevice, int screenOnTime);
    void wifiSetAlarmMode(ITuyaDevice mTuyaDevice, boolean isOpen, int alarmTime);
}
