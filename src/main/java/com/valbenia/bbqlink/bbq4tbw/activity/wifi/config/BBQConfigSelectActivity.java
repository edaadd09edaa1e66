package com.valbenia.bbqlink.bbq4tbw.activity.wifi.config;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;

/**
 * Lets the user pick how the thermometer joins Wi-Fi, then opens EnterWifiActivity with homeId and
 * mode: 0 sends the network over the Bluetooth link, 1 is the fast (EZ) mode, 2 the slow (AP)
 * mode. The slow mode first shows BBQSlowHelpActivity, and only its Next (RESULT_OK) goes on. This
 * screen stays in the back stack, like the notice before it.
 */
public class BBQConfigSelectActivity extends BaseActivity {

    private static final int MODE_BLE = 0;
    private static final int MODE_FAST = 1;
    private static final int MODE_SLOW = 2;
    private static final int REQUEST_SLOW_HELP = 1;

    private RelativeLayout bleLayout, fastLayout, slowLayout;
    private long homeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbqconfig_select);
        // 0 when the extra is missing, as in the notice screen.
        homeId = getIntent().getLongExtra("homeId", 0);
        bleLayout = (RelativeLayout) findViewById(R.id.rl_config_ble);
        fastLayout = (RelativeLayout) findViewById(R.id.rl_config_fast);
        slowLayout = (RelativeLayout) findViewById(R.id.rl_config_slow);
        bleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goEnterWifi(MODE_BLE);
            }
        });
        fastLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goEnterWifi(MODE_FAST);
            }
        });
        slowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help screen explains how to put the device in AP mode; its back button
                // returns here without a result.
                startActivityForResult(new Intent(BBQConfigSelectActivity.this, BBQSlowHelpActivity.class), REQUEST_SLOW_HELP);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SLOW_HELP && resultCode == RESULT_OK) {
            goEnterWifi(MODE_SLOW);
        }
    }

    private void goEnterWifi(int mode) {
        Intent intent = new Intent(BBQConfigSelectActivity.this, EnterWifiActivity.class);
        intent.putExtra("homeId", homeId);
        intent.putExtra("mode", mode);
        startActivity(intent);
    }

    public void goBack(View view) {
        finish();
    }
}
