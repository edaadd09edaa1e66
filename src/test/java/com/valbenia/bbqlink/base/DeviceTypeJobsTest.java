/*
 * Walks every entry of the device-type grid from the no-device screen and checks the pairing
 * screen each one reaches, along with the devType and probeSum extras it is given. The three
 * arrays run in parallel by index and follow grid order. Between entries the loop pops screens
 * back to the no-device Activity, so the next pass taps from the same place.
 */
package com.valbenia.bbqlink.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.widget.GridView;
import android.widget.TextView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.BleBBQConfigNoticeActivity;
import com.valbenia.bbqlink.base.base.activity.EmptyDeviceActivity;
import com.valbenia.bbqlink.bbq4tbw.activity.BBQ4bwBleConfigActivity;
import com.valbenia.bbqlink.bgbt1w.activity.BBQ1wBleConfigActivity;
import com.valbenia.bbqlink.bgbt1x.activity.BBQ1xBleConfigActivity;
import com.valbenia.bbqlink.host.Screens;
import com.valbenia.bbqlink.ibt4r.activity.IBT4rBleConfigActivity;
import com.valbenia.bbqlink.iht2pb.activity.activity.IHT2pbBleConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The device-type grid: each type opens the screen the code names for it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTypeJobsTest {

  @Test
  public void eachTypeOpensItsPairingScreen() {
    String[] types = {"BG-BT1X", "BBQ-4BW", "IBT-4RT", "IHT-2PB", "BG-BT1W", "IBT-24S"};
    // These are the probe counts expected in each pairing Intent's probeSum extra, one per type in
    // the same order; for example IHT-2PB, at index 3, gets 3.
    int[] probes = {1, 4, 4, 3, 1, 4};
    Class<?>[] pairing = {BBQ1xBleConfigActivity.class, BBQ4bwBleConfigActivity.class,
        IBT4rBleConfigActivity.class, IHT2pbBleConfigActivity.class, BBQ1wBleConfigActivity.class,
        IBT4rBleConfigActivity.class};
    Application app = Screens.prepareHost();
    Screens screens = new Screens();
    screens.launch();
    Activity empty = screens.run(Duration.ofMillis(1500));
    for (int i = 0; i < types.length; i++) {
      // Location permission is denied again at the top of each pass, after screens.allow() in the
      // previous one, so every type that shows the notice starts from the same state.
      shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
          Manifest.permission.ACCESS_COARSE_LOCATION);
      GridView grid = screens.tap(empty.findViewById(R.id.tv_add_device))
          .findViewById(R.id.device_type_list);
      // All six entries are laid out as children at once, which lets getChildAt(i) reach the i-th
      // type.
      assertEquals(types.length, grid.getChildCount());
      assertEquals(types[i],
          ((TextView) grid.getChildAt(i).findViewById(R.id.device_type_name)).getText());
      screens.tap(grid.getChildAt(i).findViewById(R.id.device_type_layout));
      if (types[i].equals("BBQ-4BW")) { // Wi-Fi or Bluetooth
        screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.rl_ble_layout));
      }
      if (!types[i].equals("BG-BT1W")) { // the location notice asks first
        assertEquals(BleBBQConfigNoticeActivity.class, screens.top().getClass());
        screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.wifi_location_confirm));
        // After the notice dialog is confirmed, the grant and then Next lead on to the pairing
        // screen.
        screens.allow();
        screens.tap(screens.top().findViewById(R.id.tv_add_bbq_next));
      }
      Activity top = screens.top();
      assertEquals(pairing[i], top.getClass());
      assertEquals(types[i], top.getIntent().getStringExtra("devType"));
      assertEquals(probes[i], top.getIntent().getIntExtra("probeSum", 0));
      // Finishes the top screen and lets 200 ms pass, repeating until the no-device Activity is
      // back on top.
      while (screens.top() != empty) {
        screens.top().finish();
        screens.run(Duration.ofMillis(200));
      }
    }
  }
}
