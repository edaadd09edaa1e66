/*
 * Initializes process-wide services at app start: MultiDex in attachBaseContext, then the Tuya SDK
 * and Firebase in onCreate. It keeps the application instance in a static field, so code without a
 * Context can reach it through getAppContext.
 */
package com.valbenia.bbqlink;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.google.firebase.FirebaseApp;
import com.valbenia.bbqlink.base.base.utils.BluetoothLeClass;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.TuyaSdk;
import com.tuya.smart.sdk.api.INeedLoginListener;

public class SmartApplication extends Application {

    private static Context context;
    public static BluetoothLeClass mBLE;
    private static final String TAG = "SmartApplication";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This must run in attachBaseContext, before onCreate, so classes split across secondary
        // dex files can load once the SDKs initialize.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        //tuya sdk init
        Log.d(TAG, "onCreate: init TuyaSdk");
        TuyaSdk.init(this);
        // SDK debug mode follows BuildConfig.DEBUG, which is false in this release build.
        TuyaHomeSdk.setDebugMode(BuildConfig.DEBUG);

        TuyaHomeSdk.setOnNeedLoginListener(new INeedLoginListener() {
            @Override
            public void onNeedLogin(Context context) {
            }
        });

        //Firebase init
        FirebaseApp.initializeApp(getApplicationContext());
    }

    /**
     * Returns null if called before onCreate has stored the instance.
     */
    public static Context getAppContext() {
        return SmartApplication.context;
    }
}
