// Stand-in for the Tuya SDK's activator builder: the Wi-Fi credentials, token, mode, timeout (seconds)
// and listener of one activation.
package com.tuya.smart.home.sdk.builder;

import android.content.Context;

import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.enums.ActivatorModelEnum;

/**
 * Holds the settings of one device activation through chained setters that each return this
 * builder; the timeout stays at 100 unless setTimeOut replaces it.
 */
public class ActivatorBuilder {
    private String ssid;
    private String password;
    private Context context;
    private ActivatorModelEnum activatorModel;
    private long timeOut = 100;
    private String token;
    private ITuyaSmartActivatorListener listener;

    public ActivatorBuilder setSsid(String ssid) {
        this.ssid = ssid;
        return this;
    }

    public ActivatorBuilder setPassword(String password) {
        this.password = password;
        return this;
    }

    public ActivatorBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public ActivatorBuilder setActivatorModel(ActivatorModelEnum activatorModel) {
        this.activatorModel = activatorModel;
        return this;
    }

    public ActivatorBuilder setTimeOut(long timeOut) {
        this.timeOut = timeOut;
        return this;
    }

    public ActivatorBuilder setToken(String token) {
        this.token = token;
        return this;
    }

    public ActivatorBuilder setListener(ITuyaSmartActivatorListener listener) {
        this.listener = listener;
        return this;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    public Context getContext() {
        return context;
    }

    public ActivatorModelEnum getActivatorModel() {
        return activatorModel;
    }

    public long getTimeOut() {
        return timeOut;
    }

    public String getToken() {
        return token;
    }

    public ITuyaSmartActivatorListener getListener() {
        return listener;
    }
}
