/*
 * Unit tests of the BBQ-4BW cloud data points. A DeviceBean's dp map goes through
 * BBQ4tBwModel.wifiParseDeviceData into the shared device bean and its probe list. The preset and
 * setting models publish dp JSON to a recording device. BBQ4tBwChartModel turns a history answer
 * into one list per requested dp. Temperatures travel in tenths of a degree, and a target dp holds
 * a mode byte followed by little-endian high and low values, as in the Bluetooth frames.
 */
package com.valbenia.bbqlink.bbq4tbw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.api.WifiSignalListener;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.valbenia.bbqlink.base.base.bean.HistoryBean;
import com.valbenia.bbqlink.bbq4tbw.bean.Bbq4tBwBean;
import com.valbenia.bbqlink.bbq4tbw.bean.ProbeBean;
import com.valbenia.bbqlink.bbq4tbw.model.BBQ4tBwChartModel;
import com.valbenia.bbqlink.bbq4tbw.model.BBQ4tBwModel;
import com.valbenia.bbqlink.bbq4tbw.model.BBQ4tBwPresetModel;
import com.valbenia.bbqlink.bbq4tbw.model.BBQ4tBwSettingModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules the BBQ-4BW's Wi-Fi jobs rest on: its data points in and out, and the history. */
@RunWith(RobolectricTestRunner.class)
public class Bbq4bwWifiRulesTest {

  private final Application app = RuntimeEnvironment.getApplication();

  /** What the app publishes to the device, as JSON, in order. */
  private static class Published implements ITuyaDevice {
    /**
     * Each publishDps call appends its JSON here in call order; the callback is never invoked.
     */
    final List<String> dps = new ArrayList<>();

    @Override
    public void publishDps(String json, IResultCallback callback) {
      dps.add(json);
    }

    /**
     * The remaining methods do nothing; these tests only publish.
     */
    @Override
    public void registerDevListener(IDevListener listener) {
    }

    @Override
    public void unRegisterDevListener() {
    }

    @Override
    public void removeDevice(IResultCallback callback) {
    }

    @Override
    public void requestWifiSignal(WifiSignalListener listener) {
    }

    @Override
    public void onDestroy() {
    }
  }

  @Test
  public void dataPointsParseIntoProbesAndAlerts() {
    // The same shared bean the model writes into, read back after parsing.
    Bbq4tBwBean state = Bbq4tBwBean.getDeviceBean();
    state.setDeviceInfo("BBQ-4BW", 4, "grill", "C0:00:00:00:00:01");
    // A battery level set in advance, to show that dp 101 = 0 does not overwrite it.
    state.setBattery(55);
    // dp 13 comes to 1 + 32 + 2048 + 131072 + 262144 = 395297, passed as a decimal string.
    Map<String, Object> dps = new HashMap<>();
    // probe 1 alerts, probe 2 faulted (bit 5), probe 4 faulted (bit 11), device hot (17), charging (18)
    dps.put("13", String.valueOf(1 | 1 << 5 | 1 << 11 | 1 << 17 | 1 << 18));
    dps.put("19", "C");
    dps.put("101", 0);
    dps.put("102", 60);
    // First byte 01 turns alarm mode on, and 0x0f = 15 is the ring time.
    dps.put("103", "010f");
    dps.put("104", true);
    // Probe readings are divided by 10 with integer division, so 18549 gives 1854 and -15 gives
    // -1, truncating toward zero.
    dps.put("107", 18549);
    dps.put("108", -15);
    dps.put("109", 0);
    dps.put("110", 0);
    // dp 116 is probe 1's offset, and dp 118 is probe 3's, as the command test publishes.
    dps.put("116", -3);
    dps.put("117", 0);
    dps.put("118", 0);
    dps.put("119", 0);
    // Targets for probes 1 to 3 are dps 120 to 122, with 0x0848 = 2120 and 0x0320 = 800; probe 4
    // gets no target dp here and reads mode "00".
    dps.put("120", "1048080000"); // high only, 2120 little-endian
    dps.put("121", "0100002003"); // low only, 800
    dps.put("122", "1148082003"); // both
    dps.put("113", "0102"); // not 8 hex digits: colours stay
    // The last constructor argument is false, so the device is offline, which gives a Wi-Fi status
    // of 0.
    new BBQ4tBwModel(app, null).wifiParseDeviceData(
        new DeviceBean("d1", "grill", "coa4tu1646wdybzy", "UTC", dps, false));

    List<ProbeBean> p = state.getProbeBeans();
    assertEquals(Arrays.asList(true, false, false, false), Arrays.asList(p.get(0).isAlertState(),
        p.get(1).isAlertState(), p.get(2).isAlertState(), p.get(3).isAlertState()));
    assertEquals(Arrays.asList(false, true, false, true), Arrays.asList(p.get(0).isWifiFault(),
        p.get(1).isWifiFault(), p.get(2).isWifiFault(), p.get(3).isWifiFault()));
    assertTrue(state.isCharge());
    assertEquals(2, state.getDevTempAlarm());
    assertEquals("\u2103", state.getUnit());
    assertEquals(55, state.getBattery()); // a battery of 0 keeps the last level
    assertTrue(state.isAlarmMode());
    assertEquals(15, state.getRingTime());
    assertFalse(state.isSoundSwitch()); // dp 104 is "muted"
    assertEquals(1854, p.get(0).getCurrentTemp());
    assertEquals(-1, p.get(1).getCurrentTemp());
    assertEquals(-3, p.get(0).getTempCompen());
    assertEquals(Arrays.asList("10", 2120, 0), Arrays.asList(p.get(0).getMode(), p.get(0).getHighTemp(), p.get(0).getLowTemp()));
    assertEquals(Arrays.asList("01", 0, 800), Arrays.asList(p.get(1).getMode(), p.get(1).getHighTemp(), p.get(1).getLowTemp()));
    assertEquals(Arrays.asList("11", 2120, 800), Arrays.asList(p.get(2).getMode(), p.get(2).getHighTemp(), p.get(2).getLowTemp()));
    assertEquals("00", p.get(3).getMode());
    assertEquals(0, p.get(2).getColorIndex());
    assertFalse(state.isLight());
    assertEquals(0, state.getWifiStatus()); // offline

    // Eight hex digits give one byte per probe, so probe 3 takes 0x07.
    dps.put("113", "05060708");
    dps.put("111", true);
    // Online this time, which gives a Wi-Fi status of 1; the same bean and probe list p are
    // updated in place.
    new BBQ4tBwModel(app, null).wifiParseDeviceData(
        new DeviceBean("d1", "grill", "coa4tu1646wdybzy", "UTC", dps, true));
    assertEquals(7, p.get(2).getColorIndex());
    assertTrue(state.isLight());
    assertEquals(1, state.getWifiStatus());
  }

  @Test
  public void commandsBuildTheirDataPoints() {
    Published device = new Published();
    // Probe 2 maps to dp 121, whose value is the mode, then high 2120 as 4808 and low 800 as 2003,
    // the reverse of the argument order.
    new BBQ4tBwPresetModel(app, null).setWifiTargetTemp(device, 2, "11", 800, 2120);
    BBQ4tBwSettingModel settings = new BBQ4tBwSettingModel(app, null);
    // Alarm on with ring time 5 gives 0105; alarm off with 30 gives 11 followed by 0x1e.
    settings.wifiSetAlarmMode(device, true, 5);
    settings.wifiSetAlarmMode(device, false, 30);
    settings.wifiSetTempUnit(device, "\u2103");
    settings.wifiSetTempUnit(device, "K"); // no such unit: nothing sent
    // An offset goes out as a JSON number on dp 115 plus the probe number, so probe 3 uses dp 118.
    settings.wifiSetTempCompen(device, 3, -4);
    assertEquals(Arrays.asList("{\"121\":\"1148082003\"}", "{\"103\":\"0105\"}",
        "{\"103\":\"111e\"}", "{\"19\":\"C\"}", "{\"118\":-4}"), device.dps);
  }

  @Test
  public void historyIsSortedByDataPointScaledAndThinnedToAMinute() {
    BBQ4tBwChartModel chart = new BBQ4tBwChartModel(app, null);
    List<Integer> dps = Arrays.asList(107, 108, 109, 110);
    // Without an answer there is still one empty list per requested dp, in the order asked.
    assertEquals("[[], [], [], []]", chart.parseWifiHistory(dps, null).toString());

    long t = 1_700_000_000_000L;
    // Each value is divided by 10, and a point is kept only when at least a minute has passed
    // since the last kept point of that dp.
    List<HistoryBean> answer = new ArrayList<>(Arrays.asList(
        new HistoryBean(107, 15000, t),
        new HistoryBean(108, 300000, t), // 30000 and more after scaling: not a reading
        new HistoryBean(107, 15100, t + 30_000), // less than a minute after the last kept
        new HistoryBean(112, 2500, t + 40_000), // not asked for
        new HistoryBean(107, 15200, t + 60_000),
        new HistoryBean(110, 980, t + 60_000)));
    ArrayList<ArrayList<HistoryBean>> lines = chart.parseWifiHistory(dps, answer);
    // 15000 at t and 15200 at t + 60 s are kept, becoming 1500 and 1520.
    assertEquals(2, lines.get(0).size());
    assertEquals(1520, lines.get(0).get(1).getDpValue());
    assertEquals(t + 60_000, lines.get(0).get(1).getDateline());
    // The only dp 108 point scaled to 30000 and was dropped, and dp 109 had no points.
    assertEquals(0, lines.get(1).size());
    assertEquals(0, lines.get(2).size());
    assertEquals(98, lines.get(3).get(0).getDpValue());
  }
}
