package com.valbenia.bbqlink.iht2pb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valbenia.bbqlink.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Iht2pbLiveTest {

  @Test
  public void live() {
    Iht2pbRun run = Iht2pbRun.paired();
    System.out.println(run.shows());
    run.device.tempF[1] = 1012;
    run.device.exProbes = 1;
    run.device.deviceName = "Smoker";
    run.run(2);
    System.out.println(run.shows());
    run.tap(run.row(0), R.id.p_2pb_arrow);
    System.out.println(run.shows());
    run.tap(run.row(0), R.id.p_2pb_tempHold);
    run.run(1);
    System.out.println(run.shows() + run.device.written);
    run.device.tempF[1] = 1300;
    run.run(2);
    System.out.println(run.shows());
  }
}
