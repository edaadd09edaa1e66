package com.valbenia.bbqlink.bbq4tbw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.SmartApplication;
import com.valbenia.bbqlink.bbq4tbw.utils.BBQ4tBwBluetoothManager;
import com.valbenia.bbqlink.host.Bbq4bwStandIn;
import com.valbenia.bbqlink.host.Screens;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A run of the app on a phone with a stand-in BBQ-4BW in range: the screens, the device, the taps. */
class Bbq4bwRun {

  static final String ADDRESS = "C0:00:00:00:00:01";
  final Application app = Screens.prepareHost();
  final Screens screens = new Screens();
  final Bbq4bwStandIn device = new Bbq4bwStandIn("BBQ-4BW", ADDRESS);

  /** The thermometer in range, and saved as paired when {@code paired}. */
  Bbq4bwRun(boolean paired) {
    if (paired) {
      Screens.savePairedDevice(app, "BBQ-4BW", 4, ADDRESS);
    }
    device.inRange();
  }

  /** Starts the app in a fresh process (no Bluetooth link, no link manager yet) and lets it connect. */
  Bbq4bwRun start() throws ReflectiveOperationException {
    launch();
    run(5);
    return this;
  }

  /** Starts the app in a fresh process and leaves the rest of the start to the caller. */
  Bbq4bwRun launch() throws ReflectiveOperationException {
    SmartApplication.mBLE = null;
    Field manager = BBQ4tBwBluetoothManager.class.getDeclaredField("instance");
    manager.setAccessible(true);
    manager.set(null, null);
    screens.launch();
    return this;
  }

  void run(double seconds) {
    screens.run(Duration.ofMillis((long) (seconds * 1000)));
  }

  /** Lets a screen's background loading finish (its thread runs in real time). */
  void loaded() throws InterruptedException {
    for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().isShowing(); i++) {
      Thread.sleep(50);
      run(0.1);
    }
  }

  /** A view of the showing dialog, else of the top screen. */
  <T extends View> T view(int id) {
    Dialog dialog = ShadowDialog.getLatestDialog();
    View v = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
    return (T) (v != null ? v : screens.top().findViewById(id));
  }

  void tap(int id) {
    screens.tap(view(id));
  }

  /** Taps the text a user sees, on a showing dialog first, else on the top screen. */
  void tap(String text) {
    Dialog dialog = ShadowDialog.getLatestDialog();
    View v = dialog != null && dialog.isShowing() ? Screens.find(dialog.getWindow().getDecorView(), text)
        : null;
    v = v != null ? v : Screens.find(screens.top().getWindow().getDecorView(), text);
    while (!v.isClickable()) {
      v = (View) v.getParent();
    }
    screens.tap(v);
  }

  void type(int id, String text) {
    ((EditText) view(id)).setText(text);
  }

  /** Picks a row of the showing list dialog. */
  void pick(int position) {
    ListView list = view(R.id.lv_dialog_bbq_setting);
    list.performItemClick(null, position, position);
    run(0.5);
  }


  String screen() {
    return screens.describe();
  }

  boolean visible(int id) {
    return view(id).getVisibility() == View.VISIBLE;
  }

  int image(int id) {
    return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
  }

  SharedPreferences prefs() {
    return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
  }

  /** The phone's notifications, as "title: text". */
  List<String> notifications() {
    List<String> list = new ArrayList<>();
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    for (Notification n : shadowOf(nm).getAllNotifications()) {
      list.add(n.extras.getString(Notification.EXTRA_TITLE) + ": "
          + n.extras.getString(Notification.EXTRA_TEXT));
    }
    return list;
  }
}
