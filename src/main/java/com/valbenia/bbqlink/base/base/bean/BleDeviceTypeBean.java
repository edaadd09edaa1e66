package com.valbenia.bbqlink.base.base.bean;

/**
 * A device model offered on the add-device screen, with its number of probes.
 */
public class BleDeviceTypeBean {

    private String devType;
    private int probeSum;

    public BleDeviceTypeBean(String devType, int probeSum) {
        this.devType = devType;
        this.probeSum = probeSum;
    }

    public String getDevType() {
        return devType;
    }

    public int getProbeSum() {
        return probeSum;
    }
}
