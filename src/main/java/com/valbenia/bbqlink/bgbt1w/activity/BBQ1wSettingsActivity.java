/*
 * Settings screen with two rows: one opens BBQ1wBleConfigActivity to add a device, the other opens
 * BBQ1wRemoveActivity to remove probes.
 */
package com.valbenia.bbqlink.bgbt1w.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;

public class BBQ1wSettingsActivity extends BaseActivity {

    private LinearLayout addLayout;
    private LinearLayout removeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbq1w_settings);
        addLayout = findViewById(R.id.ll_bbq_add_device);
        removeLayout = findViewById(R.id.ll_bbq_remove_device);

        addLayout.setOnClickListener(view ->{
            startActivity(new Intent(this, BBQ1wBleConfigActivity.class));
        });
        removeLayout.setOnClickListener(view ->{
            startActivity(new Intent(this, BBQ1wRemoveActivity.class));
        });
    }

    /**
     * Closes this screen and returns to the one beneath it without changing anything.
     */
    public void goBack(View view){
        finish();
    }
}
