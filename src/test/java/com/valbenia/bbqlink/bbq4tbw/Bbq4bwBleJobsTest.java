/*
 * Runs each BBQ-4BW job end to end through Bbq4bwRun, which bundles the screens, the app and a
 * device object. The tests set readings on that device and inspect its written frames as
 * "service:hex" strings. Most tests build the run already paired and call start(), then change
 * readings, let time pass with run(seconds), and compare screen(), a bracketed text of what is
 * shown, with expected strings. Taps by id or by label drive the UI. The two pairing tests build
 * it unpaired and begin from the add-device button. Notification and alarm checks go through
 * Robolectric shadows of the system services.
 */
package com.valbenia.bbqlink.bbq4tbw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.EmptyDeviceActivity;
import com.valbenia.bbqlink.bbq4tbw.activity.BBQ4tBwActivity;
import com.valbenia.bbqlink.bbq4tbw.utils.BBQ4tBwDataUtils;
import com.valbenia.bbqlink.bgbt1x.bean.BbqDateTimeBean;
import com.valbenia.bbqlink.host.Bbq4bwStandIn;
import com.woxthebox.draglistview.DragListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

/** The BBQ-4BW jobs over Bluetooth, each from where the app starts it, with a stand-in device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class Bbq4bwBleJobsTest {

  /**
   * This is probe 1 before any reading or target is set: 72.0 ℉ with no preset. Two tests compare
   * against it, one after a restart and one after a target is removed.
   */
  private static final String ALL_IN_LIST = "[1] [No preset] [72] [.0] [℉]";

  @Test
  public void addItThenItOpensAtTheNextStart() throws Exception {
    Bbq4bwRun r = new Bbq4bwRun(false).start();
    r.tap(R.id.tv_add_device);
    r.tap("BBQ-4BW");
    r.tap("Bluetooth");
    r.tap(R.id.tv_add_bbq_next);
    // Six seconds of run time are enough for pairing to finish with a success dialog, and the
    // handshake frame is among the writes.
    r.run(6);
    assertTrue(r.screen(), r.screen().contains("[dialog] [Pairing succeeded]"));
    assertTrue(r.device.written.contains("ff02:fd000000000000"));
    r.tap(R.id.iv_pair_success);
    r.run(4);
    assertEquals(BBQ4tBwActivity.class, r.screens.top().getClass());
    assertTrue(r.screen(), r.screen().contains("[Connected]"));
    // Pairing saves the device address in the app preferences, and the second start below relies
    // on that record to open the main screen directly.
    assertEquals(Bbq4bwRun.ADDRESS, r.prefs().getString("address", null));

    // Closing every screen and starting again shows that the saved record, not the live screens,
    // picks the main screen with its readings.
    r.screens.closeAll();
    r.start();
    assertEquals(BBQ4tBwActivity.class, r.screens.top().getClass());
    assertTrue(r.screen(), r.screen().contains("[Connected]") && r.screen().contains(ALL_IN_LIST));
  }

  @Test
  public void pairingGoesOnWhenTheScreenIsLeftAndResumed() throws Exception {
    Bbq4bwRun r = new Bbq4bwRun(false).start();
    r.tap(R.id.tv_add_device);
    r.tap("BBQ-4BW");
    r.tap("Bluetooth");
    r.tap(R.id.tv_add_bbq_next);
    // Polls in 0.1 s steps, at most 60 times (6 s), until the device reports a connection, so the
    // screen is left while pairing is still under way.
    for (int i = 0; i < 60 && !r.device.isConnected(); i++) {
      r.run(0.1);
    }
    r.screens.comeBack();
    r.run(6);
    assertTrue(r.screen(), r.screen().contains("[dialog] [Pairing succeeded]"));
    // After leaving and returning, the handshake frame is still written exactly once, not repeated
    // on resume.
    assertEquals(1, Collections.frequency(r.device.written, "ff02:fd000000000000"));
  }

  @Test
  public void leavingTheMainScreenDuringTheHandshakeStillConnects() throws Exception {
    Bbq4bwRun r = new Bbq4bwRun(true).launch();
    r.run(1.5);
    // At 1.5 s this frame has not yet gone out, so the leave-and-return below falls inside the
    // handshake.
    assertFalse(r.device.written.contains("ff02:fb000000000000"));
    r.screens.comeBack();
    r.run(6);
    assertTrue(r.screen(), r.screen().contains("[Connected]"));
    assertEquals(1, Collections.frequency(r.device.written, "ff02:fb000000000000"));
  }

  @Test
  public void fourProbesLive() throws Exception {
    Bbq4bwRun r = new Bbq4bwRun(true);
    // Readings are in tenths of a degree, so 1502 shows as 150 and .2 ℉.
    r.device.setTemp(1, 1502);
    r.device.setTemp(3, Bbq4bwStandIn.NO_PROBE);
    r.device.setBattery(55);
    r.start();
    assertTrue(r.screen(), r.screen().contains("[Connected] [Wi-Fi off] [55%]"));
    assertTrue(r.screen(), r.screen().contains("[1] [No preset] [150] [.2] [℉]"));
    // Probe 4's card comes before that of the unplugged probe 3, which reads Probe not connected;
    // the arrange view below keeps the same order, 1, 2, 4, 3.
    assertTrue(r.screen(), r.screen().contains("[4] [No preset] [72] [.0] [℉] [No target] [No target set] [Chart] [Timer] [Preset] [00:00:00] [3] [No preset] [Probe not connected]"));
    r.device.setTemp(1, 1655);
    r.device.setCharging(true);
    r.run(1);
    assertTrue(r.screen().contains("[1] [No preset] [165] [.5] [℉]"));
    assertTrue(r.visible(R.id.iv_bbq_charging));
    r.tap(R.id.iv_bbq_arrange_mode);
    // Arrange mode shows one line per probe, with --- for the unplugged one.
    assertTrue(r.screen(), r.screen().contains("[1] [165.5] [℉] [2] [72.0] [℉] [4] [72.0] [℉] [3] [---] [℉]"));
    r.device.setFahrenheit(false);
    r.run(1);
    // Switching the device to Celsius converts the same readings: 165.5 ℉ shows as 74.1 ℃ and 72 ℉
    // as 22.2 ℃.
    assertTrue(r.screen(), r.screen().contains("[1] [74.1] [℃] [2] [22.2] [℃]"));
    r.device.outOfRange();
    r.run(1);
    assertTrue(r.screen(), r.screen().contains("[Disconnected] [Wi-Fi off]"));
    r.device.inRange();
    // Once back in range, reconnection is given nine seconds.
    r.run(9);
    assertTrue(r.screen(), r.screen().contains("[Connected] [Wi-Fi off]"));
  }

  @Test
  public void backLightAndProbeColour() throws Exception {
    Bbq4bwRun r = new Bbq4bwRun(true).start();
    assertTrue(r.device.isLight());
    // While the back light is on, the button shows the breath icon, and each tap flips the device
    // state and the icon together.
    assertEquals(R.mipmap.icon_bbq_breath_screen_btn, r.image(R.id.iv_bbq_light));
    r.tap(R.id.iv_bbq_light);
    assertFalse(r.device.isLight());
    assertEquals(R.mipmap.icon_bbq_bright_screen_btn, r.image(R.id.iv_bbq_light));
    r.tap(R.id.iv_bbq_light);
    assertTrue(r.device.isLight());
    assertEquals(R.mipmap.icon_bbq_breath_screen_btn, r.image(R.id.iv_bbq_light));

    r.tap(R.id.tv_bbq_number);
    PopupWindow colours = shadowOf(r.app).getLatestPopupWindow();
    r.screens.tap(colours.getContentView().findViewById(R.id.bbq_color3_layout));
    // Colour rows are numbered from 1 on the device but colors is indexed from 0, so row 3 sets
    // colour 3 and colors[2] colours the probe number.
    assertEquals(3, r.device.colour(1));
    assertEquals(r.app.getColor(BBQ4tBwDataUtils.colors[2]),
        ((TextView) r.view(R.id.tv_bbq_number)).getCurrentTextColor());
  }

  @Test
  public void alerts() throws Exception {
    Bbq4bwRun r = new Bbq4bwRun(true);
    // Probe 1 gets a high limit of 145.0 ℉ and no low; probe 2 gets 160.0 high and 60.0 low.
    r.device.setTarget(1, "10", 1450, 0);
    r.device.setTarget(2, "11", 1600, 600);
    r.start();
    assertFalse(r.screen().contains("[dialog]"));
    r.device.setTemp(1, 1460);
    r.run(1);
    // 146.0 exceeds the 145.0 limit, so a max-temperature dialog appears, showing target and
    // current in whole degrees.
    assertTrue(r.screen(), r.screen().contains(
        "[dialog] [Probe] [1] [Max temperature reached] [Target] [145] [℉] [Current] [146] [℉] [Clear alarm]"));
    r.tap(R.id.tv_alert_clear);
    // Clearing the alarm writes a frame to the device and closes the dialog.
    assertTrue(r.device.written.contains("ff02:0d0f0000000000"));
    assertFalse(r.screen().contains("[dialog]"));

    ActivityManager.RunningAppProcessInfo process =
        new ActivityManager.RunningAppProcessInfo(r.app.getPackageName(), 1, null);
    // With the app's process reported as cached, probe 2 at 170.0 ℉, above its 160.0 limit, yields
    // a single notification. The list is checked empty first so that this entry is the only one.
    process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
    shadowOf((ActivityManager) r.app.getSystemService(Context.ACTIVITY_SERVICE))
        .setProcesses(Collections.singletonList(process));
    assertTrue(r.notifications().isEmpty());
    r.device.setTemp(2, 1700);
    r.run(1);
    assertEquals("[BBQ Bluetooth: Probe Temperature Alert]", r.notifications().toString());
  }

  @Test
  public void notices() throws Exception {
    Bbq4bwRun r = new Bbq4bwRun(true).start();
    r.device.setDeviceTemp(70);
    r.run(1);
    // A device temperature of 70 raises an alarm dialog, and 40 clears it.
    assertTrue(r.screen(), r.screen().contains("[dialog] [Device temperature alarm]"));
    r.device.setDeviceTemp(40);
    r.run(1);
    assertFalse(r.screen().contains("[dialog]"));
    // A battery at 8% shows the low-battery dialog, which is dismissed before the disconnect
    // check.
    r.device.setBattery(8);
    r.run(1);
    assertTrue(r.screen().contains("[dialog] [The battery of the thermometer is low. Please charge it.]"));
    r.tap(R.id.iv_bbq_dialog_cancel);
    r.device.outOfRange();
    // No disconnect notification appears within 14 seconds of losing range; one appears by 16
    // seconds, naming the type.
    r.run(14);
    assertTrue(r.notifications().isEmpty());
    r.run(2);
    assertEquals("[Thermometer disconnected: The Bluetooth connection was lost:BBQ-4BW]",
        r.notifications().toString());
  }

  @Test
  public void targetFromPresetsAndItsRemoval() throws Exception {
    Bbq4bwRun r = new Bbq4bwRun(true).start();
    r.tap(R.id.iv_bbq_temperature);
    r.tap("Chicken");
    r.tap(R.id.ll_bbq_preset_setup);
    // The last two fields are the high and low limits in tenths, so 1650 is the 165 high shown for
    // Chicken, with no low.
    assertEquals("10/1650/0", r.device.target(1));
    assertTrue(r.screen(), r.screen().contains("[1] [Chicken] [72] [.0] [℉] [Well done] [High] [165]"));

    r.tap(R.id.iv_bbq_temperature);
    r.tap("BBQ smoke");
    r.tap(R.id.ll_bbq_preset_setup);
    // BBQ smoke sets both limits, 230.0 and 216.0, and a different first field.
    assertEquals("11/2300/2160", r.device.target(1));
    assertTrue(r.screen().contains("[1] [BBQ smoke] [72] [.0] [℉] [Well done] [High] [230] [℉] [Low] [216]"));

    r.tap(R.id.iv_bbq_temperature);
    ((DragListView) r.view(R.id.rv_bbq_food)).getRecyclerView().scrollToPosition(11);
    r.run(0.2);
    r.tap("Add custom");
    r.type(R.id.et_add_custom_name, "Brisket");
    r.tap(R.id.tv_add_custom_confirm);
    r.tap(R.id.tv_bbq_temp_custom);
    r.tap(R.id.tv_bbq_temp_max);
    View dial = r.view(R.id.tcv_bbq_max);
    dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, dial.getWidth() / 2f, 5, 0));
    dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, dial.getWidth() / 2f, 5, 0));
    r.type(R.id.et_preset_temp, "203");
    r.tap(R.id.tv_preset_temp_confirm);
    r.tap(R.id.ll_bbq_preset_setup);
    // The typed 203 is sent as 2030 tenths, and the card shows the custom name Brisket.
    assertEquals("10/2030/0", r.device.target(1));
    assertTrue(r.screen().contains("[1] [Brisket] [72] [.0] [℉] [Rare] [High] [203]"));

    r.tap(R.id.iv_bbq_temperature);
    r.tap(R.id.ll_bbq_preset_remove);
    // Removing the preset writes zeros, and the card returns to its start state with no target.
    assertEquals("00/0/0", r.device.target(1));
    assertTrue(r.screen().contains(ALL_IN_LIST + " [No target] [No target set]"));
  }

  @Test
  public void timer() throws Exception {
    Bbq4bwRun r = new Bbq4bwRun(true).start();
    r.tap(R.id.iv_bbq_alarm_clock);
    r.type(R.id.et_timer_remarks, "Turn the ribs");
    r.tap(R.id.ll_bbq_timer_setup);
    r.run(2);
    // Only the prefix is matched, because the last seconds digit depends on how much run time has
    // passed.
    assertTrue(r.screen(), r.screen().contains("[Preset] [00:20:1"));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20 * 60 + 15));
    r.run(1);
    assertTrue(r.screen(), r.screen().contains("[dialog] [Timer finished] [1] [Turn the ribs]"));
    AlarmManager alarms = (AlarmManager) r.app.getSystemService(Context.ALARM_SERVICE);
    // Firing the next scheduled AlarmManager alarm gives a notification carrying the remarks typed
    // earlier.
    shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
    r.run(1);
    assertEquals("[Alarm for BBQ: Turn the ribs]", r.notifications().toString());
  }

  @Test
  public void historyChartAndShare() throws Exception {
    Bbq4bwRun r = new Bbq4bwRun(true).start();
    // Three readings a second apart, after the initial 72.0, build today's history.
    for (int t : new int[] {1000, 1100, 1234}) {
      r.device.setTemp(1, t);
      r.run(1);
    }
    r.tap(R.id.iv_bbq_trend_chart);
    r.loaded();
    assertTrue(r.visible(R.id.bbq_graph_trend));
    r.tap("Share");
    r.tap(R.id.share_graph_file_layout);
    File[] csv = r.app.getExternalFilesDir("csvFiles").listFiles();
    String day = new String(Files.readAllBytes(csv[0].toPath()), StandardCharsets.UTF_16);
    // The CSV is UTF-16 text, tab-separated with a header, with one row per reading in the order
    // 72.0, 100.0, 110.0, 123.4, each with unit F.
    assertTrue(day, day.matches("(?s)Time\tTemperature\tUnit\n.*\t72\\.0\tF\n.*\t100\\.0\tF\n.*\t110\\.0\tF\n.*\t123\\.4\tF\n"));

    r.tap(R.id.tv_graph_probe_all);
    assertTrue(r.visible(R.id.bbq_graph_trend));
    r.tap("Share");
    // With all probes charted, the share menu offers an image but no file option.
    assertFalse(r.visible(R.id.share_graph_file_layout));
    r.tap(R.id.share_graph_image_layout);
    assertTrue(r.app.getExternalFilesDir("images").listFiles()[0].length() > 0);
    r.tap(R.id.tv_graph_probe_all);

    String today = ((TextView) r.view(R.id.tv_bbq_graph_date)).getText().toString();
    r.tap(R.id.iv_bbq_graph_arrow_left);
    // The previous day has no data and so shows no chart; stepping right returns to today's date
    // and its chart.
    assertFalse(r.visible(R.id.bbq_graph_trend));
    r.tap(R.id.iv_bbq_graph_arrow_right);
    assertTrue(r.visible(R.id.bbq_graph_trend));
    assertEquals(today, ((TextView) r.view(R.id.tv_bbq_graph_date)).getText().toString());
    r.tap(R.id.tv_bbq_graph_date);
    r.tap(R.id.iv_date_month_sub);
    GridView days = r.view(R.id.gv_date);
    for (int i = 0; i < days.getCount(); i++) {
      BbqDateTimeBean d = (BbqDateTimeBean) days.getItemAtPosition(i);
      // Clicks the cell numbered 1 whose isCurrent() is true, after the picker has stepped back
      // one month.
      if (d.isCurrent() && d.getNum() == 1) {
        days.performItemClick(null, i, i);
      }
    }
    r.tap(R.id.tv_graph_date_confirm);
    // The date label now ends in -01, and that day shows no chart.
    assertTrue(r.screen().contains("-01]"));
    assertFalse(r.visible(R.id.bbq_graph_trend));
  }

  @Test
  public void settings() throws Exception {
    Bbq4bwRun r = new Bbq4bwRun(true).start();
    // Counting the writes here leaves out those made while connecting, so only the frames written
    // by the settings taps are compared.
    int chain = r.device.written.size();
    r.tap(R.id.iv_bbq_setting);
    r.tap(R.id.bbq_unit_switch);
    r.tap(R.id.bbq_mute_switch);
    r.tap(R.id.bbq_wifi_switch);
    r.tap(R.id.bbq_lock_layout);
    r.pick(2);
    r.tap(R.id.bbq_ring_layout);
    r.pick(2);
    r.tap(R.id.iv_temp_calibration_add1);
    r.tap(R.id.tv_temp_calibration2);
    r.type(R.id.et_compensation_value, "-1.5");
    r.tap(R.id.tv_compensation_confirm);
    r.tap(R.id.bbq_time_mode_switch);
    r.tap(R.id.bbq_alarm_switch);
    r.tap(R.id.bbq_ble_connect_switch);
    // The ten setting changes yield exactly these seven frames, in this order.
    assertEquals("[ff02:03430000000000, ff02:0b5a0000000000, ff02:12010000000000, "
            + "ff02:071e0000000000, ff02:10010500000000, ff02:09010100000000, ff02:090200e5000000]",
        r.device.written.subList(chain, r.device.written.size()).toString());
    // Calibration now shows in ℃ after the unit switch: +0.1 on probe 1 from one press of add, and
    // -1.5 typed for probe 2.
    assertTrue(r.screen(), r.screen().contains("[1] [−] [0.1] [℃] [+] [2] [−] [-1.5] [℃]"));
    assertTrue(r.screen().contains("[Bluetooth auto-connect] [OFF] [Off: the app does not reconnect"));
    for (String key : new String[] {"time_mode", "body_temp_alarm", "ble_connect"}) {
      // The last three switches are saved per device under their key with the address appended;
      // reading with a default of true proves that false was stored.
      assertFalse(key, r.prefs().getBoolean(key + Bbq4bwRun.ADDRESS, true));
    }
    r.screens.top().finish();
    r.run(1);
    // Back on the main screen, the status reads Connected then Disconnected and readings are in ℃;
    // probe 2 shows 20.7, which is 1.5 below the 22.2 of 72 ℉.
    assertTrue(r.screen(), r.screen().contains("[Connected] [Disconnected]"));
    assertTrue(r.screen().contains("[1] [No preset] [22] [.2] [℃] [No target] [No target set] [Chart] [Timer] [Preset] [00:00:00] [2] [No preset] [20] [.7] [℃]"));
  }

  @Test
  public void languageAndRemoveDevice() throws Exception {
    Bbq4bwRun r = new Bbq4bwRun(true).start();
    Activity main = r.screens.top();
    r.tap(R.id.iv_bbq_setting);
    r.tap(R.id.bbq_language_layout);
    assertTrue(r.screen().contains("[dialog] [English] [French]"));
    // Row 1 is French, and the restart, given five seconds, replaces the main Activity with a new
    // one.
    r.pick(1);
    r.run(5);
    assertEquals("fr", r.prefs().getString("language", null));
    assertNotSame(main, r.screens.top());
    assertTrue(r.screen(), r.screen().contains("[Connecté]"));

    r.tap(R.id.iv_bbq_setting);
    r.tap(R.id.tv_device_remove);
    r.tap(R.id.remove_device_confirm);
    assertEquals(EmptyDeviceActivity.class, r.screens.top().getClass());
    assertFalse(r.device.isConnected());
    // Removal writes probeSum as 0 (the -1 default would show if the key were absent) and deletes
    // the address.
    assertEquals(0, r.prefs().getInt("probeSum", -1));
    assertFalse(r.prefs().contains("address"));
  }

  @Test
  public void deviceInformation() throws Exception {
    Bbq4bwRun r = new Bbq4bwRun(true);
    r.device.setBattery(64);
    r.device.setCharging(true);
    r.device.setDeviceTemp(41);
    r.start();
    r.tap(R.id.iv_bbq_setting);
    r.tap(R.id.bbq_about_layout);
    // The About page shows the device's MAC, firmware, battery, charge state, temperature and
    // signal, and a new device temperature appears within one second.
    assertTrue(r.screen(), r.screen().contains("[Bluetooth MAC] [C0:00:00:00:00:01] "
        + "[Bluetooth firmware] [V1.0.3] [Battery] [64%] [Charge state] [Charging] "
        + "[Device temperature] [41℃] [Bluetooth signal] [-55dBm]"));
    r.device.setDeviceTemp(45);
    r.run(1);
    assertTrue(r.screen().contains("[Device temperature] [45℃]"));
  }
}
