package com.valbenia.bbqlink.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.utils.ActivityManager;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's side of a run: what a phone and its user supply (Bluetooth on, location on and
 * granted), and the phone's activity stack: it starts each activity that the app starts, finishes
 * and resumes them, and hands results back, as Android would.
 */
public class Screens {

  private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
  private final List<ShadowActivity.IntentForResult> requests = new ArrayList<>();
  /** Screens still open from an earlier run in this JVM: a new run is a new process. */
  private static final List<Activity> open = new ArrayList<>();
  /** The intents the app sent to outside apps (share, settings), oldest first. */
  public final List<Intent> outside = new ArrayList<>();

  /**
   * Bluetooth on with LE, location on, the permissions the app asks for granted, and the phone's
   * runtime named as libraries look for it.
   */
  public static Application prepareHost() {
    System.setProperty("java.vm.name", "Dalvik"); // so Retrofit answers on the main thread
    Application app = RuntimeEnvironment.getApplication();
    for (Activity stale : open) {
      ActivityManager.getAppManager().removeActivity(stale);
    }
    open.clear();
    try { // FileProvider keeps the first run's file roots, which lay in that run's folder
      java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
      roots.setAccessible(true);
      ((java.util.Map<?, ?>) roots.get(null)).clear();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE);
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    shadowOf(lm).setLocationEnabled(true);
    shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    for (int raw : new int[] {R.raw.alarm_sound, R.raw.beep_1}) { // the phone's speaker
      ShadowMediaPlayer.addMediaInfo(
          DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw),
          new ShadowMediaPlayer.MediaInfo(300, 0));
    }
    return app;
  }

  /** The phone on a Wi-Fi network: its name, access point and frequency (MHz, 2412 for 2.4 GHz). */
  public static void joinWifi(String ssid, String bssid, int frequency) {
    Application app = RuntimeEnvironment.getApplication();
    WifiInfo info = ShadowWifiInfo.newInstance();
    shadowOf(info).setSSID(ssid);
    shadowOf(info).setBSSID(bssid);
    shadowOf(info).setFrequency(frequency);
    shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
        .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
  }

  /**
   * Saves a device of the given type as the pairing screens save one, so the next start opens it.
   */
  public static void savePairedDevice(Context context, String devType, int probeSum, String address) {
    context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
        .putString("devType", devType).putInt("probeSum", probeSum).putString("devName", devType)
        .putString("address", address)
        .putStringSet("addresses", java.util.Collections.singleton(address)).commit();
  }

  /** Starts the app as the launcher does. */
  public Activity launch() {
    Application app = RuntimeEnvironment.getApplication();
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    start(intent, null);
    return top();
  }

  /** Opens a screen with the intent the app would start it with. */
  public Activity startWith(Intent intent) {
    start(intent, null);
    return run(Duration.ofMillis(200));
  }

  /** The app ends: every screen still open is destroyed, the top one first. */
  public void closeAll() {
    while (!stack.isEmpty()) {
      requests.remove(requests.size() - 1);
      stack.remove(stack.size() - 1).pause().stop().destroy();
    }
  }

  public Activity top() {
    return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
  }

  /** Lets the app run for the given time, starting and finishing screens as it asks. */
  public Activity run(Duration duration) {
    long steps = Math.max(1, duration.toMillis() / 100);
    for (long i = 0; i < steps; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      settle();
    }
    return top();
  }

  /** The user comes back to the top screen from an outside app (settings) the app opened. */
  public Activity comeBack() {
    ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
    top.pause().stop().restart().start().resume();
    return run(Duration.ofMillis(200));
  }

  /** The user taps Allow on the top screen's last permission request. */
  public Activity allow() {
    Activity top = top();
    ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
    shadowOf(top.getApplication()).grantPermissions(request.requestedPermissions);
    top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[request.requestedPermissions.length]); // all PERMISSION_GRANTED
    return run(Duration.ofMillis(200));
  }

  /** The user presses Home: the top screen stops and the app's process is in the background. */
  public void home() {
    stack.get(stack.size() - 1).pause().stop();
    Application app = RuntimeEnvironment.getApplication();
    android.app.ActivityManager.RunningAppProcessInfo info =
        new android.app.ActivityManager.RunningAppProcessInfo(app.getPackageName(),
            android.os.Process.myPid(), null);
    info.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
    shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
        .setProcesses(java.util.Collections.singletonList(info));
  }

  /** Taps a view of the top screen (or of a dialog) and lets the app answer. */
  public Activity tap(View view) {
    view.performClick();
    return run(Duration.ofMillis(200));
  }

  private void settle() {
    boolean changed = true;
    while (changed) {
      changed = false;
      shadowOf(Looper.getMainLooper()).idle();
      Activity top = top();
      // Android's record keeps each start twice (plain and for-result): take both.
      ShadowActivity.IntentForResult next =
          top == null ? null : shadowOf(top).getNextStartedActivityForResult();
      if (next != null) {
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        start(next.intent, next.requestCode >= 0 ? next : null);
        changed = true;
        continue;
      }
      for (int i = stack.size() - 1; i >= 0; i--) {
        Activity a = stack.get(i).get();
        if (a.isFinishing() || a.isDestroyed()) {
          finish(i);
          changed = true;
          break;
        }
      }
    }
  }

  private void start(Intent intent, ShadowActivity.IntentForResult request) {
    ComponentName component = intent.getComponent();
    if (component == null) {
      outside.add(intent);
      return; // an outside app (share, settings): the host has none
    }
    // The extras cross to the new screen as a copy, as Android parcels them.
    Parcel parcel = Parcel.obtain();
    intent.writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    intent = Intent.CREATOR.createFromParcel(parcel);
    parcel.recycle();
    Class<? extends Activity> cls;
    try {
      cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
      while (!stack.isEmpty()) {
        ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
        requests.remove(requests.size() - 1);
        c.pause().stop().destroy();
      }
    } else if (!stack.isEmpty()) {
      stack.get(stack.size() - 1).pause().stop();
    }
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
    stack.add(controller);
    requests.add(request);
    open.add(controller.get());
    controller.setup();
  }

  private void finish(int index) {
    ActivityController<? extends Activity> controller = stack.remove(index);
    ShadowActivity.IntentForResult request = requests.remove(index);
    Activity finished = controller.get();
    open.remove(finished);
    boolean wasTop = index == stack.size();
    if (wasTop) {
      controller.pause();
    }
    controller.stop().destroy();
    if (wasTop && !stack.isEmpty()) {
      ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
      if (request != null) {
        shadowOf(below.get()).receiveResult(request.intent, shadowOf(finished).getResultCode(),
            shadowOf(finished).getResultIntent());
      }
      below.restart().start().resume();
    }
  }

  /** The shown view whose text is {@code text}, in {@code view} and below, or null. */
  public static View find(View view, String text) {
    if (view.getVisibility() != View.VISIBLE) {
      return null;
    }
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
      return view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = find(((ViewGroup) view).getChildAt(i), text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /** The texts a person sees: the top screen's, then a showing dialog's, then the last toast. */
  public String describe() {
    StringBuilder sb = new StringBuilder();
    Activity top = top();
    sb.append(top == null ? "(no screen)" : top.getClass().getSimpleName()).append(':');
    if (top != null) {
      texts(top.getWindow().getDecorView(), sb);
    }
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing()) {
      sb.append("\n  [dialog]");
      texts(dialog.getWindow().getDecorView(), sb);
    }
    if (ShadowToast.getLatestToast() != null) {
      sb.append("\n  [toast] ").append(ShadowToast.getTextOfLatestToast());
    }
    return sb.toString();
  }

  private static void texts(View view, StringBuilder sb) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView) {
      CharSequence text = ((TextView) view).getText();
      if (text != null && text.length() > 0) {
        sb.append(" [").append(text).append(']');
      }
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        texts(group.getChildAt(i), sb);
      }
    }
  }
}
