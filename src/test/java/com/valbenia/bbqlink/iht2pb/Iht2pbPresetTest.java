/*
 * Opens the preset screen from a probe row of the main screen and picks or builds a target there.
 * It then checks both the values the device received and the texts shown afterwards. highF and
 * lowF are in tenths of ℉, with slot 1 for probe 2 and slot 2 for probe 3. The @Before start()
 * brings the app up connected, so every test begins on the loaded main screen.
 */
package com.valbenia.bbqlink.iht2pb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.host.Iht2pbStandIn;
import com.valbenia.bbqlink.host.Screens;
import com.woxthebox.draglistview.DragListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A probe's target from the preset screen; the device receives each change. */
@RunWith(RobolectricTestRunner.class)
public class Iht2pbPresetTest {

  @Rule
  public final Iht2pbRun run = new Iht2pbRun();

  @Before
  public void start() {
    run.start();
  }

  @Test
  public void foodPresetThenRemoveIt() {
    run.tap(run.row(0), R.id.p_2pb_preset);
    run.tap("Pork");
    run.tap(R.id.preset_2pb_setup);
    // Pork sets only a high target, 1450 tenths, which shows as 145 ℉, with no low bound.
    assertEquals(Integer.valueOf(1450), run.device.highF[1]);
    assertNull(run.device.lowF[1]);
    assertTrue(run.shows().contains("[72.5] [℉] [Preset] [Done] [Target] [145] [℉]"));

    run.tap(run.row(0), R.id.p_2pb_preset);
    run.tap(R.id.preset_2pb_remove);
    run.tap(R.id.dialog_2pb_ok);
    // One second lets the switch-off write reach the device before last() reads it.
    run.run(1);
    assertEquals("ffe9:55aa0101b2b3", last()); // probe 2's alarm switched off
    assertTrue(run.shows().contains("[72.5] [℉] [Preset] [225] [℉]"));
  }

  @Test
  public void customTemperature() {
    run.tap(run.row(1), R.id.p_2pb_preset);
    run.tap(R.id.preset_2pb_custom);
    View knob = run.screens.top().findViewById(R.id.preset_2pb_max_tcv);
    // A down and an up near the top of the max knob, then the typed 180 is confirmed; 180 ℉
    // arrives as 1800 tenths in probe 3's slot.
    Iht2pbRun.touch(knob, MotionEvent.ACTION_DOWN, knob.getWidth() / 2f, 5);
    Iht2pbRun.touch(knob, MotionEvent.ACTION_UP, knob.getWidth() / 2f, 5);
    run.type(R.id.et_preset_temp, "180");
    run.tap(R.id.tv_preset_temp_confirm);
    run.tap(R.id.preset_2pb_setup);
    assertEquals(Integer.valueOf(1800), run.device.highF[2]);
    assertTrue(run.shows().contains("[Rare] [Target] [180] [℉]"));
  }

  @Test
  public void customFood() {
    run.tap(run.row(0), R.id.p_2pb_preset);
    RecyclerView foods = ((DragListView) run.screens.top().findViewById(R.id.preset_2pb_foodLv)).getRecyclerView();
    // Scrolls so the item at position 11 is laid out and the text "Manual" can be found; half a
    // second lets the list settle.
    foods.scrollToPosition(11);
    run.run(0.5);
    run.tap("Manual");
    run.type(R.id.et_add_custom_name, "Brisket");
    run.tap(R.id.tv_add_custom_confirm);
    run.tap(R.id.preset_2pb_setup);
    // A new food reaches the device as 5720 and -580 tenths, the full 572 ℉ to -58 ℉ span.
    assertEquals(Integer.valueOf(5720), run.device.highF[1]); // a new food spans 572 ℉ to -58 ℉
    assertEquals(Integer.valueOf(-580), run.device.lowF[1]);
    run.tap(run.row(0), R.id.p_2pb_preset);
    assertTrue(run.shows().contains("[Brisket]"));
  }

  @Test
  public void reorderFoods() {
    run.tap(run.row(0), R.id.p_2pb_preset);
    View list = run.screens.top().findViewById(R.id.preset_2pb_foodLv);
    View pork = Screens.find(list, "Pork");
    int[] at = new int[2];
    int[] origin = new int[2];
    pork.getLocationInWindow(at);
    list.getLocationInWindow(origin);
    // Pork's centre in the list's own coordinates: its window position minus the list's, plus half
    // its size, as touch() expects.
    float x = at[0] - origin[0] + pork.getWidth() / 2f;
    float y = at[1] - origin[1] + pork.getHeight() / 2f;
    Iht2pbRun.touch(list, MotionEvent.ACTION_DOWN, x, y); // long press, then drag to the front
    run.run(1);
    // Ten moves walk x from Pork's centre to 0 in steps of x/10, with 0.1 s between, so the drag
    // reaches the front before the up at x 0.
    for (int i = 1; i <= 10; i++) {
      Iht2pbRun.touch(list, MotionEvent.ACTION_MOVE, x - i * x / 10, y);
      run.run(0.1);
    }
    Iht2pbRun.touch(list, MotionEvent.ACTION_UP, 0, y);
    run.run(1);
    run.tap("Pork");
    run.tap(R.id.preset_2pb_setup);
    assertEquals(Integer.valueOf(1450), run.device.highF[1]);
    run.tap(run.row(0), R.id.p_2pb_preset);
    // After the drop Pork heads the list, ahead of Beef and Veal.
    assertTrue(run.shows(), run.shows().contains("[Preset] [Pork] [Beef] [Veal]"));
  }

  @Test
  public void anotherProbesTargetLeavesTheScreenOpen() {
    run.tap(run.row(1), R.id.p_2pb_preset); // probe 3
    // The write count before the message; an equal count afterwards means the message about probe
    // 1 made the app write nothing.
    int writes = run.device.written.size();
    run.device.notify("ffe4", Iht2pbStandIn.hex("55aa0d0406720528b5")); // probe 1's target
    run.run(1);
    // Probe 3's preset screen is still on top one second after the message.
    assertEquals("Iht2pbPresetActivity", run.screens.top().getClass().getSimpleName());
    assertEquals(writes, run.device.written.size());
  }

  /**
   * The most recent write to the device, as "characteristic:hex".
   */
  private String last() {
    return run.device.written.get(run.device.written.size() - 1);
  }
}
