// Stand-in for the Tuya SDK's device bean: one cloud device and its data points (dps: dp id -> Integer,
// Boolean or String). The stand-in cloud (com.tuya.smart.standin.TuyaCloud) keeps one per device and
// updates its dps and online state in place.
package com.tuya.smart.sdk.bean;

import java.util.Map;

public class DeviceBean {
    private final String devId;
    private final String name;
    private final String productId;
    private final String timezoneId;
    private final Map<String, Object> dps;
    private Boolean isOnline;

    public DeviceBean(String devId, String name, String productId, String timezoneId, Map<String, Object> dps, boolean online) {
        this.devId = devId;
        this.name = name;
        this.productId = productId;
        this.timezoneId = timezoneId;
        this.dps = dps;
        this.isOnline = online;
    }

    public String getDevId() {
        return devId;
    }

    public String getName() {
        return name;
    }

    public String getProductId() {
        return productId;
    }

    public String getTimezoneId() {
        return timezoneId;
    }

    public Map<String, Object> getDps() {
        return dps;
    }

    public Boolean getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(Boolean isOnline) {
        this.isOnline = isOnline;
    }
}
