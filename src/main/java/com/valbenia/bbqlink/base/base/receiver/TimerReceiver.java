package com.valbenia.bbqlink.base.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valbenia.bbqlink.base.base.utils.BleNotificationUtils;

/**
 * Receives the "TIMER_ACTION" alarm that a probe's countdown sets with AlarmManager (extras title,
 * content, address, number) and shows the timer's notification with the alarm sound. The
 * notification opens the app; the device screen shows its own in-app alarm.
 */
public class TimerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("TIMER_ACTION".equals(intent.getAction())) {
            String title = intent.getStringExtra("title");
            String content = intent.getStringExtra("content");
            BleNotificationUtils.sendBluetoothAlertNotification(context, title, content,
                    BleNotificationUtils.TYPE_TIME_UP);
        }
    }
}
