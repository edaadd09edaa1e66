/*
 * Lets the user set or clear a countdown timer for one probe of one device. The "address" and
 * "number" extras form the key prefix, address + number + "clock", for three SharedPreferences
 * entries: the end time, the interval and a remark. Three cyclic wheels pick hours, minutes and
 * seconds. Setting or removing writes the entries synchronously, returns the outcome in a
 * RESULT_OK intent and finishes. The click listeners are installed in initViews but use sp and
 * key, which initData assigns later in onCreate; this works because the listeners only run on a
 * later tap.
 */
package com.valbenia.bbqlink.bbq4tbw.activity;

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

public class BBQ4tBwClockActivity extends BaseActivity {

    private WheelView hourView, minView, secView;
    /**
     * With no address extra, key stays null and string concatenation yields entries named
     * "null_time", "null_content" and so on.
     */
    private String key, address;
    private SharedPreferences sp;
    private int number;
    private List<String> hourItems = new ArrayList<>();
    private List<String> minItems = new ArrayList<>();
    private List<String> secItems = new ArrayList<>();
    private TextView numberText;
    private EditText editText;
    private LinearLayout removeLayout, setLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbq4t_bw_clock);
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

        //显示已经编辑的字符的个数
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Refreshes the counter on every edit; for example, three characters show "3/200".
                numberText.setText(s.length() + "/200");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //清除控件的点击事件
        removeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//清除定时的回调
                SharedPreferences.Editor editor = sp.edit();
                // SharedPreferences treats putString with null as a removal, so this clears the
                // long stored under the same name by the set path.
                editor.putString(key + "_time", null);
                editor.putLong(key + "_interval_time", 0);
                editor.putString(key + "_content", null);
                // commit writes synchronously, so the caller can read the updated entries as soon
                // as it gets the result.
                editor.commit();
                Intent intent = new Intent();
                intent.putExtra("remove", true);
                intent.putExtra("number", number);
                setResult(RESULT_OK, intent);
                BBQ4tBwClockActivity.this.finish();
            }
        });

        //设置控件的点击事件
        setLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//设置定时的回调
                SharedPreferences.Editor editor = sp.edit();
                // The interval is in seconds. For example, wheels at 01, 20 and 15 give 3600 +
                // 1200 + 15 = 4815 s. The largest value, 86399, fits an int easily, and the
                // product with 1000 below is computed as a long.
                long interval = Integer.valueOf(hourItems.get(hourView.getCurrentItem())) * 3600 +
                        Integer.valueOf(minItems.get(minView.getCurrentItem())) * 60 +
                        Integer.valueOf(secItems.get(secView.getCurrentItem()));
                long time = System.currentTimeMillis() + interval * 1000;
                // _time holds the absolute end time in epoch milliseconds, while _interval_time
                // holds only the duration in milliseconds.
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
                BBQ4tBwClockActivity.this.finish();
            }
        });
    }

    //初始化数据
    private void initData() {
        // One preferences file, named after the package, is shared by every device and probe; the
        // key prefix keeps their entries apart.
        sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);//数据存储
        address = getIntent().getStringExtra("address");//地址
        // Without a "number" extra the probe number is 0, and it is returned unchanged in the
        // result.
        number = getIntent().getIntExtra("number", 0);//传感器序号
        if (address != null) {
            key = address + number + "clock";
        }

        hourView.setCyclic(true);
        //时间选择的小时的滚轮
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hourItems.add("0" + i);
            } else {
                hourItems.add(i + "");
            }
        }
        hourView.setAdapter(new MyWheelAdapter(hourItems), "H", 0);

        minView.setCyclic(true);
        //时间选择的分钟
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                minItems.add("0" + i);
            } else {
                minItems.add(i + "");
            }
        }
        minView.setAdapter(new MyWheelAdapter(minItems), "M", 20);
        secView.setCyclic(true);
        //时间选择的秒
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                secItems.add("0" + i);
            } else {
                secItems.add(i + "");
            }
        }
        secView.setAdapter(new MyWheelAdapter(secItems), "S", 15);
        // Only the saved remark is restored; the wheels are not set from a previously stored
        // interval.
        String content = sp.getString(key + "_content", "");
        editText.setText(content);
    }

    public void goBack(View view) {
        finish();
    }

}
