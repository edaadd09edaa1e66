package com.valbenia.bbqlink.bgbt1x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.bgbt1x.activity.BBQ1xActivity;
import com.valbenia.bbqlink.host.Bgbt1xStandIn;
import com.valbenia.bbqlink.host.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The BG-BT1X jobs, each tried from the app's own screens with a stand-in thermometer in range. */
@RunWith(RobolectricTestRunner.class)
public class Bgbt1xJobsTest {

  private static final String ADDRESS = "C0:00:00:00:00:01";
  private Application app;
  private Screens screens;
  private Bgbt1xStandIn device;

  @Before
  public void host() {
    SmartApplication.mBLE = null; // each test is a new app process
    app = Screens.prepareHost();
    device = new Bgbt1xStandIn("BG-BT1X", ADDRESS);
    screens = new Screens();
  }

  /** Starts the app with the device saved as paired and in range; returns once it is read. */
  private void connected() {
    Screens.savePairedDevice(app, "BG-BT1X", 1, ADDRESS);
    device.inRange();
    screens.launch();
    run(4);
  }

  private String run(int seconds) {
    screens.run(Duration.ofSeconds(seconds));
    String shown = screens.describe();
    System.out.println(shown);
    return shown;
  }

  /** Taps the view with this id, in a showing dialog if there is one, else on the top screen. */
  private void tap(int id) {
    Dialog dialog = ShadowDialog.getLatestDialog();
    View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
    screens.tap(view != null ? view : screens.top().findViewById(id));
  }

  /** Taps the text a user reads (or the clickable view that holds it). */
  private void tap(String text) {
    Dialog dialog = ShadowDialog.getLatestDialog();
    View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
    view = view != null ? view : find(screens.top().getWindow().getDecorView(), text);
    while (!view.isClickable()) {
      view = (View) view.getParent();
    }
    screens.tap(view);
  }

  private static View find(View view, String text) {
    if (view.getVisibility() != View.VISIBLE) {
      return null;
    }
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
      return view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = find(((ViewGroup) view).getChildAt(i), text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  @Test
  public void addThermometer() {
    device.inRange();
    screens.launch();
    run(2);
    tap(R.id.tv_add_device);
    tap("BG-BT1X");
    tap(R.id.tv_add_bbq_next);
    assertTrue(run(6).contains("[dialog]"));
    tap(R.id.iv_pair_success);
    String shown = run(4);
    assertEquals(BBQ1xActivity.class, screens.top().getClass());
    assertTrue(shown, shown.contains("[Connected]") && shown.contains("[165] [℉]"));
    Screens next = new Screens();
    next.launch();
    assertEquals(BBQ1xActivity.class, next.run(Duration.ofMillis(1500)).getClass());
  }

  @Test
  public void liveTemperatureConnectionAndBattery() {
    connected();
    device.setTemperature(2121);
    device.setBattery(55);
    String shown = run(1);
    assertTrue(shown, shown.contains("[Connected] [55%]") && shown.contains("[212] [℉]"));
    device.setFahrenheit(false);
    shown = run(1);
    assertTrue(shown, shown.contains("[100] [℃]"));
    device.outOfRange();
    shown = run(1);
    assertTrue(shown, shown.contains("[One-way Connected]"));
  }
}
