// Stand-in for the Tuya SDK's MVP model base: keeps the context and the presenter's handler.
package com.tuya.smart.android.mvp.model;

import android.content.Context;

import com.tuya.smart.android.common.utils.SafeHandler;

public abstract class BaseModel {
    protected Context mContext;
    protected SafeHandler mHandler;

    public BaseModel(Context context, SafeHandler handler) {
        mContext = context;
        mHandler = handler;
    }

    public abstract void onDestroy();
}
