/*
 * Sends data point values to a Tuya device by putting them in a map, turning it into a JSON object
 * string with fastjson and passing that to publishDps. The first two overloads only log the result
 * through an anonymous callback, while the third passes it to the caller's own callback.
 */
package com.valbenia.bbqlink.base.base.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;

import java.util.HashMap;

public class DeviceUtils {

    private static final String TAG = "DeviceUtils";

    /**
     * One code becomes a single-key object; for example code "1" with value true publishes
     * {"1":true}.
     */
    public static void sendCommand(String code, Object value, ITuyaDevice deviceId) {
        HashMap<String, Object> map = new HashMap<>();

        map.put(code, value);
        deviceId.publishDps(JSON.toJSONString(map), new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                Log.i(TAG, code + error);
            }

            @Override
            public void onSuccess() {
                Log.i(TAG, "onSuccess");
            }
        });
    }

    /**
     * Every entry of the map goes out in one publish call, so several values are sent together.
     */
    public static void sendCommand(HashMap<String, Object> map, ITuyaDevice deviceId) {

        deviceId.publishDps(JSON.toJSONString(map), new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                Log.i(TAG, code + error);
            }

            @Override
            public void onSuccess() {
                Log.i(TAG, "onSuccess");
            }
        });
    }

    /**
     * Failure and success reach only the supplied callback; nothing is logged here.
     */
    public static void sendCommand(String code, Object value, ITuyaDevice deviceId, IResultCallback iResultCallback) {
        HashMap<String, Object> map = new HashMap<>();

        map.put(code, value);
        deviceId.publishDps(JSON.toJSONString(map), iResultCallback);
    }

}
