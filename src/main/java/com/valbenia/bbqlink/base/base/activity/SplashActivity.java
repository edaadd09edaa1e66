/*
 * Launch screen that waits one second and then opens the main screen for the device model stored
 * in shared preferences, or EmptyDeviceActivity when none is stored. It reads devType and probeSum
 * from the preferences file named after the package, then finishes so that Back does not return to
 * it.
 */
package com.valbenia.bbqlink.base.base.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.utils.RestartUtil;
import com.valbenia.bbqlink.bbq4tbw.activity.BBQ4tBwActivity;
import com.valbenia.bbqlink.bgbt1w.activity.BBQ1wActivity;
import com.valbenia.bbqlink.bgbt1x.activity.BBQ1xActivity;
import com.valbenia.bbqlink.ibt4r.activity.IBT4rActivity;
import com.valbenia.bbqlink.iht2pb.activity.activity.Iht2pbActivity;

public class SplashActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Set before super.onCreate, so the status is already recorded when the base class's onCreate
    // runs.
    RestartUtil.getInstance().setAppStatus(2);
    Log.d("thisttt", "SplashActivity-setAppStatus");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);
    splashToActivity();
  }

  private void splashToActivity() {

    Runnable runnable = () -> {
      SharedPreferences sharedPreferences = getSharedPreferences(this.getPackageName(),
          MODE_PRIVATE);
      String devType = sharedPreferences.getString("devType", "");
      int probeSum = sharedPreferences.getInt("probeSum", 0);
      Intent intent;
      // Both values are required: a stored model with probeSum 0, which is also the default when
      // the key is absent, still counts as no device.
      if (devType.isEmpty() || probeSum == 0) {
        intent = new Intent(this, EmptyDeviceActivity.class);
      } else if ("BG-BT1X".equals(devType)) {
        //进入BG-BT1X.
        intent = new Intent(this, BBQ1xActivity.class);
      } else if ("BBQ-4BW".equals(devType)) {
        intent = new Intent(this, BBQ4tBwActivity.class);
      } else if ("IHT-2PB".equals(devType)) {
        intent = new Intent(this, Iht2pbActivity.class);
      } else if ("BG-BT1W".equals(devType)) {
        intent = new Intent(this, BBQ1wActivity.class);
      } else if ("IBT-4RT".equals(devType) || "IBT-24S".equals(devType)) {
        intent = new Intent(this, IBT4rActivity.class);
      } else {
        // Any unrecognised model string falls back to the empty-device screen.
        intent = new Intent(this, EmptyDeviceActivity.class);
      }
      startActivity(intent);
      finish();
    };
    // Created on the UI thread inside onCreate, so the runnable runs on the main looper 1000 ms
    // later.
    Handler handler = new Handler();
    handler.postDelayed(runnable, 1000);
  }
}
