// Stand-in for the Tuya SDK's MVP presenter base: owns a SafeHandler on the main looper whose messages
// reach handleMessage, and drops pending messages in onDestroy.
package com.tuya.smart.android.mvp.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tuya.smart.android.common.utils.SafeHandler;

public class BasePresenter implements Handler.Callback {
    protected Context mContext;
    protected SafeHandler mHandler;

    public BasePresenter() {
        mHandler = new SafeHandler(Looper.getMainLooper(), this);
    }

    public BasePresenter(Context context) {
        this();
        mContext = context;
    }

    /**
     * Subclasses handle their own messages and return super's answer: nothing is handled here.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
