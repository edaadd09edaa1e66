/*
 * Shows About and, when the shared BbqBt1xBean holds at least one probe, a Remove device row.
 * Confirming removal in the dialog closes any Bluetooth link, writes a probe count of 0 to the
 * package-named preferences and restarts on EmptyDeviceActivity in a fresh task. The in-memory
 * BbqBt1xBean is left as it is.
 */
package com.valbenia.bbqlink.bgbt1x.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.base.base.activity.AboutActivity;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;
import com.valbenia.bbqlink.base.base.activity.EmptyDeviceActivity;
import com.valbenia.bbqlink.bgbt1x.bean.BbqBt1xBean;

/**
 * Settings while the thermometer is not fully connected (or none is bound): the device's own
 * settings cannot be read or sent, so only About and, with a bound device, Remove device are
 * offered. Removing works as in BBQ1xSettingActivity.
 */
public class BBQ1xRemoveSettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView removeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbq_1x_remove_setting);
        removeText = findViewById(R.id.tv_device_remove);
        findViewById(R.id.bbq_about_layout).setOnClickListener(this);
        removeText.setOnClickListener(this);
        // probeSum comes from the last setDeviceInfo call, so it is 0 before any device is set;
        // then there is nothing to remove and the row is hidden.
        if (BbqBt1xBean.getDeviceBean().getProbeSum() == 0) {
            removeText.setVisibility(View.GONE);
        }
    }

    public void goBack(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bbq_about_layout:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.tv_device_remove:
                showRemoveDialog();
                break;
        }
    }

    private void showRemoveDialog() {
        final Dialog dialog = new Dialog(BBQ1xRemoveSettingActivity.this);
        View view = View.inflate(this, R.layout.dialog_remove_device, null);
        dialog.setContentView(view);
        // A Dialog window wraps its content by default, so the width is widened to the screen here
        // after setContentView.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        dialog.findViewById(R.id.remove_device_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.remove_device_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the task is cleared keeps the dialog's window from outliving
                // the activity that owns it.
                dialog.dismiss();
                // The link may never have been made here, so mBLE can be null.
                if (SmartApplication.mBLE != null) {
                    SmartApplication.mBLE.disconnect();
                    SmartApplication.mBLE.close();
                }
                SharedPreferences pref = getSharedPreferences(getPackageName(), 0);
                // commit writes synchronously, so the zero count is stored before the task is
                // cleared and the next screen starts.
                pref.edit().putInt("probeSum", 0).commit();
                Intent intent = new Intent(BBQ1xRemoveSettingActivity.this, EmptyDeviceActivity.class);
                // CLEAR_TASK with NEW_TASK finishes every activity of the task, so
                // EmptyDeviceActivity becomes the root and Back cannot return to the removed
                // device's screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }
}
