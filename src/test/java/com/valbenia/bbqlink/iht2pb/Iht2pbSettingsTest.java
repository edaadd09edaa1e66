/*
 * Opens the gear on the main screen after a connected start and checks settings from both sides.
 * Device settings change fields of the device (switches, calibration, backlight) and the readings
 * shown. App settings change the name, a probe's alert pop-up, the language preference and the
 * pairing. Probe 2 gets a 150 ℉ target (1500 tenths) before start, so target texts and alerts have
 * something to act on.
 */
package com.valbenia.bbqlink.iht2pb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.EmptyDeviceActivity;
import com.valbenia.bbqlink.iht2pb.activity.activity.Iht2pbActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device's settings and the app's settings for it, from the main screen's gear. */
@RunWith(RobolectricTestRunner.class)
public class Iht2pbSettingsTest {

  @Rule
  public final Iht2pbRun run = new Iht2pbRun();

  @Before
  public void start() {
    run.device.highF[1] = 1500;
    run.start();
    run.tap(R.id.ipt_main_devSet);
  }

  @Test
  public void deviceSettings() throws InterruptedException {
    run.tap(R.id.deviceSet_mcuVoiceOff);
    run.tap(R.id.deviceSet_p1_add);
    // One press of + shows an offset of 0.1 ℉; the device stores it as calibration[1] = 1, so 72.5
    // later reads 72.6.
    assertTrue(run.shows().contains("[P1] [−] [0.1] [℉] [+]"));
    View picker = run.screens.top().findViewById(R.id.deviceSet_lightPicker);
    float x = picker.getWidth() / 2f;
    float y = picker.getHeight() / 2f;
    Iht2pbRun.touch(picker, MotionEvent.ACTION_DOWN, x, y); // drag the back-light time up by 2
    // Five moves of 20 px up, 0.05 s apart, then a 0.3 s rest before the last move to 100 px and
    // the up.
    for (int i = 1; i <= 5; i++) {
      Iht2pbRun.touch(picker, MotionEvent.ACTION_MOVE, x, y - i * 20);
      run.run(0.05);
    }
    run.run(0.3); // held still, then let go: no fling
    Iht2pbRun.touch(picker, MotionEvent.ACTION_MOVE, x, y - 100);
    Iht2pbRun.touch(picker, MotionEvent.ACTION_UP, x, y - 100);
    run.tap("Back");
    assertEquals(0, run.device.switches & 0x10); // key beep off
    assertEquals(1, run.device.calibration[1]);
    assertEquals(32, run.device.backlight);
    assertTrue(run.shows().contains("[72.6] [℉]"));

    Thread.sleep(250); // the app takes no second tap within 200 ms (of its own clock)
    run.tap(R.id.ipt_main_devSet);
    run.tap(R.id.deviceSet_unitC);
    run.tap(R.id.dialog_2pb_ok);
    run.tap("Back");
    run.run(1);
    // In ℃ the 72.6 ℉ reading is 22.6 and the 150 ℉ target is 65.6, each from (F − 32) × 5 / 9 to
    // one decimal.
    assertTrue(run.shows(), run.shows().contains("[22.6] [℃] [Preset] [Rare] [Target] [65.6] [℃]"));
  }

  @Test
  public void appSettings() throws InterruptedException {
    run.tap(R.id.iht_2pb_set_appSet);
    assertTrue(run.shows().contains("[Firmware] [1.00] [App version] [BBQgo Pro 2.1.1]"));
    run.tap(R.id.appSet_p1_notify_off);
    run.tap(R.id.dialog_2pb_ok);
    run.tap(R.id.appSet_renameDevice);
    run.type(R.id.et_new_name, "Smoker");
    run.tap(R.id.tv_confirm);
    assertEquals("Smoker", run.device.deviceName);
    run.tap("Back");
    run.device.tempF[1] = 1600; // above probe 2's target, whose pop-up is off
    run.run(2);
    // Two seconds past the 150 ℉ target bring no dialog, because the pop-up was turned off above.
    assertEquals("", run.dialog());
    assertTrue(run.shows().startsWith("Iht2pbActivity: [Smoker]"));

    Thread.sleep(250);
    run.tap(R.id.ipt_main_devSet);
    run.tap("Language");
    // Choosing a language leaves Iht2pbActivity on top and stores "fr" under "language" in the
    // preferences named after the package.
    assertEquals(Iht2pbActivity.class, run.tap("French").getClass());
    Context app = RuntimeEnvironment.getApplication();
    assertEquals("fr", app.getSharedPreferences(app.getPackageName(), 0).getString("language", ""));

    // Six seconds let the main screen load again after the language change, as start() allows.
    run.run(6);
    Thread.sleep(250);
    run.tap(R.id.ipt_main_devSet);
    run.tap(R.id.appSet_removeDevice);
    // Removing the device ends on the empty-device screen and drops the connection.
    assertEquals(EmptyDeviceActivity.class, run.tap(R.id.dialog_2pb_ok).getClass());
    assertFalse(run.device.isConnected());
  }
}
