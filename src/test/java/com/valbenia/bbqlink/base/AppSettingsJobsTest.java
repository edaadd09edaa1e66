/*
 * Drives the app from launch through the no-device screen to its settings, About page and language
 * dialog, checking which Activity is on top after each tap. Every test first calls start(), which
 * prepares the host, launches and lets 1500 ms pass so the splash step has moved on. From there
 * the shared Screens object carries the current stack through tap, top and run, and the Activity
 * that run returns is treated as the screen then showing.
 */
package com.valbenia.bbqlink.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.AboutActivity;
import com.valbenia.bbqlink.base.base.activity.AppSettingsActivity;
import com.valbenia.bbqlink.base.base.activity.DeviceTypeActivity;
import com.valbenia.bbqlink.base.base.activity.EmptyDeviceActivity;
import com.valbenia.bbqlink.host.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The no-device screen, App settings, About and the app language, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsJobsTest {

  /**
   * JUnit builds a new test instance for each test method, so each test gets its own Screens and
   * no stack carries over between tests.
   */
  private final Screens screens = new Screens();

  private Activity start() {
    Screens.prepareHost();
    screens.launch();
    return screens.run(Duration.ofMillis(1500));
  }

  @Test
  public void noDeviceScreenOpensSettingsAndTheTypeGrid() {
    Activity empty = start();
    assertEquals(EmptyDeviceActivity.class, empty.getClass());
    assertEquals(AppSettingsActivity.class,
        screens.tap(empty.findViewById(R.id.iv_app_setting)).getClass());
    screens.top().finish();
    // Finishing the settings screen must bring back the very same no-device Activity object, which
    // shows that settings opened on top of it rather than replacing it.
    assertEquals(empty, screens.run(Duration.ofMillis(200)));
    assertEquals(DeviceTypeActivity.class,
        screens.tap(empty.findViewById(R.id.tv_add_device)).getClass());
  }

  @Test
  public void aboutShowsTheVersion() {
    Activity settings = screens.tap(start().findViewById(R.id.iv_app_setting));
    Activity about = screens.tap(settings.findViewById(R.id.bbq_about_layout));
    assertEquals(AboutActivity.class, about.getClass());
    assertEquals("Version 2.1.1", ((TextView) about.findViewById(R.id.app_version)).getText());
  }

  @Test
  public void choosingALanguageRestartsInThatLanguage() {
    Activity settings = screens.tap(start().findViewById(R.id.iv_app_setting));
    screens.tap(settings.findViewById(R.id.bbq_language_layout));
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    ListView languages = dialog.findViewById(R.id.lv_dialog_bbq_setting);
    // Eight languages are listed, and English is already shown before any click.
    assertEquals(8, languages.getCount());
    assertTrue(screens.describe().contains("[English]"));
    languages.performItemClick(null, 1, 1); // the second row: French
    Activity restarted = screens.run(Duration.ofMillis(200));
    assertEquals(EmptyDeviceActivity.class, restarted.getClass());
    // The choice is saved under "language" in the preferences file named after the package, and
    // the restarted screen's own configuration already uses French.
    assertEquals("fr", restarted.getSharedPreferences(restarted.getPackageName(), 0)
        .getString("language", null));
    assertEquals("fr",
        restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
  }
}
