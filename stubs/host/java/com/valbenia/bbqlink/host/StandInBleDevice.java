package com.valbenia.bbqlink.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for a Bluetooth LE thermometer (a device, not rebuilt): the radio side that every
 * stand-in thermometer shares. In range, it advertises its scan record to the app's LE scans every
 * half second; it answers the app's GATT connection with its services, hears each write the app
 * makes ({@link #onWrite}), and notifies values ({@link #notify(String, byte[])}). Every answer
 * reaches the app later on the main looper, as a radio's would.
 */
public abstract class StandInBleDevice {

  public final String name;
  public final String address;
  protected final Handler main = new Handler(Looper.getMainLooper());
  protected BluetoothGatt gatt;
  private BluetoothGattCallback app;
  private boolean inRange;
  private int rssi = -55;
  /** Every write the app made, as "uuid16:hex" (e.g. "ff02:fd000000000000"), oldest first. */
  public final List<String> written = new ArrayList<>();

  protected StandInBleDevice(String name, String address) {
    this.name = name;
    this.address = address;
    shadowOf(device()).setGattConnectionInterceptor(this::connected); // off, it answers nothing
  }

  /** The advertisement the device sends. */
  protected abstract byte[] scanRecord();

  /** The GATT services the device offers, made anew for each connection. */
  protected abstract List<BluetoothGattService> services();

  /** The device's answer to a write of {@code value} to the characteristic {@code uuid16}. */
  protected abstract void onWrite(String uuid16, byte[] value);

  /** Puts the device in range: it advertises and accepts connections. */
  public void inRange() {
    BluetoothDevice device = device();
    shadowOf(device).setName(name);
    inRange = true;
    main.removeCallbacks(advertise);
    main.post(advertise);
  }

  /** Takes the device out of range: it stops advertising and the link drops. */
  public void outOfRange() {
    outOfRange(BluetoothGatt.GATT_SUCCESS);
  }

  /** As {@link #outOfRange()}, the phone reporting the drop with {@code status}. */
  public void outOfRange(int status) {
    inRange = false;
    main.removeCallbacks(advertise);
    BluetoothGatt g = gatt;
    gatt = null;
    if (g != null) {
      main.post(() -> app.onConnectionStateChange(g, status, BluetoothGatt.STATE_DISCONNECTED));
    }
  }

  public void setRssi(int rssi) {
    this.rssi = rssi;
  }

  public boolean isConnected() {
    return gatt != null && shadowOf(gatt).isConnected();
  }

  public BluetoothDevice device() {
    return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
  }

  private final Runnable advertise = new Runnable() {
    @Override
    public void run() {
      if (!inRange) {
        return;
      }
      for (BluetoothAdapter.LeScanCallback callback :
          new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
        callback.onLeScan(device(), rssi, scanRecord());
      }
      main.postDelayed(this, 500);
    }
  };

  private void connected(BluetoothGatt newGatt) {
    ShadowBluetoothGatt shadow = shadowOf(newGatt);
    if (!inRange) { // the attempt stays pending and fails after 30 s (status 133), as on a phone
      BluetoothGattCallback pending = shadow.getGattCallback();
      shadow.setGattCallback(new BluetoothGattCallback() {});
      main.postDelayed(() -> {
        if (!shadowOf(newGatt).isClosed()) {
          pending.onConnectionStateChange(newGatt, 133, BluetoothGatt.STATE_DISCONNECTED);
        }
      }, 30000);
      return;
    }
    gatt = newGatt;
    app = shadow.getGattCallback();
    shadow.setRssi(rssi);
    for (BluetoothGattService service : services()) {
      shadow.addDiscoverableService(service);
      for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
        shadow.allowCharacteristicNotification(c);
      }
    }
    shadow.setGattCallback(new Relay());
  }

  /** Sends a notification of characteristic {@code uuid16} (e.g. "ff01") with {@code value}. */
  public void notify(String uuid16, byte[] value) {
    main.post(() -> {
      BluetoothGattCharacteristic c = characteristic(uuid16);
      if (c != null && isConnected()) {
        c.setValue(value);
        app.onCharacteristicChanged(gatt, c);
      }
    });
  }

  /** Sets the value the app reads from characteristic {@code uuid16}. */
  public void setReadValue(String uuid16, byte[] value) {
    BluetoothGattCharacteristic c = characteristic(uuid16);
    if (c != null) {
      c.setValue(value);
    }
  }

  private BluetoothGattCharacteristic characteristic(String uuid16) {
    if (gatt == null) {
      return null;
    }
    for (BluetoothGattService service : gatt.getServices()) {
      BluetoothGattCharacteristic c = service.getCharacteristic(uuid(uuid16));
      if (c != null) {
        return c;
      }
    }
    return null;
  }

  /** The full UUID of a 16-bit Bluetooth UUID such as "ff01". */
  public static UUID uuid(String uuid16) {
    return UUID.fromString("0000" + uuid16 + "-0000-1000-8000-00805f9b34fb");
  }

  /** A primary service with readable, writable, notifying characteristics, each with a CCC. */
  protected static BluetoothGattService service(String uuid16, String... characteristics) {
    BluetoothGattService service =
        new BluetoothGattService(uuid(uuid16), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    for (String c : characteristics) {
      BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid(c),
          BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
              | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
          BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
      characteristic.addDescriptor(new BluetoothGattDescriptor(uuid("2902"),
          BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
      characteristic.setValue(new byte[0]);
      service.addCharacteristic(characteristic);
    }
    return service;
  }

  public static byte[] hex(String hex) {
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    }
    return bytes;
  }

  public static String hex(byte[] bytes) {
    StringBuilder sb = new StringBuilder();
    for (byte b : bytes) {
      sb.append(String.format("%02x", b));
    }
    return sb.toString();
  }

  /** Passes the GATT's answers to the app on the main looper, and each write to the device. */
  private class Relay extends BluetoothGattCallback {

    /** As on a phone, a client the app has closed hears nothing more. */
    private void post(BluetoothGatt g, Runnable answer) {
      main.post(() -> {
        if (!shadowOf(g).isClosed()) {
          answer.run();
        }
      });
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
      post(g, () -> app.onConnectionStateChange(g, status, newState));
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
      post(g, () -> app.onServicesDiscovered(g, status));
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
      byte[] value = c.getValue() == null ? new byte[0] : c.getValue().clone();
      String uuid16 = c.getUuid().toString().substring(4, 8);
      main.post(() -> {
        written.add(uuid16 + ":" + hex(value));
        app.onCharacteristicWrite(g, c, status);
        onWrite(uuid16, value);
      });
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value,
        int status) {
      post(g, () -> app.onCharacteristicRead(g, c, status));
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
      post(g, () -> app.onCharacteristicRead(g, c, status));
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
      post(g, () -> app.onDescriptorWrite(g, d, status));
    }

    @Override
    public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
      post(g, () -> app.onMtuChanged(g, mtu, status));
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt g, int rssiValue, int status) {
      post(g, () -> app.onReadRemoteRssi(g, rssiValue, status));
    }
  }
}
