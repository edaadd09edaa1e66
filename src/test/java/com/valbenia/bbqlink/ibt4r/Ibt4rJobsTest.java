/*
 * Runs the app's IBT-4RT and IBT-24S screens under Robolectric against a simulated four-probe
 * thermometer, with one test per user job from pairing through alerts, targets, timers, history,
 * sharing, settings, calibration and removal. setUp() resets static state with newProcess() and
 * prepares the host. start() saves the device as paired, brings it in range and launches, while
 * add() walks the pairing flow and then relaunches as a new process. Tests act through tap(),
 * tapItem(), clickDial() and view(), and read results through shown() and notified() and the
 * device's recorded state. Every start() or add() replaces the device field, so helpers that use
 * it must come after one of them.
 */
package com.valbenia.bbqlink.ibt4r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.base.base.activity.EmptyDeviceActivity;
import com.valbenia.bbqlink.base.base.bean.HistoryBean;
import com.valbenia.bbqlink.host.Ibt4rStandIn;
import com.valbenia.bbqlink.host.Screens;
import com.valbenia.bbqlink.ibt4r.activity.IBT4rActivity;
import com.valbenia.bbqlink.ibt4r.bean.Ibt4rBean;
import com.valbenia.bbqlink.ibt4r.utils.Ibt4rBluetoothManager;
import com.valbenia.bbqlink.ibt4r.utils.SimpleDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.time.Duration;

/** The IBT-4RT / IBT-24S jobs, each run from the app's start with a stand-in thermometer. */
@RunWith(RobolectricTestRunner.class)
public class Ibt4rJobsTest {

  /**
   * The one address the saved device, the simulated device and the stored history all use.
   */
  private static final String ADDRESS = "C0:00:00:00:00:01";
  /**
   * Replaced in add() to stand for a second launch after the process ended.
   */
  private Screens screens = new Screens();
  private Application app;
  private Ibt4rStandIn device;

  @Before
  public void setUp() throws Exception {
    // Static state is cleared before prepareHost(), so nothing from an earlier test's Bluetooth
    // manager or device bean carries into this one.
    newProcess();
    app = Screens.prepareHost();
  }

  @After
  public void tearDown() {
    SmartApplication.mBLE = null;
  }

  /** What a new process starts with: no Bluetooth link, no dispatcher, no device state. */
  private static void newProcess() throws Exception {
    SmartApplication.mBLE = null;
    // Each of these classes keeps an instance in a static field of its own type; nulling every
    // such field makes the next use build a fresh one, as a new process would.
    for (Class<?> c : new Class<?>[] {Ibt4rBluetoothManager.class, Ibt4rBean.class}) {
      for (Field f : c.getDeclaredFields()) {
        if (f.getType() == c) {
          f.setAccessible(true);
          f.set(null, null);
        }
      }
    }
  }

  /** A thermometer of the type, paired before, in range; the app started on its main screen. */
  private Activity start(String type) {
    return start(type, 5);
  }

  private Activity start(String type, int seconds) {
    // The type and the number 4 are saved with the paired device, and the device is created after
    // saving and before launch so the app finds it while scanning.
    Screens.savePairedDevice(app, type, 4, ADDRESS);
    device = new Ibt4rStandIn(type, ADDRESS);
    device.inRange();
    screens.launch();
    return run(seconds);
  }

  private Activity run(int seconds) {
    return screens.run(Duration.ofSeconds(seconds));
  }

  /** The texts on screen, with those of every dialog showing. */
  private String shown() {
    // Starts from describe() of the top screen and adds the visible texts of each other showing
    // dialog after a [dialog] marker; the latest dialog is left out of this loop.
    StringBuilder sb = new StringBuilder(screens.describe());
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      if (dialog.isShowing() && dialog != ShadowDialog.getLatestDialog()) {
        texts(dialog.getWindow().getDecorView(), sb.append("\n  [dialog]"));
      }
    }
    return sb.toString();
  }

  private static void texts(View view, StringBuilder sb) {
    // Only the view's own visibility is checked, so a visible TextView inside a hidden group is
    // still listed; groups are walked depth-first in child order.
    if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
      sb.append(" [").append(((TextView) view).getText()).append(']');
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      texts(((ViewGroup) view).getChildAt(i), sb);
    }
  }

  /** The visible view showing the text, on the top screen or its showing dialog. */
  private View text(String text) {
    Dialog dialog = ShadowDialog.getLatestDialog();
    View found = dialog != null && dialog.isShowing() ? Screens.find(dialog.getWindow().getDecorView(), text) : null;
    found = found != null ? found : Screens.find(screens.top().getWindow().getDecorView(), text);
    // A missing text fails with the whole screen's text in the message, showing what was there
    // instead.
    assertNotNull(text + " not on " + shown(), found);
    return found;
  }


  /** The view with the id on a showing dialog, else on the top screen. */
  private View view(int id) {
    Dialog dialog = ShadowDialog.getLatestDialog();
    View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
    return view != null ? view : screens.top().findViewById(id);
  }

  private Activity tap(int id) {
    return screens.tap(view(id));
  }

  /** Taps the item (the view with the id) that shows the text. */
  private Activity tapItem(String text, int id) {
    // Climbs from the label to the ancestor with the given id, the row that handles the click,
    // such as the Chicken label up to its ll_bbq_food row.
    View view = text(text);
    while (view.getId() != id) {
      view = (View) view.getParent();
    }
    return screens.tap(view);
  }

  private SharedPreferences prefs() {
    return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
  }

  private void add(String type) throws Exception {
    device = new Ibt4rStandIn(type, ADDRESS);
    device.inRange();
    screens.launch();
    // With nothing saved, the app opens on the empty screen, where the add flow starts.
    assertEquals(EmptyDeviceActivity.class, run(2).getClass());
    tap(R.id.tv_add_device);
    tapItem(type, R.id.device_type_layout);
    tap(R.id.tv_add_bbq_next);
    run(8);
    assertTrue(shown(), shown().contains("Pairing succeeded"));
    assertEquals(IBT4rActivity.class, tap(R.id.iv_pair_success).getClass());
    device.setProbe(1, 1500);
    run(3);
    // 1500 is 150.0 ℉ on probe 1; the device must show as connected at full battery, and its type
    // must be saved as devType.
    assertTrue(shown(), shown().contains("[" + type + "] [Connected] [100%] [1]"));
    assertEquals(type, prefs().getString("devType", null));

    // Finishing the top activity and clearing static state stands for the process ending; the new
    // Screens must find the saved device and reconnect on its own within 5 seconds.
    screens.top().finish(); // the process ends
    run(1);
    newProcess();
    screens = new Screens();
    screens.launch();
    assertEquals(IBT4rActivity.class, run(5).getClass());
    assertTrue(shown(), shown().contains("[Connected] [100%] [1] [No preset] [150] [.0] [℉]"));
  }

  @Test
  public void addIbt4rt() throws Exception {
    add("IBT-4RT");
  }

  @Test
  public void addIbt24s() throws Exception {
    add("IBT-24S");
  }

  @Test
  public void fourProbesLiveInBothUnitsWithBatteryChargingAndConnection() {
    start("IBT-4RT");
    device.setProbe(1, 1500);
    device.setProbe(2, 2120);
    // -400 is -40.0, the same in both units; probe 3 is never set and shows ---. The grid lists
    // the probes in the order 1, 3, 2, 4, as the assertion expects.
    device.setProbe(4, -400);
    device.setBattery(55, false);
    run(2);
    tap(R.id.iv_bbq_arrange_mode); // the grid shows all four
    assertTrue(shown(), shown().contains("[Connected] [55%] [1] [150.0] [℉] [3] [---] [℉] [2] [212.0] [℉] [4] [-40.0] [℉]"));
    // In ℃, 1501 becomes 65.6 ((150.1 − 32) × 5 / 9 = 65.61) and 2120 becomes 100.0; charging
    // makes the charging icon visible.
    device.setUnit('C');
    device.setProbe(1, 1501);
    device.setBattery(56, true);
    run(2);
    assertTrue(shown(), shown().contains("[1] [65.6] [℃] [3] [---] [℃] [2] [100.0] [℃] [4] [-40.0] [℃]"));
    assertEquals(View.VISIBLE, screens.top().findViewById(R.id.iv_bbq_charging).getVisibility());
    device.outOfRange();
    run(2);
    assertTrue(shown(), shown().contains("[Disconnected]"));
  }

  @Test
  public void probeColour() {
    start("IBT-4RT");
    device.setProbe(1, 1500);
    run(2);
    TextView number = (TextView) text("1");
    // Tapping the probe number opens a popup of colours; choosing the third writes colour 3 to the
    // device and repaints the number in bbqNumber3.
    screens.tap(number);
    screens.tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.bbq_color3_layout));
    run(1);
    assertEquals(3, device.colour(1));
    assertEquals(app.getColor(R.color.bbqNumber3), ((TextView) text("1")).getCurrentTextColor());
  }

  /** The phone reports the app in the background (another app on top) or in front again. */
  private void inBackground(boolean background) {
    // Replaces the process list the activity manager reports with this app alone, either cached or
    // in the foreground, which decides between a dialog and a notification.
    ActivityManager.RunningAppProcessInfo process =
        new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
    process.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
        : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
        .setProcesses(java.util.Collections.singletonList(process));
  }

  /**
   * Lists every posted notification as title, colon and text, one per line.
   */
  private String notified() {
    StringBuilder sb = new StringBuilder();
    for (android.app.Notification n : shadowOf((NotificationManager) app.getSystemService(
        Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
      sb.append(shadowOf(n).getContentTitle()).append(": ").append(shadowOf(n).getContentText()).append('\n');
    }
    return sb.toString();
  }

  @Test
  public void alertsWhenAProbePassesItsTargetAndDeviceNotices() {
    start("IBT-4RT");
    // Target 1650 is 165.0 ℉; 1600 stays below it, so no dialog appears, while 1660 passes it.
    device.setTarget(1, 1650);
    device.setProbe(1, 1600);
    run(2);
    assertFalse(shown(), shown().contains("Clear alarm"));
    device.setProbe(1, 1660);
    run(2);
    assertTrue(shown(), shown().contains("[dialog] [Probe] [1]"));
    tap(R.id.tv_alert_clear);
    run(2);
    // Clearing the alert writes a command to the device and closes the dialog.
    assertTrue(device.written.contains("ff02:0d0f0000000000"));
    assertFalse(shown(), shown().contains("Clear alarm"));

    // In the background, probe 2's crossing (120.0 over its 100.0 target) is reported by a
    // notification instead of a dialog.
    inBackground(true);
    device.setTarget(2, 1000);
    device.setProbe(2, 1200);
    run(2);
    assertTrue(notified(), notified().contains("BBQ Bluetooth: Probe Temperature Alert"));

    inBackground(false);
    // A device temperature of 70 raises its alarm; back at 30, with the battery at 8%, the low
    // battery message replaces it.
    device.setDeviceTemp(70);
    run(2);
    assertTrue(shown(), shown().contains("Device temperature alarm"));
    device.setDeviceTemp(30);
    device.setBattery(8, false);
    run(2);
    assertTrue(shown(), shown().contains("The battery of the thermometer is low."));
    assertFalse(shown(), shown().contains("Device temperature alarm"));
  }

  /** A click on the middle of a dial's top, where its value is written. */
  private void clickDial(int id) {
    // Both events use time 0 and touch the dial 1 px below its top, at its horizontal middle.
    View dial = screens.top().findViewById(id);
    for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
      dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, dial.getWidth() / 2f, 1, 0));
    }
    run(1);
  }

  @Test
  public void targetFromAFoodPresetOrACustomValueAndItsRemoval() {
    start("IBT-4RT");
    device.setProbe(1, 1500);
    run(2);
    tap(R.id.iv_bbq_temperature);
    tapItem("Chicken", R.id.ll_bbq_food);
    tap(R.id.ll_bbq_preset_setup);
    run(2);
    // Chicken's preset sets 1650, which is 165.0 ℉, as probe 1's target on the device.
    assertEquals(1650, device.target(1));
    assertTrue(shown(), shown().contains("[1] [Chicken] [150] [.0] [℉] [Well done] [High] [165] [℉]"));

    tap(R.id.iv_bbq_temperature);
    tap(R.id.tv_bbq_temp_custom);
    clickDial(R.id.tcv_bbq_max);
    ((TextView) view(R.id.et_preset_temp)).setText("180");
    tap(R.id.tv_preset_temp_confirm);
    tap(R.id.ll_bbq_preset_setup);
    run(2);
    assertEquals(1800, device.target(1));
    assertTrue(shown(), shown().contains("[1] [Chicken] [150] [.0] [℉] [Well done] [High] [180] [℉]"));

    tap(R.id.iv_bbq_temperature);
    tap(R.id.ll_bbq_preset_remove);
    run(2);
    // Removing the preset sets probe 1's mode to 0, and the screen shows no preset and no target.
    assertEquals(0, device.mode(1));
    assertTrue(shown(), shown().contains("[1] [No preset] [150] [.0] [℉] [No target]"));
  }

  /** Sets probe 1's timer on its timer screen to the time it offers (20:15), with the note. */
  private void setTimerWithNote(String note) {
    // The timer screen's offered time is kept; only the note is typed before confirming.
    tap(R.id.iv_bbq_alarm_clock);
    ((TextView) view(R.id.et_timer_remarks)).setText(note);
    tap(R.id.ll_bbq_timer_setup);
    run(1);
  }

  @Test
  public void ibt4rtTimerWithNoteAndItsAlarm() throws Exception {
    start("IBT-4RT");
    device.setProbe(1, 1500);
    run(2);
    setTimerWithNote("Turn the ribs");
    assertTrue(shown(), shown().contains("[00:20:1"));
    // Idles the main looper through the whole 20:15 so the app's timer ends.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20 * 60 + 15));
    run(1);
    assertTrue(shown(), shown().contains("[dialog] [Timer finished] [1] [Turn the ribs]"));
    tap(R.id.iv_bbq_dialog_cancel);
    assertFalse(shown(), shown().contains("Turn the ribs"));
    AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
    // The looper's 20 minutes passed, not the wall clock's that the alarm is set on: the phone
    // rings the alarm that is due at their end.
    assertEquals(20 * 60 + 15, (alarm.getTriggerAtMs() - System.currentTimeMillis()) / 1000, 10);
    // Firing the alarm posts a notification titled Alarm for BBQ that carries the note.
    shadowOf(alarms).fireAlarm(alarm);
    run(1);
    assertTrue(notified(), notified().contains("Alarm for BBQ: Turn the ribs"));
  }

  @Test
  public void ibt24sTimerWithNoteAndItsAlarm() throws Exception {
    start("IBT-24S");
    device.setProbe(1, 1500);
    run(2);
    setTimerWithNote("Turn the ribs");
    // On the IBT-24S the timer runs on the thermometer itself, which reports it as on.
    assertTrue(device.timerOn(1));
    assertTrue(shown(), shown().contains("[00:20:1"));
    inBackground(true);
    // The thermometer's clock, set from the wall clock, runs with the looper: the row may end a
    // few seconds after 20:15.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20 * 60 + 15));
    // Ten seconds of run() leave room for that late end before the notification is checked.
    run(10);
    assertTrue(notified(), notified().contains("Alarm for BBQ: Turn the ribs"));
    inBackground(false);
    assertTrue(shown(), shown().contains("[dialog] [Timer finished] [1] [Turn the ribs]"));
    tap(R.id.iv_bbq_dialog_cancel);
    run(1);
    // Cancelling the finished dialog turns the device's timer off, and so does removing a timer
    // that was just set.
    assertFalse(device.timerOn(1));
    assertFalse(shown(), shown().contains("Turn the ribs"));

    setTimerWithNote("Turn the ribs");
    tap(R.id.iv_bbq_alarm_clock);
    tap(R.id.ll_bbq_timer_remove);
    run(1);
    assertFalse(device.timerOn(1));
  }

  /** Today's readings on the device: n records 30 s apart, probe 1 rising, probe 3 unplugged. */
  private long record(long from, int n) {
    // Each record holds a time and four probe values: probe 1 at 1500 + k, probe 2 at 2000, probe
    // 3 NO_PROBE and probe 4 at -100. The return is where the next batch starts; for example, n =
    // 40 from t gives t + 1200.
    for (int k = 0; k < n; k++) {
      device.record(from + 30 * k, 1500 + k, 2000, Ibt4rStandIn.NO_PROBE, -100);
    }
    return from + 30 * n;
  }

  private long today() {
    // Midnight today in seconds, or 1500 s before now if that is later, so up to 50 records 30 s
    // apart stay within today and not in the future; the tests use at most 42, spanning 1260 s.
    java.util.Calendar day = java.util.Calendar.getInstance();
    day.set(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH),
        day.get(java.util.Calendar.DAY_OF_MONTH), 0, 0, 0);
    return Math.max(day.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000 - 1500);
  }

  @Test
  @SuppressWarnings("unchecked")
  public void historyDownloadedStoredAndChartedByProbeOrAllAndDay() throws Exception {
    start("IBT-4RT");
    long next = record(today(), 40);
    tap(R.id.iv_bbq_trend_chart);
    run(3);
    // The chart's download stores the records per probe. Probe 1's first entry holds 1539, the
    // value of the 40th record (1500 + 39); the unplugged probe 3 stores none; probe 4's 40th
    // entry holds -100.
    ArrayList<ArrayList<HistoryBean>> stored = SimpleDB.getDeviceHistory(ADDRESS);
    assertEquals(40, stored.get(0).size());
    assertEquals(1539, stored.get(0).get(0).getDpValue());
    assertEquals(0, stored.get(2).size());
    assertEquals(-100, stored.get(3).get(39).getDpValue());
    View chart = view(R.id.bbq_graph_trend);
    assertEquals(View.VISIBLE, chart.getVisibility());
    tap(R.id.tv_graph_probe_all);
    assertEquals(View.VISIBLE, chart.getVisibility());
    String day = ((TextView) view(R.id.tv_bbq_graph_date)).getText().toString();
    tap(R.id.iv_bbq_graph_arrow_left);
    // The previous day has no records, so its date replaces today's and the chart is hidden; the
    // right arrow brings both back.
    assertFalse(shown(), shown().contains(day));
    assertEquals(View.GONE, chart.getVisibility());
    tap(R.id.iv_bbq_graph_arrow_right);
    assertTrue(shown(), shown().contains(day));
    assertEquals(View.VISIBLE, chart.getVisibility());

    screens.tap(text("Back"));
    // The two new records are downloaded on the next visit, 42 in all, and one live point after 30
    // s makes 43 in the presenter's list, which is read by reflection.
    record(next, 2);
    tap(R.id.iv_bbq_trend_chart);
    run(3);
    assertEquals(42, SimpleDB.getDeviceHistory(ADDRESS).get(0).size());
    device.setProbe(1, 1600);
    run(31); // one live point every 30 s
    Object chartPresenter = field(screens.top(), "mPresenter");
    assertEquals(43, ((ArrayList<ArrayList<HistoryBean>>) field(chartPresenter, "dbHistorys")).get(0).size());

    screens.tap(text("Back"));
    device.outOfRange();
    run(6);
    tap(R.id.iv_bbq_trend_chart); // away from the device: the stored day, no download
    assertTrue(shown(), shown().contains("[" + day + "] [Next day]"));
    assertFalse(shown(), shown().contains("Loading"));
    assertEquals(View.VISIBLE, view(R.id.bbq_graph_trend).getVisibility());
  }

  private static Object field(Object owner, String name) throws Exception {
    // Reads a private field declared on the owner's own class, not on a superclass.
    Field f = owner.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(owner);
  }

  @Test
  public void shareTheChartAsImageAndTheProbeDayAsCsv() throws Exception {
    start("IBT-4RT");
    long from = today();
    // Three records at 150.0, 150.1 and 150.2 ℉ are shared; the image lands under images and the
    // CSV under csvFiles in the external files dir.
    record(from, 3);
    tap(R.id.iv_bbq_trend_chart);
    run(3);
    screens.tap(text("Share"));
    tap(R.id.share_graph_image_layout);
    java.io.File[] images = app.getExternalFilesDir("images").listFiles();
    assertEquals(1, images.length);
    assertTrue(images[0].getName().endsWith(".png") && images[0].length() > 0);
    screens.tap(text("Share"));
    tap(R.id.share_graph_file_layout);
    java.io.File[] files = app.getExternalFilesDir("csvFiles").listFiles();
    assertEquals(1, files.length);
    // The CSV is UTF-16LE and tab-separated; its first row is the first record's local time and
    // its last row is the third record at 150.2.
    String csv = new String(java.nio.file.Files.readAllBytes(files[0].toPath()), "UTF-16LE");
    String time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(from * 1000));
    assertTrue(csv, csv.contains("Time\tTemperature\tUnit\n" + time + "\t150.0\tF\n"));
    assertTrue(csv, csv.endsWith("\t150.2\tF\n"));
  }

  private void settings(String type) throws Exception {
    start(type);
    tap(R.id.iv_bbq_setting);
    tap(R.id.bbq_mute_switch);
    tap(R.id.bbq_unit_switch);
    tap(R.id.bbq_ring_layout);
    // Row 2 of the ring list sets the device's repeat to 5 minutes.
    shadowOf((android.widget.ListView) view(R.id.lv_dialog_bbq_setting)).performItemClick(2);
    tap(R.id.bbq_time_mode_switch);
    tap(R.id.bbq_alarm_switch);
    // Only the IBT-4RT shows flip and brightness; on the IBT-24S they are hidden and the
    // brightness stays 0x80.
    boolean full = "IBT-4RT".equals(type);
    assertEquals(full ? View.VISIBLE : View.GONE, view(R.id.bbq_flip_layout).getVisibility());
    assertEquals(full ? View.VISIBLE : View.GONE, view(R.id.ll_bbq_brightness_layout).getVisibility());
    if (full) {
      tap(R.id.bbq_flip_layout);
      android.widget.SeekBar bar = (android.widget.SeekBar) view(R.id.brightness_seekbar);
      bar.setProgress(200);
      // The stop-tracking callback is called by hand, as a finished drag would call it, to deliver
      // the 200.
      shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }
    run(1);
    assertFalse(device.sound());
    assertEquals('C', device.unit());
    assertEquals(5, device.repeatMinutes());
    assertEquals(full, device.flipped());
    assertEquals(full ? 200 : 0x80, device.brightness());
    // Time mode and the device temperature alarm are kept in preferences keyed by address, and
    // both are now off.
    assertFalse(prefs().getBoolean("time_mode" + ADDRESS, true));
    assertFalse(prefs().getBoolean("body_temp_alarm" + ADDRESS, true));
    tap(R.id.bbq_language_layout);
    // Row 1 of the language list saves fr and restarts the main screen; 2120 then shows as 100.0 ℃
    // under the French no-preset label.
    shadowOf((android.widget.ListView) view(R.id.lv_dialog_bbq_setting)).performItemClick(1);
    assertEquals("fr", prefs().getString("language", null));
    assertEquals(IBT4rActivity.class, run(5).getClass());
    device.setProbe(1, 2120);
    run(1);
    assertTrue(shown(), shown().contains("[1] [Aucun préréglage] [100] [.0] [℃]"));
  }

  @Test
  public void ibt4rtSettings() throws Exception {
    settings("IBT-4RT");
  }

  @Test
  public void ibt24sSettings() throws Exception {
    settings("IBT-24S");
  }

  @Test
  public void perProbeCalibration() {
    start("IBT-4RT");
    device.setProbe(1, 1500);
    tap(R.id.iv_bbq_setting);
    tap(R.id.iv_temp_calibration_add1);
    // Each step adds 1 to the device's calibration, shown as 0.1; typing -2.5 stores -25, and
    // probe 1's 150.0 ℉ then shows as 147.5.
    assertEquals(1, device.calibration(1));
    assertEquals("0.1", ((TextView) view(R.id.tv_temp_calibration1)).getText().toString());
    tap(R.id.tv_temp_calibration1);
    ((TextView) view(R.id.et_compensation_value)).setText("-2.5");
    tap(R.id.tv_compensation_confirm);
    assertEquals(-25, device.calibration(1));
    assertEquals("-2.5", ((TextView) view(R.id.tv_temp_calibration1)).getText().toString());
    screens.tap(text("Back"));
    assertTrue(shown(), shown().contains("[1] [No preset] [147] [.5] [℉]"));
  }

  @Test
  public void removeTheDevice() {
    start("IBT-4RT");
    tap(R.id.iv_bbq_setting);
    tap(R.id.tv_device_remove);
    assertEquals(EmptyDeviceActivity.class, tap(R.id.remove_device_confirm).getClass());
    // Removal resets the saved probe count to 0 and ends the connection.
    assertEquals(0, prefs().getInt("probeSum", -1));
    assertFalse(device.isConnected());
  }

  @Test
  public void deviceInformation() {
    start("IBT-4RT");
    device.setBattery(80, true);
    tap(R.id.iv_bbq_setting);
    tap(R.id.bbq_about_layout);
    run(1);
    // The about screen shows the type, address, firmware, charging state, battery, device
    // temperature and signal strength as the device reports them.
    assertTrue(shown(), shown().contains("[IBT-4RT]"));
    assertTrue(shown(), shown().contains("[" + ADDRESS + "]"));
    assertTrue(shown(), shown().contains("[V1.2.0]"));
    assertTrue(shown(), shown().contains("[Charging]"));
    assertTrue(shown(), shown().contains("[80%]"));
    assertTrue(shown(), shown().contains("[25℃]"));
    assertTrue(shown(), shown().contains("[-55dBm]"));
  }

  @Test
  public void leavingTheMainScreenWhileConnectingStillConnects() {
    // Only 1 second passes, so the app is still connecting when settings open; going back must not
    // stop the connection.
    start("IBT-4RT", 1);
    tap(R.id.iv_bbq_setting);
    screens.tap(text("Back"));
    run(6);
    assertTrue(shown(), shown().contains("[Connected]"));
  }

  @Test
  public void settingsOpenedBeforeLocationIsAllowedStillLetsTheAppConnect() {
    // Location is denied at launch, so the app asks for it; cancelling that request and granting
    // location before returning must still let the connection finish.
    shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION);
    start("IBT-4RT", 1);
    tap(R.id.wifi_location_cancel);
    tap(R.id.iv_bbq_setting);
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION); // allowed in the phone's settings
    screens.tap(text("Back"));
    run(4);
    assertTrue(shown(), shown().contains("[Connected]"));
  }
}
