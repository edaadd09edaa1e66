package com.valbenia.bbqlink.bgbt1x.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;
import com.valbenia.bbqlink.base.base.widget.wheelview.adapter.MyWheelAdapter;
import com.valbenia.bbqlink.base.base.widget.wheelview.view.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Countdown timer with a note for one probe. It stores the timer under address + number +
 * "clock_time" (end time, epoch ms), "clock_interval_time" (length, ms) and "clock_content",
 * which Bbq1xProbeAdapter shows, and returns RESULT_OK with remove, number, time and content,
 * from which BBQ1xActivity schedules or cancels the alarm.
 */
public class BBQ1xClockActivity extends BaseActivity {

    private WheelView hourView, minView, secView;
    private TextView numberText;
    private EditText editText;
    private LinearLayout removeLayout, setLayout;
    private List<String> hourItems = new ArrayList<>();
    private List<String> minItems = new ArrayList<>();
    private List<String> secItems = new ArrayList<>();
    private SharedPreferences sp;
    private String key;
    private int number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbq_1x_clock);
        initViews();
        initData();
    }

    private void initViews() {
        hourView = findViewById(R.id.wv_bbq_clock_hour);
        minView = findViewById(R.id.wv_bbq_clock_min);
        secView = findViewById(R.id.wv_bbq_clock_sec);
        numberText = findViewById(R.id.tv_remark_words_number);
        editText = findViewById(R.id.et_timer_remarks);
        removeLayout = findViewById(R.id.ll_bbq_timer_remove);
        setLayout = findViewById(R.id.ll_bbq_timer_setup);

        //显示已经输入的字数
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                numberText.setText(s.length() + "/200");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //清除定时
        removeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sp.edit();
                editor.remove(key + "_time");
                editor.putLong(key + "_interval_time", 0);
                editor.remove(key + "_content");
                editor.commit();
                Intent intent = new Intent();
                intent.putExtra("remove", true);
                intent.putExtra("number", number);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        //设置定时
        setLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Length in seconds from the three wheels, e.g. 01:20:15 is 4815 s.
                long interval = Integer.valueOf(hourItems.get(hourView.getCurrentItem())) * 3600 +
                        Integer.valueOf(minItems.get(minView.getCurrentItem())) * 60 +
                        Integer.valueOf(secItems.get(secView.getCurrentItem()));
                long time = System.currentTimeMillis() + interval * 1000;
                SharedPreferences.Editor editor = sp.edit();
                editor.putLong(key + "_time", time);
                editor.putLong(key + "_interval_time", interval * 1000);
                editor.putString(key + "_content", editText.getText().toString());
                editor.commit();
                Intent intent = new Intent();
                intent.putExtra("remove", false);
                intent.putExtra("number", number);
                intent.putExtra("time", time);
                intent.putExtra("content", editText.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initData() {
        sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        String address = getIntent().getStringExtra("address");
        number = getIntent().getIntExtra("number", 0);
        key = address + number + "clock";

        hourView.setCyclic(true);
        for (int i = 0; i < 24; i++) {
            hourItems.add(i < 10 ? "0" + i : i + "");
        }
        hourView.setAdapter(new MyWheelAdapter(hourItems), "H", 0);
        minView.setCyclic(true);
        for (int i = 0; i < 60; i++) {
            minItems.add(i < 10 ? "0" + i : i + "");
        }
        minView.setAdapter(new MyWheelAdapter(minItems), "M", 20);
        secView.setCyclic(true);
        for (int i = 0; i < 60; i++) {
            secItems.add(i < 10 ? "0" + i : i + "");
        }
        secView.setAdapter(new MyWheelAdapter(secItems), "S", 15);
        // The note of a running timer is shown again; the wheels start from the defaults.
        editText.setText(sp.getString(key + "_content", ""));
    }

    public void goBack(View view) {
        finish();
    }
}
