/*
 * Drives the countdown on the second probe row with touches on the row's seconds wheel and taps on
 * Start and Reset. It checks which of the progress and timing layouts is visible, and when the
 * finished dialog appears. The app is started inside the test, with no @Before.
 */
package com.valbenia.bbqlink.iht2pb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valbenia.bbqlink.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The local countdown timer of a probe row: wheels, Start, Reset, progress, the end alert. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.valbenia.bbqlink") // the app's clock is the phone's
public class Iht2pbTimerTest {

  @Rule
  public final Iht2pbRun run = new Iht2pbRun();

  /** Taps the wheel below its middle row: one item on. */
  private static void step(View wheel) {
    long t = SystemClock.uptimeMillis();
    float x = wheel.getWidth() / 2f;
    // Two pixels above the bottom edge, below the middle row, so the tap moves the wheel one item;
    // the up comes 50 ms after the down.
    float y = wheel.getHeight() - 2;
    wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
  }

  @Test
  public void countdownOnAProbeRow() {
    run.start();
    run.tap(run.row(1), R.id.p_2pb_arrow);
    View row = run.row(1);
    // Three steps set a countdown that the checks below expect to end after 2 s and by 3.5 s of
    // run time.
    for (int i = 0; i < 3; i++) {
      step(row.findViewById(R.id.p_2pb_loopS));
    }
    run.tap(row, R.id.p_2pb_timeStart);
    assertEquals(View.VISIBLE, run.row(1).findViewById(R.id.p_2pb_timeProgress).getVisibility());
    assertEquals(View.GONE, run.row(1).findViewById(R.id.p_2pb_timingLayout).getVisibility());
    // Reset swaps the progress back for the timing layout, and the next 4 s pass with no dialog.
    run.tap(run.row(1), R.id.p_2pb_timeReset);
    assertEquals(View.VISIBLE, run.row(1).findViewById(R.id.p_2pb_timingLayout).getVisibility());
    run.run(4);
    assertEquals("", run.dialog()); // reset: nothing ends

    run.tap(run.row(1), R.id.p_2pb_timeStart);
    run.run(2);
    assertEquals("", run.dialog());
    // The end comes between 2 and 3.5 s after Start, and the timing layout shows again once it
    // has.
    run.run(1.5);
    assertTrue(run.dialog(), run.dialog().startsWith("[dialog] [Timer finished]"));
    assertEquals(View.VISIBLE, run.row(1).findViewById(R.id.p_2pb_timingLayout).getVisibility());
  }
}
