/*
 * Holds the state of one thermometer device in a single shared instance that any caller reaches
 * through getDeviceBean. setDeviceInfo records the device identity, resets the connection status
 * to 0 and rebuilds probeBeans with one fresh Iht2pbProbeBean per probe. The remaining fields are
 * filled one at a time through their setters. Because the instance is shared and never replaced,
 * every value that setDeviceInfo does not reset carries over from the previous device until it is
 * set again.
 */
package com.valbenia.bbqlink.iht2pb.bean;

import java.util.ArrayList;
import java.util.List;

public class Iht2pbBean {
    /**
     * Created on the first getDeviceBean call and never cleared by this class.
     */
    private static Iht2pbBean deviceBean;
    private String devType;
    private int    probeSum;
    private String devName;
    private String address;
    private int    bleStatus;       /* 设备连接状态 */
    private String devId;           /* 设备Id */
    private String version;         /* 版本号 */
    private String rom;
    private String productId;       /* 产品Id */

    private boolean unitF;
    private boolean charging;
    private int     battery;
    private boolean power;
    private boolean tempHold;
    private boolean bgLight;
    /**
     * Kept as text, as are the three calibration values below, and no setter checks its format.
     */
    private String  bgLightTime;
    private boolean beeSwitch;
    private boolean probeAlarmSwitch;
    private boolean exp1AlarmSwitch;
    private boolean exp2AlarmSwitch;
    /**
     * Null until setDeviceInfo or setProbeBeans runs. Only setDeviceInfo sets this list and
     * probeSum together.
     */
    private List<Iht2pbProbeBean> probeBeans;
    private int     exProbeState;
    private boolean probeTempAlarm;
    private boolean exp1TempAlarm;
    private boolean exp2TempAlarm;
    private boolean swChannel;      /* 第1/2通道切换 */
    private String  probeCalibration;
    private String  exp1Calibration;
    private String  exp2Calibration;

    /**
     * Private, so getDeviceBean is the only way to obtain an instance.
     */
    private Iht2pbBean() {
    }

    /**
     * Creates the instance on first use, and later calls return the same object. A setter call
     * made through one reference is therefore seen by every caller.
     */
    public static Iht2pbBean getDeviceBean() {
        if(deviceBean == null)
            deviceBean = new Iht2pbBean();
        return deviceBean;
    }

    /**
     * sum also sets how many probes exist. For example, sum 2 yields probes numbered 1 and 2,
     * while 0 or a negative sum leaves an empty list. Settings held in the old probe list are
     * discarded.
     */
    public void setDeviceInfo(String type, int sum, String name, String address) {
        devType     = type;
        probeSum    = sum;
        devName     = name;
        this.address= address;
        // Every newly recorded device starts from status 0; other values come only through
        // setBleStatus.
        bleStatus   = 0;
        probeBeans  = new ArrayList<>();
        for(int i=0; i<sum; i++) {
            probeBeans.add(new Iht2pbProbeBean(i+1));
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
     * Changes the count only; probeBeans keeps its current size.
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

    public int getBleStatus() {
        return bleStatus;
    }

    public void setBleStatus(int bleStatus) {
        this.bleStatus = bleStatus;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getRom() {
        return rom;
    }

    public void setRom(String rom) {
        this.rom = rom;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * Returns the live list, so edits made through it change the shared device state.
     */
    public List<Iht2pbProbeBean> getProbeBeans() {
        return probeBeans;
    }

    /**
     * Replaces the list without updating probeSum.
     */
    public void setProbeBeans(List<Iht2pbProbeBean> probeBeans) {
        this.probeBeans = probeBeans;
    }

    public boolean isUnitF() {
        return unitF;
    }

    public void setUnitF(boolean unitF) {
        this.unitF = unitF;
    }

    public boolean isCharging() {
        return charging;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public boolean isPower() {
        return power;
    }

    public void setPower(boolean power) {
        this.power = power;
    }

    public boolean isTempHold() {
        return tempHold;
    }

    public void setTempHold(boolean tempHold) {
        this.tempHold = tempHold;
    }

    public boolean isBgLight() {
        return bgLight;
    }

    public void setBgLight(boolean bgLight) {
        this.bgLight = bgLight;
    }

    public String getBgLightTime() {
        return bgLightTime;
    }

    public void setBgLightTime(String bgLightTime) {
        this.bgLightTime = bgLightTime;
    }

    public boolean isBeeSwitch() {
        return beeSwitch;
    }

    public void setBeeSwitch(boolean beeSwitch) {
        this.beeSwitch = beeSwitch;
    }

    public boolean isProbeAlarmSwitch() {
        return probeAlarmSwitch;
    }

    public void setProbeAlarmSwitch(boolean probeAlarmSwitch) {
        this.probeAlarmSwitch = probeAlarmSwitch;
    }

    public boolean isExp1AlarmSwitch() {
        return exp1AlarmSwitch;
    }

    public void setExp1AlarmSwitch(boolean exp1AlarmSwitch) {
        this.exp1AlarmSwitch = exp1AlarmSwitch;
    }

    public boolean isExp2AlarmSwitch() {
        return exp2AlarmSwitch;
    }

    public void setExp2AlarmSwitch(boolean exp2AlarmSwitch) {
        this.exp2AlarmSwitch = exp2AlarmSwitch;
    }

    public int getExProbeState() {
        return exProbeState;
    }

    public void setExProbeState(int exProbeState) {
        this.exProbeState = exProbeState;
    }

    public boolean isProbeTempAlarm() {
        return probeTempAlarm;
    }

    public void setProbeTempAlarm(boolean probeTempAlarm) {
        this.probeTempAlarm = probeTempAlarm;
    }

    public boolean isExp1TempAlarm() {
        return exp1TempAlarm;
    }

    public void setExp1TempAlarm(boolean exp1TempAlarm) {
        this.exp1TempAlarm = exp1TempAlarm;
    }

    public boolean isExp2TempAlarm() {
        return exp2TempAlarm;
    }

    public void setExp2TempAlarm(boolean exp2TempAlarm) {
        this.exp2TempAlarm = exp2TempAlarm;
    }

    public boolean isSwChannel() {
        return swChannel;
    }

    public void setSwChannel(boolean swChannel) {
        this.swChannel = swChannel;
    }

    public String getProbeCalibration() {
        return probeCalibration;
    }

    public void setProbeCalibration(String probeCalibration) {
        this.probeCalibration = probeCalibration;
    }

    public String getExp1Calibration() {
        return exp1Calibration;
    }

    public void setExp1Calibration(String exp1Calibration) {
        this.exp1Calibration = exp1Calibration;
    }

    public String getExp2Calibration() {
        return exp2Calibration;
    }

    public void setExp2Calibration(String exp2Calibration) {
        this.exp2Calibration = exp2Calibration;
    }
}
