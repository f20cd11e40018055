package com.valtenor.sdk;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The central management interface for Local Notifications.
 *
 * You should never allocate this class on your own. You may acquire the singleton
 * instance via the "getInstance" method. BCLocalNotificationManager is
 * used to trigger a notification to a user based on some geofence criteria.
 */
public class BCLocalNotificationManager {

    /**
     * Static and shared by every instance, including those from newInstance. It stays null until
     * the first registerForBackgroundNotifications call, so getApplicationNotifications can return
     * null.
     */
    private static Map<Context, Map.Entry<Integer, Notification>> mApplicationNotifications;
    private static final String TAG = "BCLocalNotificationManager";
    /**
     * Keyed by notification ID, so registering a second callback for the same ID replaces the
     * first. Guarded by its own monitor here and in SiteNotifier, because WeakHashMap is not
     * thread-safe.
     */
    WeakHashMap<Integer, BCLocalNotificationManagerCallback> mLocalNotificationManagerCallbacks;
    /**
     * Strong references to the keys of mLocalNotificationManagerCallbacks, so registered entries
     * stay until removed. Guarded by the monitor of mLocalNotificationManagerCallbacks.
     */
    private final Set<Integer> mLocalNotificationManagerCallbackKeys = new HashSet<>();
    /**
     * ConcurrentHashMap, so SiteNotifier can iterate it while callers schedule or cancel. Keys are
     * notification IDs, so scheduling a duplicate ID replaces the earlier notification.
     */
    private Map<Integer, BCLocalNotification> mLocalNotifications;
    private BCSiteManager mSiteManager;
    /**
     * Built in the field initializer so it exists before the constructor hands it to the site
     * manager.
     */
    private SiteNotifier mLocalNotificationManagerCallback = new SiteNotifier(this);

    private final IValteNorSDKServiceCallback mValteNorSDKServiceCallback = new IValteNorSDKServiceCallback() {

        @Override
        public void onDidFailWithError(BCError error) {
        }

        @Override
        public void onDidEnterBackground() {

        }

        @Override
        public void onDidEnterForeground() {

        }

        @Override
        public void onDidStartService() {
            // Saves every in-memory notification, not just the last one scheduled. Several
            // schedule calls made before the service context existed are therefore all persisted
            // once it starts.
            if (mLocalNotifications != null) {
                saveLocalNotificationsToStorage(new ArrayList<BCLocalNotification>(mLocalNotifications.values()));
            }
        }

        @Override
        public void onScanStart(String sessionID, long timestamp) {

        }

        @Override
        public void onScanStop(String sessionID, long timestamp) {

        }

        @Override
        public void onDidStopService() {

        }

        @Override
        public void onDidEnterASite() {

        }

        @Override
        public void onDidExitAllSites() {

        }

        @Override
        public void onScanResult(String scanResult) {

        }

    };

    /**
     * Get the singleton instance of BCLocalNotificationManager.
     *
     * @return The BCLocalNotificationManager singleton instance.
     */
    public static BCLocalNotificationManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * This creates a new instance.
     *
     * @return an new instance of BCLocalNotificationManager
     */
    public static BCLocalNotificationManager newInstance() {
        return new BCLocalNotificationManager();
    }

    public static Map<Context, Map.Entry<Integer, Notification>> getApplicationNotifications() {
        return mApplicationNotifications;
    }

    /**
     * Registers this instance as the site manager's local notification listener. Calling
     * newInstance therefore moves site events from the singleton to the new instance.
     */
    private BCLocalNotificationManager() {
        mLocalNotificationManagerCallbacks = new WeakHashMap<>();
        mLocalNotifications = new ConcurrentHashMap<>();
        mSiteManager = ServiceLocator.SingletonHolder.INSTANCE.getSiteManager();
        mSiteManager.setLocalNotificationListener(mLocalNotificationManagerCallback);
    }

    /**
     * Registers a callback that is notified when the local notification with the given ID is triggered.
     *
     * @param notificationID    The notification ID of the notification to watch.
     * @param localNotification The callback to notify.
     */
    public void registerLocalNotificationManagerCallback(int notificationID, BCLocalNotificationManagerCallback localNotification) {
        // A null callback is silently ignored instead of clearing an existing registration.
        if (localNotification != null) {
            synchronized (mLocalNotificationManagerCallbacks) {
                Integer key = notificationID;
                mLocalNotificationManagerCallbackKeys.add(key);
                mLocalNotificationManagerCallbacks.put(key, localNotification);
            }
        }
    }

    /**
     * To remove a ValteNorSDKCallback.
     *
     * @param notificationID The notification ID of the local notification to remove.
     */
    public void removeValteNorSDKCallback(int notificationID) {
        synchronized (mLocalNotificationManagerCallbacks) {
            mLocalNotificationManagerCallbacks.remove(notificationID);
            mLocalNotificationManagerCallbackKeys.remove(notificationID);
        }
    }

    /**
     * Schedules a local notification and stores it to preferences.
     *
     * @param localNotification A valid BCLocalNotification object. This object will be used to to send
     *                          the notification to the user whenever the user interacts with a specific site.
     */
    public void scheduleLocalNotification(final BCLocalNotification localNotification) {
        scheduleLocalNotification(localNotification, true);
    }

    /**
     * Schedules a local notification.
     *
     * @param localNotification                   A valid BCLocalNotification object. This object will be used to to send
     *                                            the notification to the user whenever the user interacts with a specific site.
     * @param storeLocalNotificationToPreferences Whether the notification should be saved to storage.
     */
    public void scheduleLocalNotification(final BCLocalNotification localNotification,
                                          boolean storeLocalNotificationToPreferences) {
        // Default 'fire_after' to now
        if (localNotification.getFireAfter() == null) {
            localNotification.setFireAfter(new Date());
        }
        // The notification goes into memory before persistence is attempted. It can fire in this
        // process even if storage is deferred until the service starts.
        mLocalNotifications.put(localNotification.getID(), localNotification);
        if (storeLocalNotificationToPreferences) {
            // saveLocalNotificationsToStorage dereferences the service context without a check, so
            // writing is deferred until the service exists.
            if (ValteNorSDKService.getServiceContext() == null) {
                // Save once the service has started
                ValteNorSDKService.registerValteNorSDKServiceCallback(this.getClass().getName(), mValteNorSDKServiceCallback);
            } else {
                List<BCLocalNotification> notifications = new ArrayList<>();
                notifications.add(localNotification);
                saveLocalNotificationsToStorage(notifications);
            }
        }
    }

    /**
     * Cancels a local notification.
     *
     * @param localNotificationID The notification id of the notification to cancel.
     */
    public void cancelLocalNotification(int localNotificationID) {
        if (mLocalNotifications.containsKey(localNotificationID)) {
            BCLocalNotification localNotification = mLocalNotifications.get(localNotificationID);
            // Storage removal runs before the in-memory removal. Storage removal is skipped with
            // no retry when the service context is null.
            removeLocalNotificationFromStorage(localNotification);
            mLocalNotifications.remove(localNotificationID);
        }
    }

    /**
     * Cancels the delivery of all scheduled local notifications.
     */
    public void cancelAllLocalNotifications() {

        // Values of a ConcurrentHashMap iterate without ConcurrentModificationException. A
        // notification scheduled during this loop may still be wiped by clear().
        for (BCLocalNotification localNotification : mLocalNotifications.values()) {
            removeLocalNotificationFromStorage(localNotification);
        }
        mLocalNotifications.clear();
    }

    /**
     * Returns a list containing all of the local notifications that have been scheduled.
     *
     * @return A list of BCLocalNotification that have been scheduled.
     */
    public List<BCLocalNotification> getScheduledLocalNotifications() {
        // The caller gets a copy. Changing the list does not schedule or cancel anything.
        return new ArrayList<>(this.mLocalNotifications.values());
    }

    /**
     * Allows an application context and notification to be registered for background status bar notifications.
     *
     * @param applicationContext The application context for an Activity.
     * @param notificationID     The notification ID of the notification.
     * @param notification       The notification object to fire in the status bar.
     */
    public static void registerForBackgroundNotifications(Context applicationContext, int notificationID, Notification notification) {
        // Lazy creation is unsynchronized. Two first callers racing here could each create a map,
        // and one registration would be lost.
        if (mApplicationNotifications == null) {
            mApplicationNotifications = new ConcurrentHashMap<>();
        }
        Map.Entry<Integer, Notification> aNotification = new AbstractMap.SimpleEntry<>(notificationID, notification);
        // One entry per context: a second registration with the same context replaces the earlier
        // ID and notification.
        mApplicationNotifications.put(applicationContext, aNotification);
    }

    /**
     * Allows an application context to be removed from the items registrered for background status bar notifications.
     *
     * @param applicationContext The application context to remove.
     */
    public static void removeBackgroundNotification(Context applicationContext) {
        if (mApplicationNotifications != null) {
            mApplicationNotifications.remove(applicationContext);
        }
    }

    /**
     * Saves these notifications to the shared preferences for this application.
     *
     * @param localNotifications The notifications to save.
     */
    @SuppressWarnings("ConstantConditions")
    private void saveLocalNotificationsToStorage(List<BCLocalNotification> localNotifications) {
        String serviceContextPackage = ValteNorSDKService.getServiceContext().getPackageName();
        SharedPreferences sharedPreferences = ValteNorSDKService.getServiceContext().getSharedPreferences(serviceContextPackage, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        //Save the list of notification ID's
        Set<String> notificationIdentifiers = new HashSet<>(sharedPreferences.getStringSet("BCLocalNotification_LocalNotificationsSet", new HashSet<String>()));
        for (BCLocalNotification localNotification : localNotifications) {
            String localNotificationID = String.valueOf(localNotification.getID());
            notificationIdentifiers.add(localNotificationID);

            // Save all data relative to this notification
            if (localNotification.getFireInSite() != null) {
                editor.putString(String.format("BCLocalNotification_%s_FireInSiteID", localNotificationID), localNotification.getFireInSite().getSiteID());
                editor.putString(String.format("BCLocalNotification_%s_FireInSiteName", localNotificationID), localNotification.getFireInSite().getName());
            }

            if (localNotification.getFireAfter() != null) {
                editor.putLong(String.format("BCLocalNotification_%s_FireAfter", localNotificationID), localNotification.getFireAfter().getTime());
            }

            if (localNotification.getFireInCategories() != null) {
                Set<String> categories = new HashSet<>();
                for (BCCategory category : localNotification.getFireInCategories()) {
                    categories.add(category.getName());
                }
                editor.putStringSet(String.format("BCLocalNotification_%s_FireInCategories", localNotificationID), categories);
            }

            if (localNotification.getFireInProximity() != null) {
                editor.putString(String.format("BCLocalNotification_%s_FireInProximity", localNotificationID), localNotification.getFireInProximity().toString());
            }

            if (localNotification.getAlertContentTitle() != null) {
                editor.putString(String.format("BCLocalNotification_%s_AlertContentTitle", localNotificationID), localNotification.getAlertContentTitle());
            }

            if (localNotification.getAlertContentText() != null) {
                editor.putString(String.format("BCLocalNotification_%s_AlertContentText", localNotificationID), localNotification.getAlertContentText());
            }

            if (localNotification.getAlertSmallIcon() != null) {
                editor.putString(String.format("BCLocalNotification_%s_AlertSmallIcon", localNotificationID), localNotification.getAlertSmallIcon().toString());
            }

            if (localNotification.getAlertSound() != null) {
                editor.putString(String.format("BCLocalNotification_%s_AlertSound", localNotificationID), localNotification.getAlertSound().toString());
            }

            if (localNotification.getContentIntent() != null && localNotification.getContentIntent().getComponent() != null) {
                // Only the target class name is persisted. Other contents of the intent are not
                // saved.
                editor.putString(String.format("BCLocalNotification_%s_ContentIntentClassName", localNotificationID), localNotification.getContentIntent().getComponent().getClassName());
            }
        }

        editor.putStringSet("BCLocalNotification_LocalNotificationsSet", notificationIdentifiers);

        // commit() writes synchronously and blocks the calling thread until the write finishes.
        editor.commit();
    }

    /**
     * Removes the notification's data from preferences.
     *
     * @param localNotification The notification to remove from storage
     */
    @SuppressWarnings("ConstantConditions")
    private void removeLocalNotificationFromStorage(BCLocalNotification localNotification) {
        if (ValteNorSDKService.getServiceContext() != null) {
            String packageName = ValteNorSDKService.getServiceContext().getPackageName();
            SharedPreferences sharedPreferences = ValteNorSDKService.getServiceContext().getSharedPreferences(packageName, Context.MODE_PRIVATE);

            String localNotificationID = String.valueOf(localNotification.getID());

            // Remove the stored data of this notification and its ID from the list of notification IDs
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // These keys match the ones written by saveLocalNotificationsToStorage except
            // AlertSmallIcon, which this list does not include.
            editor.remove(String.format("BCLocalNotification_%s_FireInSiteID", localNotificationID));
            editor.remove(String.format("BCLocalNotification_%s_FireInSiteName", localNotificationID));
            editor.remove(String.format("BCLocalNotification_%s_FireAfter", localNotificationID));
            editor.remove(String.format("BCLocalNotification_%s_FireInCategories", localNotificationID));
            editor.remove(String.format("BCLocalNotification_%s_FireInProximity", localNotificationID));
            editor.remove(String.format("BCLocalNotification_%s_AlertContentTitle", localNotificationID));
            editor.remove(String.format("BCLocalNotification_%s_AlertContentText", localNotificationID));
            editor.remove(String.format("BCLocalNotification_%s_AlertSound", localNotificationID));
            editor.remove(String.format("BCLocalNotification_%s_ContentIntentClassName", localNotificationID));
            Set<String> notificationIdentifiers = new HashSet<>(sharedPreferences.getStringSet("BCLocalNotification_LocalNotificationsSet", new HashSet<String>()));
            notificationIdentifiers.remove(localNotificationID);
            editor.putStringSet("BCLocalNotification_LocalNotificationsSet", notificationIdentifiers);

            editor.commit();
        }
    }

    /**
     * Gets the first local notification that should be fired for a list of BCBeacons.
     *
     * @param beacons The list of BCBeacons to check.
     * @param site    The site in which the notification should fire.
     * @return The first BCLocalNotification which should be fired.
     */
    final BCLocalNotification findFirstLocalNotificationForBeacons(List<BCBeacon> beacons, BCSite site) {
        if (mLocalNotifications.size() <= 0) {
            return null;
        }

        if (beacons == null || beacons.size() <= 0) {
            return null;
        }

        if (site == null) {
            return null;
        }

        // Filter the notifications by site and date
        List<BCLocalNotification> notifications = AdDataParser.filterLocalNotifications(
                new ArrayList<>(this.mLocalNotifications.values()), site, new Date());

        if (notifications.size() <= 0) {
            return null;
        }
        // Now identify the matching notifications
        for (BCLocalNotification localNotification : notifications) {

            // If there are no filter categories ignore this notification
            if (localNotification.getFireInCategories() == null || localNotification.getFireInCategories().size() <= 0) {
                continue;
            }
            for (BCBeacon beacon : beacons) {
                // If this notification has filter categories then we need to match them to the beacon
                if (beacon.getCategories() != null && beacon.getCategories().length > 0 &&
                        shouldNotifyForRequestedProximity(localNotification.getFireInProximity(), beacon.getProximity())) {
                    // proximity matches the requested one so check the categories
                    // Iterate through the beacon's categories looking for a match to the notification's filter categories
                    for (BCCategory eAdvertCategory : beacon.getCategories()) {
                        for (BCCategory eNotificationCategory : localNotification.getFireInCategories()) {
                            // We have a match
                            if (eNotificationCategory.getName().equals(eAdvertCategory.getName())) {
                                return localNotification;
                            }
                        }
                    }
                }
            }
        }
        // No notification matched
        return null;
    }

    /**
     * Requested proximity is a maximum distance: FAR accepts IMMEDIATE, NEAR or FAR readings, NEAR
     * accepts IMMEDIATE or NEAR, and UNKNOWN accepts any reading, including UNKNOWN.
     */
    private boolean shouldNotifyForRequestedProximity(BCBeacon.BCProximity localNotificationRequestedProximity, BCBeacon.BCProximity rangeProximity) {
        boolean isProximityImmediate = false;

        // An enum constant not listed below falls through and returns false.
        switch (localNotificationRequestedProximity) {

            case BC_PROXIMITY_IMMEDIATE: {
                isProximityImmediate = rangeProximity == BCBeacon.BCProximity.BC_PROXIMITY_IMMEDIATE;
                break;
            }
            case BC_PROXIMITY_NEAR: {
                isProximityImmediate = rangeProximity == BCBeacon.BCProximity.BC_PROXIMITY_IMMEDIATE
                        || rangeProximity == BCBeacon.BCProximity.BC_PROXIMITY_NEAR;
                break;
            }
            case BC_PROXIMITY_FAR: {
                isProximityImmediate = rangeProximity == BCBeacon.BCProximity.BC_PROXIMITY_IMMEDIATE
                        || rangeProximity == BCBeacon.BCProximity.BC_PROXIMITY_NEAR
                        || rangeProximity == BCBeacon.BCProximity.BC_PROXIMITY_FAR;
                break;
            }
            case BC_PROXIMITY_UNKNOWN: {
                isProximityImmediate = true;
                break;
            }
        }
        return isProximityImmediate;
    }

    // Initialization-on-demand holder: the instance is created lazily and thread-safely
    // by the JVM when the holder class is first accessed

    static final class InstanceHolder {
        static final BCLocalNotificationManager instance = new BCLocalNotificationManager();
    }

}
