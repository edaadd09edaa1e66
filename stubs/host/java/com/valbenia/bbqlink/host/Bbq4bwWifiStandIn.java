package com.valbenia.bbqlink.host;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.tuya.smart.android.common.utils.WiFiUtil;
import com.tuya.smart.home.sdk.builder.ActivatorBuilder;
import com.tuya.smart.sdk.enums.ActivatorModelEnum;
import com.tuya.smart.standin.TuyaCloud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Wi-Fi side of a BBQ-4BW thermometer (a device, not rebuilt): its Wi-Fi module
 * joins the stand-in Tuya cloud ({@link TuyaCloud}) with the network name, password and token it
 * is given, if they are those of the network in its reach; in EZ or AP setup mode (the device's
 * button) it learns them from the app's running activator of that mode. It keeps its data points
 * (13 status bits, 19 unit, 101 battery, 102 screen time, 103 alarm mode, 104 mute, 106 MAC,
 * 107-110 probe temperatures in hundredths of a degree F, 111 back-light, 112 device temperature,
 * 113 colours, 116-119 calibration, 120-123 targets), raises a probe's alert bit when the probe
 * crosses its target, reports them to the cloud from the values a run sets, and applies each
 * command the app publishes, reporting its new state a moment later, as a device would.
 */
public class Bbq4bwWifiStandIn {

  public static final String PRODUCT_ID = "coa4tu1646wdybzy";

  public final String name;
  public final String address;
  private final Handler main = new Handler(Looper.getMainLooper());
  private final Map<String, Object> dps = new LinkedHashMap<>();
  private final boolean[] silenced = new boolean[4];
  private String ssid;
  private String password;
  private ActivatorModelEnum setupMode;
  private String devId;
  /** Every command the app published to the device, oldest first. */
  public final List<Map<String, Object>> commands = new ArrayList<>();

  public Bbq4bwWifiStandIn(String name, String address) {
    this.name = name;
    this.address = address;
    String[] bytes = address.split(":");
    StringBuilder mac = new StringBuilder();
    for (int i = bytes.length - 1; i >= 0; i--) {
      mac.append(bytes[i].toLowerCase());
    }
    dps.put("13", 0xf0); // no probe plugged in: each probe's first fault bit (4..7)
    dps.put("19", "F");
    dps.put("101", 80);
    dps.put("102", 30);
    dps.put("103", "1100");
    dps.put("104", false);
    dps.put("106", mac.toString());
    for (int n = 1; n <= 4; n++) {
      dps.put(String.valueOf(106 + n), 0);
      dps.put(String.valueOf(115 + n), 0);
      dps.put(String.valueOf(119 + n), "0000000000");
    }
    dps.put("111", false);
    dps.put("112", 250);
    dps.put("113", "00000000");
  }

  /** The Wi-Fi network in the device's reach. */
  public Bbq4bwWifiStandIn network(String ssid, String password) {
    this.ssid = ssid;
    this.password = password;
    return this;
  }

  /**
   * The user holds the device's Wi-Fi button: it waits in this mode (EZ or AP) for the app's
   * activator of the same mode, and joins with its network and token 2 s after it starts.
   */
  public void setupMode(ActivatorModelEnum mode) {
    if (setupMode == null) {
      TuyaCloud.addActivatorWatcher(this::heard);
    }
    setupMode = mode;
  }

  /** The name of the device's own hotspot in AP mode. */
  public String hotspot() {
    return "BBQ-4BW-" + address.replace(":", "").substring(8);
  }

  /** In AP mode the request reaches the device only through its hotspot, so the phone must be on it. */
  private void heard(ActivatorBuilder request) {
    WifiManager wifi = (WifiManager) request.getContext().getApplicationContext()
        .getSystemService(Context.WIFI_SERVICE);
    if (request.getActivatorModel() == setupMode && (setupMode == ActivatorModelEnum.TY_EZ
        || hotspot().equals(WiFiUtil.getCurrentSSID(wifi)))) {
      main.postDelayed(() -> join(request.getSsid(), request.getPassword(), request.getToken()), 2000);
    }
  }

  /**
   * Joins the network and the cloud with a token; returns the devId, or null when the network is
   * not the one in reach, the password is wrong or the cloud refuses the token.
   */
  public String join(String ssid, String password, String token) {
    if (this.ssid == null || !this.ssid.equals(ssid) || !this.password.equals(password)) {
      return null;
    }
    String id = TuyaCloud.activate(token, PRODUCT_ID, name, "127.0.0.2", address.toLowerCase(), dps);
    if (id != null) {
      devId = id;
      setupMode = null;
      TuyaCloud.setCommandListener(id, (dev, values) -> main.postDelayed(() -> apply(values), 300));
      TuyaCloud.setWifiSignal(id, -52);
      TuyaCloud.setFirmware(id, "1.0.4", "1.1.0");
    }
    return id;
  }

  public String devId() {
    return devId;
  }

  /** The device's current value of a data point. */
  public Object dp(int id) {
    return dps.get(String.valueOf(id));
  }

  /** Probe n (1..4) plugged in and reading tenthsF (tenths of a degree F). */
  public void setProbe(int n, int tenthsF) {
    int status = status() & ~((1 << (n + 3)) | (1 << (n + 7)) | (1 << (n + 11)));
    dps.put("13", status);
    dps.put(String.valueOf(106 + n), tenthsF * 10);
    checkAlert(n);
    report("13", String.valueOf(106 + n));
  }

  /** A target set on the device itself: probe n alerts at highTenthsF (tenths of a degree F) or above. */
  public void setTarget(int n, int highTenthsF) {
    String high = String.format("%04x", highTenthsF);
    dps.put(String.valueOf(119 + n), "10" + high.substring(2) + high.substring(0, 2) + "0000");
    checkAlert(n);
    report(String.valueOf(119 + n), "13");
  }

  public void setBattery(int percent) {
    dps.put("101", percent);
    report("101");
  }

  public void setOnline(boolean online) {
    TuyaCloud.setOnline(devId, online);
  }

  private int status() {
    return ((Number) dps.get("13")).intValue();
  }

  /** Raises probe n's alert bit when it reaches its target, and drops it when back in range. */
  private void checkAlert(int n) {
    boolean plugged = ((status() >> (n + 3)) & 1) == 0;
    int temp = ((Number) dps.get(String.valueOf(106 + n))).intValue() / 10;
    String target = (String) dps.get(String.valueOf(119 + n));
    String mode = target.substring(0, 2);
    int high = Integer.parseInt(target.substring(4, 6) + target.substring(2, 4), 16);
    int low = Integer.parseInt(target.substring(8, 10) + target.substring(6, 8), 16);
    boolean out = plugged && (((mode.equals("10") || mode.equals("11")) && temp >= high)
        || ((mode.equals("01") || mode.equals("11")) && temp <= low));
    if (!out) {
      silenced[n - 1] = false;
    }
    int bit = 1 << (n - 1);
    dps.put("13", out && !silenced[n - 1] ? status() | bit : status() & ~bit);
  }

  /** Applies a command from the app and reports the data points it changed. */
  private void apply(Map<String, Object> values) {
    commands.add(values);
    List<String> changed = new ArrayList<>();
    for (Map.Entry<String, Object> e : values.entrySet()) {
      int id = Integer.parseInt(e.getKey());
      if (id == 105) { // stop the alarm of the probes in the mask
        int mask = ((Number) e.getValue()).intValue();
        for (int n = 1; n <= 4; n++) {
          if ((mask >> (n - 1) & 1) != 0 && (status() >> (n - 1) & 1) != 0) {
            silenced[n - 1] = true;
            dps.put("13", status() & ~(1 << (n - 1)));
          }
        }
        changed.add("13");
      } else if (dps.containsKey(e.getKey()) && id != 13 && id != 106 && (id < 107 || id > 110)) {
        dps.put(e.getKey(), e.getValue());
        changed.add(e.getKey());
        if (id >= 120 && id <= 123) {
          checkAlert(id - 119);
          changed.add("13");
        }
      }
    }
    report(changed.toArray(new String[0]));
  }

  private void report(String... ids) {
    if (devId == null || ids.length == 0) {
      return;
    }
    Map<String, Object> values = new LinkedHashMap<>();
    for (String id : ids) {
      values.put(id, dps.get(id));
    }
    TuyaCloud.reportDps(devId, values);
  }
}
