/*
 * Sets or clears a countdown timer for the probe whose address arrives in the "address" intent
 * extra. Hour and minute wheels choose the duration, and an optional remark is typed in the text
 * field. Each button writes the timer to the probe entry in BbqBt1wBean's shared device bean,
 * saves that probe through SimpleDB.saveDevice, returns RESULT_OK and closes. The address is read
 * in initData, after the listeners are attached, and the listeners look it up only when clicked.
 * The remark field is filled from any saved remark.
 */
package com.valbenia.bbqlink.bgbt1w.activity;

import android.app.Activity;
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
import com.valbenia.bbqlink.bgbt1w.bean.BbqBt1wBean;
import com.valbenia.bbqlink.bgbt1w.utils.SimpleDB;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class BBQ1wClockActivity extends BaseActivity {

    private WheelView hourView;
    private WheelView minView;

    private TextView numberText;

    private EditText editText;
    private LinearLayout removeLayout;
    private LinearLayout setLayout;

    private List<String> hourItems = new ArrayList<>();
    private List<String> minItems = new ArrayList<>();

    /**
     * Key into the device bean's probe map. Every read and write for the timer goes through it.
     */
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbq1w_clock);
        initViews();
        initData();
    }

    // 初始化View
    private void initViews() {
        hourView = findViewById(R.id.wv_bbq_clock_hour);
        minView = findViewById(R.id.wv_bbq_clock_min);

        numberText = findViewById(R.id.tv_remark_words_number);
        editText = findViewById(R.id.et_timer_remarks);
        removeLayout = findViewById(R.id.ll_bbq_timer_remove);
        setLayout = findViewById(R.id.ll_bbq_timer_setup);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Updates the count shown against 200 characters on every edit. This listener does
                // not cut the text at 200.
                numberText.setText(MessageFormat.format("{0}/{1}", s.length(), 200));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 移除闹钟
        removeLayout.setOnClickListener(v -> {
            // Removal zeroes both the end time and the interval and clears the remark. The probe
            // is then saved so the cleared state is persisted.
            BbqBt1wBean.getDeviceBean().getProbeBeans().get(address).setTimer(0L);
            BbqBt1wBean.getDeviceBean().getProbeBeans().get(address).setTimerInterval(0L);
            BbqBt1wBean.getDeviceBean().getProbeBeans().get(address).setTimerContent(null);
            SimpleDB.saveDevice(address, BbqBt1wBean.getDeviceBean().getProbeBeans().get(address));
            setResult(Activity.RESULT_OK);
            finish();
        });

        // 设置闹钟
        setLayout.setOnClickListener(v -> {
            // Duration in seconds from the wheel labels. For example, "01" and "30" give 3600 +
            // 1800 = 5400 s, which becomes 5,400,000 ms on the next line. The largest value,
            // 23:59, is 86,340 s, which fits in an int.
            long times = Integer.parseInt(hourItems.get(hourView.getCurrentItem())) * 3600 + Integer.parseInt(minItems.get(minView.getCurrentItem())) * 60;
            times *= 1000L;
            long interval = times;
            // Stores an absolute end time in epoch milliseconds. The interval keeps the original
            // duration alongside it.
            long timer = times + System.currentTimeMillis();

            BbqBt1wBean.getDeviceBean().getProbeBeans().get(address).setTimer(timer);
            BbqBt1wBean.getDeviceBean().getProbeBeans().get(address).setTimerInterval(interval);
            BbqBt1wBean.getDeviceBean().getProbeBeans().get(address).setTimerContent(editText.getText().toString());
            SimpleDB.saveDevice(address, BbqBt1wBean.getDeviceBean().getProbeBeans().get(address));
            setResult(Activity.RESULT_OK);
            finish();
        });
    }

    // 初始化数据
    private void initData() {
        address = getIntent().getStringExtra("address");

        hourView.setCyclic(true);
        // Hour labels "00" to "23", zero-padded to two digits. They are parsed back to numbers
        // when the timer is set.
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hourItems.add("0" + i);
            } else {
                hourItems.add("" + i);
            }
        }

        hourView.setAdapter(new MyWheelAdapter(hourItems), "H", 0);

        minView.setCyclic(true);
        // Minute labels "00" to "59", zero-padded the same way.
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                minItems.add("0" + i);
            } else {
                minItems.add("" + i);
            }
        }

        minView.setAdapter(new MyWheelAdapter(minItems), "M", 20);

        if (BbqBt1wBean.getDeviceBean().getProbeBeans().get(address).getTimerContent() != null) {
            editText.setText(BbqBt1wBean.getDeviceBean().getProbeBeans().get(address).getTimerContent());
        }
    }

    // 回退按钮
    public void goBack(View view) {
        finish();
    }
}
