package com.valbenia.bbqlink.host;

import android.bluetooth.BluetoothGattService;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the IHT-2PB Bluetooth thermometer (a device, not rebuilt): a main probe (index 0)
 * and two extension probes (1, 2). It advertises the 16-bit service 0xFFE0 with its name, offers
 * service ffe0 with write characteristic ffe9 listed first and notify characteristic ffe4, and
 * speaks the frames "55aa CMD LEN DATA CS" (CS = low byte of the sum of all bytes before it): on
 * "get all data" (19) it sends its whole state, the version frame (18) last; it takes each setting
 * write and echoes it; every second it sends the probes' temperatures, and the probe/alarm state or
 * the battery when they changed. Temperatures, battery, faults and probes plugged in are set by
 * the run; temperatures and targets are kept in tenths of a degree ℉ and sent in the unit the
 * device is set to.
 */
public class Iht2pbStandIn extends StandInBleDevice {

  /** Switch byte, bit 7 first: alarm P, P1, P2, beep, unit ℃, hold, power, single channel. */
  public int switches = 0xf2;
  /** 0: only the main probe; 1: extension 1; 2: extension 2; 3: both extensions. */
  public int exProbes = 3;
  public int battery = 4;
  public boolean charging;
  public final boolean[] fault = new boolean[3];
  /** Current temperatures in tenths of ℉, before calibration. */
  public final int[] tempF = {700, 725, 2250};
  /** Targets in tenths of ℉; low null = no low limit; high null = none set. */
  public final Integer[] highF = new Integer[3];
  public final Integer[] lowF = new Integer[3];
  /** Calibration per probe, signed tenths of the device's unit. */
  public final int[] calibration = new int[3];
  private final int[] holdF = new int[3];
  public int backlight = 30;
  public String deviceName;
  public String version = "1.00";

  public Iht2pbStandIn(String devType, String address) {
    super(devType, address);
    deviceName = devType;
  }

  @Override
  protected byte[] scanRecord() {
    byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
    byte[] record = new byte[3 + 4 + 2 + nameBytes.length];
    record[0] = 2;
    record[1] = 0x01;
    record[2] = 0x06;
    record[3] = 3;
    record[4] = 0x03;
    record[5] = (byte) 0xe0;
    record[6] = (byte) 0xff;
    record[7] = (byte) (nameBytes.length + 1);
    record[8] = 0x09;
    System.arraycopy(nameBytes, 0, record, 9, nameBytes.length);
    return record;
  }

  @Override
  protected List<BluetoothGattService> services() {
    return Collections.singletonList(service("ffe0", "ffe9", "ffe4"));
  }

  @Override
  protected void onWrite(String uuid16, byte[] value) {
    String frame = hex(value);
    if (!"ffe9".equals(uuid16) || !frame.startsWith("55aa") || frame.length() < 10) {
      return;
    }
    String cmd = frame.substring(4, 6);
    String data = frame.substring(8, frame.length() - 2);
    switch (cmd) {
      case "19":
        sendAll();
        main.removeCallbacks(tick);
        main.postDelayed(tick, 1000);
        return;
      case "01":
        int old = switches;
        switches = Integer.parseInt(data, 16);
        if ((switches & 0x04) != 0 && (old & 0x04) == 0) {
          for (int i = 0; i < 3; i++) {
            holdF[i] = tempF[i] + calibrationF(i);
          }
        }
        send("01", hex2(switches));
        sendHolds();
        if (((old ^ switches) & 0x08) != 0) {
          sendTemps();
          sendTargets();
        }
        return;
      case "0d":
      case "0e":
      case "0f":
        int p = Integer.parseInt(cmd, 16) - 0x0d;
        highF[p] = toF(data.substring(0, 4));
        lowF[p] = "ffff".equals(data.substring(4, 8)) ? null : toF(data.substring(4, 8));
        break;
      case "12":
      case "13":
      case "14":
        calibration[Integer.parseInt(cmd, 16) - 0x12] = (byte) Integer.parseInt(data, 16);
        break;
      case "15":
        backlight = Integer.parseInt(data, 16);
        break;
      case "16":
        deviceName = new String(hex(data), StandardCharsets.UTF_8);
        break;
      case "17": // mute: the buzzer stops
        break;
      default:
        return;
    }
    send(cmd, data);
  }

  private int sentState;
  private int sentStatus;

  /** Every second: the temperatures, and probe state or battery when they changed. */
  private final Runnable tick = new Runnable() {
    @Override
    public void run() {
      if (!isConnected()) {
        return;
      }
      sendTemps();
      if (state() != sentState) {
        send("0b", hex2(sentState = state()));
      }
      if (status() != sentStatus) {
        send("0c", hex2(sentStatus = status()));
      }
      main.postDelayed(this, 1000);
    }
  };

  private void sendAll() {
    send("01", hex2(switches));
    send("0c", hex2(sentStatus = status()));
    send("0b", hex2(sentState = state()));
    sendTemps();
    sendHolds();
    sendTargets();
    for (int i = 0; i < 3; i++) {
      send(hex2(0x12 + i), hex2(calibration[i]));
    }
    send("15", hex2(backlight));
    send("16", hex(deviceName.getBytes(StandardCharsets.UTF_8)));
    send("18", hex(version.getBytes(StandardCharsets.UTF_8)));
  }

  private void sendTemps() {
    int unitF = (switches & 0x08) == 0 ? 1 : 0;
    for (int i = 0; i < 3; i++) {
      send(hex2(2 + 2 * i + unitF), temp(tempF[i] + calibrationF(i)));
    }
  }

  private void sendHolds() {
    if ((switches & 0x04) != 0) {
      for (int i = 0; i < 3; i++) {
        send(hex2(8 + i), temp(holdF[i]));
      }
    }
  }

  private void sendTargets() {
    for (int i = 0; i < 3; i++) {
      if (highF[i] != null) {
        send(hex2(0x0d + i), temp(highF[i]) + (lowF[i] == null ? "ffff" : temp(lowF[i])));
      }
    }
  }

  /** Probe state and alarm flags: probes plugged in (bits 7-6), then alarms of P2, P1, P. */
  private int state() {
    int alarms = 0;
    for (int i = 0; i < 3; i++) {
      int t = tempF[i] + calibrationF(i);
      boolean on = (switches & (0x80 >> i)) != 0 && highF[i] != null;
      if (on && (t > highF[i] || (lowF[i] != null && t < lowF[i]))) {
        alarms |= 0x02 << i;
      }
    }
    return (exProbes << 6) | alarms;
  }

  /** Battery (bits 7-5), backlight on, charging, then faults of P2, P1, P. */
  private int status() {
    return (battery << 5) | 0x10 | (charging ? 0x08 : 0)
        | (fault[2] ? 0x04 : 0) | (fault[1] ? 0x02 : 0) | (fault[0] ? 0x01 : 0);
  }

  private int calibrationF(int i) {
    return (switches & 0x08) == 0 ? calibration[i] : calibration[i] * 18 / 10;
  }

  /** Tenths of ℉ as 4 hex digits in the device's unit. */
  private String temp(int tenthsF) {
    int v = (switches & 0x08) == 0 ? tenthsF : Math.round((tenthsF - 320) / 1.8f);
    return String.format("%04x", v & 0xffff);
  }

  private int toF(String hex) {
    int v = (short) Integer.parseInt(hex, 16);
    return (switches & 0x08) == 0 ? v : Math.round(v * 1.8f) + 320;
  }

  private static String hex2(int v) {
    return String.format("%02x", v & 0xff);
  }

  /** Sends one frame, as its own notification. */
  private void send(String cmd, String data) {
    String frame = "55aa" + cmd + hex2(data.length() / 2) + data;
    int sum = 0;
    for (byte b : hex(frame)) {
      sum += b & 0xff;
    }
    notify("ffe4", hex(frame + hex2(sum)));
  }
}
