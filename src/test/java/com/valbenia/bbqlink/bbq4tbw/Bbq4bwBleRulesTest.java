/*
 * Unit tests of the BBQ-4BW Bluetooth frames. Hex payloads go into BBQ4tBwModel's bleParse
 * methods, and the results are read back from the shared device bean and from the per-probe beans
 * that BBQ4tBwHelper.getNumProbeBean returns by 1-based number. Command builders are checked by
 * the bytes they leave on a write characteristic. Multi-byte numbers in these frames are
 * little-endian, so "dc05" reads as 0x05dc = 1500. Each test first sets four probes, and the link
 * statics are cleared after it.
 */
package com.valbenia.bbqlink.bbq4tbw;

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
import com.valbenia.bbqlink.bbq4tbw.bean.Bbq4tBwBean;
import com.valbenia.bbqlink.bbq4tbw.model.BBQ4tBwModel;
import com.valbenia.bbqlink.bbq4tbw.model.BBQ4tBwPresetModel;
import com.valbenia.bbqlink.bbq4tbw.model.BBQ4tBwSettingModel;
import com.valbenia.bbqlink.bbq4tbw.utils.BBQ4tBwHelper;
import com.valbenia.bbqlink.host.StandInBleDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The Bluetooth frame rules of the BBQ-4BW the jobs rest on: challenge, decoders, command builders. */
@RunWith(RobolectricTestRunner.class)
public class Bbq4bwBleRulesTest {

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Every parser writes into this object, and the tests read the same object back after parsing.
   */
  private final Bbq4tBwBean bean = Bbq4tBwBean.getDeviceBean();
  private final BBQ4tBwModel model = new BBQ4tBwModel(app, null);

  @Before
  public void fourProbes() {
    // Four probes, so probe numbers 1 to 4 all exist and the four-slot frames give one slot to
    // each probe.
    bean.setDeviceInfo("BBQ-4BW", 4, "BBQ-4BW", "C0:00:00:00:00:01");
  }

  @After
  public void noLink() {
    // Clears the link and the service list that commandFrames installs, so a later test starts
    // without a Bluetooth link.
    SmartApplication.mBLE = null;
    Utils.gattlist = null;
  }

  @Test
  public void challengeAnswer() {
    // A 12-hex-digit challenge gets a 12-hex-digit answer; the two cases cover both branches named
    // in the trailing notes.
    assertEquals("d21ee0e831b5", BBQ4tBwHelper.getBleGetVerifycode("a0b1c2d3e4f5")); // a even
    assertEquals("030104050409", BBQ4tBwHelper.getBleGetVerifycode("110022002000")); // a odd
    // Input that is not in that form comes back unchanged.
    assertEquals("C0:00:00", BBQ4tBwHelper.getBleGetVerifycode("C0:00:00"));
  }

  @Test
  public void temperatureFrame() {
    // A prior reading for probe 3, to show that a fault slot leaves the last temperature in place.
    BBQ4tBwHelper.getNumProbeBean(3).setCurrentTemp(700);
    // Five little-endian 16-bit slots, for probes 1 to 4 and then the device: 0x05dc = 1500,
    // 0xff9c = -100 as signed, 0x7fff and 0x7ffe mark faults, and 0x0019 = 25.
    model.bleParseCurrentTemp("dc05" + "9cff" + "ff7f" + "fe7f" + "1900");
    assertEquals(1500, BBQ4tBwHelper.getNumProbeBean(1).getCurrentTemp());
    // A negative reading is a valid temperature, not a fault.
    assertEquals(-100, BBQ4tBwHelper.getNumProbeBean(2).getCurrentTemp());
    assertFalse(BBQ4tBwHelper.getNumProbeBean(2).isBleFault());
    assertTrue(BBQ4tBwHelper.getNumProbeBean(3).isBleFault());
    assertEquals(700, BBQ4tBwHelper.getNumProbeBean(3).getCurrentTemp());
    assertTrue(BBQ4tBwHelper.getNumProbeBean(4).isBleFault());
    assertEquals(25, bean.getDevTemp());
  }

  @Test
  public void statusWord() {
    // Preset so the first frame can show that a set radio bit keeps the current Wi-Fi status of 1.
    bean.setWifiStatus(1);
    // First byte 0x21 sets bit 0 (probe 1 alert) and bit 5 (probe 2 missing); third byte 0x1c sets
    // bits 2, 3 and 4.
    model.bleParseDeviceStaus("21001c00"); // alert 1, probe 2 missing, charging, light, Wi-Fi radio
    assertTrue(BBQ4tBwHelper.getNumProbeBean(1).isAlertState());
    assertFalse(BBQ4tBwHelper.getNumProbeBean(2).isAlertState());
    assertTrue(BBQ4tBwHelper.getNumProbeBean(2).isBleFault());
    assertFalse(BBQ4tBwHelper.getNumProbeBean(1).isBleFault());
    assertTrue(bean.isCharge() && bean.isLight());
    assertEquals(0, bean.getDevTempAlarm());
    assertEquals(1, bean.getWifiStatus());
    model.bleParseDeviceStaus("00000100"); // device too hot, Wi-Fi radio off
    assertEquals(1, bean.getDevTempAlarm());
    assertFalse(bean.isCharge() || bean.isLight());
    assertEquals(2, bean.getWifiStatus());
    // A third byte of 0x32 gives a device temperature alarm of 2 and a Wi-Fi status of 5.
    model.bleParseDeviceStaus("00003200");
    assertEquals(2, bean.getDevTempAlarm());
    assertEquals(5, bean.getWifiStatus());
    // A third byte of 0x90 gives a Wi-Fi status of 0, and with no fault bit set probe 4 is not
    // faulted.
    model.bleParseDeviceStaus("00009000");
    assertEquals(0, bean.getWifiStatus());
    assertFalse(BBQ4tBwHelper.getNumProbeBean(4).isBleFault());
    model.bleParseDeviceStaus("00800000"); // a fault of probe 4 in the third group
    assertTrue(BBQ4tBwHelper.getNumProbeBean(4).isBleFault());
  }

  @Test
  public void replies() {
    // Probe mask 0x04 selects probe 3, followed by mode "11", high 0x0834 = 2100 and low 0x04b0 =
    // 1200.
    model.bleParseTargetTemp("041134" + "08b004");
    assertEquals("11", BBQ4tBwHelper.getNumProbeBean(3).getMode());
    assertEquals(2100, BBQ4tBwHelper.getNumProbeBean(3).getHighTemp());
    assertEquals(1200, BBQ4tBwHelper.getNumProbeBean(3).getLowTemp());
    // Mask 0x08 selects probe 4 with mode "10"; high 0x0672 = 1650, and the 0xffff low slot reads
    // as 0.
    model.bleParseTargetTemp("0810" + "7206" + "ffff");
    assertEquals(1650, BBQ4tBwHelper.getNumProbeBean(4).getHighTemp());
    assertEquals(0, BBQ4tBwHelper.getNumProbeBean(4).getLowTemp());
    // The unit byte is an ASCII letter: 0x46 is F and 0x43 is C.
    model.bleParseTempUnit("46");
    assertEquals("℉", bean.getUnit());
    model.bleParseTempUnit("43");
    assertEquals("℃", bean.getUnit());
    // Little-endian 0x012c = 300.
    model.bleParseDisplayTime("2c01");
    assertEquals(300, bean.getDisplayTime());
    // Mask 0x0f covers all four probes, and each following byte is a signed offset, so 0xfb is -5
    // and 0x80 is -128.
    model.bleParseTempCompen("0f" + "05fb0080");
    assertEquals(5, BBQ4tBwHelper.getNumProbeBean(1).getTempCompen());
    assertEquals(-5, BBQ4tBwHelper.getNumProbeBean(2).getTempCompen());
    assertEquals(-128, BBQ4tBwHelper.getNumProbeBean(4).getTempCompen());
    // Only 0x11 turns sound on in these cases; 0x5a and 0x00 both read as off.
    model.bleParseSoundSwitch("5a");
    assertFalse(bean.isSoundSwitch());
    model.bleParseSoundSwitch("00");
    assertFalse(bean.isSoundSwitch());
    model.bleParseSoundSwitch("11");
    assertTrue(bean.isSoundSwitch());
    // First byte 0x01 turns alarm mode on and the second byte is the ring time; 0x11 turns alarm
    // mode off.
    model.bleParseAlarmMode("0105");
    assertTrue(bean.isAlarmMode());
    assertEquals(5, bean.getRingTime());
    model.bleParseAlarmMode("1100");
    assertFalse(bean.isAlarmMode());
    // One colour index byte per probe: 3, 0, 8 and 0.
    model.bleParseProbeColor("03000800");
    assertEquals(3, BBQ4tBwHelper.getNumProbeBean(1).getColorIndex());
    assertEquals(0, BBQ4tBwHelper.getNumProbeBean(2).getColorIndex());
    assertEquals(8, BBQ4tBwHelper.getNumProbeBean(3).getColorIndex());
    // The ASCII bytes of the version text.
    model.bleParseFirmwareVersion("56312e30");
    assertEquals("V1.0", bean.getFirmwareVersion());
  }

  @Test
  public void commandFrames() {
    // Installs a link whose service list holds service ff00 with characteristic ff02, so each
    // command ends up as the value of write and can be read back.
    SmartApplication.mBLE = new BluetoothLeClass(app);
    BluetoothGattService service = new BluetoothGattService(StandInBleDevice.uuid("ff00"), 0);
    BluetoothGattCharacteristic write =
        new BluetoothGattCharacteristic(StandInBleDevice.uuid("ff02"), 0, 0);
    service.addCharacteristic(write);
    Utils.gattlist = Collections.singletonList(service);
    BBQ4tBwSettingModel settings = new BBQ4tBwSettingModel(app, null);

    // The arguments give low before high, but the frame carries command 0x01, the mask, the mode,
    // then high and low, little-endian as the parser reads them.
    new BBQ4tBwPresetModel(app, null).setBleTargetTemp(3, "11", 1200, 2100);
    assertEquals("01041134" + "08b004", StringUtils.bytesToHexString(write.getValue()));
    // Settings frames are seven bytes, zero-filled after the payload; 600 = 0x0258.
    settings.bleSetDisplayTime(600);
    assertEquals("07580200000000", StringUtils.bytesToHexString(write.getValue()));
    // Mask 0x08 selects probe 4, and -126 = 0x82 sits in its fourth offset slot.
    settings.bleSetTempCompen(4, -126);
    assertEquals("09080000008200", StringUtils.bytesToHexString(write.getValue()));
    // 180 fits in one byte as 0xb4; switching off sends 0x11 and a ring time of zero.
    settings.bleSetAlarmMode(true, 180);
    assertEquals("1001b400000000", StringUtils.bytesToHexString(write.getValue()));
    settings.bleSetAlarmMode(false, 0);
    assertEquals("10110000000000", StringUtils.bytesToHexString(write.getValue()));
    model.bleSetLightSwitch(true);
    assertEquals("16010000000000", StringUtils.bytesToHexString(write.getValue()));
  }
}
