/*
 * Opens a probe's history screen after readings were recorded and checks the chart for today, the
 * days before and after, and a day picked in the date picker. It also checks that opening history
 * with the thermometer off shows the empty-day text. The screen loads readings on its own
 * real-time thread, so the test polls until the chart appears.
 */
package com.valbenia.bbqlink.iht2pb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.valbenia.bbqlink.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The history chart of a probe from the readings recorded while connected. */
@RunWith(RobolectricTestRunner.class)
public class Iht2pbHistoryTest {

  @Rule
  public final Iht2pbRun run = new Iht2pbRun();

  private int visibility(int id) {
    return run.screens.top().findViewById(id).getVisibility();
  }

  /** The screen reads its readings on a thread of its own, which runs in real time. */
  private void waitForTheReadings() throws InterruptedException {
    // Up to 100 polls of 10 ms real time plus 0.1 of the run's time, ending once the chart is
    // visible.
    for (int i = 0; i < 100 && visibility(R.id.history_2pb_trend) != View.VISIBLE; i++) {
      Thread.sleep(10);
      run.run(0.1);
    }
  }

  @Test
  public void chartOfTheDayWithDateNavigation() throws InterruptedException {
    run.start();
    run.run(10); // readings recorded
    run.tap(run.row(0), R.id.p_2pb_history);
    waitForTheReadings();
    Calendar day = Calendar.getInstance();
    String today = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    assertTrue(run.shows(), run.shows().contains("[Now] [72.5] [℉] [Prev] [" + today + "]"));
    assertEquals(View.VISIBLE, visibility(R.id.history_2pb_trend));

    run.tap(R.id.history_2pb_arrow_left);
    day.add(Calendar.DATE, -1);
    assertTrue(run.shows().contains("[No history for this day] [Prev] ["
        + new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + "]"));
    assertEquals(View.GONE, visibility(R.id.history_2pb_trend));

    run.tap(R.id.history_2pb_arrow_right);
    assertTrue(run.shows().contains("[Prev] [" + today + "]"));
    assertEquals(View.VISIBLE, visibility(R.id.history_2pb_trend));

    run.tap(R.id.history_2pb_trendDate); // the date picker: the 15th of this month
    run.tap("15");
    run.tap(R.id.tv_graph_date_confirm);
    // The first eight characters of yyyy-MM-dd keep the year and month with the dash, so only the
    // day becomes 15.
    assertTrue(run.shows().contains("[Prev] [" + today.substring(0, 8) + "15]"));
  }

  @Test
  public void historyOpenedWithNoReadingKeepsRunning() {
    run.launch(); // the thermometer is off
    run.run(3);
    run.tap(run.row(1), R.id.p_2pb_history);
    // A long wait with nothing recorded must leave the screen up, showing the empty-day text.
    run.run(31);
    assertTrue(run.shows(), run.shows().startsWith("Iht2pbHistoryActivity: [Back] [History] [No history for this day]"));
  }
}
