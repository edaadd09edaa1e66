package com.valbenia.bbqlink.host;

import android.bluetooth.BluetoothGattService;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the BG-BT1X one-probe Bluetooth thermometer (a device, not rebuilt). It advertises
 * the 26-byte record its screens read (marker 11 11 11, six big-endian probe slots in tenths of
 * a degree F, unit byte, alert mask), offers service ff00 with ff01 (temperatures, little-endian),
 * ff02 (commands), ff03 (answers), ff05 (alert mask) and 2a19 (battery), answers the pairing and
 * verify codes with seven fe bytes, answers each query of the read chain from its own state,
 * applies each setting it is sent and answers with the new value under the same code. While
 * verified it notifies the temperature every second; it raises the probe's alert when the
 * temperature passes the target it was sent, and the app clears it through ff05.
 */
public class Bgbt1xStandIn extends StandInBleDevice {

  /** The slot value of a probe that is not plugged in. */
  public static final int NO_PROBE = 0x7fff;

  private int temperature = 1650; // tenths of a degree F
  private int battery = 80;
  private boolean fahrenheit = true;
  private String mode = "00";
  private int high;
  private int low;
  private boolean past;
  private int alertMask;
  private int compensation;
  private int ringTime = 5;
  private int brightness = 3;
  private int sleepTime = 65535;
  private boolean sound = true;
  private String deviceName = "BT1X";
  private boolean verified;

  public Bgbt1xStandIn(String devType, String address) {
    super(devType, address);
  }

  /** The probe's temperature in tenths of a degree F, or {@link #NO_PROBE}. */
  public void setTemperature(int tenthsF) {
    temperature = tenthsF;
    checkTarget();
    notify("ff01", temperatures());
  }

  public void setBattery(int percent) {
    battery = percent;
    notify("2a19", new byte[] {(byte) percent});
  }

  /** The unit button on the device: it shows and reports the other unit. */
  public void setFahrenheit(boolean f) {
    fahrenheit = f;
    notify("ff03", hex("03" + unitByte() + "0000000000"));
  }

  /** A high target set with the device's own buttons (tenths of a degree F). */
  public void setTarget(int highTenthsF) {
    mode = "10";
    high = highTenthsF;
    low = 0;
    checkTarget();
  }

  @Override
  protected byte[] scanRecord() {
    StringBuilder slots = new StringBuilder(String.format("%04x", temperature));
    for (int i = 1; i < 6; i++) {
      slots.append("7fff");
    }
    return hex("020106030200ff12ff111111" + slots + unitByte() + String.format("%02x", alertMask));
  }

  @Override
  protected List<BluetoothGattService> services() {
    verified = false;
    BluetoothGattService service = service("ff00", "ff01", "ff02", "ff03", "ff05", "2a19");
    service.getCharacteristic(uuid("ff01")).setValue(temperatures());
    service.getCharacteristic(uuid("2a19")).setValue(new byte[] {(byte) battery});
    service.getCharacteristic(uuid("ff05")).setValue(new byte[] {(byte) alertMask});
    return Collections.singletonList(service);
  }

  @Override
  protected void onWrite(String uuid16, byte[] value) {
    String frame = hex(value);
    if (uuid16.equals("ff05")) {
      alertMask = value[value.length - 1] & 0xff; // 02 mm: the probes still alerting
      setReadValue("ff05", new byte[] {(byte) alertMask});
      return;
    }
    if (!uuid16.equals("ff02") || frame.length() < 2) {
      return;
    }
    String code = frame.substring(0, 2);
    if (frame.startsWith("fea1b2c3e4")) { // pairing (f5f5) or verify (0000) code
      answer("fefefefefefefe");
      if (!verified) {
        verified = true;
        main.postDelayed(tick, 1000);
      }
    } else if (code.equals("02")) {
      answer(alarmFrame());
    } else if (code.equals("01")) {
      mode = frame.substring(4, 6);
      high = le(frame, 6);
      low = le(frame, 10);
      past = false;
      checkTarget();
      answer(alarmFrame());
    } else if (code.equals("0a")) {
      answer("0901" + le4(compensation) + "000000");
    } else if (code.equals("09")) {
      compensation = (short) le(frame, 4);
      answer("0901" + le4(compensation) + "000000");
    } else if (code.equals("0f")) {
      answer("0f" + ascii("1.0.2"));
    } else if (code.equals("11")) {
      answer("100a0000000000");
    } else if (code.equals("12")) {
      answer("12" + unitByte() + (sound ? "11" : "5a") + String.format("%02x", brightness)
          + le4(sleepTime) + "44");
    } else if (code.equals("14")) {
      answer("13" + String.format("%02x", ringTime) + "0000000000");
    } else if (code.equals("13")) {
      ringTime = Integer.parseInt(frame.substring(2, 4), 16);
      answer("13" + frame.substring(2, 4) + "0000000000");
    } else if (code.equals("fd")) {
      answer("fd" + ascii(deviceName));
    } else if (code.equals("fc")) {
      deviceName = new String(hex(frame.substring(2)), StandardCharsets.US_ASCII).trim();
      answer("fd" + ascii(deviceName));
    } else if (code.equals("03")) {
      fahrenheit = frame.startsWith("0346");
      answer("03" + unitByte() + "0000000000");
    } else if (code.equals("05")) {
      brightness = Integer.parseInt(frame.substring(2, 4), 16);
      answer(frame);
    } else if (code.equals("07")) {
      sleepTime = le(frame, 2);
      answer(frame);
    } else if (code.equals("0d")) {
      sound = frame.startsWith("0d11");
      answer(frame);
    }
  }

  /** Every second while verified and connected, the device sends its temperature. */
  private final Runnable tick = new Runnable() {
    @Override
    public void run() {
      if (!isConnected()) {
        verified = false;
        return;
      }
      Bgbt1xStandIn.this.notify("ff01", temperatures());
      main.postDelayed(this, 1000);
    }
  };

  /** Raises the probe's alert when the temperature passes its target (high, or below low). */
  private void checkTarget() {
    boolean overHigh = ("10".equals(mode) || "11".equals(mode)) && temperature >= high;
    boolean underLow = ("01".equals(mode) || "11".equals(mode)) && temperature <= low;
    boolean now = temperature != NO_PROBE && (overHigh || underLow);
    if (now && !past) {
      alertMask |= 1;
      notify("ff05", new byte[] {(byte) alertMask});
    }
    past = now;
  }

  private void answer(String frame) {
    notify("ff03", hex(frame));
  }

  private byte[] temperatures() {
    StringBuilder slots = new StringBuilder(le4(temperature));
    for (int i = 1; i < 6; i++) {
      slots.append("ff7f");
    }
    return hex(slots.toString());
  }

  private String alarmFrame() {
    return "0101" + mode + le4(high) + le4(low);
  }

  private String unitByte() {
    return fahrenheit ? "46" : "43";
  }

  /** A 16-bit value, low byte first, as 4 hex digits. */
  private static String le4(int value) {
    String h = String.format("%04x", value & 0xffff);
    return h.substring(2) + h.substring(0, 2);
  }

  /** The 16-bit little-endian value at hex offset {@code at} of a frame. */
  private static int le(String frame, int at) {
    return Integer.parseInt(frame.substring(at + 2, at + 4) + frame.substring(at, at + 2), 16);
  }

  /** Text as hex, padded with zero bytes to six bytes. */
  private static String ascii(String text) {
    StringBuilder sb = new StringBuilder(hex(text.getBytes(StandardCharsets.US_ASCII)));
    while (sb.length() < 12) {
      sb.append("00");
    }
    return sb.toString();
  }
}
