/*
 * Checks which screen the app reaches 1500 ms after launch for each kind of saved device record.
 * startWith prepares a fresh host and, when a type is given, saves a paired device of that type
 * and probe count at one fixed address. It then asserts that the launcher opened the splash screen
 * and returns the class on top afterwards. A missing record, a zero probe count or an unrecognised
 * type all end on the no-device screen.
 */
package com.valbenia.bbqlink.base;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.valbenia.bbqlink.base.base.activity.EmptyDeviceActivity;
import com.valbenia.bbqlink.base.base.activity.SplashActivity;
import com.valbenia.bbqlink.bbq4tbw.activity.BBQ4tBwActivity;
import com.valbenia.bbqlink.bgbt1w.activity.BBQ1wActivity;
import com.valbenia.bbqlink.bgbt1x.activity.BBQ1xActivity;
import com.valbenia.bbqlink.host.Screens;
import com.valbenia.bbqlink.ibt4r.activity.IBT4rActivity;
import com.valbenia.bbqlink.iht2pb.activity.activity.Iht2pbActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The start: the launcher opens SplashActivity, which opens the screen of the saved device type. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

  private Class<?> startWith(String devType, int probeSum) {
    Application app = Screens.prepareHost();
    if (devType != null) {
      // The address is the same in every case; only the type and the probe count vary.
      Screens.savePairedDevice(app, devType, probeSum, "C0:00:00:00:00:01");
    }
    Screens screens = new Screens();
    assertEquals(SplashActivity.class, screens.launch().getClass());
    return screens.run(Duration.ofMillis(1500)).getClass();
  }

  @Test
  public void noSavedDeviceOpensTheNoDeviceScreen() {
    assertEquals(EmptyDeviceActivity.class, startWith(null, 0));
  }

  @Test
  public void zeroProbesCountAsNoDevice() {
    // A known type with probeSum 0 is still treated as unpaired.
    assertEquals(EmptyDeviceActivity.class, startWith("BG-BT1X", 0));
  }

  @Test
  public void unknownTypeOpensTheNoDeviceScreen() {
    assertEquals(EmptyDeviceActivity.class, startWith("XYZ", 2));
  }

  @Test
  public void bgbt1x() {
    assertEquals(BBQ1xActivity.class, startWith("BG-BT1X", 1));
  }

  @Test
  public void bbq4bw() {
    assertEquals(BBQ4tBwActivity.class, startWith("BBQ-4BW", 4));
  }

  @Test
  public void ibt4rt() {
    assertEquals(IBT4rActivity.class, startWith("IBT-4RT", 4));
  }

  @Test
  public void ibt24s() {
    // IBT-24S opens the same main screen as IBT-4RT.
    assertEquals(IBT4rActivity.class, startWith("IBT-24S", 4));
  }

  @Test
  public void iht2pb() {
    assertEquals(Iht2pbActivity.class, startWith("IHT-2PB", 3));
  }

  @Test
  public void bgbt1w() {
    assertEquals(BBQ1wActivity.class, startWith("BG-BT1W", 1));
  }
}
