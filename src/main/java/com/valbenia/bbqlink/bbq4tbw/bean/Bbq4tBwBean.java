/*
 * Holds the one process-wide record of the connected thermometer: its identity, connection states,
 * display and alarm settings, and one ProbeBean per probe. getDeviceBean creates the instance on
 * its first call and returns that same object on every later call, so every reader and writer
 * shares this state. setDeviceInfo is what builds the probe list, so it must run before probe data
 * is read; until then getProbeBeans returns null. The other setters each replace a single field
 * and do not touch the others.
 */
package com.valbenia.bbqlink.bbq4tbw.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * @类描述：设备信息
 */
public class Bbq4tBwBean {
    /**
     * The shared instance. It stays null until getDeviceBean is first called.
     */
    private static Bbq4tBwBean deviceBean;
    private String devType;   //设备型号
    private int probeSum;   //探针数量
    private String devName;   //设备名称
    private String address;  //设备地址（蓝牙广播的名称）
    private String devId;  //设备id(wifi用到)
    private String productId; //产品id
    private int bleStatus;  //蓝牙状态 0=开，1=关
    private int wifiStatus; //wifi状态
    private List<ProbeBean> probeBeans; //探针信息
    private String unit; //当前探针单位，摄氏度或华氏度
    private int battery; //电量
    private int displayTime; //待机时间，单位：分，0：一直常亮，1：1分，2：3分，3：5分
    private int ringTime; //报警响铃时长， 0： 1分，1：2分
    private boolean soundSwitch; //报警音开关，1：开，0：关
    private boolean alarmMode; //报警模式: 1，每隔15s循环一次；0，触发报警一次。
    private boolean wifiSwitch; //WIFI开关, 0：关，1：开，
    private boolean isCharge; //充电状态，0：放电；1：充电
    private String firmwareVersion; //固件版本
    private boolean isLight; //背光开关，1：开，0：关
    private int devTemp;  //设备温度
    private int devTempAlarm; //温度报警

    /**
     * Private, so getDeviceBean is the only way to obtain an instance.
     */
    private Bbq4tBwBean() {
    }

    /**
     * Creates the instance lazily on the first call. Later calls return the same object, so a
     * value set through one caller is seen by all of them.
     */
    public static Bbq4tBwBean getDeviceBean() {
        if (deviceBean == null) {
            deviceBean = new Bbq4tBwBean();
        }
        return deviceBean;
    }


    /**
     * Stores the device identity, resets both status fields and rebuilds the probe list. For
     * example, probeSum 4 gives probes numbered 1 to 4. Each call discards the earlier ProbeBean
     * objects along with any per-probe settings stored in them. A probeSum of zero or less leaves
     * an empty list.
     */
    public void setDeviceInfo(String devType, int probeSum, String devName, String address) {
        this.devType = devType;
        this.probeSum = probeSum;
        this.devName = devName;
        this.address = address;
        // BLE status starts at 0, which the field note reads as on, and WiFi status starts at 1.
        bleStatus = 0;
        wifiStatus = 1;
        probeBeans = new ArrayList<>();
        for (int i = 0; i < probeSum; i++) {
            // Probe numbers are 1-based. Other code relies on this: the chart model indexes with
            // probeNum - 1, and the preset model shifts a bit by probeNum - 1.
            probeBeans.add(new ProbeBean(i + 1));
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

    /**
     * Only changes the count. probeBeans keeps its old size until setDeviceInfo runs again.
     */
    public void setProbeSum(int probeSum) {
        this.probeSum = probeSum;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }


    public int getBleStatus() {
        return bleStatus;
    }

    public void setBleStatus(int bleStatus) {
        this.bleStatus = bleStatus;
    }

    public int getWifiStatus() {
        return wifiStatus;
    }

    public void setWifiStatus(int wifiStatus) {
        this.wifiStatus = wifiStatus;
    }

    /**
     * Returns the stored list itself, so a caller that adds, removes or edits entries changes the
     * shared instance.
     */
    public List<ProbeBean> getProbeBeans() {
        return probeBeans;
    }

    /**
     * Replaces the list without updating probeSum, so the two can disagree afterwards.
     */
    public void setProbeBeans(List<ProbeBean> probeBeans) {
        this.probeBeans = probeBeans;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }


    public int getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(int displayTime) {
        this.displayTime = displayTime;
    }


    public int getRingTime() {
        return ringTime;
    }

    public void setRingTime(int ringTime) {
        this.ringTime = ringTime;
    }

    public boolean isSoundSwitch() {
        return soundSwitch;
    }

    public void setSoundSwitch(boolean soundSwitch) {
        this.soundSwitch = soundSwitch;
    }

    public boolean isAlarmMode() {
        return alarmMode;
    }

    public void setAlarmMode(boolean alarmMode) {
        this.alarmMode = alarmMode;
    }

    public boolean isWifiSwitch() {
        return wifiSwitch;
    }

    public void setWifiSwitch(boolean wifiSwitch) {
        this.wifiSwitch = wifiSwitch;
    }

    public boolean isCharge() {
        return isCharge;
    }

    public void setCharge(boolean charge) {
        isCharge = charge;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public boolean isLight() {
        return isLight;
    }

    public void setLight(boolean light) {
        isLight = light;
    }

    public int getDevTemp() {
        return devTemp;
    }

    public void setDevTemp(int devTemp) {
        this.devTemp = devTemp;
    }

    public int getDevTempAlarm() {
        return devTempAlarm;
    }

    public void setDevTempAlarm(int devTempAlarm) {
        this.devTempAlarm = devTempAlarm;
    }
}
