/*
 * Holds the state of the one IBT-4RT or IBT-24S thermometer the app works with, as a single lazily
 * created instance that every caller reaches through getDeviceBean. setDeviceInfo sets the
 * identity fields, resets the connection status to 0 and builds the probe list, which stays null
 * until it has run. Every other field starts at its Java default (0, false or null) and changes
 * only through its setter.
 */
package com.valbenia.bbqlink.ibt4r.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * @类描述：设备信息 (IBT-4RT / IBT-24S)
 */
public class Ibt4rBean {
    private static Ibt4rBean deviceBean;
    private String devType;   //设备型号 "IBT-4RT" or "IBT-24S"
    private int probeSum;   //探针数量
    private String devName;   //设备名称
    private String address;  //设备地址 (MAC)
    private int bleStatus;  //蓝牙状态 0=未连接，2=已验证
    /**
     * Elements are this package's ProbeBean, which adds the IBT-24S device-side timer; once
     * setDeviceInfo has run, index i holds probe number i + 1.
     */
    private List<ProbeBean> probeBeans; //探针信息
    private String unit; //当前探针单位，"℃" 或 "℉"
    private int battery; //电量
    private int ringTime; //报警响铃时长 (minutes)
    private boolean soundSwitch; //报警音开关
    private boolean alarmMode; //报警模式: true 循环报警；false 报警一次
    private boolean isCharge; //充电状态
    private String firmwareVersion; //固件版本
    private int devTemp;  //设备温度
    private int devTempAlarm; //设备温度报警 0 无，1 过热，2 (bit 17)
    private boolean isFlip; //屏幕翻转
    private int displayBright; //屏幕亮度 0-255

    private Ibt4rBean() {
    }

    public static Ibt4rBean getDeviceBean() {
        // Created on first use; every later call returns the same instance, so values set through
        // it stay visible to every caller of this method.
        if (deviceBean == null) {
            deviceBean = new Ibt4rBean();
        }
        return deviceBean;
    }

    /**
     * Resets the bean for the saved device: bleStatus becomes 0 and the probe list is rebuilt
     * with probeSum new probes numbered from 1, in number order.
     */
    public void setDeviceInfo(String devType, int probeSum, String devName, String address) {
        this.devType = devType;
        this.probeSum = probeSum;
        this.devName = devName;
        this.address = address;
        // A newly set device starts at status 0, whatever status the previous one had.
        bleStatus = 0;
        // A new list replaces the old one, so lists taken earlier through getProbeBeans keep the
        // previous device's probes. With probeSum 4 the list holds probes 1, 2, 3 and 4; zero or a
        // negative count leaves it empty.
        probeBeans = new ArrayList<>();
        for (int i = 0; i < probeSum; i++) {
            probeBeans.add(new ProbeBean(i + 1));
        }
    }

    public String getDevType() {
        return devType;
    }

    public int getProbeSum() {
        return probeSum;
    }

    public String getDevName() {
        return devName;
    }

    public String getAddress() {
        return address;
    }

    public int getBleStatus() {
        return bleStatus;
    }

    public void setBleStatus(int bleStatus) {
        this.bleStatus = bleStatus;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<ProbeBean> getProbeBeans() {
        // Null until setDeviceInfo has been called.
        return probeBeans;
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

    public boolean isFlip() {
        return isFlip;
    }

    public void setFlip(boolean flip) {
        isFlip = flip;
    }

    public int getDisplayBright() {
        return displayBright;
    }

    public void setDisplayBright(int displayBright) {
        this.displayBright = displayBright;
    }
}
