/*
 * Drives the main screen through the Iht2pbRun rule. Device fields are set before start() or
 * between run() calls, then the text from shows() and the drawables on probe rows are checked. One
 * test covers live readings and Hold. Two cover the not-connected dialog after a launch with the
 * device out of range, and its Retry button.
 */
package com.valbenia.bbqlink.iht2pb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.valbenia.bbqlink.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The probes live with battery, name and connection state; Hold freezes the shown value. */
@RunWith(RobolectricTestRunner.class)
public class Iht2pbLiveTest {

  @Rule
  public final Iht2pbRun run = new Iht2pbRun();

  private static int image(View view, int id) {
    // Reads back the resource id that the view's drawable was created from, through Robolectric's
    // shadow, so icons compare as R.mipmap ids.
    return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
  }

  @Test
  public void liveProbesThenHold() {
    run.device.deviceName = "Smoker";
    run.device.battery = 3;
    run.device.exProbes = 1; // only probe 2 plugged in
    run.start();
    assertTrue(run.shows(), run.shows().startsWith(
        "Iht2pbActivity: [Smoker] [Settings] [72.5] [℉] [Preset] [Preset] [Preset]"));
    assertEquals(R.mipmap.power75, image(run.screens.top().getWindow().getDecorView(), R.id.ipt_main_power));
    assertEquals(R.mipmap.exp1_connect_2pb, image(run.row(0), R.id.p_2pb_probeIc));
    assertEquals(R.mipmap.exp2_unconnect_2pb, image(run.row(2), R.id.p_2pb_probeIc));
    // Tenths of ℉: 1012 is 101.2 ℉, which shows as 101 after 1.5 s of run time.
    run.device.tempF[1] = 1012;
    run.run(1.5);
    assertTrue(run.shows().contains("[Smoker] [Settings] [101] [℉]"));

    run.tap(run.row(0), R.id.p_2pb_arrow);
    run.tap(run.row(0), R.id.p_2pb_tempHold);
    // A new reading of 130.0 ℉ after Hold; the checks below expect the held 101 to stay shown.
    run.device.tempF[1] = 1300;
    run.run(2);
    assertTrue(run.device.written.contains("ffe9:55aa0101f6f7")); // switch byte with hold on
    assertTrue(run.shows().contains("[Smoker] [Settings] [101] [℉]"));
    assertEquals(View.VISIBLE, run.row(0).findViewById(R.id.p_2pb_holdIc).getVisibility());
  }

  @Test
  public void retryOnceTheThermometerIsOn() {
    run.launch(); // the thermometer is off
    // 31 s with no connection is long enough for the not-connected dialog to appear.
    run.run(31);
    assertTrue(run.dialog().contains("The thermometer is not connected."));
    run.device.inRange();
    run.tap(R.id.link_2pb_retry);
    run.run(5);
    assertTrue(run.shows(), run.shows().contains("[IHT-2PB] [Settings] [72.5] [℉]"));
  }

  @Test
  public void retryWhileTheThermometerIsStillOffAsksAgain() {
    run.launch(); // the thermometer is off
    run.run(31);
    run.tap(R.id.link_2pb_retry);
    // The tap closes the dialog at once; only another 31 s without the device brings it back.
    assertEquals("", run.dialog());
    run.run(31);
    assertTrue(run.dialog(), run.dialog().contains("The thermometer is not connected."));
  }
}
