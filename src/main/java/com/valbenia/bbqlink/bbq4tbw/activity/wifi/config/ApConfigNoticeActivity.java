/*
 * Shows a notice screen whose cancel button closes it and whose connect button opens the system
 * Wi-Fi settings and arms a flag. When the user comes back and onResume runs with that flag set,
 * the Wi-Fi id, password and token from the launching intent are passed on to
 * BBQSlowConfigActivity, and this screen finishes.
 */
package com.valbenia.bbqlink.bbq4tbw.activity.wifi.config;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;

public class ApConfigNoticeActivity extends BaseActivity {

    private TextView connectText, cancelText;
    /**
     * Only the connect button sets this. onResume also runs when the screen first appears, and the
     * flag keeps that first call from forwarding before the user has visited settings.
     */
    private boolean isSetting = false;
    private long homeId;
    private String wifiId;
    private String pwd;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_config_notice);
        homeId = getIntent().getLongExtra("homeId", 0);
        wifiId = getIntent().getStringExtra("wifiId");
        pwd = getIntent().getStringExtra("pwd");
        token = getIntent().getStringExtra("token");
        cancelText = (TextView) findViewById(R.id.config_hotspot_cancel);
        connectText = (TextView) findViewById(R.id.hotspot_connect_now);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        connectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSetting = true;
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isSetting) {
            Intent intent = new Intent(ApConfigNoticeActivity.this, BBQSlowConfigActivity.class);
            intent.putExtra("wifiId", wifiId);
            intent.putExtra("pwd", pwd);
            intent.putExtra("token", token);
            startActivity(intent);
            // Finishing removes this notice from the back stack, so going back from the next
            // screen skips it.
            finish();
        }
    }
}
