// Stand-in for the Tuya SDK's device handle; com.tuya.smart.standin.CloudDevice implements it.
package com.tuya.smart.sdk.api;

public interface ITuyaDevice {
    void registerDevListener(IDevListener listener);

    void unRegisterDevListener();

    void publishDps(String dps, IResultCallback callback);

    void removeDevice(IResultCallback callback);

    void requestWifiSignal(WifiSignalListener listener);

    void onDestroy();
}
