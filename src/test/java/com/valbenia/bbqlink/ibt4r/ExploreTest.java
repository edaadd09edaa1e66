package com.valbenia.bbqlink.ibt4r;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.host.Ibt4rStandIn;
import com.valbenia.bbqlink.host.Screens;
import com.valbenia.bbqlink.ibt4r.bean.Ibt4rBean;
import com.valbenia.bbqlink.ibt4r.utils.Ibt4rBluetoothManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
  static final String ADDR = "C0:00:00:00:00:01";
  Screens screens = new Screens();
  Application app;

  @Before
  public void setUp() throws Exception {
    SmartApplication.mBLE = null;
    java.lang.reflect.Field f = Ibt4rBluetoothManager.class.getDeclaredField("instance");
    f.setAccessible(true);
    f.set(null, null);
    app = Screens.prepareHost();
  }

  static View find(View v, String text) {
    if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.getVisibility() == View.VISIBLE) return v;
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        View r = find(((ViewGroup) v).getChildAt(i), text);
        if (r != null) return r;
      }
    }
    return null;
  }

  void p(String s) { System.out.println("### " + s + "\n    " + screens.describe()); }

  @Test
  public void pairing() {
    Ibt4rStandIn d = new Ibt4rStandIn("IBT-24S", ADDR);
    d.inRange();
    screens.launch();
    screens.run(Duration.ofSeconds(2));
    p("start");
    screens.tap(screens.top().findViewById(R.id.tv_add_device));
    p("grid");
    View cell = find(screens.top().getWindow().getDecorView(), "IBT-24S");
    System.out.println("cell " + cell);
    View v = cell;
    while (v.getId() != R.id.device_type_layout) v = (View) v.getParent();
    screens.tap(v);
    p("notice");
    screens.tap(screens.top().findViewById(R.id.tv_add_bbq_next));
    for (int i = 0; i < 8; i++) { screens.run(Duration.ofSeconds(1)); p("config " + i); }
    screens.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.iv_pair_success));
    p("after start");
    d.setProbe(1, 1500);
    d.setProbe(2, 2120);
    d.setBattery(55, false);
    for (int i = 0; i < 4; i++) { screens.run(Duration.ofSeconds(1)); p("main " + i); }
    d.setBattery(56, true);
    screens.run(Duration.ofSeconds(1)); p("charging");
    System.out.println(d.written);
    System.out.println(app.getSharedPreferences(app.getPackageName(), 0).getAll());
  }
}
