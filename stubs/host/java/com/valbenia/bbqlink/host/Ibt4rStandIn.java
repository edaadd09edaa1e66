package com.valbenia.bbqlink.host;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.os.SystemClock;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Stand-in for the IBT-4RT / IBT-24S Bluetooth thermometer (a device, not rebuilt): four probes,
 * and on the IBT-24S a countdown timer per probe kept by the device. It advertises service ff00
 * under its model name, pairs (fd), answers the verify-code handshake (fb challenge, fc accepted),
 * answers each command on ff02 with the reply on ff03 the app parses, serves the settings (read of
 * ff07) and the temperatures (read of ff01), and once verified notifies the temperatures with its
 * own (ff01), its status bits (ff04) and battery (2a19) when they change. Its clock, set by the
 * app (1a), runs with the looper, as do the IBT-24S timers.
 * It raises a probe's alert when the probe passes its target, until the app clears it (0d).
 * It keeps the readings a run asks it to record and streams them on the history download.
 *
 * Frames are the ones IBT4rModel, IBT4rSettingsModel and IBT4rChartModel write and parse (see their
 * class comments); where those leave a byte open, this device chooses:
 * <pre>
 * history packet   ff07 02 i0 i1 t0 t1 t2 t3 len    packet i (newest first), start time LE32
 *                                                  epoch s, len = 8 bytes per record
 *                  ff08 02 i0 i1 + records          4 x LE16 tenths of F per record, 30 s apart
 * history control  ff09 01 n0 n1 (start, packet count), 10 (all sent), 04 (stopped)
 * over-temperature status bit 16 while the device's own temperature is 65 C or more
 * </pre>
 * All temperatures are tenths of a degree F; {@link #NO_PROBE} is an empty probe socket.
 */
public class Ibt4rStandIn extends StandInBleDevice {

  public static final int NO_PROBE = 0x7ffe;
  private static final int OVERHEAT = 65;
  private static final String FIRMWARE = "V1.2.0";

  /** What each probe measures (before calibration), or NO_PROBE. */
  private final int[] measured = {NO_PROBE, NO_PROBE, NO_PROBE, NO_PROBE};
  private final int[] compen = new int[4];
  private final int[] mode = new int[4];
  private final int[] high = new int[4];
  private final int[] low = new int[4];
  private final int[] colour = new int[4];
  private final boolean[] acked = new boolean[4];
  private final boolean[] timerOn = new boolean[4];
  private final long[] timerStart = new long[4];
  private final long[] timerEnd = new long[4];
  private final TreeMap<Long, int[]> log = new TreeMap<>();
  private final Random random = new Random();
  private int unit = 0x46;
  private boolean sound = true;
  private boolean repeat;
  private int ringMinutes;
  private int brightness = 0x80;
  private boolean flipped;
  private int battery = 100;
  private boolean charging;
  private int devTemp = 25;
  private long clockOffset = System.currentTimeMillis() / 1000 - SystemClock.uptimeMillis() / 1000;
  private BluetoothGatt verified;
  private int status = -1;
  private int sentBattery = -1;
  private String sentTemps;
  private final List<Runnable> history = new ArrayList<>();

  public Ibt4rStandIn(String devType, String address) {
    super(devType, address);
    main.post(tick);
  }

  /** Sets what probe 1-4 measures, in tenths of F, or NO_PROBE. */
  public void setProbe(int probe, int tenthsF) {
    measured[probe - 1] = tenthsF;
    update();
  }

  public void setBattery(int percent, boolean charging) {
    battery = percent;
    this.charging = charging;
    update();
  }

  /** The device's own temperature, in C. */
  public void setDeviceTemp(int celsius) {
    devTemp = celsius;
    update();
  }

  /** Switches the unit on the device's button: 'C' or 'F'. */
  public void setUnit(char unit) {
    this.unit = unit;
    reply(String.format("03%02x", (int) unit));
  }

  /** Sets a probe's high target on the device's buttons, in tenths of F. */
  public void setTarget(int probe, int tenthsF) {
    mode[probe - 1] = 0x10;
    high[probe - 1] = tenthsF;
    reply("01" + mask(probe) + targetHex(probe - 1));
    update();
  }

  /** Starts a probe's countdown on the device (IBT-24S), as its buttons do. */
  public void startTimer(int probe, int seconds) {
    timerOn[probe - 1] = true;
    timerStart[probe - 1] = now();
    timerEnd[probe - 1] = now() + seconds;
    reply("20" + mask(probe) + le(timerStart[probe - 1], 4) + le(timerEnd[probe - 1], 4));
    reply("1e0f" + timerSwitches());
    update();
  }

  /** Keeps a reading of the four probes taken at epochSeconds, for the history download. */
  public void record(long epochSeconds, int... tenthsF) {
    log.put(epochSeconds, tenthsF.clone());
  }

  private int reading(int probe) {
    return measured[probe - 1] == NO_PROBE ? NO_PROBE : measured[probe - 1] + compen[probe - 1];
  }

  public int target(int probe) {
    return high[probe - 1];
  }

  public int mode(int probe) {
    return mode[probe - 1];
  }

  public int colour(int probe) {
    return colour[probe - 1];
  }

  public int calibration(int probe) {
    return compen[probe - 1];
  }

  public boolean timerOn(int probe) {
    return timerOn[probe - 1];
  }

  public char unit() {
    return (char) unit;
  }

  public boolean sound() {
    return sound;
  }

  public boolean flipped() {
    return flipped;
  }

  public int brightness() {
    return brightness;
  }

  /** 0 for a single alarm, else the repeat interval in minutes. */
  public int repeatMinutes() {
    return repeat ? ringMinutes : 0;
  }

  @Override
  protected byte[] scanRecord() {
    byte[] n = name.getBytes(StandardCharsets.US_ASCII);
    return hex("0201060302" + "00ff" + String.format("%02x09", n.length + 1) + hex(n));
  }

  @Override
  protected List<BluetoothGattService> services() {
    return Collections.singletonList(
        service("ff00", "ff01", "ff02", "ff03", "ff04", "ff07", "ff08", "ff09", "2a19"));
  }

  @Override
  protected void onWrite(String uuid16, byte[] value) {
    String v = hex(value);
    if (uuid16.equals("ff09")) {
      history(v);
      return;
    }
    if (!uuid16.equals("ff02") || v.length() < 2) {
      return;
    }
    String op = v.substring(0, 2);
    int probe = v.length() >= 4 ? Integer.numberOfTrailingZeros(Integer.parseInt(v.substring(2, 4), 16)) : 0;
    switch (op) {
      case "fd": // pairing
        reply("fd000000000000");
        return;
      case "fb": { // challenge: six random bytes, the second one non-zero
        byte[] c = new byte[6];
        random.nextBytes(c);
        c[1] = (byte) (1 + random.nextInt(255));
        reply("fb" + hex(c));
        return;
      }
      case "fc": // the code is taken as given
        verified = gatt;
        status = -1;
        sentBattery = -1;
        sentTemps = null;
        reply("fc000000000000");
        reply("0f" + hex(FIRMWARE.getBytes(StandardCharsets.US_ASCII)));
        update();
        return;
      case "01":
        if (probe < 4) {
          mode[probe] = Integer.parseInt(v.substring(4, 6), 16);
          high[probe] = word(v, 6);
          low[probe] = word(v, 10);
          acked[probe] = false;
          reply("01" + v.substring(2, 4) + targetHex(probe));
        }
        break;
      case "03":
        unit = Integer.parseInt(v.substring(2, 4), 16);
        reply("03" + v.substring(2, 4));
        break;
      case "05":
        brightness = Integer.parseInt(v.substring(2, 4), 16);
        reply("05" + v.substring(2, 4));
        break;
      case "09":
        for (int i = 0; i < 4; i++) {
          if ((Integer.parseInt(v.substring(2, 4), 16) >> i) % 2 != 0) {
            compen[i] = (byte) Integer.parseInt(v.substring(4 + 2 * i, 6 + 2 * i), 16);
          }
        }
        reply("090f" + compens());
        break;
      case "0b":
        sound = v.startsWith("0b11");
        reply(v.substring(0, 4));
        break;
      case "0d":
        for (int i = 0; i < 4; i++) {
          if ((Integer.parseInt(v.substring(2, 4), 16) >> i) % 2 != 0 && alerting(i)) {
            acked[i] = true;
          }
        }
        break;
      case "10":
        repeat = v.startsWith("1001");
        ringMinutes = repeat ? Integer.parseInt(v.substring(4, 6), 16) : ringMinutes;
        reply("10" + (repeat ? "01" : "11") + String.format("%02x", ringMinutes));
        break;
      case "17":
        for (int i = 0; i < 4; i++) {
          colour[i] = Integer.parseInt(v.substring(2 + 2 * i, 4 + 2 * i), 16);
        }
        reply("17" + colours());
        break;
      case "1a":
        clockOffset = word32(v, 2) - SystemClock.uptimeMillis() / 1000;
        break;
      case "1b":
        flipped = v.startsWith("1b01");
        break;
      case "1e":
        if (probe < 4) {
          timerOn[probe] = v.substring(4 + 2 * probe, 6 + 2 * probe).equals("01");
          reply("1e0f" + timerSwitches());
        }
        break;
      case "20":
        if (probe < 4) {
          startTimer(probe + 1, (int) word32(v, 4));
        }
        return;
      default:
        return;
    }
    update();
  }

  /** The device's answers on ff09 and its packets on ff07/ff08. */
  private void history(String v) {
    for (Runnable r : history) {
      main.removeCallbacks(r);
    }
    history.clear();
    if (v.startsWith("04")) {
      notify("ff09", hex("04"));
      return;
    }
    if (!v.startsWith("01")) {
      return;
    }
    List<List<Map.Entry<Long, int[]>>> packets = new ArrayList<>();
    List<Map.Entry<Long, int[]>> packet = null;
    long last = 0;
    for (Map.Entry<Long, int[]> e : log.entrySet()) {
      if (packet == null || e.getKey() != last + 30 || packet.size() == 15) {
        packet = new ArrayList<>();
        packets.add(packet);
      }
      packet.add(e);
      last = e.getKey();
    }
    Collections.reverse(packets);
    notify("ff09", hex("01" + le(packets.size(), 2)));
    for (int i = 0; i < packets.size(); i++) {
      List<Map.Entry<Long, int[]>> p = packets.get(i);
      String head = "02" + le(i, 2);
      StringBuilder records = new StringBuilder();
      for (Map.Entry<Long, int[]> e : p) {
        for (int t : e.getValue()) {
          records.append(le(t, 2));
        }
      }
      later(40L * i + 10, "ff07", head + le(p.get(0).getKey(), 4) + le(p.size() * 8, 1));
      later(40L * i + 20, "ff08", head + records);
    }
    later(40L * packets.size() + 10, "ff09", "10");
  }

  private void later(long delayMs, String uuid16, String value) {
    Runnable r = () -> notify(uuid16, hex(value));
    history.add(r);
    main.postDelayed(r, delayMs);
  }

  private final Runnable tick = new Runnable() {
    @Override
    public void run() {
      update();
      main.postDelayed(this, 1000);
    }
  };

  /** Keeps the values the app reads current, and notifies status and battery on a change. */
  private void update() {
    setReadValue("ff01", hex(temperatures()));
    setReadValue("ff07", hex("03" + settings()));
    setReadValue("2a19", new byte[] {(byte) battery});
    int s = (charging ? 1 << 18 : 0) | (flipped ? 1 << 30 : 0) | (devTemp >= OVERHEAT ? 1 << 16 : 0);
    for (int i = 0; i < 4; i++) {
      acked[i] &= alerting(i);
      s |= (alerting(i) && !acked[i] ? 1 << i : 0) | (measured[i] == NO_PROBE ? 1 << (i + 4) : 0);
      s |= timerOn[i] && now() >= timerEnd[i] ? 1 << (i + 20) : 0;
    }
    if (!isConnected() || verified != gatt) {
      return;
    }
    if (s != status) {
      status = s;
      notify("ff04", hex(le(s, 4)));
    }
    if (!temperatures().equals(sentTemps)) {
      sentTemps = temperatures();
      notify("ff01", hex(sentTemps));
    }
    if (battery != sentBattery) {
      sentBattery = battery;
      notify("2a19", new byte[] {(byte) battery});
    }
  }

  /** Whether probe i+1 has passed its target: above the high limit, or below the low one. */
  private boolean alerting(int i) {
    int t = reading(i + 1);
    return t != NO_PROBE && ((mode[i] >> 4 == 1 && t >= high[i]) || (mode[i] % 16 == 1 && t <= low[i]));
  }

  private String temperatures() {
    StringBuilder sb = new StringBuilder();
    for (int i = 1; i <= 4; i++) {
      sb.append(le(reading(i), 2));
    }
    return sb.append(le(devTemp, 2)).toString();
  }

  private String settings() {
    StringBuilder sb = new StringBuilder(String.format("%02x", unit)).append(compens())
        .append(sound ? "11" : "5a").append(repeat ? "01" : "11")
        .append(String.format("%02x%02x", ringMinutes, brightness)).append(colours());
    for (int i = 0; i < 4; i++) {
      sb.append(targetHex(i));
    }
    for (int i = 0; i < 4; i++) {
      sb.append(timerOn[i] ? "01" : "00").append(le(timerStart[i], 4)).append(le(timerEnd[i], 4));
    }
    return sb.toString();
  }

  private String targetHex(int i) {
    return String.format("%02x", mode[i]) + le(high[i], 2) + le(low[i], 2);
  }

  private String compens() {
    return String.format("%02x%02x%02x%02x", compen[0] & 0xff, compen[1] & 0xff, compen[2] & 0xff,
        compen[3] & 0xff);
  }

  private String colours() {
    return String.format("%02x%02x%02x%02x", colour[0], colour[1], colour[2], colour[3]);
  }

  private String timerSwitches() {
    StringBuilder sb = new StringBuilder();
    for (boolean on : timerOn) {
      sb.append(on ? "01" : "00");
    }
    return sb.toString();
  }

  private void reply(String value) {
    notify("ff03", hex(value));
  }

  private long now() {
    return SystemClock.uptimeMillis() / 1000 + clockOffset;
  }

  private static String mask(int probe) {
    return String.format("%02x", 1 << (probe - 1));
  }

  /** value as {@code bytes} bytes, low byte first. */
  private static String le(long value, int bytes) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < bytes; i++) {
      sb.append(String.format("%02x", (value >> (8 * i)) & 0xff));
    }
    return sb.toString();
  }

  private static int word(String hex, int at) {
    return Integer.parseInt(hex.substring(at + 2, at + 4) + hex.substring(at, at + 2), 16);
  }

  private static long word32(String hex, int at) {
    return ((long) word(hex, at + 4) << 16) | word(hex, at);
  }
}
