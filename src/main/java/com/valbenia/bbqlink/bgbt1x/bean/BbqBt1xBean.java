package com.valbenia.bbqlink.bgbt1x.bean;

import com.valbenia.bbqlink.bbq4tbw.bean.ProbeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * @类描述：BG-BT1X 设备信息
 * One shared instance per process. The screens of this device read and write it, and
 * BbqBluetoothDataMethod fills it from the device's replies.
 */
public class BbqBt1xBean {
    private static BbqBt1xBean deviceBean;
    private String devType;   //设备型号
    private int probeSum;   //探针数量
    private String devName;   //设备名称
    private String address = "";  //设备地址
    private int bleStatus;  //蓝牙状态 0=断开，1=单向连接（只收广播），2=已连接
    /**
     * Never null, so screens can iterate it before any device is set.
     */
    private List<ProbeBean> probeBeans = new ArrayList<>(); //探针信息
    private String unit; //当前单位，"℃" 或 "℉"
    private int battery; //电量
    private int displayTime; //显示时间
    private int ringTime; //报警响铃时长，单位：分
    private boolean soundSwitch; //报警音开关
    private int brightness; //屏幕亮度
    private int sleepTime; //休眠时间，单位：秒，65535 = 从不
    private int roundMethod; //取整方式 0/1/2
    private String firmwareVersion; //固件版本

    private BbqBt1xBean() {
    }

    public static BbqBt1xBean getDeviceBean() {
        if (deviceBean == null) {
            deviceBean = new BbqBt1xBean();
        }
        return deviceBean;
    }

    /**
     * Resets the bean for the stored device: status 0 and probeSum new probes numbered from 1.
     */
    public void setDeviceInfo(String devType, int probeSum, String devName, String address) {
        this.devType = devType;
        this.probeSum = probeSum;
        this.devName = devName;
        this.address = address;
        bleStatus = 0;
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

    public void setDevName(String devName) {
        this.devName = devName;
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

    public List<ProbeBean> getProbeBeans() {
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

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    public void setRoundMethod(int roundMethod) {
        this.roundMethod = roundMethod;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }
}
