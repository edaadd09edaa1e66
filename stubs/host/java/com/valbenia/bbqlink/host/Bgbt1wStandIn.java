package com.valbenia.bbqlink.host;

import android.bluetooth.BluetoothGattService;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for one BG-BT1W probe (a device, not rebuilt): a Bluetooth LE peripheral named
 * "Valbenia@BG-BT1W" that advertises a 62-byte legacy scan record, offers service fff0 with
 * characteristic fff6, takes no commands, and while connected notifies fff6 every second with
 * food °C, stove °C (int16 little-endian each) and battery mV (uint16 little-endian), from the
 * values a run sets with {@link #set}.
 */
public class Bgbt1wStandIn extends StandInBleDevice {

  private int food = 25;
  private int stove = 110;
  private int millivolts = 3300;

  public Bgbt1wStandIn(String devType, String address) {
    super("Valbenia@" + devType, address);
  }

  /** Sets the probe's readings; they go out with the next notification and read. */
  public void set(int foodCelsius, int stoveCelsius, int batteryMillivolts) {
    food = foodCelsius;
    stove = stoveCelsius;
    millivolts = batteryMillivolts;
    setReadValue("fff6", payload());
  }

  private byte[] payload() {
    return new byte[] {(byte) food, (byte) (food >> 8), (byte) stove, (byte) (stove >> 8),
        (byte) millivolts, (byte) (millivolts >> 8)};
  }

  @Override
  protected byte[] scanRecord() {
    byte[] record = new byte[62];
    byte[] name = this.name.getBytes(StandardCharsets.US_ASCII);
    byte[] head = {2, 0x01, 0x06, (byte) (name.length + 1), 0x09};
    System.arraycopy(head, 0, record, 0, head.length);
    System.arraycopy(name, 0, record, head.length, name.length);
    int i = head.length + name.length;
    byte[] uuids = {3, 0x03, (byte) 0xf0, (byte) 0xff};
    System.arraycopy(uuids, 0, record, i, uuids.length);
    return record;
  }

  @Override
  protected List<BluetoothGattService> services() {
    BluetoothGattService service = service("fff0", "fff6");
    service.getCharacteristic(uuid("fff6")).setValue(payload());
    main.removeCallbacks(report);
    main.postDelayed(report, 1000);
    return Collections.singletonList(service);
  }

  private final Runnable report = new Runnable() {
    @Override
    public void run() {
      if (!isConnected()) {
        return;
      }
      Bgbt1wStandIn.this.notify("fff6", payload());
      main.postDelayed(this, 1000);
    }
  };

  /** The probe takes no commands. */
  @Override
  protected void onWrite(String uuid16, byte[] value) {
  }
}
