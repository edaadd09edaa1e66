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

  static final String ADDRESS = "C0:00:00:00:00:01";

  /**
   * Puts the stand-in thermometer of the type in range: {@code host.<Name>StandIn}, made with
   * (devType, address), where Name is Bgbt1x, Bbq4bw, Ibt4r (both IBT types), Iht2pb or Bgbt1w.
   */
  static StandInBleDevice inRange(String devType) {
    String name = devType.startsWith("IBT") ? "Ibt4r"
        : devType.replace("-", "").replace("BBQ4BW", "Bbq4bw").replace("BGBT1X", "Bgbt1x")
            .replace("BGBT1W", "Bgbt1w").replace("IHT2PB", "Iht2pb");
    try {
      StandInBleDevice device = (StandInBleDevice) Class.forName(
              AppHost.class.getPackage().getName() + "." + name + "StandIn")
          .getConstructor(String.class, String.class).newInstance(devType, ADDRESS);
      device.inRange();
      return device;
    } catch (ReflectiveOperationException e) {
      System.out.println("no stand-in for " + devType + " yet: " + e);
      return null;
    }
  }

  @Test
  public void run() {
    Application app = Screens.prepareHost();
    String device = System.getProperty("device", "");
    if (!device.isEmpty()) {
      int probeSum = "BG-BT1X".equals(device) || "BG-BT1W".equals(device) ? 1
          : "IHT-2PB".equals(device) ? 3 : 4;
      Screens.savePairedDevice(app, device, probeSum, ADDRESS);
      inRange(device);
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
