package com.valbenia.bbqlink.ibt4r.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.valbenia.bbqlink.bbq4tbw.activity.BBQ4tBwClockActivity;
import com.valbenia.bbqlink.ibt4r.bean.Ibt4rBean;
import com.valbenia.bbqlink.ibt4r.model.IBT4rModel;

/**
 * Per-probe countdown with a note. The IBT screens use the BBQ-4BW clock screen as it is: it takes
 * "address" and "number", stores address + number + "clock_time" / "clock_interval_time" /
 * "clock_content", and returns RESULT_OK with "number", "remove" and, when set, "time" (epoch ms)
 * and "content", which IBT4rPresenter.onActivityResult reads.
 * The IBT-24S runs its timers itself, so there the stored timer is also written to the
 * thermometer, and Remove switches it off there.
 */
public class IBT4rClockActivity extends BBQ4tBwClockActivity {

    private SharedPreferences sp;
    private String key;
    private int number;
    private final SharedPreferences.OnSharedPreferenceChangeListener timerListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences prefs, String changed) {
                    if (!"IBT-24S".equals(Ibt4rBean.getDeviceBean().getDevType()) || !(key + "_time").equals(changed)) {
                        return;
                    }
                    IBT4rModel model = new IBT4rModel(IBT4rClockActivity.this, null);
                    if (prefs.contains(changed)) {
                        model.bleSetProbeTimer(number, prefs.getLong(key + "_interval_time", 0) / 1000);
                    } else {
                        model.bleSetProbeTimerSwitch(number);
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key and number the clock screen stores the timer under.
        number = getIntent().getIntExtra("number", 0);
        key = getIntent().getStringExtra("address") + number + "clock";
        sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        sp.registerOnSharedPreferenceChangeListener(timerListener);
    }

    @Override
    protected void onDestroy() {
        sp.unregisterOnSharedPreferenceChangeListener(timerListener);
        super.onDestroy();
    }
}
