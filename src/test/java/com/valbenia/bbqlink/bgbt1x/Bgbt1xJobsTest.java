/*
 * Drives the app's real screens under Robolectric against a simulated BG-BT1X thermometer, with
 * one test per user job: pairing, live readings, alerts, targets, timer, history chart, sharing,
 * settings and removal. host() builds a fresh host before each test. Each test then either saves
 * the device as paired and launches (connected()) or walks the add flow itself. run() advances
 * time and returns and prints the screen's text as bracketed fragments, while tap(), knob() and
 * pick() act on views. Assertions check both that text and the command strings the device recorded
 * in device.written, and the static SmartApplication.mBLE is cleared before and after each test.
 */
package com.valbenia.bbqlink.bgbt1x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.base.base.activity.AboutActivity;
import com.valbenia.bbqlink.base.base.activity.EmptyDeviceActivity;
import com.valbenia.bbqlink.base.base.widget.wheelview.view.WheelView;
import com.valbenia.bbqlink.bgbt1x.activity.BBQ1xActivity;
import com.valbenia.bbqlink.bgbt1x.activity.BBQ1xRemoveSettingActivity;
import com.valbenia.bbqlink.host.Bgbt1xStandIn;
import com.valbenia.bbqlink.host.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

/** The BG-BT1X jobs, each tried from the app's own screens with a stand-in thermometer in range. */
@RunWith(RobolectricTestRunner.class)
public class Bgbt1xJobsTest {

  /**
   * The one address every test pairs with, so the saved device, the simulated device and the
   * screens all refer to the same thermometer.
   */
  private static final String ADDRESS = "C0:00:00:00:00:01";
  private Application app;
  private Screens screens;
  private Bgbt1xStandIn device;

  /**
   * Order matters here: the device and the screens are created only after prepareHost() has set up
   * the application they run in.
   */
  @Before
  public void host() {
    SmartApplication.mBLE = null; // each test is a new app process
    app = Screens.prepareHost();
    device = new Bgbt1xStandIn("BG-BT1X", ADDRESS);
    screens = new Screens();
  }

  @After
  public void endProcess() {
    SmartApplication.mBLE = null;
  }

  /** Starts the app with the device saved as paired and in range; returns once it is read. */
  private void connected() {
    // Saving the device as paired before launch makes the app open on the device screen rather
    // than the add flow; the 4 seconds of run() give it time to connect and read.
    Screens.savePairedDevice(app, "BG-BT1X", 1, ADDRESS);
    device.inRange();
    screens.launch();
    run(4);
  }

  /**
   * Advances the simulated clock, then prints the described screen so a failing assertion can be
   * matched against the log; the same string is returned for the assertions.
   */
  private String run(int seconds) {
    screens.run(Duration.ofSeconds(seconds));
    String shown = screens.describe();
    System.out.println(shown);
    return shown;
  }

  /** Taps the view with this id, in a showing dialog if there is one, else on the top screen. */
  private void tap(int id) {
    // The latest dialog is searched only while it is showing, so a dismissed dialog's views never
    // take the tap and the id falls through to the top activity.
    Dialog dialog = ShadowDialog.getLatestDialog();
    View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
    screens.tap(view != null ? view : screens.top().findViewById(id));
  }

  /** Taps the text a user reads (or the clickable view that holds it). */
  private void tap(String text) {
    Dialog dialog = ShadowDialog.getLatestDialog();
    View view = dialog != null && dialog.isShowing() ? Screens.find(dialog.getWindow().getDecorView(), text) : null;
    view = view != null ? view : Screens.find(screens.top().getWindow().getDecorView(), text);
    // Climbs from the text view to its nearest clickable ancestor, since rows and buttons often
    // hold their text in a child that is not clickable itself.
    while (!view.isClickable()) {
      view = (View) view.getParent();
    }
    screens.tap(view);
  }


  @Test
  public void addThermometer() {
    // No device is saved, so launch shows the empty screen with its add button; the thermometer
    // only has to be in range for the scan list to offer it.
    device.inRange();
    screens.launch();
    run(2);
    tap(R.id.tv_add_device);
    tap("BG-BT1X");
    tap(R.id.tv_add_bbq_next);
    // Six seconds cover the scan, the connection and the pairing exchange; the written string is
    // the pairing command the app sends.
    assertTrue(run(6).contains("[Pairing succeeded]"));
    assertTrue(device.written.contains("ff02:fea1b2c3e4f5f5"));
    tap(R.id.iv_pair_success);
    String shown = run(4);
    assertEquals(BBQ1xActivity.class, screens.top().getClass());
    assertTrue(shown, shown.contains("[Connected]") && shown.contains("[165] [℉]"));
    // A second Screens launch stands for reopening the app, which must go straight to the BG-BT1X
    // screen because pairing saved the device.
    Screens next = new Screens();
    next.launch();
    assertEquals(BBQ1xActivity.class, next.run(Duration.ofMillis(1500)).getClass());
  }

  @Test
  public void liveTemperatureConnectionAndBattery() {
    connected();
    // Readings are in tenths: 2121 is 212.1 ℉, shown as 212. After the device switches to Celsius
    // the same reading shows as 100, since 212.1 ℉ is 100.05 ℃.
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
  public void lostDeviceIsReportedOnceThoughTheScreenWasLeft() {
    connected();
    new Bgbt1xStandIn("BG-BT1X", "C0:00:00:00:00:02").inRange();
    device.outOfRange();
    run(2);
    screens.comeBack();
    // After leaving and coming back, 17 seconds without the paired device end in Disconnected and
    // notification 2; cancelling it and repeating the same round must not post it again, so the
    // loss is reported once.
    String shown = run(17);
    NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    assertTrue(shown, shown.contains("[Disconnected]"));
    assertTrue(shadowOf(notices).getNotification(2) != null);
    notices.cancelAll();
    screens.comeBack();
    run(17);
    assertTrue(shadowOf(notices).getNotification(2) == null);
  }

  @Test
  public void alertWhenProbePassesTarget() {
    // The target is set on the device before connecting, so the app learns it from there: 2000 is
    // 200.0 ℉, and 2050 (205.0 ℉) has passed it, which opens the alert dialog at once.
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
    // Dropping to 190.0 ℉ and rising to 201.0 ℉ crosses the 200.0 target a second time; with the
    // process reported as cached, the app posts notification 1 instead of a dialog.
    device.setTemperature(1900);
    device.setTemperature(2010);
    run(1);
    Notification notification = shadowOf((NotificationManager) app.getSystemService(
        Context.NOTIFICATION_SERVICE)).getNotification(1);
    assertEquals("Probe Temperature Alert", shadowOf(notification).getContentText());
  }

  @Test
  public void targetFromPresetCustomAndRemoval() {
    // 1200 is 120.0 ℉, the probe reading the screen shows beside the preset.
    device.setTemperature(1200);
    connected();
    tap(R.id.iv_bbq_temperature);
    // Chicken's preset brings a 165 ℉ high target and Well done; the written command carries it to
    // the device.
    tap("Chicken");
    tap(R.id.ll_bbq_preset_setup);
    String shown = run(1);
    assertTrue(device.written.toString(), device.written.contains("ff02:0101107206" + "0000"));
    assertTrue(shown, shown.contains("[Chicken] [120] [℉] [Well done] [High] [165] [℉]"));
    tap(R.id.iv_bbq_temperature);
    tap(R.id.tv_bbq_temp_custom);
    // knob() opens the high knob's entry; 205 replaces the preset's 165 while the food name stays
    // Chicken.
    knob(R.id.tcv_bbq_max).setText("205");
    tap(R.id.tv_preset_temp_confirm);
    tap(R.id.ll_bbq_preset_setup);
    shown = run(1);
    assertTrue(device.written.toString(), device.written.contains("ff02:0101100208" + "0000"));
    assertTrue(shown, shown.contains("[Chicken]") && shown.contains("[High] [205] [℉]"));
    tap(R.id.iv_bbq_temperature);
    tap(R.id.ll_bbq_preset_remove);
    shown = run(1);
    // Removal writes a cleared target command and the screen falls back to No target set.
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
    // Only the start of the time is matched because the seconds keep running during run(2); the
    // offered time begins at 20 minutes.
    assertTrue(shown, shown.contains("[00:20:1"));
    tap(R.id.iv_bbq_alarm_clock);
    WheelView minutes = screens.top().findViewById(R.id.wv_bbq_clock_min);
    float rows = 20 * minutes.getItemHeight(); // the user turns 20 min down to 0
    long t = SystemClock.uptimeMillis();
    // The drag is built by hand as down, a move of 20 item heights and up, spread over 1.8
    // seconds.
    minutes.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
    minutes.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, 10, 10 + rows, 0));
    minutes.dispatchTouchEvent(MotionEvent.obtain(t, t + 1800, MotionEvent.ACTION_UP, 10, 10 + rows, 0));
    ((EditText) screens.top().findViewById(R.id.et_timer_remarks)).setText("Wrap the ribs");
    tap(R.id.ll_bbq_timer_setup);
    shown = run(4);
    // With the minutes at zero only seconds remain, so the timer soon reads 00:00:10, and 11 more
    // seconds bring it to zero with the finished dialog showing the new note.
    assertTrue(shown, shown.contains("[00:00:10]"));
    shown = run(11);
    assertTrue(shown, shown.contains("[00:00:00]") && shown.contains("[Timer finished] [1] [Wrap the ribs]"));
    AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    // The timer scheduled exactly one alarm with the alarm service; firing it yields notification
    // 4, whose text is the note.
    ShadowAlarmManager.ScheduledAlarm due = shadowOf(alarms).peekNextScheduledAlarm();
    assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    shadowOf(alarms).fireAlarm(due); // its time has come: the phone's alarm service fires it
    run(1);
    Notification notification = shadowOf((NotificationManager) app.getSystemService(
        Context.NOTIFICATION_SERVICE)).getNotification(4);
    assertEquals("Wrap the ribs", shadowOf(notification).getContentText());
    // After the finished dialog is cancelled, a new timer that is set and then removed must leave
    // no dialog and no scheduled alarm.
    tap(R.id.iv_bbq_dialog_cancel);
    tap(R.id.iv_bbq_alarm_clock);
    tap(R.id.ll_bbq_timer_setup);
    tap(R.id.iv_bbq_alarm_clock);
    tap(R.id.ll_bbq_timer_remove);
    shown = run(2);
    assertTrue(shown, shown.contains("[00:00:00]") && !shown.contains("[dialog]"));
    assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
  }

  @Test
  public void historyChartByDayAndDatePicker() {
    connected();
    device.setTemperature(1700);
    run(3);
    tap(R.id.iv_bbq_trend_chart);
    // Dates are compared in the %tF form, yyyy-MM-dd, in the English locale so the digits match
    // what the chart shows.
    Calendar day = Calendar.getInstance();
    String today = String.format(Locale.ENGLISH, "[%tF]", day);
    Activity chart = screens.top();
    String shown = run(1);
    assertTrue(shown, shown.contains(today) && shown.contains("[170] [℉]"));
    assertEquals(View.VISIBLE, chart.findViewById(R.id.bbq_graph_trend).getVisibility());
    tap(R.id.iv_bbq_graph_arrow_left);
    day.add(Calendar.DATE, -1);
    assertTrue(run(1).contains(String.format(Locale.ENGLISH, "[%tF]", day)));
    // Yesterday has no readings, so the empty image shows where the trend would be.
    assertEquals(View.VISIBLE, chart.findViewById(R.id.iv_bbq_graph_empty).getVisibility());
    tap(R.id.tv_bbq_graph_date);
    day.add(Calendar.DATE, 1);
    // The picker opens on yesterday's month; when today is the 1st that is the previous month, so
    // the picker is moved on one month first.
    if (day.get(Calendar.DATE) == 1) {
      tap(R.id.iv_date_month_add);
    }
    // The cell is the day's index in the month grid. For example, the 15th of a month whose 1st is
    // a Wednesday (DAY_OF_WEEK 4) gives cell 14 + 3 = 17.
    int cell = day.get(Calendar.DATE) - 1;
    day.set(Calendar.DATE, 1);
    cell += day.get(Calendar.DAY_OF_WEEK) - 1; // the grid starts on the Sunday before the 1st
    GridView days = ShadowDialog.getLatestDialog().findViewById(R.id.gv_date);
    days.performItemClick(days.getAdapter().getView(cell, null, days), cell, cell);
    tap(R.id.tv_graph_date_confirm);
    assertTrue(run(1).contains(today));
    assertEquals(View.VISIBLE, chart.findViewById(R.id.bbq_graph_trend).getVisibility());
  }

  @Test
  public void shareChartImageAndDayAsCsv() throws Exception {
    ResolveInfo mail = new ResolveInfo(); // an app to share with
    mail.activityInfo = new ActivityInfo();
    mail.activityInfo.packageName = "org.example.mail";
    mail.activityInfo.name = "org.example.mail.Send";
    for (String type : new String[] {"image/*", "*/*"}) {
      shadowOf(app.getPackageManager()).addResolveInfoForIntent(
          new Intent(Intent.ACTION_SEND).setType(type), mail);
    }
    connected();
    device.setTemperature(1700);
    run(3);
    tap(R.id.iv_bbq_trend_chart);
    tap("Share");
    tap(R.id.share_graph_image_layout);
    byte[] png = shared("image/*");
    // A PNG file starts with byte 0x89 followed by the letters PNG, so bytes 1 to 3 identify the
    // image.
    assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
    tap("Share");
    tap(R.id.share_graph_file_layout);
    // The CSV is read as UTF-16 and must be tab-separated with a header row; the reading 1700
    // appears as 170.0 in F.
    String csv = new String(shared("*/*"), StandardCharsets.UTF_16);
    assertTrue(csv, csv.contains("Time\tTemperature\tUnit\n") && csv.contains("\t170.0\tF\n"));
  }

  /** The file the last share sent (content://authority/dir/name, dir under external files). */
  private byte[] shared(String type) throws Exception {
    // Takes the last intent the app sent outside itself, which must be a chooser that wraps the
    // send intent.
    Intent chooser = screens.outside.get(screens.outside.size() - 1);
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(type, send.getType());
    Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("com.valbenia.bbqlink.fileprovider", file.getAuthority());
    // The URI's first path segment names the directory under the external files dir and its last
    // segment names the file, so the bytes are read straight from disk.
    return Files.readAllBytes(new File(app.getExternalFilesDir(file.getPathSegments().get(0)),
        file.getLastPathSegment()).toPath());
  }

  @Test
  public void deviceSettingsAboutLanguageAndRemove() {
    connected();
    tap(R.id.iv_bbq_setting);
    // Switching the unit writes its command and shows ℃ with calibration 0.0; each calibration
    // step then adds 0.1.
    tap(R.id.bbq_unit_switch);
    String shown = run(1);
    assertTrue(device.written.contains("ff02:03430000000000"));
    assertTrue(shown, shown.contains("[℃] [0.0]"));
    tap(R.id.iv_temp_calibration_add1);
    assertTrue(device.written.contains("ff02:09010100000000"));
    assertTrue(run(1).contains("[℃] [0.1]"));
    tap(R.id.bbq_ring_layout);
    pick(1); // 10 min
    assertTrue(device.written.contains("ff02:130a0000000000"));
    tap(R.id.bbq_name_layout);
    ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.room_rename_edittext)).setText("Smokehouse");
    tap(R.id.room_rename_confirm);
    // Smokehouse is refused with a toast and none of its bytes are written; the shorter Smoker is
    // accepted and written.
    assertEquals("The name is too long", ShadowToast.getTextOfLatestToast());
    assertFalse(device.written.toString().contains("536d6f6b65686f757365")); // "Smokehouse"
    tap(R.id.bbq_name_layout);
    ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.room_rename_edittext)).setText("Smoker");
    tap(R.id.room_rename_confirm);
    assertTrue(device.written.contains("ff02:fc536d6f6b6572"));
    tap(R.id.bbq_about_layout);
    assertEquals(AboutActivity.class, screens.top().getClass());
    tap("Back");
    tap(R.id.bbq_language_layout);
    pick(6); // de
    assertEquals("de", screens.top().getResources().getConfiguration().getLocales().get(0).getLanguage());
    shown = run(4);
    // The language change restarts the screen in German; the new name shows, and the device's
    // default reading, 165 ℉ in addThermometer, now shows in ℃ as 74.
    assertTrue(shown, shown.contains("[Smoker] [Verbunden]") && shown.contains("[74] [℃]"));
    tap(R.id.iv_bbq_setting);
    tap(R.id.tv_device_remove);
    tap(R.id.remove_device_confirm);
    // Confirming removal leaves only the empty screen.
    assertEquals(EmptyDeviceActivity.class, screens.top().getClass());
  }

  @Test
  public void reducedSettingsWhileNotConnected() {
    // The device is saved as paired but never brought in range, so the screen stays Disconnected
    // and settings open the reduced screen that only offers removal.
    Screens.savePairedDevice(app, "BG-BT1X", 1, ADDRESS);
    screens.launch();
    assertTrue(run(2).contains("[Disconnected]"));
    tap(R.id.iv_bbq_setting);
    assertEquals(BBQ1xRemoveSettingActivity.class, screens.top().getClass());
    tap(R.id.tv_device_remove);
    tap(R.id.remove_device_confirm);
    assertEquals(EmptyDeviceActivity.class, screens.top().getClass());
    // A fresh launch after removal lands on the empty screen, which shows the saved device was
    // deleted.
    Screens next = new Screens();
    next.launch();
    assertEquals(EmptyDeviceActivity.class, next.run(Duration.ofMillis(1500)).getClass());
  }

  @Test
  public void advertisedReadingsWhenTooFarToConnect() {
    device.setRssi(-90); // heard, but too weak for a connection
    device.setFahrenheit(false);
    device.setTarget(2000);
    device.setTemperature(2121);
    Screens.savePairedDevice(app, "BG-BT1X", 1, ADDRESS);
    device.inRange();
    screens.launch();
    String shown = run(2);
    // The advertised data alone carries the reading and the target: 2121 shows as 100 ℃ as in the
    // connected test, and passing the 200.0 target is flagged.
    assertTrue(shown, shown.contains("[One-way Connected]") && shown.contains("[100] [℃]")
        && shown.contains("[Temperature alert]"));
    // NO_PROBE in the advertisement makes the screen report an unplugged probe.
    device.setTemperature(Bgbt1xStandIn.NO_PROBE);
    shown = run(1);
    assertTrue(shown, shown.contains("[Probe not connected]"));
  }

  @Test
  public void customTargetLimitsInCelsius() {
    device.setFahrenheit(false);
    connected();
    tap(R.id.iv_bbq_temperature);
    tap(R.id.tv_bbq_temp_custom);
    tap(R.id.tv_bbq_temp_range);
    EditText entry = knob(R.id.tcv_bbq_max);
    entry.setText("400");
    assertEquals("310", entry.getText().toString()); // the most the knob goes to
    tap(R.id.tv_preset_temp_confirm);
    knob(R.id.tcv_bbq_min).setText("310");
    tap(R.id.tv_preset_temp_confirm); // not below the high: dropped
    knob(R.id.tcv_bbq_min).setText("5");
    tap(R.id.tv_preset_temp_confirm);
    tap(R.id.ll_bbq_preset_setup);
    String shown = run(1);
    // Only the last low, 5, is kept beside the high of 310.
    assertTrue(device.written.toString(), device.written.contains("ff02:0101110c179a01"));
    assertTrue(shown, shown.contains("[High] [310] [℃] [Low] [5] [℃]"));
  }

  /** Taps a preset knob, which opens the entry of its temperature. */
  private EditText knob(int id) {
    // Presses the knob's top middle, 5 px down, for 50 ms; the entry dialog this opens has its
    // text field returned for the caller to type into.
    View knob = screens.top().findViewById(id);
    long t = SystemClock.uptimeMillis();
    knob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, knob.getWidth() / 2f, 5, 0));
    knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, knob.getWidth() / 2f, 5, 0));
    return ShadowDialog.getLatestDialog().findViewById(R.id.et_preset_temp);
  }

  /** Picks an entry of the showing dialog's list. */
  private void pick(int position) {
    // Clicks a row through the adapter's own view, then runs 200 ms so the dialog's handling and
    // any write finish before the next step.
    ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_bbq_setting);
    list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    screens.run(Duration.ofMillis(200));
  }
}
