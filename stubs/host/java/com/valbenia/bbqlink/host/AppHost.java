package com.valbenia.bbqlink.host;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start: {@code mvn -q test -Dtest=AppHost [-Ddevice=<type>] [-Dseconds=N]}. It does the
 * host's part (Bluetooth on, location on and granted, with -Ddevice a device of that type saved as
 * a previous pairing would have saved it), launches the app from its launcher intent and prints,
 * every second, the screen on top and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

  @Test
  public void run() {
    Application app = Screens.prepareHost();
    String device = System.getProperty("device", "");
    if (!device.isEmpty()) {
      int probeSum = "BG-BT1X".equals(device) || "BG-BT1W".equals(device) ? 1
          : "IHT-2PB".equals(device) ? 3 : 4;
      Screens.savePairedDevice(app, device, probeSum, "C0:00:00:00:00:01");
    }
    Screens screens = new Screens();
    screens.launch();
    int seconds = Integer.getInteger("seconds", 5);
    for (int i = 1; i <= seconds; i++) {
      Activity top = screens.run(Duration.ofSeconds(1));
      System.out.println("[" + i + "s] " + screens.describe());
    }
  }
}
