/*
 * Checks the IHT-2PB frame layer. It covers the checksum, how each frame kind fills the device
 * bean, and how the presenter raises alarms from one notification holding many frames. It also
 * checks that ℃ readings are charted and presets written on the ℉ tenths scale. The parser tests
 * share one bean, so a setting parsed earlier changes how a later frame is treated.
 */
package com.valbenia.bbqlink.iht2pb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.host.Screens;
import com.valbenia.bbqlink.iht2pb.activity.activity.IIht2pbView;
import com.valbenia.bbqlink.iht2pb.bean.Iht2pbBean;
import com.valbenia.bbqlink.iht2pb.bean.Iht2pbProbeBean;
import com.valbenia.bbqlink.iht2pb.model.Iht2pbHistoryModel;
import com.valbenia.bbqlink.iht2pb.model.Iht2pbModel;
import com.valbenia.bbqlink.iht2pb.presenter.Iht2pbPresenter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The frame rules the jobs rest on: checksum, parsing each frame kind, alarms, ℃ and ℉. */
@RunWith(RobolectricTestRunner.class)
public class Iht2pbFramesTest {

  @Rule
  public final Iht2pbRun run = new Iht2pbRun();

  private final Context app = RuntimeEnvironment.getApplication();
  private final Iht2pbBean bean = Iht2pbBean.getDeviceBean();

  /**
   * Probes here are indexed from 0.
   */
  private Iht2pbProbeBean probe(int index) {
    return bean.getProbeBeans().get(index);
  }

  @Test
  public void checksumIsTheLowByteOfTheSumOfEveryByte() {
    // 0x55 + 0xaa + 0x19 + 0x01 + 0x00 = 0x119, whose low byte is 19.
    assertEquals("19", StringUtils.CheckSum("55aa190100"));
    assertEquals("38", StringUtils.CheckSum("55aa0e041658fdbc")); // 0x338
  }

  @Test
  public void parsesEachFrameKind() {
    bean.setDeviceInfo("IHT-2PB", 3, "", Iht2pbRun.ADDRESS);
    Iht2pbModel model = new Iht2pbModel(app, null);
    model.bleParseDevSetSwitch("0101f2f3"); // 1111 0010
    assertTrue(probe(0).isAlarmSwitch() && probe(1).isAlarmSwitch() && probe(2).isAlarmSwitch());
    assertTrue(bean.isBeeSwitch() && bean.isUnitF() && !bean.isTempHold() && bean.isPower());
    assertFalse(bean.isSwChannel());
    // This ℃ setting stays in the bean, which is why the ℉ probe frame below is dropped.
    model.bleParseDevSetSwitch("01012d2e"); // 0010 1101: ℃, hold, single channel
    assertFalse(probe(0).isAlarmSwitch() || probe(1).isAlarmSwitch() || bean.isUnitF());
    assertTrue(probe(2).isAlarmSwitch() && bean.isTempHold() && bean.isSwChannel());

    model.bleParseTempAndCountDownTimeAlarm("0b014a57"); // 01 00 1 0 1 0
    assertEquals(1, bean.getExProbeState());
    assertTrue(bean.isExp2TempAlarm() && !bean.isExp1TempAlarm() && bean.isProbeTempAlarm());
    model.bleParseFaultAndDevState("0c019eab"); // 100 1 1 1 1 0
    assertEquals(4, bean.getBattery());
    assertTrue(bean.isCharging() && probe(2).isProbeFault() && probe(1).isProbeFault());
    assertFalse(probe(0).isProbeFault());

    model.bleParseExp2TargetTemp("0f040672ffff88");
    assertEquals("0672", probe(2).getHighTemp());
    assertEquals("ffff", probe(2).getLowTemp());
    model.bleParseProbeTemp("0302ff9ca2"); // ℉ frame while in ℃: dropped
    // Readings stay as the frame's raw hex, so ff9c is stored, not -100.
    model.bleParseProbeTemp("0202ff9ca1");
    assertEquals("ff9c", probe(0).getCurrentTemp());
    model.bleParseProbeHoldTemp("090202d5e6");
    assertEquals("02d5", probe(1).getHoldTemp());
    model.bleParseExp1TempCorrection("1301fb10");
    // fb is read as a signed byte and kept as the text -5.
    assertEquals("-5", bean.getExp1Calibration());
    model.bleParseDeviceName("16064948542d3250af");
    assertEquals("IHT-2P", bean.getDevName());
    model.bleGetVersion("1804312e3030da");
    assertEquals("1.00", bean.getRom());
  }

  @Test
  public void alarmsCompareSignedTenthsAndSkipANoLowLimit() {
    Screens.savePairedDevice(Screens.prepareHost(), "IHT-2PB", 3, Iht2pbRun.ADDRESS);
    List<List<Integer>> shown = new ArrayList<>();
    IIht2pbView view = (IIht2pbView) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {IIht2pbView.class}, (proxy, method, args) -> {
          if (method.getName().equals("showAlarmDialog")) {
            shown.add(new ArrayList<>((List<Integer>) args[0]));
          }
          return null;
        });
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    Iht2pbPresenter presenter = new Iht2pbPresenter(activity, view);
    bean.setBleStatus(2);
    // All nine frames come in one notification, so they must be split at each 55aa header. P's
    // ff9c is -100 tenths and falls under its 0 low only when read signed. P1's ffff low means no
    // limit, so only two codes remain.
    presenter.onCharacteristicRead(Iht2pbRun.ADDRESS, "0000ffe4-0000-1000-8000-00805f9b34fb",
        "55aa0101f2f3" + "55aa0c01808c" + "55aa0b01ced9"
            + "55aa0d0400640000d6" + "55aa0302ff9c9d" // P: -10.0 below its 0.0 low
            + "55aa0e040672ffff87" + "55aa050202d5dd" // P1: 72.5, high 165.0, no low
            + "55aa0f040384ffffa6" + "55aa070203e82d"); // P2: 100.0 above its 90.0 high
    // Runs posted main-thread work so the view calls happen before the assert.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Arrays.asList(3, 6), shown.get(shown.size() - 1));
    presenter.onDestroy();
  }

  @Test
  public void celsiusReadingsAreChartedInTenthsOfFahrenheit() {
    bean.setDeviceInfo("IHT-2PB", 3, "", Iht2pbRun.ADDRESS);
    bean.setUnitF(false);
    // 0x00e1 = 22.5 ℃ is 72.5 ℉, charted as 725; 0xff38 = -20.0 ℃ is -4.0 ℉, charted as -40.
    for (String celsius : new String[] {"00e1", "ff38"}) { // 22.5 ℃, -20.0 ℃
      probe(1).setCurrentTemp(celsius);
      probe(1).setProbeOnline(true);
      new Iht2pbModel(app, null).bleSaveTemp1Data();
    }
    List<Integer> values = new ArrayList<>();
    new Iht2pbHistoryModel(app, null).bleGetHistoryData(bean.getProbeBeans(), new Date())
        .get(1).forEach(h -> values.add(h.getDpValue()));
    assertEquals(Arrays.asList(725, -40), values);
  }

  @Test
  public void aPresetTargetIsSentInWholeDegreesCelsius() {
    run.device.switches |= 0x08; // the thermometer shows ℃
    run.start();
    run.tap(run.row(0), R.id.p_2pb_preset);
    run.tap("Pork"); // 145 ℉ = 62.8 ℃
    run.tap(R.id.preset_2pb_setup);
    // 62.8 ℃ is rounded to 63 and sent as 630 tenths, 0x0276, with ffff for the absent low.
    assertTrue(run.device.written.contains("ffe9:55aa0e040276ffff87")); // 63.0 ℃, no low
  }
}
