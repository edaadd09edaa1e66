// Stand-in for the Tuya SDK's device activator (network configuration session).
package com.tuya.smart.sdk.api;

public interface ITuyaActivator {
    void start();

    void stop();

    void onDestroy();
}
