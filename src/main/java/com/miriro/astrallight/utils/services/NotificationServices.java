/*
 * Schedules, clears and cancels notifications, each keyed by an int id that callers pass to all
 * three calls.
 */
package com.miriro.astrallight.utils.services;

public interface NotificationServices {
    void scheduleNotification(int id, String title, String text, boolean autoCancel, int hours, int minutes);

    void clearNotification(int id);

    void cancelScheduledNotification(int id);
}
