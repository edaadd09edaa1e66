package com.valbenia.bbqlink.host;

import android.bluetooth.BluetoothGattService;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Stand-in for a BBQ-4BW thermometer (a device, not rebuilt) that takes its Wi-Fi network over
 * Bluetooth: the Bluetooth side of {@link Bbq4bwStandIn} with the ff06 characteristic added. With
 * its Wi-Fi radio on, command 14 puts it in Wi-Fi config mode; it then collects the frames the app
 * writes to ff06 (01, total byte count, byte count of this frame, the bytes), acknowledges each
 * with 02 06 and the last with 02 00, reads the JSON {s, p, t} they carry, and its Wi-Fi side
 * ({@link Bbq4bwWifiStandIn}, reporting the same probes and battery) joins that network and the
 * cloud with the token 2 s later. Once joined its status word reports the cloud link (bit 25)
 * instead of "Wi-Fi not connected" (bit 23).
 */
public class Bbq4bwBleAssistStandIn extends Bbq4bwStandIn {

  public final Bbq4bwWifiStandIn wifi;
  private final ByteArrayOutputStream received = new ByteArrayOutputStream();
  private boolean configMode;

  public Bbq4bwBleAssistStandIn(String devType, String address) {
    super(devType, address);
    wifi = new Bbq4bwWifiStandIn(devType, address);
  }

  @Override
  protected List<BluetoothGattService> services() {
    List<BluetoothGattService> services = super.services();
    services.get(0).addCharacteristic(service("ff00", "ff06").getCharacteristic(uuid("ff06")));
    return services;
  }

  @Override
  protected void onWrite(String uuid16, byte[] value) {
    if ("ff06".equals(uuid16)) {
      frame(value);
    } else {
      super.onWrite(uuid16, value);
    }
  }

  @Override
  protected void onCommand(byte[] c) {
    if ((c[0] & 0xff) == 0x14 && verified && wifiRadio) {
      configMode = true;
      received.reset();
      return;
    }
    super.onCommand(c);
  }

  private void frame(byte[] f) {
    if (!configMode || f.length < 3 || f[0] != 0x01) {
      return;
    }
    int total = f[1] & 0xff;
    received.write(f, 3, f[2] & 0xff);
    if (received.size() < total) {
      notify("ff06", hex("0206"));
      return;
    }
    notify("ff06", hex("0200"));
    configMode = false;
    JsonObject network = new JsonParser().parse(
        new String(received.toByteArray(), 0, total, StandardCharsets.UTF_8)).getAsJsonObject();
    for (int i = 0; i < 4; i++) {
      if (temps[i] != NO_PROBE) {
        wifi.setProbe(i + 1, temps[i]);
      }
    }
    wifi.setBattery(battery);
    main.postDelayed(() -> {
      if (wifi.join(network.get("s").getAsString(), network.get("p").getAsString(),
          network.get("t").getAsString()) != null) {
        report();
      }
    }, 2000);
  }

  @Override
  protected byte[] status() {
    byte[] s = super.status();
    if (wifi.devId() != null) {
      s[2] &= 0x7f;
      s[3] |= 0x02;
    }
    return s;
  }
}
