package com.valbenia.bbqlink.iht2pb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Iht2pbAlarmTest {

  @Test
  public void alarms() {
    Iht2pbRun run = new Iht2pbRun();
    run.device.highF[1] = 1500;
    run.start();
    System.out.println("fg " + Utils.isAppForeground(RuntimeEnvironment.getApplication()));
    System.out.println(run.shows());
    run.device.tempF[1] = 1600;
    run.run(2);
    System.out.println(run.shows());
    run.tap(R.id.alarm_2pb_cancel);
    System.out.println(run.shows() + run.device.written);
    run.device.battery = 0;
    run.run(2);
    System.out.println(run.shows());
    run.device.powerOff();
    for (int i=0;i<20;i++){
    run.run(0.5);
    System.out.println(run.shows());
    for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) System.out.println("  shown " + d.isShowing() + " " + d);
    }
    NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    System.out.println(shadowOf(nm).getAllNotifications().size());
    for (android.app.Notification n : shadowOf(nm).getAllNotifications()) System.out.println(shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText());
  }
}
