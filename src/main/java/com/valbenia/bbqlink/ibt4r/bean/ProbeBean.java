package com.valbenia.bbqlink.ibt4r.bean;

import java.io.Serializable;

/**
 * @类描述：每个探针的信息 (IBT-4RT / IBT-24S). Passed to the preset screen as a Serializable extra.
 */
public class ProbeBean implements Serializable {
    private int probeNum; //探针编号, 1-based
    private int currentTemp; //当前探针的温度, tenths of ℉
    private String color; //颜色 "#rrggbb"
    private int colorIndex;//颜色索引 0 = default, 1..8
    private int iconIndex; //icon 索引
    private int degreeIndex; //度数索引
    private String name = ""; // name
    private int tempCompen; //温度补偿, signed tenths of ℉
    private int lowTemp; //最低温, tenths of ℉
    private int highTemp; //最高温, tenths of ℉
    /**
     * "00" no target, "10" high only, "11" range ("01" low only from the device).
     */
    private String mode = "00";
    private boolean alertState; //报警状态
    /**
     * Starts as true, so a new probe shows as missing until a temperature or status clears it.
     */
    private boolean isBleFault = true;
    // IBT-24S device-side timer; start and end are epoch seconds.
    private boolean timerSwitch; //定时器开关
    private boolean timerAlarm; //定时器到时报警
    private long timerStart;
    private long timerEnd;

    public ProbeBean(int probeNum) {
        this.probeNum = probeNum;
    }

    public int getProbeNum() {
        return probeNum;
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

    public int getColorIndex() {
        return colorIndex;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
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

    public boolean isBleFault() {
        return isBleFault;
    }

    public void setBleFault(boolean bleFault) {
        isBleFault = bleFault;
    }

    public boolean isTimerSwitch() {
        return timerSwitch;
    }

    public void setTimerSwitch(boolean timerSwitch) {
        this.timerSwitch = timerSwitch;
    }

    public boolean isTimerAlarm() {
        return timerAlarm;
    }

    public void setTimerAlarm(boolean timerAlarm) {
        this.timerAlarm = timerAlarm;
    }

    public long getTimerStart() {
        return timerStart;
    }

    public void setTimerStart(long timerStart) {
        this.timerStart = timerStart;
    }

    public long getTimerEnd() {
        return timerEnd;
    }

    public void setTimerEnd(long timerEnd) {
        this.timerEnd = timerEnd;
    }
}
