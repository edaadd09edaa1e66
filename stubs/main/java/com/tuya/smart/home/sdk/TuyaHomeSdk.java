// Stand-in for the Tuya home SDK's entry point: hands out the services of the stand-in cloud
// (com.tuya.smart.standin.TuyaCloud).
package com.tuya.smart.home.sdk;

import com.tuya.smart.sdk.api.INeedLoginListener;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.standin.CloudDevice;
import com.tuya.smart.standin.CloudServices;
import com.tuya.smart.standin.CloudUser;
import com.tuya.smart.standin.TuyaCloud;

public class TuyaHomeSdk {
    private static final CloudUser USER = new CloudUser();
    private static final CloudServices.HomeManager HOME_MANAGER = new CloudServices.HomeManager();
    private static final CloudServices.DataService DATA = new CloudServices.DataService();
    private static final CloudServices.PushService PUSH = new CloudServices.PushService();
    private static final CloudServices.RequestService REQUEST = new CloudServices.RequestService();
    private static final CloudServices.ActivatorService ACTIVATOR = new CloudServices.ActivatorService();

    /** Debug output is not different in the stand-in. */
    public static void setDebugMode(boolean debug) {
    }

    public static void setOnNeedLoginListener(INeedLoginListener listener) {
        TuyaCloud.setNeedLoginListener(listener);
    }

    public static CloudUser getUserInstance() {
        return USER;
    }

    public static CloudServices.HomeManager getHomeManagerInstance() {
        return HOME_MANAGER;
    }

    public static CloudServices.Home newHomeInstance(long homeId) {
        return new CloudServices.Home(homeId);
    }

    public static ITuyaDevice newDeviceInstance(String devId) {
        return new CloudDevice(devId);
    }

    public static CloudServices.DataService getDataInstance() {
        return DATA;
    }

    public static CloudServices.PushService getPushInstance() {
        return PUSH;
    }

    public static CloudServices.RequestService getRequestInstance() {
        return REQUEST;
    }

    public static CloudServices.OtaService newOTAInstance(String devId) {
        return new CloudServices.OtaService(devId);
    }

    public static CloudServices.ActivatorService getActivatorInstance() {
        return ACTIVATOR;
    }
}
