// Stand-in for the Tuya SDK's activator listener: steps, success with the new device, or an error.
package com.tuya.smart.sdk.api;

import com.tuya.smart.sdk.bean.DeviceBean;

public interface ITuyaSmartActivatorListener {
    void onError(String errorCode, String errorMsg);

    void onActiveSuccess(DeviceBean devResp);

    void onStep(String step, Object data);
}
