/*
 * Sets a probe's target temperature over BLE or, through an ITuyaDevice, over Wi-Fi, with
 * identical parameters.
 */
package com.valbenia.bbqlink.bbq4tbw.model;

import com.tuya.smart.sdk.api.ITuyaDevice;

public interface IBBQ4tBwPresetModel {

    void setBleTargetTemp(int probeIndex,String id, int probeNum, int temp);
    void setWifiTargetTemp(ITuyaDevice mTuyaDevice,int probeIndex,String id, int probeNum, int temp);
}
