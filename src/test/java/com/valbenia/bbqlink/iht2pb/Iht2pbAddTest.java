package com.valbenia.bbqlink.iht2pb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.host.Screens;
import com.valbenia.bbqlink.iht2pb.activity.activity.Iht2pbActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Adding an IHT-2PB from the no-device screen, and the next start. */
@RunWith(RobolectricTestRunner.class)
public class Iht2pbAddTest {

  @Test
  public void addFromNoDeviceScreenThenStartAgain() {
    Screens.prepareHost();
    Iht2pbRun run = new Iht2pbRun();
    run.device.inRange();
    run.screens.launch();
    run.run(2);
    System.out.println(run.shows());
    run.tap(R.id.tv_add_device);
    System.out.println(run.shows());
    run.tap("IHT-2PB");
    System.out.println(run.shows());
    run.tap(R.id.tv_add_bbq_next);
    for (int i = 0; i < 8; i++) {
      run.run(1);
      System.out.println(run.shows());
    }
    run.tap(R.id.dialog_2pb_ok);
    run.run(6);
    System.out.println(run.shows());
  }
}
