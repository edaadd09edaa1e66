// Stand-in for the Tuya SDK's firmware (OTA) entry: the version a device's module runs now.
package com.tuya.smart.android.device.bean;

public class UpgradeInfoBean {
    private final String currentVersion;

    public UpgradeInfoBean(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }
}
