// Stand-in for the Tuya SDK's callback of a named cloud API request.
package com.tuya.smart.sdk.api;

public interface IRequestCallback {
    void onSuccess(Object result);

    void onFailure(String errorCode, String errorMsg);
}
