/*
 * Schedules, cancels and clears local notifications by handing the system alarm service a
 * broadcast PendingIntent aimed at NotificationReceiver. The intent's extras carry the channel,
 * id, title, message and auto-cancel flag. The notification id doubles as the PendingIntent
 * request code, which lets a later cancel rebuild a matching intent from the id alone. The
 * constructor creates the daily rewards channel, which getAlarmPendingIntent uses for id 1001 on
 * Android O and later.
 */
package com.miriro.astrallight;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import com.badlogic.gdx.backends.android.AndroidApplicationLogger;
import com.miriro.astrallight.utils.services.NotificationServices;

import java.util.Calendar;

public class MyNotificationManager implements NotificationServices {
    private Activity activity;

    // Logger
    private AndroidApplicationLogger LOGGER = new AndroidApplicationLogger();

    // Channels
    private NotificationChannel dailyRewardsChannel;

    public MyNotificationManager(Activity activity) {
        this.activity = activity;
        // Create notification channels
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The N check lets this call run on N and N_MR1, but createNotificationChannel returns
            // null there, so the field stays null below O.
            dailyRewardsChannel = createNotificationChannel(activity, "dailyRewards", "Daily Rewards", "Contains information about daily rewards received.", NotificationManager.IMPORTANCE_DEFAULT, true);
        }
    }

    /**
     * Returns null below Android O, where channels do not exist. From O on, the channel is
     * registered with the system before it is returned.
     */
    private NotificationChannel createNotificationChannel(Context context, String id, String name, String description, int importance, boolean showBadge) {
        NotificationChannel channel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel(id, name, importance);
            channel.setDescription(description);
            channel.setShowBadge(showBadge);

            NotificationManagerCompat.from(context).createNotificationChannel(channel);
        }
        return channel;
    }

    @Override
    public void scheduleNotification(int id, String title, String message, boolean autoCancel, int hour, int minute) {
        PendingIntent pendingIntent = getAlarmPendingIntent(id, title, message, autoCancel);

        // Builds today's date at hour:minute:00, and a time already past moves to the next day.
        // For example, at 18:30 a request for 9:00 becomes 9:00 tomorrow.
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);

        if (calendar.getTimeInMillis() < now) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            LOGGER.log("ANDROID_NOTIFICATION_SERVICE", String.format("Notification with id [%s] scheduled for: %s", id, calendar.getTime()));
            // RTC_WAKEUP fires at wall-clock time and wakes the device. set schedules a single
            // alarm, so it fires once.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            LOGGER.log("ANDROID_NOTIFICATION_SERVICE", String.format("Notification with id [%s] scheduling failed. Alarm manager is null.", id));
        }
    }

    private PendingIntent getFilterEqualAlarmPendingIntent(int id) {
        // Only the id matters for matching. PendingIntents compare by action, component and
        // request code, not by extras, so empty title and message still match the scheduled alarm.
        return getAlarmPendingIntent(id, "", "", false);
    }

    private PendingIntent getAlarmPendingIntent(int id, String title, String message, boolean autoCancel) {
        // Falls back to the default channel name from resources for every id except 1001 on O and
        // later.
        String channelId = activity.getString(R.string.default_notification_channel_name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Check if id is for any predefined channel
            if (id == 1001) {
                channelId = dailyRewardsChannel.getId();
            }
        }

        Intent intent = new Intent(activity, NotificationReceiver.class);
        intent.setAction("BROADCAST_RECEIVER");

        Bundle extras = new Bundle();
        extras.putString("channelId", channelId);
        extras.putInt("notificationId", id);
        extras.putString("notificationTitle", title);
        extras.putString("notificationMessage", message);
        extras.putBoolean("autoCancel", autoCancel);
        intent.putExtras(extras);

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request code is the notification id, so each id owns one pending alarm.
            // FLAG_UPDATE_CURRENT replaces the extras of an existing one, and FLAG_IMMUTABLE is
            // added from M on, where the flag exists.
            pendingIntent = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

    @Override
    public void cancelScheduledNotification(int id) {
        LOGGER.log("ANDROID_NOTIFICATION_SERVICE", String.format("Scheduled notification with id [%s] canceled.", id));
        PendingIntent pendingIntent = getFilterEqualAlarmPendingIntent(id);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Removes the alarm whose PendingIntent matches the one rebuilt from the id.
        alarmManager.cancel(pendingIntent);
    }

    @Override
    public void clearNotification(int id) {
        LOGGER.log("ANDROID_NOTIFICATION_SERVICE", String.format("Notification with id [%s] cleared.", id));
        // Removes a notification already posted under this id; it does not touch a pending alarm.
        NotificationManagerCompat.from(activity).cancel(id);
    }
}
