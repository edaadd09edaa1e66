/*
 * Walks the add-device flow against the simulated IHT-2PB from the Iht2pbRun rule. From the empty
 * host screen the user picks the model, searches and confirms pairing, then lands on the
 * thermometer with a live reading. Restarting checks that the pairing is kept, since the app
 * reopens straight on that screen.
 */
package com.valbenia.bbqlink.iht2pb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.host.Screens;
import com.valbenia.bbqlink.iht2pb.activity.activity.Iht2pbActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Adding an IHT-2PB from the no-device screen, and the next start. */
@RunWith(RobolectricTestRunner.class)
public class Iht2pbAddTest {

  @Rule
  public final Iht2pbRun run = new Iht2pbRun();

  @Test
  public void addFromNoDeviceScreenThenStartAgain() {
    Screens.prepareHost();
    run.device.inRange();
    run.screens.launch();
    run.run(2);
    run.tap(R.id.tv_add_device);
    run.tap("IHT-2PB");
    assertTrue(run.shows().contains("tap Next to search"));
    run.tap(R.id.tv_add_bbq_next);
    run.run(6);
    assertTrue(run.dialog().contains("Paired. Tap OK to open the thermometer."));
    run.tap(R.id.dialog_2pb_ok);
    assertEquals(Iht2pbActivity.class, run.run(6).getClass());
    assertTrue(run.shows().contains("[72.5] [℉]"));

    run.restart();
    assertEquals(Iht2pbActivity.class, run.screens.top().getClass());
    assertTrue(run.shows().contains("[72.5] [℉]"));
  }
}
