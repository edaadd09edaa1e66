package com.valbenia.bbqlink.iht2pb.model;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Main screen model: BLE writes (notify enable, full-state request, alarm mute, hold) and the
 * parsers of every frame the device sends, plus saving P1/P2 readings to the history database.
 */
public interface IIht2pbModel {
    void bleSetCharacteristicNotify(BluetoothGattCharacteristic gattCharacteristic);
    void bleGetAllData(BluetoothGattCharacteristic gattCharacteristic);
    void bleParseDevSetSwitch(String str);
    void bleParseProbeTemp(String str);
    void bleParseP1Temp(String str);
    void bleParseP2Temp(String str);
    void bleParseProbeHoldTemp(String str);
    void bleParseTempAndCountDownTimeAlarm(String str);
    void bleParseFaultAndDevState(String str);
    void bleParseProbeTargetTemp(String str);
    void bleParseExp1TargetTemp(String str);
    void bleParseExp2TargetTemp(String str);
    void bleParseDeviceName(String str);
    void bleParseProbeTempCorrection(String str);
    void bleParseExp1TempCorrection(String str);
    void bleParseExp2TempCorrection(String str);
    void bleParseBGLightTime(String str);
    void bleSetAlarmDialogSwitch(boolean state);
    void bleSetHoldTemp(boolean state);
    void bleSaveTemp1Data();
    void bleSaveTemp2Data();
    void bleGetVersion(String str);
}
