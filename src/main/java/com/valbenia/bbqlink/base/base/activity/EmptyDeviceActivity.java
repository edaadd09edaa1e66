/*
 * Home screen shown when no device is stored; its two controls open app settings or
 * DeviceTypeActivity to add a device.
 */
package com.valbenia.bbqlink.base.base.activity;

import android.content.Intent;
import android.os.Bundle;

import com.valbenia.bbqlink.R;

public class EmptyDeviceActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_empty_device);
    findViewById(R.id.iv_app_setting).setOnClickListener(v ->
        startActivity(new Intent(this, AppSettingsActivity.class)));
    findViewById(R.id.tv_add_device).setOnClickListener(v ->
        startActivity(new Intent(this, DeviceTypeActivity.class)));
  }
}
