/*
 * Tests the IBT-24S protocol layer with no radio. setUp swaps the shared link for a stub that logs
 * each write as its short characteristic UUID plus hex payload, and publishes one ff00 service
 * holding ff02 and ff09. Parsers are fed hex frames and judged by the fields they leave in the
 * device bean. Writers are judged by the ordered log of writes. tearDown clears both statics so
 * the stub does not reach other tests.
 */
package com.valbenia.bbqlink.ibt4r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.base.base.utils.BluetoothLeClass;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.base.base.utils.Utils;
import com.valbenia.bbqlink.bbq4tbw.utils.BBQ4tBwHelper;
import com.valbenia.bbqlink.ibt4r.activity.IBT4rSettingsActivity;
import com.valbenia.bbqlink.ibt4r.bean.Ibt4rBean;
import com.valbenia.bbqlink.ibt4r.bean.ProbeBean;
import com.valbenia.bbqlink.ibt4r.model.IBT4rModel;
import com.valbenia.bbqlink.ibt4r.model.IBT4rPresetModel;
import com.valbenia.bbqlink.ibt4r.presenter.IBT4rSettingsPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** The frame rules the IBT jobs rest on: the handshake answer, the parsers and the writers. */
@RunWith(RobolectricTestRunner.class)
public class Ibt4rRulesTest {

  private final Application app = RuntimeEnvironment.getApplication();
  private final IBT4rModel model = new IBT4rModel(app, null);
  private final Ibt4rBean bean = Ibt4rBean.getDeviceBean();
  /**
   * Filled in call order by the stub link, which is why the command tests compare the whole list
   * as one string.
   */
  private final List<String> sent = new ArrayList<>();

  @Before
  public void setUp() {
    // The 4 matches the probe(1) to probe(4) lookups used below.
    bean.setDeviceInfo("IBT-24S", 4, "IBT-24S", "C0:00:00:00:00:01");
    // A link that keeps what the app writes, to the ff02 and ff09 characteristics of ff00.
    SmartApplication.mBLE = new BluetoothLeClass(app) {
      @Override
      public boolean writeCharacteristic(BluetoothGattCharacteristic c) {
        // Characters 4 to 8 of a full UUID string are its 16-bit part, so a write to 0000ff02-… is
        // logged as ff02:payload; returning add's true makes every write report success.
        return sent.add(c.getUuid().toString().substring(4, 8) + ":" + StringUtils.bytesToHexString(c.getValue()));
      }
    };
    BluetoothGattService service = new BluetoothGattService(uuid("ff00"), 0);
    service.addCharacteristic(new BluetoothGattCharacteristic(uuid("ff02"), 0, 0));
    service.addCharacteristic(new BluetoothGattCharacteristic(uuid("ff09"), 0, 0));
    Utils.gattlist = Collections.singletonList(service);
  }

  @After
  public void tearDown() {
    SmartApplication.mBLE = null;
    Utils.gattlist = null;
  }

  /**
   * Builds a full UUID on the Bluetooth base UUID, so ff02 becomes
   * 0000ff02-0000-1000-8000-00805f9b34fb.
   */
  private static UUID uuid(String uuid16) {
    return UUID.fromString("0000" + uuid16 + "-0000-1000-8000-00805f9b34fb");
  }

  /**
   * Probes are numbered from 1 here, so probe(1) is list index 0.
   */
  private ProbeBean probe(int number) {
    return bean.getProbeBeans().get(number - 1);
  }

  @Test
  public void verifyCodeAnswersTheChallenge() {
    assertEquals("d21ee0e831b5", BBQ4tBwHelper.getBleGetVerifycode("a0b1c2d3e4f5")); // a even
    assertEquals("0f0110400410", BBQ4tBwHelper.getBleGetVerifycode("01010010ff00")); // a odd
  }

  @Test
  public void temperaturesAreSignedTenthsOfFahrenheitWithNoProbeCodes() {
    // Pairs are little-endian signed 16-bit: dc05 is 0x05dc = 1500, 38ff is -200, and the last
    // pair e2ff gives the device's -30; the asserts treat the third and fourth pairs as missing
    // probes.
    model.bleParseCurrentTemp("dc0538fffe7f0080e2ff");
    assertEquals(1500, probe(1).getCurrentTemp());
    assertFalse(probe(1).isBleFault());
    assertEquals(-200, probe(2).getCurrentTemp());
    assertTrue(probe(3).isBleFault() && probe(4).isBleFault());
    assertEquals(-30, bean.getDevTemp());
  }

  @Test
  public void statusBits() {
    model.bleParseDeviceStaus("21002540"); // bits 0, 5, 16, 18, 21, 30
    assertTrue(probe(1).isAlertState() && !probe(2).isAlertState());
    assertTrue(!probe(1).isBleFault() && probe(2).isBleFault());
    assertTrue(bean.isCharge() && bean.isFlip() && probe(2).isTimerAlarm() && !probe(1).isTimerAlarm());
    assertEquals(1, bean.getDevTempAlarm());
    // The second frame must clear every flag the first one set, so the parser overwrites rather
    // than adds bits.
    model.bleParseDeviceStaus("00000200"); // bit 17 only
    assertEquals(2, bean.getDevTempAlarm());
    assertFalse(bean.isCharge() || bean.isFlip() || probe(1).isAlertState() || probe(2).isBleFault());
  }

  @Test
  public void settingsAndReplies() {
    // Each probe block is mode, high, low, little-endian: 1072060000 is mode 10 with high 0x0672 =
    // 1650, and 11b004e803 gives high 1200 and low 1000. The timer start 10203040 and end 74203040
    // differ only in the low byte: 0x74 - 0x10 = 100.
    model.bleParseAllSettings("43" + "05fb0000" + "5a" + "0105" + "c8" + "03000000"
        + "1072060000" + "11b004e803" + "0000000000" + "0100008403"
        + "01" + "10203040" + "74203040" + "00" + "0000000000000000"
        + "00" + "0000000000000000" + "00" + "0000000000000000");
    assertEquals("℃", bean.getUnit());
    assertEquals(5, probe(1).getTempCompen());
    assertEquals(-5, probe(2).getTempCompen());
    assertFalse(bean.isSoundSwitch());
    assertTrue(bean.isAlarmMode());
    assertEquals(5, bean.getRingTime());
    assertEquals(200, bean.getDisplayBright());
    assertEquals(3, probe(1).getColorIndex());
    assertEquals("10", probe(1).getMode());
    assertEquals(1650, probe(1).getHighTemp());
    assertEquals(1000, probe(2).getLowTemp());
    assertEquals(1200, probe(2).getHighTemp());
    assertEquals("01", probe(4).getMode());
    assertEquals(900, probe(4).getLowTemp());
    assertTrue(probe(1).isTimerSwitch() && !probe(2).isTimerSwitch());
    assertEquals(100, probe(1).getTimerEnd() - probe(1).getTimerStart());

    // Probe 1 keeps 5 although its byte is 11, so only masked probes take a value.
    model.bleParseTempCompen("0a11fb2206"); // the mask picks probes 2 and 4
    assertEquals(5, probe(1).getTempCompen());
    assertEquals(6, probe(4).getTempCompen());
    // Probe 2's high stays 1200, so the 0000 high is skipped while 2003 sets the low to 0x0320 =
    // 800.
    model.bleParseTargetTemp("020100002003"); // low only
    assertEquals(800, probe(2).getLowTemp());
    assertEquals(1200, probe(2).getHighTemp());
    model.bleParseProbeTimerSwitch("0500000100");
    assertTrue(!probe(1).isTimerSwitch() && probe(3).isTimerSwitch());
    // Mask 08 picks probe 4; its times are 32-bit little-endian, so 3c000000 is 60.
    model.bleParseProbeTimer("08" + "00000000" + "3c000000");
    assertEquals(60, probe(4).getTimerEnd());
    model.bleParseTempUnit("00");
    assertEquals("℃", bean.getUnit());
    model.bleParseTempUnit("46");
    assertEquals("℉", bean.getUnit());
    model.bleParseSoundSwitch("00");
    assertFalse(bean.isSoundSwitch());
    // 11 means off, as in the 10 11 frame that bleSetAlarmMode(false, 0) writes below.
    model.bleParseAlarmMode("1105");
    assertFalse(bean.isAlarmMode());
  }

  @Test
  public void commands() {
    // Each payload is a command byte plus six data bytes. Here mask 04 (probe 3) takes signed fd,
    // bleSetTimeStamp reverses the stamp into 0163246b, and the preset writes probe 02 and mode
    // 11, then 1650 as 7206 before 1200 as b004.
    model.bleSetTempCompen(3, -3);
    model.bleSetAlarmMode(true, 10);
    model.bleSetAlarmMode(false, 0);
    model.bleSetTempUnit("℃");
    model.bleSetDisplayBright(200);
    model.bleSetProbeTimerSwitch(4);
    model.bleSetTimeStamp("6b246301");
    new IBT4rPresetModel(app, null).setBleTargetTemp(2, "11", 1200, 1650);
    assertEquals("[ff02:09040000fd0000, ff02:10010a00000000, ff02:10110000000000, ff02:03430000000000,"
        + " ff02:05c80000000000, ff02:1e080000000000, ff02:1a0163246b0000, ff02:0102117206b004]",
        sent.toString());
  }

  @Test
  public void calibrationIsSentInTenthsOfFahrenheitWithinOneSignedByte() {
    bean.setUnit("℃");
    bean.setBleStatus(2);
    IBT4rSettingsActivity screen = Robolectric.buildActivity(IBT4rSettingsActivity.class).setup().get();
    IBT4rSettingsPresenter presenter = new IBT4rSettingsPresenter(screen, screen);
    // Values go out in tenths of ℉ as one signed byte in the probe's slot: -1.5 ℃ × 18 = -27 (e5)
    // and 7.0 ℃ = 126 (7e). 7.1 ℃ gives 127.8, past 127, so probe 3 sends nothing; 1.5 ℉ gives 15
    // (0f).
    presenter.setCompenValue(1, -1.5);
    presenter.setCompenValue(2, 7.0);
    presenter.setCompenValue(3, 7.1);
    bean.setUnit("℉");
    presenter.setCompenValue(4, 1.5);
    assertEquals("[ff02:0901e500000000, ff02:0902007e000000, ff02:09080000000f00]", sent.toString());
  }
}
