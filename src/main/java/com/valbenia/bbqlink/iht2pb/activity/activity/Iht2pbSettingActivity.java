/*
 * Settings screen with two tabs, device settings and app settings, each a fragment shown in a
 * ControlScrollViewPager. Tapping a tab label moves the pager, and the pager's page-selected
 * callback recolours both labels, so the label colours follow the page actually shown rather than
 * the tap itself.
 */
package com.valbenia.bbqlink.iht2pb.activity.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;
import com.valbenia.bbqlink.iht2pb.activity.fragment.IhtAppSetFragment;
import com.valbenia.bbqlink.iht2pb.activity.fragment.IhtDeviceSetFragment;
import com.valbenia.bbqlink.iht2pb.adapter.IhtFragmentAdapter;
import com.valbenia.bbqlink.iht2pb.widget.ControlScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class Iht2pbSettingActivity extends BaseActivity implements View.OnClickListener {
    private List<Fragment> fragments = new ArrayList<>();
    private TextView deviceSet;
    private TextView appSet;
    private ControlScrollViewPager viewPager;
    private IhtDeviceSetFragment deviceFragment;
    private IhtAppSetFragment appFragment;
    private IhtFragmentAdapter fragmentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iht2pb_setting);
        initView();
    }

    //    初始化控件
    private void initView() {
        deviceSet = (TextView) findViewById(R.id.iht_2pb_set_deviceSet);
        appSet = (TextView) findViewById(R.id.iht_2pb_set_appSet);
        viewPager = (ControlScrollViewPager) findViewById(R.id.iht_2pb_set_viewpager);
        deviceSet.setOnClickListener(this);
        appSet.setOnClickListener(this);
//        初始化pager
        deviceFragment = new IhtDeviceSetFragment();
        appFragment = new IhtAppSetFragment();
        // The order of the adds sets the page indices, 0 for device and 1 for app, which onClick
        // and onPageSelected both rely on.
        fragments.add(deviceFragment);
        fragments.add(appFragment);
        fragmentAdapter = new IhtFragmentAdapter(getSupportFragmentManager(), fragments);
        // With only two pages, a limit of 1 keeps both fragments alive while the other is shown.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCurrentItem(0);
        viewPager.setAdapter(fragmentAdapter);
        // Only the device label is coloured at start; the app label keeps its layout colour until
        // the first page change.
        deviceSet.setTextColor(getResources().getColor(R.color.normalBlack));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The selected tab's label becomes normalBlack and the other becomes
                // black_overlay.
                switch (position) {
                    case 0:
                        deviceSet.setTextColor(getResources().getColor(R.color.normalBlack));
                        appSet.setTextColor(getResources().getColor(R.color.black_overlay));
                        break;
                    case 1:
                        deviceSet.setTextColor(getResources().getColor(R.color.black_overlay));
                        appSet.setTextColor(getResources().getColor(R.color.normalBlack));
                        break;

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //    返回
    public void goBack(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iht_2pb_set_deviceSet:
                // Scrolls smoothly; the label colours change in onPageSelected when the page
                // switches.
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.iht_2pb_set_appSet:
                viewPager.setCurrentItem(1, true);
                break;
        }
    }
}
