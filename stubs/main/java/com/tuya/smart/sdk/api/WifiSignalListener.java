// Stand-in for the Tuya SDK's Wi-Fi signal answer (the value is in dBm, as text).
package com.tuya.smart.sdk.api;

public interface WifiSignalListener {
    void onSignalValueFind(String signal);

    void onError(String errorCode, String errorMsg);
}
