/*
 * Turns a site entry into a status-bar notification. onDidEnterSite asks the manager for the first
 * scheduled notification that matches the site and beacons, builds a back stack and an immutable
 * PendingIntent from its content intent, and fills in title, text, icon and sound with fallbacks.
 * It posts the notification under the notification's ID and then informs the callbacks registered
 * for that ID. Finally it cancels the scheduled notification, so one schedule leads to one post.
 * It reads the manager's callback map directly, under the same monitor the manager's register and
 * remove methods use.
 */
package com.valtenor.sdk;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*package*/ class SiteNotifier {

    /**
     * Used both to find the matching notification and to reach the manager's callback map.
     */
    final BCLocalNotificationManager localNotificationManager;

    /*package*/ SiteNotifier(BCLocalNotificationManager localNotificationManager) {
        this.localNotificationManager = localNotificationManager;
    }

    public void onDidEnterSite(BCSite site, List<BCBeacon> beacons) {
        BCLocalNotification localNotification = localNotificationManager.findFirstLocalNotificationForBeacons(beacons, site);
        if (localNotification != null) {
            // Without a service context nothing can be built, so the match is dropped and the
            // notification stays scheduled.
            if (ValteNorSDKService.getServiceContext() == null)
                return;

            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(ValteNorSDKService.getServiceContext());

            // An implicit intent has no component, so it has no parent stack to add.
            if (localNotification.getContentIntent().getComponent() != null)
                taskStackBuilder.addParentStack(localNotification.getContentIntent().getComponent());
            //noinspection ConstantConditions
            taskStackBuilder.addNextIntent(localNotification.getContentIntent());

            // Request code 0 is used for every notification. FLAG_UPDATE_CURRENT refreshes the
            // extras of a matching existing PendingIntent, and FLAG_IMMUTABLE stops the receiver
            // from changing it.
            PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(0,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(ValteNorSDKService.getServiceContext())
                    .setContentTitle(localNotification.getAlertContentTitle())
                    .setContentText(localNotification.getAlertContentText())
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);

            // With no icon set, the application's own icon is used; if the package lookup fails,
            // the icon stays 0 and the error is only logged.
            if (localNotification.getAlertSmallIcon() == null) {
                // Fall back to the application's icon
                int oAppIcon = 0;
                try {
                    //noinspection ConstantConditions
                    oAppIcon = ValteNorSDKService.getServiceContext().getPackageManager().getPackageInfo(ValteNorSDKService.getServiceContext().getPackageName(), 0)
                            .applicationInfo.icon;
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("BCLocalNotificationManager", e.toString());
                }
                builder.setSmallIcon(oAppIcon);
            } else {
                builder.setSmallIcon(localNotification.getAlertSmallIcon());
            }

            // A null sound falls back to the user's current default notification ringtone.
            if (localNotification.getAlertSound() == null) {
                builder.setSound(RingtoneManager.getActualDefaultRingtoneUri(ValteNorSDKService.getServiceContext(), RingtoneManager.TYPE_NOTIFICATION));
            } else {
                builder.setSound(localNotification.getAlertSound());
            }

            // Posting under the notification's ID means a later post with the same ID replaces
            // this one in the status bar.
            NotificationManager notificationManager = (NotificationManager) ValteNorSDKService.getServiceContext().getSystemService(Context.NOTIFICATION_SERVICE);
            //noinspection ConstantConditions
            notificationManager.notify(localNotification.getID(), builder.build());

            // Locking the callback map with the same monitor as the manager's register and remove
            // methods keeps this loop from running at the same time as them.
            synchronized (localNotificationManager.mLocalNotificationManagerCallbacks) {
                for (Iterator<Map.Entry<Integer, BCLocalNotificationManagerCallback>> iterator = localNotificationManager.mLocalNotificationManagerCallbacks.entrySet().iterator(); iterator.hasNext(); ) {
                    Map.Entry<Integer, BCLocalNotificationManagerCallback> entry = iterator.next();
                    if (entry.getKey() == localNotification.getID()) {
                        BCLocalNotificationManagerCallback localNotificationManagerCallback = entry.getValue();
                        if (localNotificationManagerCallback != null) {
                            localNotificationManagerCallback.onDidNotify(localNotification.getID());
                        } else {
                            // Removing through the iterator allows an entry to be dropped in the
                            // middle of the loop without a ConcurrentModificationException.
                            iterator.remove();
                        }
                    }
                }
            }

            // Cancelling after the post removes the notification from memory and storage, so it
            // cannot fire again on a later site entry.
            localNotificationManager.cancelLocalNotification(localNotification.getID());
        }
    }
}
