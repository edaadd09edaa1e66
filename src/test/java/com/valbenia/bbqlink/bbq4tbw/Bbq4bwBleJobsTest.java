package com.valbenia.bbqlink.bbq4tbw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.bbq4tbw.activity.BBQ4tBwActivity;

import android.widget.PopupWindow;
import com.valbenia.bbqlink.host.Bbq4bwStandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The BBQ-4BW jobs over Bluetooth, each from where the app starts it, with a stand-in device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class Bbq4bwBleJobsTest {

  @Test
  public void addItThenItOpensAtTheNextStart() throws Exception {
    Bbq4bwRun r = new Bbq4bwRun(false).start();
    System.out.println(r.screen());
    r.tap(R.id.tv_add_device);
    System.out.println(r.screen());
    r.tap("BBQ-4BW");
    System.out.println(r.screen());
    r.tap(R.id.rl_ble_layout);
    System.out.println(r.screen());
    r.tap(R.id.tv_add_bbq_next);
    System.out.println(r.screen());
    r.run(6);
    System.out.println(r.screen());
    r.tap(R.id.iv_pair_success);
    r.run(5);
    System.out.println(r.screen());
  }

  @Test
  public void liveProbes() throws Exception {
    Bbq4bwRun r = new Bbq4bwRun(true);
    r.device.setTemp(1, 1502);
    r.device.setTemp(3, Bbq4bwStandIn.NO_PROBE);
    r.device.setBattery(55);
    r.start();
    System.out.println(r.screen());
    r.device.setTemp(1, 1655);
    r.device.setCharging(true);
    r.run(1);
    System.out.println(r.screen());
    r.tap(R.id.iv_bbq_arrange_mode);
    System.out.println(r.screen());
    r.device.setFahrenheit(false);
    r.run(1);
    System.out.println(r.screen());
    r.device.outOfRange();
    r.run(1);
    System.out.println(r.screen());
  }

  @Test
  public void lightAndColour() throws Exception {
    Bbq4bwRun r = new Bbq4bwRun(true).start();
    r.tap(R.id.iv_bbq_light);
    System.out.println(r.device.written + " " + r.device.isLight());
    r.tap(R.id.tv_bbq_number);
    PopupWindow pop = shadowOf(r.app).getLatestPopupWindow();
    r.screens.tap(pop.getContentView().findViewById(R.id.bbq_color3_layout));
    System.out.println(r.device.written + " " + r.device.colour(1));
    System.out.println(r.screen());
  }

  @Test
  public void alerts() throws Exception {
    Bbq4bwRun r = new Bbq4bwRun(true);
    r.device.setTarget(1, "10", 1450, 0);
    r.device.setTarget(2, "11", 1600, 1200);
    r.start();
    r.device.setTemp(1, 1460);
    r.run(1);
    System.out.println(r.screen());
    r.tap(R.id.tv_alert_clear);
    System.out.println(r.device.written);
    System.out.println(r.screen());
    android.app.ActivityManager am = (android.app.ActivityManager) r.app.getSystemService(android.content.Context.ACTIVITY_SERVICE);
    System.out.println(am.getRunningAppProcesses() == null ? "null" : am.getRunningAppProcesses().size() + " " + am.getRunningAppProcesses().get(0).importance + am.getRunningAppProcesses().get(0).processName);
    r.device.setTemp(2, 1100);
    r.run(1);
    System.out.println(r.screen());
    android.app.NotificationManager nm = (android.app.NotificationManager) r.app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    System.out.println(shadowOf(nm).getAllNotifications());
  }

  @Test
  public void notices() throws Exception {
    Bbq4bwRun r = new Bbq4bwRun(true).start();
    r.device.setDeviceTemp(70);
    r.run(1);
    System.out.println(r.screen());
    r.device.setDeviceTemp(40);
    r.run(1);
    System.out.println(r.screen());
    r.device.setBattery(8);
    r.run(1);
    System.out.println(r.screen());
    r.device.outOfRange();
    r.run(16);
    android.app.NotificationManager nm = (android.app.NotificationManager) r.app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    for (android.app.Notification n : shadowOf(nm).getAllNotifications()) System.out.println(n.extras);
    System.out.println(r.screen());
  }

  @Test
  public void presets() throws Exception {
    Bbq4bwRun r = new Bbq4bwRun(true).start();
    r.tap(R.id.iv_bbq_temperature);
    System.out.println(r.screen());
    r.tap("Chicken");
    r.tap(R.id.ll_bbq_preset_setup);
    r.run(1);
    System.out.println(r.device.target(1) + r.screen());
    r.tap(R.id.iv_bbq_temperature);
    r.tap("BBQ smoke");
    r.tap(R.id.ll_bbq_preset_setup);
    r.run(1);
    System.out.println(r.device.target(1) + r.screen());
    r.tap(R.id.iv_bbq_temperature);
    ((com.woxthebox.draglistview.DragListView) r.view(R.id.rv_bbq_food)).getRecyclerView().scrollToPosition(11);
    r.run(0.2);
    r.tap("Add custom");
    ((android.widget.EditText) r.view(R.id.et_add_custom_name)).setText("Brisket");
    r.tap(R.id.tv_add_custom_confirm);
    r.tap(R.id.tv_bbq_temp_custom);
    r.tap(R.id.tv_bbq_temp_max);
    android.view.View dial = r.view(R.id.tcv_bbq_max);
    dial.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, dial.getWidth() / 2f, 5, 0));
    dial.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, dial.getWidth() / 2f, 5, 0));
    r.run(0.2);
    System.out.println(r.screen());
    ((android.widget.EditText) r.view(R.id.et_preset_temp)).setText("203");
    r.tap(R.id.tv_preset_temp_confirm);
    r.tap(R.id.ll_bbq_preset_setup);
    r.run(1);
    System.out.println(r.device.target(1) + r.screen());
    r.tap(R.id.iv_bbq_temperature);
    r.tap(R.id.ll_bbq_preset_remove);
    r.run(1);
    System.out.println(r.device.target(1) + r.screen());
  }

  @Test
  public void timer() throws Exception {
    Bbq4bwRun r = new Bbq4bwRun(true).start();
    r.tap(R.id.iv_bbq_alarm_clock);
    System.out.println(r.screen());
    ((android.widget.EditText) r.view(R.id.et_timer_remarks)).setText("Turn the ribs");
    r.tap(R.id.ll_bbq_timer_setup);
    r.run(2);
    System.out.println(r.screen());
    android.app.AlarmManager am = (android.app.AlarmManager) r.app.getSystemService(android.content.Context.ALARM_SERVICE);
    System.out.println("ALARMS " + shadowOf(am).getScheduledAlarms() + " now " + System.currentTimeMillis());
    shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(20 * 60 + 10));
    r.run(1);
    System.out.println("ALARMS " + shadowOf(am).getScheduledAlarms()+ " now " + System.currentTimeMillis());
    shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
    r.run(1);
    System.out.println(r.screen());
    android.app.NotificationManager nm = (android.app.NotificationManager) r.app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    for (android.app.Notification n : shadowOf(nm).getAllNotifications()) System.out.println(n.extras);
  }

  @Test
  public void chartAndShare() throws Exception {
    Bbq4bwRun r = new Bbq4bwRun(true).start();
    for (int t : new int[] {1000, 1100, 1234}) {
      r.device.setTemp(1, t);
      r.run(1);
    }
    r.tap(R.id.iv_bbq_trend_chart);
    r.loaded();
    System.out.println(r.screen() + " trend " + r.view(R.id.bbq_graph_trend).getVisibility() + " empty " + r.view(R.id.iv_bbq_graph_empty).getVisibility());
    r.tap(R.id.iv_bbq_graph_arrow_left);
    System.out.println(r.screen() + " trend " + r.view(R.id.bbq_graph_trend).getVisibility() + " empty " + r.view(R.id.iv_bbq_graph_empty).getVisibility());
    r.tap(R.id.iv_bbq_graph_arrow_right);
    System.out.println(r.screen() + " trend " + r.view(R.id.bbq_graph_trend).getVisibility());
    r.tap(R.id.tv_graph_probe_all);
    System.out.println(r.screen() + " trend " + r.view(R.id.bbq_graph_trend).getVisibility());
    r.tap("Share");
    System.out.println(r.screen());
    r.tap(R.id.share_graph_image_layout);
    r.tap(R.id.tv_graph_probe_all);
    r.tap("Share");
    r.tap(R.id.share_graph_file_layout);
    for (java.io.File f : r.app.getExternalFilesDir("csvFiles").listFiles()) System.out.println(f + "\n" + new String(java.nio.file.Files.readAllBytes(f.toPath())));
    for (java.io.File f : r.app.getExternalFilesDir("images").listFiles()) System.out.println(f + " " + f.length());
    r.tap(R.id.tv_bbq_graph_date);
    r.tap(R.id.iv_date_month_sub);
    android.widget.GridView days = r.view(R.id.gv_date);
    for (int i = 0; i < days.getAdapter().getCount(); i++) {
      com.valbenia.bbqlink.bgbt1x.bean.BbqDateTimeBean d = (com.valbenia.bbqlink.bgbt1x.bean.BbqDateTimeBean) days.getAdapter().getItem(i);
      if (d.isCurrent() && d.getNum() == 1) days.performItemClick(null, i, i);
    }
    r.tap(R.id.tv_graph_date_confirm);
    System.out.println(r.screen() + " trend " + r.view(R.id.bbq_graph_trend).getVisibility() + " empty " + r.view(R.id.iv_bbq_graph_empty).getVisibility());
  }
}
