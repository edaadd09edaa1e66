// Stand-in for the Tuya SDK's SafeHandler: a Handler on a given looper that hands each message to a
// callback (the presenter). BasePresenter empties it when the presenter is destroyed.
package com.tuya.smart.android.common.utils;

import android.os.Handler;
import android.os.Looper;

public class SafeHandler extends Handler {

    public SafeHandler(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }
}
