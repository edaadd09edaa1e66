/*
 * Checks the BG-BT1X frame code in BbqBluetoothDataMethod in both directions. The init methods
 * decode hex strings from the thermometer into the shared BbqBt1xBean and its first probe. The set
 * methods write framed command bytes into GATT characteristics found through Utils.gattlist and
 * SmartApplication.mBLE. Before each test, oneProbe resets the singleton to one probe; after each
 * test, endProcess clears the static BLE objects the framing test installs.
 */
package com.valbenia.bbqlink.bgbt1x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.base.base.utils.BluetoothLeClass;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.base.base.utils.Utils;
import com.valbenia.bbqlink.bbq4tbw.bean.ProbeBean;
import com.valbenia.bbqlink.bgbt1x.bean.BbqBt1xBean;
import com.valbenia.bbqlink.bgbt1x.utils.BbqBluetoothDataMethod;
import com.valbenia.bbqlink.host.StandInBleDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

/** The BG-BT1X frame rules: what the app reads from the thermometer and what it sends. */
@RunWith(RobolectricTestRunner.class)
public class BbqBluetoothDataMethodTest {

  private final BbqBt1xBean device = BbqBt1xBean.getDeviceBean();
  private ProbeBean probe;

  @Before
  public void oneProbe() {
    // The singleton is reset before every test, so values decoded in one test do not carry into
    // the next.
    device.setDeviceInfo("BG-BT1X", 1, "BT1X", "C0:00:00:00:00:01");
    probe = device.getProbeBeans().get(0);
  }

  @After
  public void endProcess() {
    // These statics outlive a test, so they are cleared to keep the framing setup out of other
    // tests.
    SmartApplication.mBLE = null;
    Utils.gattlist = new ArrayList<>();
  }

  @Test
  public void readingsAreDecoded() {
    // 7206 read low byte first is 0x0672 = 1650. The next two slots are 0x7FFF, which, like 0x8000
    // for the first probe, the test expects to mark a fault.
    BbqBluetoothDataMethod.initCurrentTemp("7206ff7fff7f"); // low byte first, tenths of a degree F
    assertEquals(1650, probe.getCurrentTemp());
    assertFalse(probe.isBleFault());
    BbqBluetoothDataMethod.initCurrentTemp("ff7f");
    assertTrue(probe.isBleFault());
    BbqBluetoothDataMethod.initCurrentTemp("0080");
    assertTrue(probe.isBleFault());
    // The battery byte 0x37 is read directly as 55.
    BbqBluetoothDataMethod.initDeviceBattery("37");
    assertEquals(55, device.getBattery());
    BbqBluetoothDataMethod.initAlertState("0201"); // the last byte: a bit per probe
    assertTrue(probe.isAlertState());
    // The last byte fe has bit 0 clear, so probe 1 is not alerting.
    BbqBluetoothDataMethod.initAlertState("fe");
    assertFalse(probe.isAlertState());
  }

  @Test
  public void answersAreDecoded() {
    // Frame: probe number 01, mode 11, high fc08 = 0x08FC = 2300, low 7008 = 0x0870 = 2160, in
    // tenths of a degree.
    BbqBluetoothDataMethod.initAlarmTemp("0111fc087008"); // range: high 230.0, low 216.0 F
    assertEquals("11", probe.getMode());
    assertEquals(2300, probe.getHighTemp());
    assertEquals(2160, probe.getLowTemp());
    // Mode 10 carries only a high, 0x0834 = 2100. The zero low bytes are ignored, so 2160 stays.
    BbqBluetoothDataMethod.initAlarmTemp("011034080000"); // high only: the low is kept
    assertEquals(2100, probe.getHighTemp());
    assertEquals(2160, probe.getLowTemp());
    // The leading 02 names probe 2, so probe 1's mode stays 10 from the previous answer.
    BbqBluetoothDataMethod.initAlarmTemp("0211e8030000"); // another probe's answer
    assertEquals("10", probe.getMode());
    // The compensation after probe 01 is signed low byte first: 5401 is 340 and f6ff is -10.
    BbqBluetoothDataMethod.initTempCompen("015401000000");
    assertEquals(340, probe.getTempCompen());
    BbqBluetoothDataMethod.initTempCompen("01f6ff000000");
    assertEquals(-10, probe.getTempCompen());
    // The test expects this settings frame to give ℃, sound off, brightness 03 and sleep time ffff
    // = 65535.
    BbqBluetoothDataMethod.initMultipleSettings("435a03ffff45");
    assertEquals("℃", device.getUnit());
    assertFalse(device.isSoundSwitch());
    assertEquals(3, device.getBrightness());
    assertEquals(65535, device.getSleepTime());
    BbqBluetoothDataMethod.initTempUnit("4600");
    assertEquals("℉", device.getUnit());
    // The name's bytes end with a 00 that does not appear in the decoded "Smoker".
    BbqBluetoothDataMethod.initDeviceName("536d6f6b657200");
    assertEquals("Smoker", device.getDevName());
  }

  @Test
  public void commandsAreFramed() {
    BluetoothGattService service = new BluetoothGattService(StandInBleDevice.uuid("ff00"),
        BluetoothGattService.SERVICE_TYPE_PRIMARY);
    BluetoothGattCharacteristic commands = characteristic(service, "ff02");
    BluetoothGattCharacteristic alerts = characteristic(service, "ff05");
    Utils.gattlist = Collections.singletonList(service);
    SmartApplication.mBLE = new BluetoothLeClass(RuntimeEnvironment.getApplication());
    // The arguments come low first, but the frame puts them high first: command 01, probe 01, mode
    // 11, fc08 = 2300, then 7008 = 2160.
    BbqBluetoothDataMethod.setAlarmTemp(1, "11", 2160, 2300);
    assertEquals("010111fc087008", StringUtils.bytesToHex(commands.getValue()));
    BbqBluetoothDataMethod.setTempCompen(1, -10);
    assertEquals("0901f6ff000000", StringUtils.bytesToHex(commands.getValue()));
    // Command 07 with 300 = 0x012C low byte first, padded with zeros to seven bytes, like the
    // other command frames here.
    BbqBluetoothDataMethod.setSleepTime(300);
    assertEquals("072c0100000000", StringUtils.bytesToHex(commands.getValue()));
    BbqBluetoothDataMethod.setDeviceName(StringUtils.str2Hex("BT"));
    // Command fc, then the name's bytes 4254, padded with 20 bytes to seven in all.
    assertEquals("fc425420202020", StringUtils.bytesToHex(commands.getValue()));
    probe.setAlertState(true);
    BbqBluetoothDataMethod.setAlertState();
    // The alert frame is 02 followed by a bitmask with bit 0 for probe 1, so clearing the state
    // writes 0200.
    assertEquals("0201", StringUtils.bytesToHex(alerts.getValue()));
    probe.setAlertState(false);
    BbqBluetoothDataMethod.setAlertState();
    assertEquals("0200", StringUtils.bytesToHex(alerts.getValue()));
  }

  private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, String uuid16) {
    BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(StandInBleDevice.uuid(uuid16),
        BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
    service.addCharacteristic(c);
    return c;
  }
}
