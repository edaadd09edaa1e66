package com.valbenia.bbqlink.bbq4tbw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.enums.ActivatorModelEnum;
import com.tuya.smart.standin.TuyaCloud;
import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.base.base.utils.Utils;
import com.valbenia.bbqlink.bbq4tbw.activity.BBQ4tBwActivity;
import com.valbenia.bbqlink.bbq4tbw.activity.BBQ4tBwChartActivity;
import com.valbenia.bbqlink.bbq4tbw.activity.wifi.BBQ4tBwAlertActivity;
import com.valbenia.bbqlink.bbq4tbw.activity.wifi.DeviceInfoActivity;
import com.valbenia.bbqlink.bbq4tbw.activity.wifi.WifiSettingActivity;
import com.valbenia.bbqlink.bbq4tbw.activity.wifi.config.BBQConfigNoticeActivity;
import com.valbenia.bbqlink.bbq4tbw.activity.wifi.config.BBQConfigSelectActivity;
import com.valbenia.bbqlink.bbq4tbw.activity.wifi.config.EnterWifiActivity;
import com.valbenia.bbqlink.bbq4tbw.bean.Bbq4tBwBean;
import com.valbenia.bbqlink.bbq4tbw.utils.BBQ4tBwBluetoothManager;
import com.valbenia.bbqlink.host.Bbq4bwBleAssistStandIn;
import com.valbenia.bbqlink.host.Bbq4bwWifiStandIn;
import com.valbenia.bbqlink.host.HistoryServer;
import com.valbenia.bbqlink.host.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;

/** The BBQ-4BW on Wi-Fi, through the stand-in cloud, thermometer and history server. */
@RunWith(RobolectricTestRunner.class)
public class Bbq4bwWifiTest {

  private static final String ADDRESS = "C0:00:00:00:00:01";
  private static final String USER = "cook@home.test";
  private Application app;
  private Screens screens;
  private Bbq4bwWifiStandIn device;
  /**
   * Set by createHome's callback in signedIn; token() and the setup intents use it.
   */
  private long homeId;

  @Before
  public void signedIn() {
    // Starts from an empty cloud, so no account, home or device from an earlier test is left.
    TuyaCloud.reset();
    // Clears the cached device bean so probe and status values do not carry over between tests.
    ReflectionHelpers.setStaticField(Bbq4tBwBean.class, "deviceBean", null); // a new process
    app = Screens.prepareHost();
    // The phone's current network, whose name the Wi-Fi screen is expected to fill in.
    Screens.joinWifi("Garden", "02:00:00:00:00:aa", 2437);
    screens = new Screens();
    device = new Bbq4bwWifiStandIn("BBQ-4BW", ADDRESS).network("Garden", "grill2024");
    // Registration needs a code: this asks the cloud to send one, and after a short run the last
    // code sent to USER is read back.
    TuyaHomeSdk.getUserInstance().sendVerifyCodeWithUserName(USER, "", "1", 1, ok());
    screens.run(Duration.ofMillis(100));
    TuyaHomeSdk.getUserInstance().registerAccountWithEmail("1", USER, "secret1",
        TuyaCloud.getLastVerificationCode(USER), new IRegisterCallback() {
          @Override
          public void onSuccess(User user) {
          }

          @Override
          public void onError(String code, String error) {
            // Any cloud error fails the test at once.
            throw new AssertionError(error);
          }
        });
    TuyaHomeSdk.getHomeManagerInstance().createHome("home", 0, 0, null, new java.util.ArrayList<>(),
        new ITuyaHomeResultCallback() {
          @Override
          public void onSuccess(HomeBean bean) {
            // The new home's id is kept for activator tokens and setup intents.
            homeId = bean.getHomeId();
          }

          @Override
          public void onError(String code, String error) {
            throw new AssertionError(error);
          }
        });
    screens.run(Duration.ofMillis(100));
  }

  @After
  public void closeApp() {
    // Closes the activities the test opened, so the next test launches fresh.
    screens.closeAll();
    TuyaCloud.reset(); // the next run starts signed out
  }

  /** A token for the home, as the app asks for one before a setup. */
  private String token() {
    // A one-slot array, because the anonymous callback cannot assign a local variable; it writes
    // the token here.
    String[] token = new String[1];
    TuyaHomeSdk.getActivatorInstance().getActivatorToken(homeId, new ITuyaActivatorGetToken() {
      @Override
      public void onSuccess(String t) {
        token[0] = t;
      }

      @Override
      public void onFailure(String code, String error) {
        throw new AssertionError(error);
      }
    });
    // The token is read after the run and stays null if the callback has not come.
    screens.run(Duration.ofMillis(100));
    return token[0];
  }

  /** As a finished setup leaves it: the device on Wi-Fi in the home, saved as the paired one. */
  private Activity boundAndStarted() {
    // A null from join fails the test here, before any screen is checked.
    assertNotNull(device.join("Garden", "grill2024", token()));
    Screens.savePairedDevice(app, "BBQ-4BW", 4, ADDRESS);
    screens.launch();
    // Returns the top activity after two seconds, giving the app time to find the device in the
    // home.
    return screens.run(Duration.ofSeconds(2));
  }

  /**
   * Callback for requests that must succeed; an error fails the test.
   */
  private static IResultCallback ok() {
    return new IResultCallback() {
      @Override
      public void onError(String code, String error) {
        throw new AssertionError(error);
      }

      @Override
      public void onSuccess() {
      }
    };
  }


  private String text(int id) {
    return ((TextView) screens.top().findViewById(id)).getText().toString();
  }

  private int image(int id) {
    // The resource id the shown drawable was created from, so icons can be compared with R.mipmap
    // ids.
    return shadowOf(((ImageView) screens.top().findViewById(id)).getDrawable()).getCreatedFromResId();
  }

  private String pref(String key) {
    // Reads a string from the app's package-named preferences, or null when the key is absent.
    return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString(key, null);
  }

  @Test
  public void setUpInFastModeFromTheTypeGrid() {
    // With nothing paired, the main screen offers to add a device.
    screens.launch();
    screens.run(Duration.ofSeconds(2));
    screens.tap(screens.top().findViewById(R.id.tv_add_device));
    // The grid label's parent is the cell that takes the tap.
    screens.tap((View) Screens.find(screens.top().getWindow().getDecorView(), "BBQ-4BW").getParent());
    // The dialog's Wi-Fi option; the next taps pass the notice screen and pick fast mode.
    screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.rl_wifi_layout));
    screens.tap(screens.top().findViewById(R.id.tv_add_bbq_next));
    screens.tap(screens.top().findViewById(R.id.rl_config_fast));
    assertEquals("Garden", text(R.id.enter_wifi_name_edit));
    ((TextView) screens.top().findViewById(R.id.enter_wifi_pwd_edit)).setText("grill2024");
    device.setupMode(ActivatorModelEnum.TY_EZ);
    screens.tap(screens.top().findViewById(R.id.enter_wifi_confirm));
    screens.run(Duration.ofSeconds(8));
    // On failure, the message carries the whole screen description.
    assertTrue(screens.describe(), screens.describe().contains("Pairing succeeded"));
    screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.iv_pair_success));
    screens.run(Duration.ofSeconds(2));

    // Pairing ends on the main screen, connected through the cloud.
    assertEquals(BBQ4tBwActivity.class, screens.top().getClass());
    assertEquals("Connected", text(R.id.tv_bbq_wifi_connect_status));
    assertEquals(ADDRESS, pref("address")); // bound by the MAC the device reports in dp 106
    assertEquals("grill2024", pref("Garden02:00:00:00:00:aa")); // the password, kept per network
    device.setProbe(1, 1850);
    screens.run(Duration.ofSeconds(1));
    // 1850 tenths shows as 185 and .0 with the ℉ unit.
    assertTrue(screens.describe(), screens.describe().contains("[185] [.0] [℉]"));

    device.setProbe(1, 1200);
    screens.tap(screens.top().findViewById(R.id.iv_bbq_temperature));
    // Climbs from the Fish label to its nearest clickable ancestor, which takes the tap.
    View fish = Screens.find(screens.top().getWindow().getDecorView(), "Fish");
    while (!fish.isClickable()) {
      fish = (View) fish.getParent();
    }
    screens.tap(fish);
    // Applies the preset, after which the main screen shows probe 1 with Fish.
    screens.tap(screens.top().findViewById(R.id.ll_bbq_preset_setup));
    screens.run(Duration.ofSeconds(2));
    assertTrue(screens.describe(), screens.describe().contains("[1] [Fish]"));
  }

  @Test
  public void setUpInSlowModeThroughTheDeviceHotspot() {
    // Starts at the mode picker directly, with the home id the setup needs.
    screens.startWith(new Intent(app, BBQConfigSelectActivity.class).putExtra("homeId", homeId));
    screens.tap(screens.top().findViewById(R.id.rl_config_slow));
    screens.tap(Screens.find(screens.top().getWindow().getDecorView(), "Next")); // the AP help screen
    ((TextView) screens.top().findViewById(R.id.enter_wifi_pwd_edit)).setText("grill2024");
    device.setupMode(ActivatorModelEnum.TY_AP);
    screens.tap(screens.top().findViewById(R.id.enter_wifi_confirm));
    // The app asks the user to join the hotspot; the next line does that as the phone's settings
    // would, and the user then comes back.
    screens.tap(screens.top().findViewById(R.id.hotspot_connect_now));
    Screens.joinWifi(device.hotspot(), "02:00:00:00:00:bb", 2412); // in the phone's settings
    screens.comeBack();
    screens.run(Duration.ofSeconds(8));
    screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.iv_pair_success));
    screens.run(Duration.ofSeconds(2));

    assertEquals(BBQ4tBwActivity.class, screens.top().getClass());
    assertEquals("Connected", text(R.id.tv_bbq_wifi_connect_status));
    // The device is now in the cloud's device data.
    assertNotNull(TuyaHomeSdk.getDataInstance().getDeviceBean(device.devId()));
  }

  @Test
  public void setUpOverTheBluetoothLinkFromTheAccountScreen() throws Exception {
    // A thermometer that is reachable over Bluetooth and, through its wifi part, the cloud, with
    // probe 1 at 1655 tenths.
    Bbq4bwBleAssistStandIn thermometer = new Bbq4bwBleAssistStandIn("BBQ-4BW", ADDRESS);
    thermometer.wifi.network("Garden", "grill2024");
    thermometer.setTemp(1, 1655);
    thermometer.inRange();
    Screens.savePairedDevice(app, "BBQ-4BW", 4, ADDRESS);
    SmartApplication.mBLE = null; // a new process: no link, no link manager yet
    ReflectionHelpers.setStaticField(BBQ4tBwBluetoothManager.class, "instance", null);
    screens.launch();
    screens.run(Duration.ofSeconds(5));
    // The Bluetooth link is connected while the Wi-Fi side shows off.
    assertTrue(screens.describe(), screens.describe().contains("[Connected] [Wi-Fi off]"));
    screens.tap(screens.top().findViewById(R.id.iv_bbq_setting));
    screens.tap(screens.top().findViewById(R.id.bbq_wifi_config_layout));
    screens.tap(screens.top().findViewById(R.id.tv_wifi_setting_confirm)); // no device yet: link one
    screens.tap(screens.top().findViewById(R.id.tv_add_bbq_next));
    // Picks the Bluetooth setup mode.
    screens.tap(screens.top().findViewById(R.id.rl_config_ble));
    ((TextView) screens.top().findViewById(R.id.enter_wifi_pwd_edit)).setText("grill2024");
    screens.tap(screens.top().findViewById(R.id.enter_wifi_confirm));
    // Twenty-five seconds covers the whole setup before the success dialog is tapped.
    screens.run(Duration.ofSeconds(25));
    screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.iv_pair_success));
    screens.run(Duration.ofSeconds(1));

    assertEquals(BBQ4tBwActivity.class, screens.top().getClass());
    assertTrue(screens.describe(), screens.describe().contains("[Connected] [Connected]"));
    // 1655 tenths shows as 165 and .5.
    assertTrue(screens.describe().contains("[165] [.5] [℉]"));
    assertEquals(16550, thermometer.wifi.dp(107)); // its Wi-Fi side reports the same probe
    assertNotNull(TuyaHomeSdk.getDataInstance().getDeviceBean(thermometer.wifi.devId()));
  }

  @Test
  public void aRefusedTokenLeavesTheNetworkScreenUsable() {
    screens.startWith(new Intent(app, EnterWifiActivity.class).putExtra("homeId", homeId + 1)
        .putExtra("mode", 1)); // a home the account does not have
    ((TextView) screens.top().findViewById(R.id.enter_wifi_pwd_edit)).setText("grill2024");
    screens.tap(screens.top().findViewById(R.id.enter_wifi_confirm));
    // The refusal reaches the user as a toast.
    assertEquals("The home does not exist", ShadowToast.getTextOfLatestToast());
    assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog
  }

  @Test
  public void theSavedMacPicksTheDeviceAndTheAccountScreenDropsOthers() {
    // A second thermometer with another MAC, which joins the same home first.
    Bbq4bwWifiStandIn other = new Bbq4bwWifiStandIn("BBQ-4BW", "C0:00:00:00:00:02")
        .network("Garden", "grill2024");
    other.setProbe(1, 900);
    other.join("Garden", "grill2024", token()); // first in the home
    device.setProbe(1, 1850);
    // The app saved ADDRESS, so it must show this device's 185 rather than the other device's 90.
    boundAndStarted();
    assertTrue(screens.describe(), screens.describe().contains("[185] [.0] [℉]"));
    screens.tap(screens.top().findViewById(R.id.iv_bbq_setting));
    screens.tap(screens.top().findViewById(R.id.bbq_wifi_config_layout));
    // The account screen shows the bound device.
    assertEquals(device.devId(), text(R.id.tv_wifi_devid));
    // Opening that screen removed the other device from the cloud data.
    assertNull(TuyaHomeSdk.getDataInstance().getDeviceBean(other.devId()));
    assertNotNull(TuyaHomeSdk.getDataInstance().getDeviceBean(device.devId()));
  }

  @Test
  public void probesAndCommandsGoThroughTheCloud() {
    boundAndStarted();
    // 2255 tenths is 225.5 ℉.
    device.setProbe(2, 2255);
    device.setBattery(64);
    screens.run(Duration.ofSeconds(1));
    assertEquals("Connected", text(R.id.tv_bbq_wifi_connect_status));
    assertEquals("64%", text(R.id.tv_bbq_battery));
    assertTrue(screens.describe(), screens.describe().contains("[225] [.5] [℉]"));
    // The bright-screen icon shows while the light dp is off.
    assertEquals(R.mipmap.icon_bbq_bright_screen_btn, image(R.id.iv_bbq_light));

    screens.tap(screens.top().findViewById(R.id.iv_bbq_light));
    screens.run(Duration.ofSeconds(1));
    // The light tap published dp 111 = true, and the icon switched.
    assertEquals(true, device.dp(111));
    assertEquals(R.mipmap.icon_bbq_breath_screen_btn, image(R.id.iv_bbq_light));
    screens.tap(screens.top().findViewById(R.id.iv_bbq_setting));
    screens.tap(screens.top().findViewById(R.id.bbq_unit_switch));
    screens.run(Duration.ofSeconds(1));
    // The unit switch published dp 19 as C.
    assertEquals("C", device.dp(19));
    screens.tap(Screens.find(screens.top().getWindow().getDecorView(), "Back"));
    // 225.5 ℉ converts to (225.5 - 32) × 5 / 9 = 107.5 ℃.
    assertTrue(screens.describe(), screens.describe().contains("[107] [.5] [℃]"));
    // When the device goes offline, both the status text and the icon change.
    device.setOnline(false);
    screens.run(Duration.ofSeconds(1));
    assertEquals("Disconnected", text(R.id.tv_bbq_wifi_connect_status));
    assertEquals(R.mipmap.icon_wifi_disconnect, image(R.id.iv_bbq_wifi_connect_status));
    // at start the app registered the phone's push token with the cloud
    assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(),
        TuyaCloud.getPushToken(USER));
  }

  @Test
  public void aProbeAlertOpensTheWifiAlarmScreen() {
    boundAndStarted();
    // A target of 2000 and a reading of 2050 raise the device's alert for probe 1.
    device.setTarget(1, 2000);
    device.setProbe(1, 2050);
    screens.run(Duration.ofSeconds(1));
    assertEquals(BBQ4tBwAlertActivity.class, screens.top().getClass());
    device.setProbe(1, 1900); // back under the target: the device drops the alert
    screens.run(Duration.ofSeconds(1));
    assertEquals(BBQ4tBwActivity.class, screens.top().getClass());

    device.setProbe(1, 2100);
    screens.run(Duration.ofSeconds(1));
    assertEquals(BBQ4tBwAlertActivity.class, screens.top().getClass());
    // Clearing the alert sends a command to the device.
    screens.tap(screens.top().findViewById(R.id.tv_alert_clear));
    screens.run(Duration.ofSeconds(1));
    // The last command carried 15 on dp 105, after which the low four bits of dp 13, where bit 0
    // is probe 1's alert, are all clear.
    assertEquals(15, device.commands.get(device.commands.size() - 1).get("105"));
    assertEquals(0, (Integer) device.dp(13) & 0xf);
    assertEquals(BBQ4tBwActivity.class, screens.top().getClass());
  }

  /** The chart of probe 1 once the loading dialog is gone: one map (time to degrees) per probe. */
  private List<Map<Long, Double>> chartAfterLoading() throws InterruptedException {
    // Opens the trend chart from the main screen.
    screens.tap(screens.top().findViewById(R.id.iv_bbq_trend_chart));
    assertEquals(BBQ4tBwChartActivity.class, screens.top().getClass());
    awaitLoading();
    // values is read from the graph view by reflection; the returned maps keep receiving later
    // points, as the history test shows.
    return ReflectionHelpers.getField(screens.top().findViewById(R.id.bbq_graph_trend), "values");
  }

  @Test
  public void reloadingTheCloudDeviceKeepsOneListener() {
    boundAndStarted();
    device.setTarget(1, 2000);
    // A connectivity broadcast makes the app reload the cloud device, the step that must not leave
    // a second listener.
    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the network is back
    screens.run(Duration.ofSeconds(1));
    // With two listeners, crossing the target would open two alarm screens.
    device.setProbe(1, 2050);
    screens.run(Duration.ofSeconds(1));
    screens.tap(screens.top().findViewById(R.id.tv_alert_clear)); // before the device answers:
    assertEquals(BBQ4tBwActivity.class, screens.top().getClass()); // one alarm screen, not two
  }

  private void awaitLoading() throws InterruptedException {
    // Waits up to 50 rounds of 100 ms, stopping as soon as the loading dialog is gone.
    for (int i = 0; i < 50 && ShadowDialog.getLatestDialog().isShowing(); i++) {
      Thread.sleep(100); // the request runs on OkHttp's thread
      // Then advances the app so the answer can reach the screen.
      screens.run(Duration.ofMillis(100));
    }
  }

  @Test
  public void changingTheDayKeepsOneLiveRefresh() throws Exception {
    try (HistoryServer server = new HistoryServer()) {
      // Points history requests at the local server; finally resets the URL so other tests use the
      // default.
      BBQ4tBwActivity.setApiUrl(server.apiUrl());
      device.setProbe(1, 1500);
      boundAndStarted();
      chartAfterLoading();
      // The previous day, then back to today; each reload must leave a single live refresh.
      screens.tap(screens.top().findViewById(R.id.iv_bbq_graph_arrow_left));
      awaitLoading();
      screens.tap(screens.top().findViewById(R.id.iv_bbq_graph_arrow_right));
      awaitLoading();
      // 31 s is one 30 s live refresh period.
      screens.run(Duration.ofSeconds(31));
      // Shares the chart as a CSV file in the app's external files.
      screens.tap(Screens.find(screens.top().getWindow().getDecorView(), "Share"));
      screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.share_graph_file_layout));
      File[] csv = app.getExternalFilesDir("csvFiles").listFiles();
      List<String> rows = Files.readAllLines(csv[0].toPath(), StandardCharsets.UTF_16); // with its BOM
      assertEquals(rows.toString(), 3, rows.size()); // the day's reading and one live point
    } finally {
      BBQ4tBwActivity.setApiUrl(null);
    }
  }

  @Test
  public void theHistoryChartLoadsTheDayFromTheServer() throws Exception {
    try (HistoryServer server = new HistoryServer()) {
      BBQ4tBwActivity.setApiUrl(server.apiUrl());
      device.setProbe(1, 1500); // plugged in when it joined
      device.setProbe(2, 980);
      boundAndStarted();
      List<Map<Long, Double>> lines = chartAfterLoading();
      // Local midnight today in epoch milliseconds; the request spans one day of 86,400,000 ms.
      long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
      // The request body names the product, the device, the four probe dps 107 to 110, the day's
      // bounds and a 60 s interval.
      assertEquals("{\"product_id\":\"coa4tu1646wdybzy\",\"dev_id\":\"" + device.devId()
          + "\",\"dp_id_list\":[107,108,109,110],\"dateline_begin\":" + midnight
          + ",\"dateline_end\":" + (midnight + 86_400_000L) + ",\"time_interval\":60}", server.requests.get(0));
      // The loading dialog reached 100%.
      assertEquals("100%", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_loading_text)).getText().toString());
      assertEquals(View.VISIBLE, screens.top().findViewById(R.id.bbq_graph_trend).getVisibility());
      // 1500 tenths is plotted as 150.0 for probe 1 and 980 as 98.0 for probe 2.
      assertEquals("[150.0]", lines.get(0).values().toString());
      assertEquals("[98.0]", lines.get(1).values().toString());

      device.setProbe(1, 1600);
      screens.run(Duration.ofSeconds(31)); // then a live point every 30 s
      assertEquals("[150.0, 160.0]", lines.get(0).values().toString());
      // The current reading shows in whole degrees.
      assertEquals("160", text(R.id.tv_graph_current_temp));
    } finally {
      BBQ4tBwActivity.setApiUrl(null);
    }
  }

  @Test
  public void theChartAddsLivePointsAfterAFailedHistoryRequest() throws Exception {
    HistoryServer server = new HistoryServer();
    server.close(); // nothing answers there
    BBQ4tBwActivity.setApiUrl(server.apiUrl());
    try {
      boundAndStarted();
      device.setProbe(1, 1500);
      List<Map<Long, Double>> lines = chartAfterLoading();
      // A failed request shows the empty-chart image.
      assertEquals(View.VISIBLE, screens.top().findViewById(R.id.iv_bbq_graph_empty).getVisibility());
      screens.run(Duration.ofSeconds(31));
      screens.tap(screens.top().findViewById(R.id.tv_graph_probe1)); // redraws what it holds
      assertEquals(View.VISIBLE, screens.top().findViewById(R.id.bbq_graph_trend).getVisibility());
      // The live point arrived even though the history never loaded.
      assertEquals("[150.0]", lines.get(0).values().toString());
    } finally {
      BBQ4tBwActivity.setApiUrl(null);
    }
  }

  @Test
  public void theCloudAccountScreen() {
    boundAndStarted();
    screens.tap(screens.top().findViewById(R.id.iv_bbq_setting));
    screens.tap(screens.top().findViewById(R.id.bbq_wifi_config_layout));
    assertEquals(WifiSettingActivity.class, screens.top().getClass());
    // The signed-in account and the bound device's id.
    assertEquals(USER, text(R.id.tv_wifi_account));
    assertEquals(device.devId(), text(R.id.tv_wifi_devid));
    assertEquals(R.mipmap.icon_somker_wifi_status_online, image(R.id.iv_wifi_status));

    screens.tap(screens.top().findViewById(R.id.rl_wifi_device_info));
    assertEquals(DeviceInfoActivity.class, screens.top().getClass());
    // Device info shows the device's address and its signal in dBm.
    assertEquals("127.0.0.2", text(R.id.tv_dev_info_devip));
    assertEquals("-52dBm", text(R.id.tv_dev_info_dev_signal));
    screens.tap(Screens.find(screens.top().getWindow().getDecorView(), "Back"));

    // One tap turns the push switch off.
    screens.tap(screens.top().findViewById(R.id.iv_push_switch));
    assertEquals(R.mipmap.family_switch_off, image(R.id.iv_push_switch));

    screens.tap(screens.top().findViewById(R.id.rl_wifi_timezone));
    ListView zones = screens.top().findViewById(R.id.time_zone_list);
    // Tokyo's position in the app's own time zone list; picking it returns to the account screen.
    int tokyo = Utils.getTimeZoneData(app).indexOf("Asia/Tokyo");
    zones.performItemClick(null, tokyo, tokyo);
    screens.run(Duration.ofMillis(500));
    assertEquals(WifiSettingActivity.class, screens.top().getClass());
    assertEquals("Asia/Tokyo", text(R.id.tv_wifi_timezone));

    // Changing network removes the device from the cloud and opens the setup notice screen.
    screens.tap(screens.top().findViewById(R.id.rl_wifi_change_network));
    assertNull(TuyaHomeSdk.getDataInstance().getDeviceBean(device.devId()));
    assertEquals(BBQConfigNoticeActivity.class, screens.top().getClass());
    screens.tap(Screens.find(screens.top().getWindow().getDecorView(), "Back"));
    assertEquals(WifiSettingActivity.class, screens.top().getClass()); // the device is gone
    // The offline icon shows once the device is gone.
    assertEquals(R.mipmap.icon_somker_wifi_status_offline, image(R.id.iv_wifi_status));
    // Exit and then Back return to the main screen, where the Wi-Fi status reads disconnected.
    screens.tap(screens.top().findViewById(R.id.tv_wifi_setting_exit));
    screens.tap(Screens.find(screens.top().getWindow().getDecorView(), "Back"));
    assertEquals(BBQ4tBwActivity.class, screens.top().getClass());
    assertEquals("Disconnected", text(R.id.tv_bbq_wifi_connect_status));
    assertEquals(R.mipmap.icon_wifi_disconnect, image(R.id.iv_bbq_wifi_connect_status));
  }
}
