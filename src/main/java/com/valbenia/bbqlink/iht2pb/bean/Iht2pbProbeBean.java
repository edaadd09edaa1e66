/*
 * Carries the readings and user settings of one temperature probe. Iht2pbBean.setDeviceInfo builds
 * one instance per probe with the int constructor, numbering the probes from 1, and the fields are
 * then changed through plain setters. Temperatures are kept as strings and timer values as longs,
 * and this class does no checks or conversions on them. No field is transient, so every field
 * travels when an instance is serialized.
 */
package com.valbenia.bbqlink.iht2pb.bean;

import java.io.Serializable;

public class Iht2pbProbeBean implements Serializable {
    /**
     * Starts at 1 when created by Iht2pbBean.setDeviceInfo; the no-arg constructor leaves it 0.
     */
    private int    probeNum;        /* 第几根探针 */
    private boolean probeOnline;
    private boolean probeFault;
    private String  currentTemp;
    private String  foodName;
    private String  lowTemp;
    private String  highTemp;
    private String  holdTemp;
    /**
     * Capitalized name; it is reached only through getIconIndex and setIconIndex.
     */
    private int     IconIndex;
    private int     degreeIndex;
    private boolean alarmSwitch;
    private boolean dialogSwitch;
    private boolean arrowPush;

    private boolean timeClock;
    /**
     * Both timer values start at 0 and are stored exactly as given; this class does not fix their
     * unit.
     */
    private long    setTime;
    private long    totalTime;

    /**
     * Leaves every field at its default: numbers 0, flags false and strings null.
     */
    public Iht2pbProbeBean() {

    }

    /**
     * index becomes probeNum as given, with no range check.
     */
    public Iht2pbProbeBean(int index) {
        probeNum    = index;
    }

    public int getProbeNum() {
        return probeNum;
    }

    public void setProbeNum(int probeNum) {
        this.probeNum = probeNum;
    }

    public boolean isProbeOnline() {
        return probeOnline;
    }

    public void setProbeOnline(boolean probeOnline) {
        this.probeOnline = probeOnline;
    }

    public String getCurrentTemp() {
        return currentTemp;
    }

    public void setCurrentTemp(String currentTemp) {
        this.currentTemp = currentTemp;
    }

    public String getFoodName() {
        return foodName;
    }

    public void setFoodName(String foodName) {
        this.foodName = foodName;
    }

    public String getLowTemp() {
        return lowTemp;
    }

    public void setLowTemp(String lowTemp) {
        this.lowTemp = lowTemp;
    }

    public String getHighTemp() {
        return highTemp;
    }

    public void setHighTemp(String highTemp) {
        this.highTemp = highTemp;
    }

    public String getHoldTemp() {
        return holdTemp;
    }

    public void setHoldTemp(String holdTemp) {
        this.holdTemp = holdTemp;
    }

    public int getIconIndex() {
        return IconIndex;
    }

    public void setIconIndex(int iconIndex) {
        IconIndex = iconIndex;
    }

    public int getDegreeIndex() {
        return degreeIndex;
    }

    public void setDegreeIndex(int degreeIndex) {
        this.degreeIndex = degreeIndex;
    }

    public boolean isProbeFault() {
        return probeFault;
    }

    public void setProbeFault(boolean probeFault) {
        this.probeFault = probeFault;
    }

    public boolean isAlarmSwitch() {
        return alarmSwitch;
    }

    public void setAlarmSwitch(boolean alarmSwitch) {
        this.alarmSwitch = alarmSwitch;
    }

    public boolean isDialogSwitch() {
        return dialogSwitch;
    }

    public void setDialogSwitch(boolean dialogSwitch) {
        this.dialogSwitch = dialogSwitch;
    }

    public boolean isArrowPush() {
        return arrowPush;
    }

    public void setArrowPush(boolean arrowPush) {
        this.arrowPush = arrowPush;
    }

    public boolean isTimeClock() {
        return timeClock;
    }

    public void setTimeClock(boolean timeClock) {
        this.timeClock = timeClock;
    }

    public long getSetTime() {
        return setTime;
    }

    public void setSetTime(long setTime) {
        this.setTime = setTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }
}
