package com.valtenor.sdk;

/**
 * Callback of {@link BCLocalNotificationManager}: a scheduled local notification was shown.
 */
public interface BCLocalNotificationManagerCallback {
    /**
     * @param notificationID the ID of the notification that was shown.
     */
    void onDidNotify(int notificationID);
}
