/*
 * Mutable per-probe state: the probe number, the latest temperature, display choices (colour,
 * icon, degree index, custom flag, name), a compensation value, the low/high target range with its
 * mode, an alert flag, and separate WiFi and BLE fault flags. Fields are read and written only
 * through plain getters and setters. Because the class implements Serializable and marks no field
 * transient, every field belongs to its serialized form.
 */
package com.valbenia.bbqlink.bbq4tbw.bean;

import java.io.Serializable;

/**
 * @类描述：每个探针的信息
 */
public class ProbeBean implements Serializable {
    private int probeNum; //探针编号
    private int currentTemp; //当前探针的温度
    private String color; //颜色
    private int colorIndex;//颜色索引
    private int iconIndex; //icon 索引
    private int degreeIndex; //度数索引
    private boolean isCustom; //iconIsCustom
    /**
     * Defaults to an empty string rather than null, so callers can use it without a null check.
     */
    private String name = ""; // name
    private int tempCompen; //温度补偿
    private int lowTemp; //最低温
    private int highTemp; //最高温
    /**
     * The preset model places this string unchanged into the hex command it sends, so it must stay
     * a two-hex-digit value such as "00" or "01".
     */
    private String mode = "00"; //00：连续模式；01：推荐模式
    private boolean alertState; //报警状态
    /**
     * Both fault flags start true, so a new probe counts as offline and disconnected until
     * something sets them to false.
     */
    private boolean isWifiFault = true; //探头是否掉线 true ：掉线 false:在线 默认是掉线
    private boolean isBleFault = true;  // 蓝牙是否断开 true 断开 灰色 false：连接 默认是断开

    /**
     * Leaves probeNum at 0, which matches none of the 1-based probe numbers that setDeviceInfo
     * creates.
     */
    public ProbeBean() {
    }

    /**
     * Expects the 1-based number used throughout, so the first probe is 1.
     */
    public ProbeBean(int probeNum) {
        this.probeNum = probeNum;
    }

    public int getProbeNum() {
        return probeNum;
    }

    public void setProbeNum(int probeNum) {
        this.probeNum = probeNum;
    }

    public int getCurrentTemp() {
        return currentTemp;
    }

    public void setCurrentTemp(int currentTemp) {
        this.currentTemp = currentTemp;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getIconIndex() {
        return iconIndex;
    }

    public void setIconIndex(int iconIndex) {
        this.iconIndex = iconIndex;
    }

    public int getDegreeIndex() {
        return degreeIndex;
    }

    public void setDegreeIndex(int degreeIndex) {
        this.degreeIndex = degreeIndex;
    }

    public boolean isCustom() {
        return isCustom;
    }

    public void setCustom(boolean custom) {
        isCustom = custom;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTempCompen() {
        return tempCompen;
    }

    public void setTempCompen(int tempCompen) {
        this.tempCompen = tempCompen;
    }

    public int getLowTemp() {
        return lowTemp;
    }

    public void setLowTemp(int lowTemp) {
        this.lowTemp = lowTemp;
    }

    public int getHighTemp() {
        return highTemp;
    }

    public void setHighTemp(int highTemp) {
        this.highTemp = highTemp;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }


    public boolean isAlertState() {
        return alertState;
    }

    public void setAlertState(boolean alertState) {
        this.alertState = alertState;
    }

    public boolean isWifiFault() {
        return isWifiFault;
    }

    public void setWifiFault(boolean wifiFault) {
        isWifiFault = wifiFault;
    }

    public boolean isBleFault() {
        return isBleFault;
    }

    public void setBleFault(boolean bleFault) {
        isBleFault = bleFault;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }
}
