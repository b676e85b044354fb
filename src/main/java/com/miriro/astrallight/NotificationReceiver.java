/*
 * Shows a local notification whenever this receiver gets a broadcast, reading its id, channel,
 * title, message and auto-cancel flag from the intent extras, and makes a tap on it open the
 * launcher activity.
 */
package com.miriro.astrallight;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.badlogic.gdx.backends.android.AndroidApplicationLogger;

public class NotificationReceiver extends BroadcastReceiver {

    private AndroidApplicationLogger LOGGER = new AndroidApplicationLogger();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // A missing id falls back to 0; posting again with an id already on screen replaces that
        // notification rather than adding a second one.
        int notificationId = bundle.getInt("notificationId", 0);

        LOGGER.log("ANDROID_NOTIFICATION_SERVICE", String.format("Notification with id [%s] received.", notificationId));

        // The intent mimics a home-screen launch (MAIN action, LAUNCHER category) and needs
        // NEW_TASK because a broadcast context has no activity task to start into.
        Intent notificationIntent = new Intent(context, AndroidLauncher.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        PendingIntent contentIntent;
        // FLAG_IMMUTABLE exists only from API 23, so older devices get FLAG_UPDATE_CURRENT; with
        // request code 0 every notification shares one PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Notification notification = new NotificationCompat.Builder(context, bundle.getString("channelId"))
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setColor(context.getResources().getColor(R.color.notification_colorAccent))
                .setContentTitle(bundle.getString("notificationTitle"))
                .setContentText(bundle.getString("notificationMessage"))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(bundle.getString("notificationMessage")))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(contentIntent)
                .setAutoCancel(bundle.getBoolean("autoCancel", true))
                .build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(notificationId, notification);
    }
}
