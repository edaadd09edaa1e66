package com.valbenia.bbqlink.bgbt1w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbenia.bbqlink.R;
import com.woxthebox.draglistview.DragListView;
import com.valbenia.bbqlink.base.base.activity.EmptyDeviceActivity;
import com.valbenia.bbqlink.bgbt1w.activity.BBQ1wActivity;
import com.valbenia.bbqlink.bgbt1w.activity.BBQ1wBleConfigActivity;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.base.base.widget.wheelview.view.WheelView;
import com.valbenia.bbqlink.bgbt1w.bean.BbqBt1wBean;
import com.valbenia.bbqlink.bgbt1w.bean.ProbeBean;
import com.valbenia.bbqlink.bgbt1w.utils.SimpleDB;
import com.valbenia.bbqlink.bgbt1w.utils.SimpleBluetoothManager;
import com.valbenia.bbqlink.host.Bgbt1wStandIn;
import com.valbenia.bbqlink.host.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The BG-BT1W jobs, each from where the app starts it, with stand-in probes in range. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.valbenia.bbqlink") // so the app reads the phone's clock
public class Bgbt1wJobsTest {

  /**
   * The two addresses differ only in the last byte, so a sorted set puts A first and the app
   * numbers A as probe 1 and B as probe 2.
   */
  static final String A = "C0:00:00:00:00:01";
  static final String B = "C0:00:00:00:00:20"; // after A in a hash set
  Screens screens;

  @Before
  public void freshProcess() throws Exception {
    // Only static fields whose type is the class itself are reset, and they are set to null. This
    // forces the next use to build a new SimpleBluetoothManager and BbqBt1wBean instead of reusing
    // state from the last test or from before an imitated restart.
    for (Class<?> c : new Class<?>[] {SimpleBluetoothManager.class, BbqBt1wBean.class}) {
      for (java.lang.reflect.Field f : c.getDeclaredFields()) {
        if (f.getType() == c) { // a new process starts without the app's singletons
          f.setAccessible(true);
          f.set(null, null);
        }
      }
    }
    // The host is prepared again on every call, including the mid-test restarts, before a new
    // Screens is made from it.
    Screens.prepareHost();
    // The Robolectric clock starts at a fixed time, so it is moved to the real current instant.
    // Chart days, CSV timestamps and alarm times then fall on today.
    SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli()); // the date of today
    screens = new Screens();
  }

  Bgbt1wStandIn probe(String address) {
    Bgbt1wStandIn probe = new Bgbt1wStandIn("BG-BT1W", address);
    probe.inRange();
    return probe;
  }

  Activity run(int millis) {
    return screens.run(Duration.ofMillis(millis));
  }

  /** Taps the view showing {@code text} (on the screen or in a showing dialog). */
  Activity tap(String text) {
    // The matched view is often a TextView inside a clickable row, so the walk climbs parents
    // until one has a click listener and taps that one.
    View v = find(text);
    while (!v.hasOnClickListeners()) {
      v = (View) v.getParent();
    }
    return screens.tap(v);
  }

  Activity tap(int id) {
    // A showing dialog is preferred only if it holds the id. Otherwise the top screen is searched,
    // so ids on the screen behind a dialog still resolve.
    Dialog d = ShadowDialog.getLatestDialog();
    View v = d != null && d.isShowing() && d.findViewById(id) != null ? d.findViewById(id)
        : screens.top().findViewById(id);
    return screens.tap(v);
  }

  View find(String text) {
    // The dialog is searched first because it covers the screen, and a label such as "Remove" can
    // exist in both.
    Dialog d = ShadowDialog.getLatestDialog();
    View v = d != null && d.isShowing() ? Screens.find(d.getWindow().getDecorView(), text) : null;
    v = v != null ? v : Screens.find(screens.top().getWindow().getDecorView(), text);
    // The failure message carries the host's description of the current screen, which shows what
    // was there instead.
    if (v == null) {
      throw new AssertionError("no \"" + text + "\" in " + screens.describe());
    }
    return v;
  }



  /** Saves the probes as the pairing screen does, starts the app and lets the probes connect. */
  Activity start(String... addresses) {
    // This writes the preferences the pairing screen would leave: the device type, one probe per
    // address, a shared device name and the address set. The app then launches straight into the
    // BG-BT1W screen.
    android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
    app.getSharedPreferences(app.getPackageName(), 0).edit().putString("devType", "BG-BT1W")
        .putInt("probeSum", 1).putString("devName", "Valbenia@BG-BT1W")
        .putStringSet("addresses", new java.util.TreeSet<>(java.util.Arrays.asList(addresses)))
        .commit();
    screens.launch();
    return run(3000);
  }

  /** The texts the food dial draws. */
  String dial() {
    return drawn(screens.top().findViewById(R.id.tcv_bbq));
  }

  static String drawn(View v) {
    StringBuilder sb = new StringBuilder();
    // The view draws onto a throwaway ARGB bitmap as large as itself. The Canvas subclass records
    // each string in drawing order as "[text]", so a dial showing 30 ℃ ends with "[30][℃]".
    v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
      @Override
      public void drawText(String text, float x, float y, Paint paint) {
        sb.append('[').append(text).append(']');
      }

      @Override
      public void drawText(String text, int start, int end, float x, float y, Paint paint) {
        // The ranged overload routes to the plain one, so text drawn either way is recorded once.
        drawText(text.substring(start, end), x, y, paint);
      }
    });
    return sb.toString();
  }

  void shows(String texts) {
    // The screen description is also the failure message, so a mismatch shows what was on screen.
    assertTrue(screens.describe(), screens.describe().contains(texts));
  }

  String text(int id) {
    return ((TextView) screens.top().findViewById(id)).getText().toString();
  }

  @Test
  public void liveReadingsFollowTheProbe() {
    Bgbt1wStandIn a = probe(A);
    // The arguments are food, stove and a battery value. At 1650 the test expects the white cover
    // to take 0.18 of the 50 dp bar; at 3300 it expects no cover.
    a.set(30, 120, 1650);
    start(A);
    assertTrue(dial(), dial().endsWith("[30][℃]"));
    assertEquals("120", text(R.id.tv_stove_temp));
    View battery = screens.top().findViewById(R.id.ll_battery_white); // covers the drained half
    assertEquals(StringUtils.dpToPx(screens.top(), 50 * 0.18), battery.getLayoutParams().width);
    // A negative food reading must come through signed, as "[-3]".
    a.set(-3, 125, 3300);
    run(2000);
    assertTrue(dial(), dial().endsWith("[-3][℃]"));
    assertEquals("125", text(R.id.tv_stove_temp));
    assertEquals(0, battery.getLayoutParams().width);
    // Once the probe is out of range, the dial shows dashes in place of the last reading.
    a.outOfRange();
    run(2000);
    assertTrue(dial(), dial().endsWith("[- - -][℃]"));
  }

  @Test
  public void numberStripSwitchesProbes() {
    probe(A).set(30, 120, 3300);
    probe(B).set(40, 90, 3300);
    start(A, B);
    // The number strip labels probes in address order, so "1" is A (stove 120) and "2" is B (stove
    // 90, food 40).
    tap("1");
    assertEquals("120", text(R.id.tv_stove_temp));
    tap("2");
    assertEquals("90", text(R.id.tv_stove_temp));
    assertTrue(dial(), dial().endsWith("[40][℃]"));
  }

  @Test
  public void unitTogglesAndIsKept() throws Exception {
    Bgbt1wStandIn probe = probe(A);
    probe.set(30, 120, 3300);
    start(A);
    // The unit button shows the current unit, ℃; tapping it switches to ℉. 30 ℃ becomes 86 ℉ and
    // 120 ℃ becomes 248 ℉.
    tap("℃");
    assertEquals("248", text(R.id.tv_stove_temp));
    assertTrue(dial(), dial().endsWith("[86][℉]"));
    // Below zero the conversion stays signed: -20 × 9/5 + 32 = -4.
    probe.set(-20, -20, 3300); // -4 ℉
    run(3000);
    assertEquals("-4", text(R.id.tv_stove_temp));
    assertTrue(dial(), dial().endsWith("[-4][℉]"));
    probe.set(30, 120, 3300);
    // After the imitated restart the app must still start in ℉, and the 120 ℃ stove reads 248
    // again.
    freshProcess();
    screens.launch();
    run(3000);
    assertEquals("℉", text(R.id.tv_unit_btn));
    assertEquals("248", text(R.id.tv_stove_temp));
  }

  @Test
  public void renameTakesOneToTwentyCharacters() throws Exception {
    probe(A);
    start(A);
    // An empty name and the 21-character name with "!" are both refused with a toast, and the old
    // name stays. The 20-character name without "!" is accepted and survives a restart.
    rename("");
    assertEquals("The name cannot be empty", ShadowToast.getTextOfLatestToast());
    rename("Brisket on the smoke!");
    assertEquals("The name is too long", ShadowToast.getTextOfLatestToast());
    assertEquals("BG-BT1W", text(R.id.tv_probe_name));
    rename("Brisket on the smoke");
    freshProcess();
    screens.launch();
    run(3000);
    assertEquals("Brisket on the smoke", text(R.id.tv_probe_name));
  }

  void rename(String name) {
    // The edit icon opens the rename dialog. The text goes into its field and confirm submits it,
    // so each call is a full rename attempt.
    tap(R.id.iv_bbq_name_edit);
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((TextView) dialog.findViewById(R.id.room_rename_edittext)).setText(name);
    tap(R.id.room_rename_confirm);
  }

  @Test
  public void alertWhenFoodPassesTheTarget() {
    // The target is saved before launch in the form the preset screen stores: mode 1 (high only)
    // at 140, with the display unit set to ℉.
    ProbeBean target = new ProbeBean(A); // a 140 ℉ target, as the preset screen saves it
    target.setMode(1);
    target.setHighTemp(140);
    SimpleDB.saveDevice(A, target);
    android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
    app.getSharedPreferences(app.getPackageName(), 0).edit().putString("devUnit", "℉").commit();
    Bgbt1wStandIn a = probe(A);
    a.set(50, 120, 3300);
    // B stays in range without readings, so the alert must name probe 1 alone.
    probe(B);
    start(A, B);
    assertTrue(screens.describe(), !screens.describe().contains("[dialog]"));
    // 61 ℃ is 141.8 ℉, shown as 142, which reaches the 140 ℉ target and opens the dialog. Going
    // back to 50 ℃ (122 ℉) must close it.
    a.set(61, 120, 3300);
    run(2000);
    shows("[Probe] [1] [Max temperature reached] [Target] [140] [℉] [Current] [142] [℉]");
    a.set(50, 120, 3300);
    run(2000);
    assertTrue(screens.describe(), !screens.describe().contains("[dialog]"));
    // Robolectric is told the app's only process is cached, so the next crossing happens with the
    // app in the background. It is checked through the first posted notification.
    ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
        app.getPackageName(), 1, null);
    process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED; // in background
    shadowOf((ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
        .setProcesses(java.util.Collections.singletonList(process));
    a.set(62, 120, 3300);
    run(2000);
    NotificationManager nm = (NotificationManager) app.getSystemService(
        android.content.Context.NOTIFICATION_SERVICE);
    assertEquals("Probe Temperature Alert", shadowOf(shadowOf(nm).getAllNotifications().get(0))
        .getContentText());
  }

  @Test
  public void addAProbeThenASecondFromSettings() throws Exception {
    Bgbt1wStandIn a = probe(A);
    Bgbt1wStandIn b = probe(B);
    screens.launch();
    // No saved probes, so launch ends on the empty-device screen, which has the add button.
    assertEquals(EmptyDeviceActivity.class, run(1500).getClass());
    tap(R.id.tv_add_device);
    assertEquals(BBQ1wBleConfigActivity.class, tap("BG-BT1W").getClass());
    run(2000);
    assertTrue(screens.describe(),
        screens.describe().endsWith("[Valbenia@BG-BT1W] [Valbenia@BG-BT1W]"));
    assertEquals(BBQ1wActivity.class, tap("Valbenia@BG-BT1W").getClass());
    run(3000);
    assertTrue(a.isConnected() ^ b.isConnected());
    freshProcess();
    screens.launch();
    // After a restart the saved probe opens the BG-BT1W screen directly.
    assertEquals(BBQ1wActivity.class, run(3000).getClass());
    tap(R.id.iv_bbq_1w_more);
    tap(R.id.ll_bbq_add_device);
    run(2000);
    // Adding from settings lists only the probe not yet paired. After it is picked, the number
    // strip shows two probes and both stay connected.
    assertTrue(screens.describe(), screens.describe().endsWith("nearby…] [Valbenia@BG-BT1W]"));
    assertEquals(BBQ1wActivity.class, tap("Valbenia@BG-BT1W").getClass());
    run(3000);
    assertTrue(screens.describe(), screens.describe().startsWith("BBQ1wActivity: [1] [2] [℃]"));
    assertTrue(a.isConnected() && b.isConnected());
  }

  @Test
  public void presetTargets() {
    probe(A).set(30, 120, 3300);
    start(A);
    tap(R.id.iv_device_preset);
    // The Chicken preset sets a single rare target of 74 ℃. Custom with Range sets a low and a
    // high typed on the two knobs.
    tap("Chicken");
    tap("Setup");
    shows("[Target] [Rare] [74] [℃]");
    tap(R.id.iv_device_preset);
    tap("Custom");
    tap("Range");
    typeTarget(R.id.tcv_bbq_min, "60");
    typeTarget(R.id.tcv_bbq_max, "80");
    tap("Setup");
    shows("[Target] [Rare] [60] [℃] [80] [℃]");
    tap(R.id.iv_device_preset);
    // Removing the preset clears the target line from the screen.
    tap("Remove");
    assertTrue(screens.describe(), !screens.describe().contains("[Target]"));
  }

  /** Taps the knob's value, types a temperature and confirms it. */
  void typeTarget(int knob, String value) {
    View v = screens.top().findViewById(knob);
    // A down and up at the knob's horizontal middle, one pixel from its top, counts as a tap on
    // the value and opens the typing dialog. The 200 ms run lets that dialog show.
    for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
      v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, v.getWidth() / 2f, 1, 0));
    }
    run(200);
    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_preset_temp)).setText(value);
    tap(R.id.tv_preset_temp_confirm);
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE) // real font metrics give the wheel its row height
  public void countdownTimerWithNoteAndAlarm() {
    // With auto-scheduling, Robolectric fires an alarm once the clock passes its time, so the
    // timer's broadcast really arrives during run.
    ShadowAlarmManager.setAutoSchedule(true); // the phone's alarm service fires due alarms
    probe(A);
    start(A);
    tap(R.id.iv_device_timer);
    View minutes = screens.top().findViewById(R.id.wv_bbq_clock_min);
    // The row height comes from the wheel, which needs native graphics. Moving 19 rows steps the
    // minutes from 20 to 01.
    float row = ((WheelView) minutes).getItemHeight();
    long t = 0;
    // The events are five seconds apart, so the release has no speed and the wheel settles on the
    // row reached instead of flinging further.
    for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, 10},
        {MotionEvent.ACTION_MOVE, 10 + 19 * row}, {MotionEvent.ACTION_UP, 10 + 19 * row}}) {
      // a slow drag from 20 down to 01
      minutes.dispatchTouchEvent(MotionEvent.obtain(0, t += 5000, (int) e[0], 20, e[1], 0));
    }
    ((TextView) screens.top().findViewById(R.id.et_timer_remarks)).setText("Flip the ribs");
    tap("Set");
    shows("[Chart] [00:01] [Timer]");
    // 70 seconds passes the one-minute timer with room to spare. The finish dialog and the
    // notification both carry the note.
    run(70_000);
    assertTrue(screens.describe(),
        screens.describe().endsWith("[Timer finished] [BG-BT1W] [Flip the ribs] [Close]"));
    NotificationManager nm = (NotificationManager) screens.top().getSystemService(
        android.content.Context.NOTIFICATION_SERVICE); // from the TIMER_ACTION receiver
    assertEquals("Flip the ribs",
        shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
  }

  @Test
  public void removingATimerWhileOfflineDisarmsItsAlarm() {
    Bgbt1wStandIn a = probe(A);
    start(A);
    tap(R.id.iv_device_timer);
    tap("Set");
    AlarmManager alarms = (AlarmManager) screens.top().getSystemService(
        android.content.Context.ALARM_SERVICE);
    // Setting the timer schedules exactly one alarm. After the probe drops out, removing the timer
    // must still cancel it and leave none.
    assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    a.outOfRange();
    run(2000);
    tap(R.id.iv_device_timer);
    tap("Remove");
    assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
  }

  @Test
  public void dayChartAndSharing() throws Exception {
    probe(A).set(30, 120, 3300);
    start(A);
    // Five more seconds of readings give the day chart samples to plot.
    run(5000);
    tap(R.id.iv_device_chart);
    shows("[30] [℃] [Food]");
    tap("Stove");
    shows("[120] [℃] [Food]");
    tap("Food");
    View trend = screens.top().findViewById(R.id.bbq_graph_trend);
    // Taps move right one pixel at a time along the middle line until a tapped point draws its
    // "30.0℃" label. The assertion after the loop fails if no x column hits a point.
    for (int x = 0; x < trend.getWidth() && !drawn(trend).contains("[30.0℃]"); x++) {
      for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
        trend.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, trend.getHeight() / 2f, 0));
      }
    }
    assertTrue(drawn(trend), drawn(trend).contains("[30.0℃]")); // a point tapped shows its value
    tap("Share");
    tap("Share as a CSV file");
    // The CSV is UTF-16 and tab-separated. Its last row holds food, stove and the unit letter.
    java.io.File[] csv = screens.top().getExternalFilesDir("csvFiles").listFiles();
    String day = new String(java.nio.file.Files.readAllBytes(csv[0].toPath()),
        java.nio.charset.StandardCharsets.UTF_16);
    assertTrue(day, day.startsWith("Time\tFood\tStove\tUnit\n"));
    assertTrue(day, day.endsWith("\t30.0\t120.0\tC\n"));
    tap("Share");
    tap("Share as an image");
    java.io.File[] png = screens.top().getExternalFilesDir("images").listFiles();
    // The shared image must decode as a bitmap of nonzero width.
    assertTrue(BitmapFactory.decodeFile(png[0].getPath()).getWidth() > 0);
  }

  @Test
  public void chartOpenedBeforeTheProbeConnectsFillsIn() {
    start(A);
    tap(R.id.iv_device_chart);
    // The probe comes into range only after the chart is open. 35 seconds later the open chart
    // must show its readings without being reopened.
    probe(A).set(30, 120, 3300);
    run(35_000);
    View trend = screens.top().findViewById(R.id.bbq_graph_trend);
    assertTrue(drawn(trend), drawn(trend).contains("[30.0]"));
  }

  @Test
  public void removeProbesFromSettings() {
    Bgbt1wStandIn a = probe(A);
    Bgbt1wStandIn b = probe(B);
    start(A, B);
    tap(R.id.iv_bbq_1w_more);
    tap("Remove probe");
    tap("2");
    // Removing probe 2 returns to the main screen with only probe 1 and disconnects B. Removing
    // the last probe then leads to the empty-device screen.
    assertEquals(BBQ1wActivity.class, tap("Remove").getClass());
    run(3000);
    assertTrue(screens.describe(), screens.describe().startsWith("BBQ1wActivity: [1] [℃]"));
    assertTrue(a.isConnected() && !b.isConnected());
    tap(R.id.iv_bbq_1w_more);
    tap("Remove probe");
    tap("1");
    tap("Remove");
    assertEquals(EmptyDeviceActivity.class, run(1000).getClass());
  }

  @Test
  public void removingALowerCustomPresetKeepsTheAppliedOne() {
    // Readings of 0 and 20 stay below the targets the custom presets get, so no alert dialog
    // covers the picker.
    probe(A).set(0, 20, 3300); // below the custom presets' targets
    start(A);
    tap(R.id.iv_device_preset);
    addCustom("Rub");
    addCustom("Glaze");
    // Setup applies the selected preset, which the next test line expects to be Glaze, the last
    // one added.
    tap("Setup");
    shows("[Target]");
    tap(R.id.iv_device_preset);
    foodsToTheEnd();
    tap("Rub");
    tap("Remove");
    tap(R.id.iv_device_preset);
    foodsToTheEnd();
    // Rub has been removed, and the picker still has Glaze selected, so this Remove clears the
    // applied target.
    tap("Remove"); // Glaze, the one applied
    assertTrue(screens.describe(), !screens.describe().contains("[Target]"));
  }

  void foodsToTheEnd() {
    androidx.recyclerview.widget.RecyclerView rv =
        ((DragListView) screens.top().findViewById(R.id.rv_bbq_food)).getRecyclerView();
    // Custom entries and the "Add custom" row sit at the end of the food list, so it is scrolled
    // to the last item. The one-second run lets the scroll settle before views are searched.
    rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
    run(1000);
  }

  void addCustom(String name) {
    foodsToTheEnd();
    tap("Add custom");
    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_add_custom_name)).setText(name);
    tap(R.id.tv_add_custom_confirm);
  }
}
