package com.valbenia.bbqlink.bgbt1w.bean;

/**
 * One BG-BT1W seen in a scan: its advertised name, MAC, signal strength and the time (epoch
 * milliseconds) it was last seen, which the manager uses to drop devices gone for 10 s.
 */
public class Bbq1wConfigBean {

    private String name;
    private String address;
    private int rssi;
    private long advDateTime;

    public Bbq1wConfigBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public long getAdvDateTime() {
        return advDateTime;
    }

    public void setAdvDateTime(long advDateTime) {
        this.advDateTime = advDateTime;
    }
}
