package com.valbenia.bbqlink.iht2pb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.host.Iht2pbStandIn;
import com.valbenia.bbqlink.host.Screens;
import com.valbenia.bbqlink.iht2pb.utils.Iht2pbBluetoothManager;

import org.junit.rules.ExternalResource;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * A run of the app with a stand-in IHT-2PB, and the taps a user makes. As a rule, it closes the app
 * after each test and ends its process (the app's static state), as the next start finds it.
 */
class Iht2pbRun extends ExternalResource {

  static final String ADDRESS = "C0:00:00:00:00:01";
  Screens screens = new Screens();
  final Iht2pbStandIn device = new Iht2pbStandIn("IHT-2PB", ADDRESS);

  /** Starts the app with the device saved as paired and in range, and lets it load (6 s). */
  void start() {
    device.inRange();
    launch();
    run(6);
  }

  /** Starts the app with the device saved as paired. */
  void launch() {
    Screens.savePairedDevice(Screens.prepareHost(), "IHT-2PB", 3, ADDRESS);
    screens.launch();
  }

  /** The app is closed, its process ends, and it is started again (6 s). */
  void restart() {
    after();
    screens = new Screens();
    screens.launch();
    run(6);
  }

  @Override
  protected void after() {
    for (Activity top = screens.top(); top != null; top = screens.top()) {
      top.finish();
      run(0.1);
    }
    SmartApplication.mBLE = null;
    try {
      Field instance = Iht2pbBluetoothManager.class.getDeclaredField("instance");
      instance.setAccessible(true);
      instance.set(null, null);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  Activity run(double seconds) {
    return screens.run(Duration.ofMillis((long) (seconds * 1000)));
  }

  String shows() {
    return screens.describe();
  }

  /** The texts of the dialog showing, "" if none. */
  String dialog() {
    String shown = shows();
    int at = shown.indexOf("[dialog]");
    return at < 0 ? "" : shown.substring(at);
  }

  /** Taps the view showing {@code text} (a dialog's first), or the nearest clickable parent. */
  Activity tap(String text) {
    Dialog d = ShadowDialog.getLatestDialog();
    View v = d != null && d.isShowing() ? Screens.find(d.getWindow().getDecorView(), text) : null;
    if (v == null) {
      v = Screens.find(screens.top().getWindow().getDecorView(), text);
    }
    while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
      if (v.getParent() instanceof AdapterView) { // a cell of a list or grid
        AdapterView<?> cells = (AdapterView<?>) v.getParent();
        int at = cells.getPositionForView(v);
        cells.performItemClick(v, at, cells.getItemIdAtPosition(at));
        return run(0.2);
      }
      v = (View) v.getParent();
    }
    return screens.tap(v);
  }

  Activity tap(int id) {
    Dialog d = ShadowDialog.getLatestDialog();
    View v = d != null && d.isShowing() ? d.findViewById(id) : null;
    return screens.tap(v != null ? v : screens.top().findViewById(id));
  }

  /** The row of the main screen's probe list at {@code index} (online probes first). */
  View row(int index) {
    return ((ViewGroup) screens.top().findViewById(R.id.ipt_main_recyclerView)).getChildAt(index);
  }

  Activity tap(View row, int id) {
    return screens.tap(row.findViewById(id));
  }

  /** Types {@code text} into the field {@code id} of the dialog showing. */
  void type(int id, String text) {
    ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).setText(text);
  }

  /** Sends one touch event to {@code v} at (x, y) in its own coordinates. */
  static void touch(View v, int action, float x, float y) {
    long t = SystemClock.uptimeMillis();
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
  }

  /** The texts of the notifications posted, as "title / text". */
  static String notifications() {
    NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.NOTIFICATION_SERVICE);
    StringBuilder sb = new StringBuilder();
    for (Notification n : shadowOf(nm).getAllNotifications()) {
      sb.append(shadowOf(n).getContentTitle()).append(" / ").append(shadowOf(n).getContentText())
          .append('\n');
    }
    return sb.toString();
  }

}
