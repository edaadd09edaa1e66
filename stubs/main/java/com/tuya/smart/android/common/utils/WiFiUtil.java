// Stand-in for the Tuya SDK's Wi-Fi helper: the SSID and BSSID of the network the phone is on.
package com.tuya.smart.android.common.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WiFiUtil {

    /**
     * The SSID without the quotes Android puts around it, or "" when there is no connection info.
     */
    public static String getCurrentSSID(WifiManager wifiManager) {
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return "";
        }
        String ssid = info.getSSID();
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * The BSSID of the current access point, or "" when there is none.
     */
    public static String getBssid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (info == null || info.getBSSID() == null) {
            return "";
        }
        return info.getBSSID();
    }
}
