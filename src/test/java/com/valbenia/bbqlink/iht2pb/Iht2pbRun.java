package com.valbenia.bbqlink.iht2pb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.host.Iht2pbStandIn;
import com.valbenia.bbqlink.host.Screens;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** A run of the app with a stand-in IHT-2PB in range, and the taps a user makes. */
class Iht2pbRun {

  static final String ADDRESS = "C0:00:00:00:00:01";
  final Screens screens = new Screens();
  final Iht2pbStandIn device = new Iht2pbStandIn("IHT-2PB", ADDRESS);

  /** The app started with the device saved as paired, and loaded (6 s). */
  static Iht2pbRun paired() {
    return new Iht2pbRun().start();
  }

  Iht2pbRun start() {
    Screens.savePairedDevice(Screens.prepareHost(), "IHT-2PB", 3, ADDRESS);
    device.inRange();
    screens.launch();
    run(6);
    return this;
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
    View v = d != null && d.isShowing() ? find(d.getWindow().getDecorView(), text) : null;
    if (v == null) {
      v = find(screens.top().getWindow().getDecorView(), text);
    }
    while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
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

  static View find(View view, String text) {
    if (view.getVisibility() != View.VISIBLE) {
      return null;
    }
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
      return view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = find(((ViewGroup) view).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
