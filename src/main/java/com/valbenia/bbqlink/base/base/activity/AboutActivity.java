/*
 * Shows the build's version name on the about screen, and goBack takes a View so it can serve as a
 * click handler that just finishes the activity.
 */
package com.valbenia.bbqlink.base.base.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valbenia.bbqlink.BuildConfig;
import com.valbenia.bbqlink.R;

public class AboutActivity extends BaseActivity {

    private TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        versionText = findViewById(R.id.app_version);
        String versionName = BuildConfig.VERSION_NAME;
        // With VERSION_NAME "2.1.1" this shows "Version 2.1.1".
        versionText.setText("Version "+versionName);
    }

    public void goBack(View view) {
        finish();
    }
}
