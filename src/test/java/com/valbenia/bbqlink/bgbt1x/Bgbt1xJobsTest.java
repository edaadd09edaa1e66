package com.valbenia.bbqlink.bgbt1x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.base.base.widget.wheelview.view.WheelView;
import com.valbenia.bbqlink.bgbt1x.activity.BBQ1xActivity;
import com.valbenia.bbqlink.host.Bgbt1xStandIn;
import com.valbenia.bbqlink.host.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

/** The BG-BT1X jobs, each tried from the app's own screens with a stand-in thermometer in range. */
@RunWith(RobolectricTestRunner.class)
public class Bgbt1xJobsTest {

  private static final String ADDRESS = "C0:00:00:00:00:01";
  private Application app;
  private Screens screens;
  private Bgbt1xStandIn device;

  @Before
  public void host() {
    SmartApplication.mBLE = null; // each test is a new app process
    app = Screens.prepareHost();
    device = new Bgbt1xStandIn("BG-BT1X", ADDRESS);
    screens = new Screens();
  }

  /** Starts the app with the device saved as paired and in range; returns once it is read. */
  private void connected() {
    Screens.savePairedDevice(app, "BG-BT1X", 1, ADDRESS);
    device.inRange();
    screens.launch();
    run(4);
  }

  private String run(int seconds) {
    screens.run(Duration.ofSeconds(seconds));
    String shown = screens.describe();
    System.out.println(shown);
    return shown;
  }

  /** Taps the view with this id, in a showing dialog if there is one, else on the top screen. */
  private void tap(int id) {
    Dialog dialog = ShadowDialog.getLatestDialog();
    View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
    screens.tap(view != null ? view : screens.top().findViewById(id));
  }

  /** Taps the text a user reads (or the clickable view that holds it). */
  private void tap(String text) {
    Dialog dialog = ShadowDialog.getLatestDialog();
    View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
    view = view != null ? view : find(screens.top().getWindow().getDecorView(), text);
    while (!view.isClickable()) {
      view = (View) view.getParent();
    }
    screens.tap(view);
  }

  private static View find(View view, String text) {
    if (view.getVisibility() != View.VISIBLE) {
      return null;
    }
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
      return view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = find(((ViewGroup) view).getChildAt(i), text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  @Test
  public void addThermometer() {
    device.inRange();
    screens.launch();
    run(2);
    tap(R.id.tv_add_device);
    tap("BG-BT1X");
    tap(R.id.tv_add_bbq_next);
    assertTrue(run(6).contains("[dialog]"));
    tap(R.id.iv_pair_success);
    String shown = run(4);
    assertEquals(BBQ1xActivity.class, screens.top().getClass());
    assertTrue(shown, shown.contains("[Connected]") && shown.contains("[165] [℉]"));
    Screens next = new Screens();
    next.launch();
    assertEquals(BBQ1xActivity.class, next.run(Duration.ofMillis(1500)).getClass());
  }

  @Test
  public void liveTemperatureConnectionAndBattery() {
    connected();
    device.setTemperature(2121);
    device.setBattery(55);
    String shown = run(1);
    assertTrue(shown, shown.contains("[Connected] [55%]") && shown.contains("[212] [℉]"));
    device.setFahrenheit(false);
    shown = run(1);
    assertTrue(shown, shown.contains("[100] [℃]"));
    device.outOfRange();
    shown = run(1);
    assertTrue(shown, shown.contains("[One-way Connected]"));
  }

  @Test
  public void alertWhenProbePassesTarget() {
    device.setTarget(2000);
    connected();
    device.setTemperature(2050);
    String shown = run(1);
    assertTrue(shown, shown.contains("[dialog]") && shown.contains("[205] [℉]"));
    tap(R.id.tv_alert_clear);
    assertTrue(device.written.contains("ff05:0200"));
    assertTrue(run(2), !ShadowDialog.getLatestDialog().isShowing());
    ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
        app.getPackageName(), 1, null);
    process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED; // app in the back
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
        .setProcesses(Collections.singletonList(process));
    device.setTemperature(1900);
    device.setTemperature(2010);
    run(1);
    Notification notification = shadowOf((NotificationManager) app.getSystemService(
        Context.NOTIFICATION_SERVICE)).getNotification(1);
    assertEquals("Probe Temperature Alert", shadowOf(notification).getContentText());
  }

  @Test
  public void targetFromPresetCustomAndRemoval() {
    device.setTemperature(1200);
    connected();
    tap(R.id.iv_bbq_temperature);
    tap("Chicken");
    tap(R.id.ll_bbq_preset_setup);
    String shown = run(1);
    assertTrue(device.written.toString(), device.written.contains("ff02:0101107206" + "0000"));
    assertTrue(shown, shown.contains("[Chicken] [120] [℉] [Well done] [High] [165] [℉]"));
    tap(R.id.iv_bbq_temperature);
    tap(R.id.tv_bbq_temp_custom);
    View knob = screens.top().findViewById(R.id.tcv_bbq_max);
    long t = SystemClock.uptimeMillis();
    knob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, knob.getWidth() / 2f, 5, 0));
    knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, knob.getWidth() / 2f, 5, 0));
    ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_preset_temp)).setText("205");
    tap(R.id.tv_preset_temp_confirm);
    tap(R.id.ll_bbq_preset_setup);
    shown = run(1);
    assertTrue(device.written.toString(), device.written.contains("ff02:0101100208" + "0000"));
    assertTrue(shown, shown.contains("[Chicken]") && shown.contains("[High] [205] [℉]"));
    tap(R.id.iv_bbq_temperature);
    tap(R.id.ll_bbq_preset_remove);
    shown = run(1);
    assertTrue(device.written.contains("ff02:01010000000000"));
    assertTrue(shown, shown.contains("[No target set]"));
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE) // text has its real height, so the wheels can be turned
  public void countdownTimerWithNote() {
    connected();
    tap(R.id.iv_bbq_alarm_clock);
    ((EditText) screens.top().findViewById(R.id.et_timer_remarks)).setText("Brisket first");
    tap(R.id.ll_bbq_timer_setup);
    String shown = run(2);
    assertTrue(shown, shown.contains("[00:20:1"));
    tap(R.id.iv_bbq_alarm_clock);
    WheelView minutes = screens.top().findViewById(R.id.wv_bbq_clock_min);
    float rows = 20 * minutes.getItemHeight(); // the user turns 20 min down to 0
    long t = SystemClock.uptimeMillis();
    minutes.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
    minutes.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, 10, 10 + rows, 0));
    minutes.dispatchTouchEvent(MotionEvent.obtain(t, t + 1800, MotionEvent.ACTION_UP, 10, 10 + rows, 0));
    ((EditText) screens.top().findViewById(R.id.et_timer_remarks)).setText("Wrap the ribs");
    tap(R.id.ll_bbq_timer_setup);
    shown = run(4);
    assertTrue(shown, shown.contains("[00:00:10]"));
    shown = run(11);
    assertTrue(shown, shown.contains("[00:00:00]") && shown.contains("[Timer finished] [1] [Wrap the ribs]"));
    AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    ShadowAlarmManager.ScheduledAlarm due = shadowOf(alarms).peekNextScheduledAlarm();
    assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    shadowOf(alarms).fireAlarm(due); // its time has come: the phone's alarm service fires it
    run(1);
    Notification notification = shadowOf((NotificationManager) app.getSystemService(
        Context.NOTIFICATION_SERVICE)).getNotification(4);
    assertEquals("Wrap the ribs", shadowOf(notification).getContentText());
    tap(R.id.iv_bbq_dialog_cancel);
    tap(R.id.iv_bbq_alarm_clock);
    tap(R.id.ll_bbq_timer_setup);
    tap(R.id.iv_bbq_alarm_clock);
    tap(R.id.ll_bbq_timer_remove);
    shown = run(2);
    assertTrue(shown, shown.contains("[00:00:00]") && !shown.contains("[dialog]"));
    assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
  }
}
