// Stand-in for the Tuya SDK's entry point: init hands the application to the stand-in cloud.
package com.tuya.smart.sdk;

import android.app.Application;

import com.tuya.smart.standin.TuyaCloud;

public class TuyaSdk {

    public static void init(Application application) {
        TuyaCloud.init(application);
    }
}
