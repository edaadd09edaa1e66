/*
 * Holds the single device record shared app-wide: its type, probe count, temperature unit and a
 * map from MAC address to ProbeBean. setDeviceInfo must run before getProbeBeans is used, since
 * the map stays null until then; BBQ1wModel then updates probes looked up by MAC.
 */
package com.valbenia.bbqlink.bgbt1w.bean;

import android.bluetooth.BluetoothProfile;

import com.valbenia.bbqlink.bgbt1w.utils.SimpleDB;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BbqBt1wBean {

    private static BbqBt1wBean deviceBean;

    private String devType;
    private int probeSum;
    private Map<String, ProbeBean> probeBeans;

    private String unit;

    private BbqBt1wBean() {
    }

    public static BbqBt1wBean getDeviceBean() {
        if (deviceBean == null) {
            deviceBean = new BbqBt1wBean();
        }
        return deviceBean;
    }

    /**
     * Replaces the whole map, so earlier probe states are dropped. The TreeMap iterates in MAC
     * string order, while probeNumber follows list order from 1, e.g. macs [B, A] give B=1 and A=2
     * but iterate A first. Every probe starts as STATE_DISCONNECTED.
     */
    public void setDeviceInfo(String devType, int probeSum, String unit, List<String> macs) {

        this.devType = devType;
        this.probeSum = probeSum;
        this.unit = unit;

        probeBeans = new TreeMap<>();

        for (int i = 0; i < macs.size(); i++) {
            ProbeBean probeBean = SimpleDB.getDevice(macs.get(i));
            probeBean.setProbeNumber(i + 1);
            probeBean.setBleStatus(BluetoothProfile.STATE_DISCONNECTED);
            probeBeans.put(macs.get(i), probeBean);
        }
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public int getProbeSum() {
        return probeSum;
    }

    public void setProbeSum(int probeSum) {
        this.probeSum = probeSum;
    }

    public Map<String, ProbeBean> getProbeBeans() {
        return probeBeans;
    }

    public void setProbeBeans(Map<String, ProbeBean> probeBeans) {
        this.probeBeans = probeBeans;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
