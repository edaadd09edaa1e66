/*
 * Drives the simulated IHT-2PB past its limits and checks the dialog shown in the app and the
 * notifications posted in the background. It also covers the three ways the link can drop: lost
 * signal, power-off and a link timeout.
 */
package com.valbenia.bbqlink.iht2pb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valbenia.bbqlink.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** High/low, low-battery, disconnect and power-off alerts, in the app and in the background. */
@RunWith(RobolectricTestRunner.class)
public class Iht2pbAlarmTest {

  @Rule
  public final Iht2pbRun run = new Iht2pbRun();

  @Test
  public void alertsInAppAndInBackgroundRespectingEachProbesPopupSwitch() {
    Context app = RuntimeEnvironment.getApplication();
    // Turning this preference off keeps probe 3's low reading out of the dialog, which names only
    // probe 2's 150 high and the low battery.
    app.getSharedPreferences(app.getPackageName(), 0).edit().putBoolean("exp2Dialog", false).commit();
    run.device.highF[1] = 1500;
    run.device.tempF[1] = 1600; // probe 2 above 150 ℉
    run.device.highF[2] = 2500;
    run.device.lowF[2] = 2000;
    run.device.tempF[2] = 1900; // probe 3 below 200 ℉, its popup switched off
    run.device.battery = 0;
    run.start();
    assertTrue(run.dialog(), run.dialog().startsWith(
        "[dialog] [Highest] [150] [℉] [Temperature is outside the set range] [Battery low] [Cancel]"));
    run.tap(R.id.alarm_2pb_cancel);
    assertTrue(run.device.written.contains("ffe9:55aa17010017")); // the device is muted

    run.screens.home();
    // In the background, 140.0 ℉ stays under probe 2's 150 high and posts nothing; 155.0 ℉ crosses
    // it and posts the alert.
    run.device.tempF[1] = 1400;
    run.run(2);
    assertFalse(Iht2pbRun.notifications().contains("Probe Temperature Alert"));
    run.device.tempF[1] = 1550;
    run.run(2);
    assertTrue(Iht2pbRun.notifications().contains("BBQ Bluetooth / Probe Temperature Alert"));

    run.device.outOfRange(133); // the signal is lost
    run.run(16);
    assertTrue(run.dialog().startsWith("[dialog] [Bluetooth connection lost]"));
    assertTrue(Iht2pbRun.notifications().contains(
        "Thermometer disconnected / The Bluetooth connection was lost:IHT-2PB"));
    run.device.inRange();
    run.run(12);
    assertEquals("", run.dialog());
    // With no status code the drop counts as a power-off. It is reported after one step, with its
    // own notification text.
    run.device.outOfRange(); // switched off
    run.run(1);
    assertTrue(run.dialog().startsWith("[dialog] [Bluetooth connection lost]"));
    assertTrue(Iht2pbRun.notifications().contains(
        "Thermometer disconnected / The thermometer was switched off:IHT-2PB"));
  }

  @Test
  public void aLinkThatTimesOutIsReportedLost() {
    run.start();
    run.device.outOfRange(8); // the link supervision timed out
    run.run(6);
    assertTrue(run.dialog(), run.dialog().startsWith("[dialog] [Bluetooth connection lost]"));
    assertTrue(Iht2pbRun.notifications().contains(
        "Thermometer disconnected / The Bluetooth connection was lost:IHT-2PB"));
  }
}
