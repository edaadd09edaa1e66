// Stand-in for the Tuya SDK's need-login listener: told when a cloud call finds no signed-in user.
package com.tuya.smart.sdk.api;

import android.content.Context;

public interface INeedLoginListener {
    void onNeedLogin(Context context);
}
