/*
 * Serializable per-probe state kept in BbqBt1wBean's MAC map: connection status, latest
 * temperatures and battery, a position number, plus further int, String and long settings.
 */
package com.valbenia.bbqlink.bgbt1w.bean;

import java.io.Serializable;

public class ProbeBean implements Serializable{

    private String address;
    /**
     * Holds a BluetoothProfile connection state; BbqBt1wBean.setDeviceInfo resets it to
     * STATE_DISCONNECTED.
     */
    private int bleStatus;
    /**
     * BBQ1wModel stores signed 16-bit readings in both temperatures, so values range from -32768
     * to 32767, and a raw FFFF arrives as -1.
     */
    private int foodTemp;  //food temperature
    private int stoveTemp;  //stove temperature
    /**
     * Raw voltage divided by 33 and rounded up by BBQ1wModel, e.g. raw 331 gives 11.
     */
    private int battery;
    private int mode;
    private int highTemp;
    private int lowTemp;
    private int iconIndex;
    private int degreeIndex;
    private String foodName;
    /**
     * Default label until setProbeName overrides it.
     */
    private String probeName = "BG-BT1W";
    private long timer;
    private String timerContent;
    private long timerInterval;

    /**
     * 1-based index of this probe's MAC in the list passed to setDeviceInfo, independent of the
     * map's key order.
     */
    private int probeNumber;//设备序号

    public ProbeBean() {
    }

    /**
     * For callers that know only the MAC; all other fields keep their defaults.
     */
    public ProbeBean(String address) {
        this.address = address;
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

    public int getFoodTemp() {
        return foodTemp;
    }

    public void setFoodTemp(int foodTemp) {
        this.foodTemp = foodTemp;
    }

    public int getStoveTemp() {
        return stoveTemp;
    }

    public void setStoveTemp(int stoveTemp) {
        this.stoveTemp = stoveTemp;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getHighTemp() {
        return highTemp;
    }

    public void setHighTemp(int highTemp) {
        this.highTemp = highTemp;
    }

    public int getLowTemp() {
        return lowTemp;
    }

    public void setLowTemp(int lowTemp) {
        this.lowTemp = lowTemp;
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

    public String getFoodName() {
        return foodName;
    }

    public void setFoodName(String foodName) {
        this.foodName = foodName;
    }

    public String getProbeName() {
        return probeName;
    }

    public void setProbeName(String probeName) {
        this.probeName = probeName;
    }

    public long getTimer() {
        return timer;
    }

    public void setTimer(long timer) {
        this.timer = timer;
    }

    public String getTimerContent() {
        return timerContent;
    }

    public void setTimerContent(String timerContent) {
        this.timerContent = timerContent;
    }

    public long getTimerInterval() {
        return timerInterval;
    }

    public void setTimerInterval(long timerInterval) {
        this.timerInterval = timerInterval;
    }

    public int getProbeNumber() {
        return probeNumber;
    }

    public void setProbeNumber(int probeNumber) {
        this.probeNumber = probeNumber;
    }
}
