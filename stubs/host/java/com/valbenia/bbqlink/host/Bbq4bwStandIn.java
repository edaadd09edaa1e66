package com.valbenia.bbqlink.host;

import android.bluetooth.BluetoothGattService;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the BBQ-4BW thermometer (four probes), its Bluetooth side: service ff00 with the
 * temperatures (ff01), the command write (ff02), the replies (ff03), the status word (ff04), a
 * second reply channel (ff05) and the battery level (2a19). It pairs on {@code fd}, sends a
 * challenge on {@code fb} and checks the answer on {@code fc}, keeps its settings, answers each
 * command with its code byte and its state, raises a probe's alert bit when the probe passes its
 * target, and notifies temperatures, battery, charging and status from the values a run sets.
 * Temperatures and targets are tenths of a degree Fahrenheit, the device temperature whole ℃.
 */
public class Bbq4bwStandIn extends StandInBleDevice {

  /** A probe slot without a probe reads this. */
  public static final int NO_PROBE = 0x7fff;
  /** The device's own temperature, in ℃, from which it raises its over-temperature bit. */
  public static final int OVER_TEMPERATURE = 65;

  protected final int[] temps = {720, 720, 720, 720};
  protected final String[] targetMode = {"00", "00", "00", "00"};
  protected final int[] high = new int[4];
  protected final int[] low = new int[4];
  protected final boolean[] alert = new boolean[4];
  protected final boolean[] silenced = new boolean[4];
  protected final int[] calibration = new int[4];
  protected final int[] colours = new int[4];
  protected int deviceTemp = 30;
  protected int battery = 80;
  protected boolean charging;
  protected boolean light = true;
  protected boolean fahrenheit = true;
  protected boolean muted;
  protected boolean wifiRadio;
  protected int screenOnSeconds = 300;
  protected boolean repeatAlarm;
  protected int ringMinutes;
  protected String firmware = "V1.0.3";
  /** The 6-byte challenge it sends on {@code fb}; its first two bytes (LE) must be 16 or more. */
  protected byte[] challenge = hex("a0b1c2d3e4f5");
  protected boolean verified;
  /** True from the answer to {@code fc} until the colour query that ends the app's read chain. */
  protected boolean readChain;

  public Bbq4bwStandIn(String devType, String address) {
    super(devType, address);
  }

  // What a run sets: the device reports each change as it happens.

  public void setTemp(int probe, int tenthsF) {
    temps[probe - 1] = tenthsF;
    report();
  }

  public void setDeviceTemp(int celsius) {
    deviceTemp = celsius;
    report();
  }

  public void setBattery(int percent) {
    battery = percent;
    report();
  }

  public void setCharging(boolean charging) {
    this.charging = charging;
    report();
  }

  /** The unit button on the device: it shows and reports the other unit. */
  public void setFahrenheit(boolean fahrenheit) {
    this.fahrenheit = fahrenheit;
    if (verified) {
      reply(0x04, fahrenheit ? 0x46 : 0x43);
    }
  }

  /** A target set on the device itself: mode "00" none, "10" high only, "11" range. */
  public void setTarget(int probe, String mode, int highTenthsF, int lowTenthsF) {
    targetMode[probe - 1] = mode;
    high[probe - 1] = highTenthsF;
    low[probe - 1] = lowTenthsF;
    report();
  }

  // What a run reads back: the device's own state.

  public boolean isLight() {
    return light;
  }

  public int colour(int probe) {
    return colours[probe - 1];
  }

  public String target(int probe) {
    int i = probe - 1;
    return targetMode[i] + "/" + high[i] + "/" + low[i];
  }

  @Override
  protected byte[] scanRecord() {
    return hex("020106" + "06ff0110110000" + String.format("%02x09", name.length() + 1)
        + hex(name.getBytes(StandardCharsets.US_ASCII)));
  }

  @Override
  protected List<BluetoothGattService> services() {
    BluetoothGattService service = service("ff00", "ff01", "ff02", "ff03", "ff04", "ff05", "2a19");
    service.getCharacteristic(uuid("ff01")).setValue(temperatures());
    service.getCharacteristic(uuid("ff04")).setValue(status());
    service.getCharacteristic(uuid("2a19")).setValue(new byte[] {(byte) battery});
    verified = false;
    return Collections.singletonList(service);
  }

  @Override
  protected void onWrite(String uuid16, byte[] value) {
    if ("ff02".equals(uuid16) && value.length > 0) {
      onCommand(value);
    }
  }

  /** One 7-byte command written to ff02. */
  protected void onCommand(byte[] c) {
    int code = c[0] & 0xff;
    switch (code) {
      case 0xfd: // pairing
        reply(0xfd, 1);
        return;
      case 0xfb:
        reply(0xfb, challenge);
        return;
      case 0xfc:
        if (Arrays.equals(Arrays.copyOfRange(c, 1, 7), answer(challenge))) {
          verified = true;
          readChain = true;
          reply(0xfc, 1);
        }
        return;
      default:
        break;
    }
    if (!verified) {
      return;
    }
    switch (code) {
      case 0x01: // set a probe's target: mask, mode, high LE, low LE
        int p = probeOf(c[1]);
        targetMode[p] = String.format("%02x", c[2]);
        high[p] = le16(c, 3);
        low[p] = le16(c, 5);
        silenced[p] = false;
        reply(0x01, target(c[1]));
        report();
        break;
      case 0x02:
        reply(0x02, target(c[1]));
        break;
      case 0x03:
        fahrenheit = c[1] == 0x46;
        reply(0x03, fahrenheit ? 0x46 : 0x43);
        break;
      case 0x04:
        reply(0x04, fahrenheit ? 0x46 : 0x43);
        break;
      case 0x07:
        screenOnSeconds = le16(c, 1);
        reply(0x07, screenOnSeconds & 0xff, screenOnSeconds >> 8);
        break;
      case 0x08:
        reply(0x08, screenOnSeconds & 0xff, screenOnSeconds >> 8);
        break;
      case 0x09: // only the slot of the masked probe is filled
        calibration[probeOf(c[1])] = c[2 + probeOf(c[1])];
        reply(0x09, 0x0f, calibration[0], calibration[1], calibration[2], calibration[3]);
        report();
        break;
      case 0x0a:
        reply(0x0a, 0x0f, calibration[0], calibration[1], calibration[2], calibration[3]);
        break;
      case 0x0b:
        muted = c[1] == 0x5a;
        reply(0x0b, muted ? 0x5a : 0x11);
        break;
      case 0x0c:
        reply(0x0c, muted ? 0x5a : 0x11);
        break;
      case 0x0d: // stop the alarm: silence every alerting probe until it comes back in range
        for (int i = 0; i < 4; i++) {
          silenced[i] |= alert[i];
        }
        report();
        break;
      case 0x0f:
        reply(0x0f, firmware.getBytes(StandardCharsets.US_ASCII));
        break;
      case 0x10:
        repeatAlarm = c[1] == 0x01;
        ringMinutes = repeatAlarm ? c[2] & 0xff : 0;
        reply(0x10, repeatAlarm ? 0x01 : 0x11, ringMinutes);
        break;
      case 0x11:
        reply(0x11, repeatAlarm ? 0x01 : 0x11, ringMinutes);
        break;
      case 0x12:
        wifiRadio = c[1] == 0x01;
        reply(0x12, wifiRadio ? 1 : 0);
        report();
        break;
      case 0x13:
        reply(0x13, wifiRadio ? 1 : 0);
        break;
      case 0x16: // "16 00" is the back-light query inside the read chain, "off" after it
        if (c[1] != 0 || !readChain) {
          light = c[1] == 0x01;
          report();
        }
        reply(0x16, light ? 1 : 0);
        break;
      case 0x17: // "17 00000000" is the colour query inside the read chain
        if (!readChain) {
          for (int i = 0; i < 4; i++) {
            colours[i] = c[1 + i];
          }
        }
        readChain = false;
        reply(0x17, colours[0], colours[1], colours[2], colours[3]);
        break;
      default:
        break;
    }
  }

  /** The device's check of the app's answer to its challenge d (6 bytes). */
  protected static byte[] answer(byte[] d) {
    int a = (d[0] & 0xff) | (d[1] & 0xff) << 8;
    int n = (int) (Math.sqrt(a) - (a % 2 == 1 ? 1 : 3));
    int h = (d[2] & 0xff) | (d[3] & 0xff) << 8;
    int r = h % n;
    int h9 = (int) Math.sqrt(h);
    int last = (d[4] & 0xff) | (d[5] & 0xff) << 8;
    int h11 = (last % 255 + r + h9 + (d[5] & 0xff)) / 4;
    return new byte[] {(byte) n, (byte) r, (byte) (n % 238 + r % 16), (byte) h9,
        (byte) ((a % 15) * (a % 15)), (byte) h11};
  }

  private byte[] target(byte mask) {
    int p = probeOf(mask);
    return new byte[] {mask, (byte) Integer.parseInt(targetMode[p], 16), (byte) high[p],
        (byte) (high[p] >> 8), (byte) low[p], (byte) (low[p] >> 8)};
  }

  private static int probeOf(byte mask) {
    return Integer.numberOfTrailingZeros(mask & 0x0f);
  }

  private static int le16(byte[] c, int at) {
    return (c[at] & 0xff) | (c[at + 1] & 0xff) << 8;
  }

  /** Re-decides the alert bits and sends the temperatures, battery and status word. */
  protected void report() {
    for (int i = 0; i < 4; i++) {
      int t = reading(i);
      boolean past = t != NO_PROBE && (("10".equals(targetMode[i]) && t >= high[i])
          || ("11".equals(targetMode[i]) && (t > high[i] || t < low[i])));
      if (!past) {
        silenced[i] = false;
      }
      alert[i] = past && !silenced[i];
    }
    setReadValue("ff01", temperatures());
    setReadValue("ff04", status());
    setReadValue("2a19", new byte[] {(byte) battery});
    if (verified) {
      notify("ff01", temperatures());
      notify("2a19", new byte[] {(byte) battery});
      notify("ff04", status());
    }
  }

  /** A probe's temperature with its calibration applied. */
  protected int reading(int i) {
    return temps[i] == NO_PROBE ? NO_PROBE : temps[i] + calibration[i];
  }

  /** ff01: four int16 LE probe temperatures, then the device temperature int16 LE. */
  protected byte[] temperatures() {
    byte[] v = new byte[10];
    for (int i = 0; i < 4; i++) {
      v[2 * i] = (byte) reading(i);
      v[2 * i + 1] = (byte) (reading(i) >> 8);
    }
    v[8] = (byte) deviceTemp;
    v[9] = (byte) (deviceTemp >> 8);
    return v;
  }

  /** ff04, LE: alerts (bits 0-3), no probe (4-7), over-temperature (16), charging (18), back-light (19), Wi-Fi radio (20). */
  protected byte[] status() {
    int s = 0;
    for (int i = 0; i < 4; i++) {
      s |= (alert[i] ? 1 : 0) << i | (temps[i] == NO_PROBE ? 1 : 0) << (i + 4);
    }
    s |= (deviceTemp >= OVER_TEMPERATURE ? 1 : 0) << 16 | (charging ? 1 : 0) << 18
        | (light ? 1 : 0) << 19 | (wifiRadio ? 1 : 0) << 20 | (wifiRadio ? 1 : 0) << 23;
    return new byte[] {(byte) s, (byte) (s >> 8), (byte) (s >> 16), (byte) (s >> 24)};
  }

  protected void reply(int code, int... payload) {
    byte[] v = new byte[payload.length];
    for (int i = 0; i < v.length; i++) {
      v[i] = (byte) payload[i];
    }
    reply(code, v);
  }

  protected void reply(int code, byte[] payload) {
    byte[] v = new byte[1 + payload.length];
    v[0] = (byte) code;
    System.arraycopy(payload, 0, v, 1, payload.length);
    notify("ff03", v);
  }
}
