/*
 * Shows a setup notice whose next button starts BBQConfigSelectActivity, passing on the home id
 * from the launching intent, or 0 when it is absent.
 */
package com.valbenia.bbqlink.bbq4tbw.activity.wifi.config;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;

public class BBQConfigNoticeActivity extends BaseActivity {

    private TextView nextText;
    private long homeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbqconfig_notice);
        nextText = (TextView) findViewById(R.id.tv_add_bbq_next);
        homeId = getIntent().getLongExtra("homeId", 0);
        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BBQConfigNoticeActivity.this, BBQConfigSelectActivity.class);
                intent.putExtra("homeId", homeId);
                startActivity(intent);
            }
        });
    }

    /**
     * Closes the screen. It takes a View so it can serve as a layout click handler, and nothing in
     * this class calls it.
     */
    public void goBack(View view) {
        finish();
    }
}
