package com.valbenia.bbqlink.bbq4tbw;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.bbq4tbw.utils.BBQ4tBwBluetoothManager;
import com.valbenia.bbqlink.host.Bbq4bwStandIn;
import com.valbenia.bbqlink.host.Screens;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** A run of the app with a stand-in BBQ-4BW in range: the host, the screens and the device. */
class Bbq4bwRun {

  static final String ADDRESS = "C0:00:00:00:00:01";
  final Application app;
  final Screens screens = new Screens();
  final Bbq4bwStandIn device = new Bbq4bwStandIn("BBQ-4BW", ADDRESS);

  /** A fresh process (no Bluetooth link yet) on a phone with the thermometer in range. */
  Bbq4bwRun(boolean paired) {
    app = Screens.prepareHost();
    if (paired) {
      Screens.savePairedDevice(app, "BBQ-4BW", 4, ADDRESS);
    }
    device.inRange();
  }

  /** Launches the app in a fresh process and lets it connect to the device. */
  Bbq4bwRun start() throws ReflectiveOperationException {
    SmartApplication.mBLE = null;
    java.lang.reflect.Field manager = BBQ4tBwBluetoothManager.class.getDeclaredField("instance");
    manager.setAccessible(true);
    manager.set(null, null);
    screens.launch();
    run(5);
    return this;
  }

  /** The app ends and starts again. */
  Bbq4bwRun restart() throws ReflectiveOperationException {
    screens.closeAll();
    return start();
  }

  void run(double seconds) {
    screens.run(Duration.ofMillis((long) (seconds * 1000)));
  }

  /** Lets a screen's background loading finish (its thread runs in real time). */
  void loaded() throws InterruptedException {
    for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().isShowing(); i++) {
      Thread.sleep(50);
      run(0.1);
    }
  }

  <T extends View> T view(int id) {
    Dialog dialog = ShadowDialog.getLatestDialog();
    View v = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
    return (T) (v != null ? v : screens.top().findViewById(id));
  }

  void tap(int id) {
    screens.tap(view(id));
  }

  /** Taps the text a user sees, on a showing dialog first, else on the top screen. */
  void tap(String text) {
    Dialog dialog = ShadowDialog.getLatestDialog();
    View v = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text)
        : null;
    v = v != null ? v : find(screens.top().getWindow().getDecorView(), text);
    while (!v.isClickable()) {
      v = (View) v.getParent();
    }
    screens.tap(v);
  }

  private static View find(View v, String text) {
    if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
      return v;
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        View found = find(((ViewGroup) v).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  String screen() {
    return screens.describe();
  }
}
