/*
 * Lets the user pick a time zone from a list that filters as they type. Selecting an entry updates
 * the user's time zone through the SDK, and the screen closes on success. The full list is loaded
 * once in initData and never changed. searchList is the filtered copy the adapter displays, so
 * each filter pass clears and refills it in place and then notifies the adapter.
 */
package com.valbenia.bbqlink.bbq4tbw.activity.wifi;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;
import com.valbenia.bbqlink.base.base.utils.Utils;
import com.valbenia.bbqlink.base.base.widget.TimeZoneSearchEditText;
import com.valbenia.bbqlink.bbq4tbw.adapter.TimeZoneListAdapter;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.ArrayList;

public class TimeZoneSettingActivity extends BaseActivity {
    private TimeZoneSearchEditText editText;
    private ListView timeZoneList;
    private TimeZoneListAdapter adapter;
    private ArrayList<String> list;
    /**
     * Created once and never replaced, because the adapter holds this same instance. Refilling it
     * in place is what lets notifyDataSetChanged show new results.
     */
    private ArrayList<String> searchList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_time_zone_setting);
        initViews();
        initData();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        timeZoneList = (ListView) findViewById(R.id.time_zone_list);
        editText = (TimeZoneSearchEditText) findViewById(R.id.time_zone_search_edittext);
        timeZoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes searchList rather than list, because the adapter shows the
                // filtered entries. On error the screen stays open.
                TuyaHomeSdk.getUserInstance().updateTimeZone(searchList.get(i), new IResultCallback() {
                    @Override
                    public void onError(String s, String s1) {

                    }

                    @Override
                    public void onSuccess() {
                        finish();
                    }
                });
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Filtering runs on every change with the whole current text.
                searchResetData(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        list=Utils.getTimeZoneData(this);
        searchList.clear();
        // searchList starts as a copy, so filtering only ever rewrites searchList and never list.
        searchList.addAll(list);
        adapter = new TimeZoneListAdapter(this,searchList);
        timeZoneList.setAdapter(adapter);
    }

    /**
     * 返回上一页
     * @param view
     */
    public void goBack(View view) {
        finish();
    }

    /**
     * 搜索
     *
     * @param str
     */
    public void searchResetData(String str) {
        searchList.clear();
        // An empty query restores every entry. Otherwise matching is a case-insensitive substring
        // test: for example, "par" keeps an entry containing "Paris", since both upper-case to
        // "PAR".
        if (str.equals("")) {
            searchList.addAll(list);
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).toUpperCase().contains(str.toUpperCase())) {
                    searchList.add(list.get(i));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
