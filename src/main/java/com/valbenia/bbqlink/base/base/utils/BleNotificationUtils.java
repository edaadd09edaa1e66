/*
 * Builds and posts a device alert notification that opens SplashActivity when tapped, choosing one
 * of three build paths by SDK level: API 26 and up uses a notification channel, 23 to 25 uses
 * NotificationCompat without a channel, and 16 to 22 uses the platform Notification.Builder. The
 * two public methods differ only in sound: one attaches the raw alarm_sound resource, and the
 * other sets no sound of its own. Below API 16 no branch runs and nothing is posted.
 */
package com.valbenia.bbqlink.base.base.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.SplashActivity;

/**
 * 通知工具类
 */
public class BleNotificationUtils {
    /**
     * Event kind codes 1 to 5. Nothing in this class reads them; both methods take an explicit
     * noticeId instead.
     */
    public static final int TYPE_CONNECT = 5;
    public static final int TYPE_LOSS_SIGNAL = 2;
    public static final int TYPE_POWER_OFF = 3;
    public static final int TYPE_TEMP_ALARM = 1;
    public static final int TYPE_TIME_UP = 4;

    /**
     * 发送设备报警通知
     *
     * @param context 上下文
     * @param title 通知标题
     * @param content 通知内容
     * @param noticeId 通知id
     */
    public static void sendBluetoothAlertNotification(Context context, String title, String content, int noticeId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        // On API 26+ a channel's sound is fixed when the channel is first created. This id
        // therefore carries the alarm sound and must stay distinct from the id used by the other
        // method.
        String channenlId    = "bluetooth_temperature_alert";
        String channenlName  = "notice";
        // Both methods use request code 1 with the same target Intent, so they share one
        // PendingIntent. FLAG_UPDATE_CURRENT only refreshes it; every tap launches SplashActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, new Intent(context, SplashActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_DEFAULT lets the channel play its sound without a heads-up popup.
            NotificationChannel notificationChannel=new NotificationChannel(channenlId,channenlName,NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            // The URI resolves to res/raw/alarm_sound of this package. On API 26+ the channel's
            // sound takes precedence, which is why the builder below sets none.
            notificationChannel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/alarm_sound"), Notification.AUDIO_ATTRIBUTES_DEFAULT);
            // Repeat calls with an existing id do not create a second channel, and the settings
            // from the first creation stay in force. Creating it on every alert therefore leaves
            // the channel unchanged.
            manager.createNotificationChannel(notificationChannel);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,channenlId);
            // Auto-cancel removes the notification once tapped, and non-ongoing lets the user
            // swipe it away.
            notificationBuilder.setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setOngoing(false)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setWhen(System.currentTimeMillis());
            notification = notificationBuilder.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Android 6.0
            // Channels do not exist on API 23 to 25, so the sound is attached to the notification
            // itself further down the chain.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
            notificationBuilder.setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/alarm_sound"))
                    .setWhen(System.currentTimeMillis());
            notification = notificationBuilder.build();
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1){ // Android 4.1 - Android 5.1
            // Covers API 16 to 22 with the platform builder. Without the lower bound, devices
            // under API 16 would need a different construction path.
            Notification.Builder builder = new Notification.Builder(context);
            builder.setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setOngoing(false)
                    .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/alarm_sound"))
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setWhen(System.currentTimeMillis());
            notification = builder.build();
        }

        // Stays null only when the SDK is below 16, where none of the branches above ran.
        if(notification!=null){
            // Posting again with the same noticeId replaces the earlier notification with that id
            // instead of adding a second one.
            manager.notify(noticeId, notification);
        }
    }

    /**
     * 通知下线提示音 或者静音版本
     */
    public static void sendBluetoothAlertMuteNotification(Context context, String title, String content, int noticeId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        // A separate channel created without setSound, so on API 26+ it plays the system default
        // notification sound rather than the alarm. The shared name "notice" makes both channels
        // appear under the same label in settings.
        String channenlId    = "bluetooth_connect_notify";
        String channenlName  = "notice";
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, new Intent(context, SplashActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel=new NotificationChannel(channenlId,channenlName,NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            manager.createNotificationChannel(notificationChannel);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,channenlId);
            notificationBuilder.setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setOngoing(false)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setWhen(System.currentTimeMillis());
            notification = notificationBuilder.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Android 6.0

            // No sound and no defaults are set here, so on API 23 to 25 the notification posts
            // silently. On API 26+ the sound comes from the channel built above.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
            notificationBuilder.setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setWhen(System.currentTimeMillis());
            notification = notificationBuilder.build();
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1){ // Android 4.1 - Android 5.1
            Notification.Builder builder = new Notification.Builder(context);
            builder.setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setOngoing(false)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setWhen(System.currentTimeMillis());
            notification = builder.build();
        }

        if(notification!=null){
            manager.notify(noticeId, notification);
        }
    }


}
