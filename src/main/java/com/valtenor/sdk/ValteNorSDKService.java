/*
 * Runs the Android service that starts and stops the SDK's scanning, networking, storage and local
 * notifications. Shared state sits in static fields, so static entry points can reach it without a
 * bound instance. onCreate publishes the context, registers four receivers and builds one
 * BleScanner wired to a BleScanCallback. onStartCommand then resolves the app token, starts
 * components once, restores notifications, saves options and announces the start. Foreground,
 * background, site entry and site exit adjust the scanner through static methods, and onDestroy
 * reverses startup and clears the ServiceLocator registry. Options and the encrypted token persist
 * in the package-named SharedPreferences file so a restart can reload them.
 */
package com.valtenor.sdk;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Manages the BLE scanning for the SDK
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ValteNorSDKService extends Service {
    protected static final String TAG = ValteNorSDKService.class.getSimpleName();

    /**
     * Set in onCreate and not cleared in onDestroy, so after a destroy it still refers to the last
     * created service; it is null until the first onCreate.
     */
    private static Context mServiceContext = null;

    /**
     * Each guarded static has its own read-write lock. Getters hold the read lock only while
     * reading the reference, so the value can change right after it is returned.
     */
    private static final ReentrantReadWriteLock mServiceContextLock = new ReentrantReadWriteLock();
    private static final Lock mServiceContextReadLock = mServiceContextLock.readLock();
    private static final Lock mServiceContextWriteLock = mServiceContextLock.writeLock();

    /**
     * Generated on the first request and reused for the rest of the process.
     */
    private static UUID mValteNorSDKServiceID = null;

    private static final ReentrantReadWriteLock mValteNorSDKServiceIDLock = new ReentrantReadWriteLock();
    private static final Lock mValteNorSDKServiceIDReadLock = mValteNorSDKServiceIDLock.readLock();

    /**
     * Callbacks keyed by caller-chosen strings. Because this is a WeakHashMap, an entry can
     * disappear once its key string is no longer strongly reachable elsewhere.
     */
    private static WeakHashMap<String, IValteNorSDKServiceCallback> mValteNorSDKServiceCallbacks = null;

    /**
     * Static so it survives from one service instance to the next. It is null until onCreate runs
     * on API 18 or later, which is why the static helpers check it before use.
     */
    private static BleScanner mValteNorBLEScanner = null;

    private static final ReentrantReadWriteLock mValteNorBLEScannerLock = new ReentrantReadWriteLock();
    private static final Lock mValteNorBLEScannerReadLock = mValteNorBLEScannerLock.readLock();
    private static final Lock mValteNorBLEScannerWriteLock = mValteNorBLEScannerLock.writeLock();

    /**
     * Stops onStartCommand from repeating startup; onDestroy sets it back to false.
     */
    private static Boolean mIsRunning = false;

    /**
     * Bound to the main looper, so the background runnable runs on the UI thread whichever thread
     * posts it.
     */
    private static Handler mBroadcastHandler = new Handler(Looper.getMainLooper());

    /**
     * Sets the scanner's screen-on flag to true, refreshes the scan, then notifies each callback.
     * didEnterForeground reads that flag to decide on a region refresh and then resets it, so the
     * two steps depend on each other.
     */
    private static Runnable mDidEnterBackgroundCallback = new Runnable() {
        @Override
        public final void run() {
            getValteNorBLEScanner().setScreenOn(true);
            getValteNorBLEScanner().refreshScan();

            // The map is read again for each key; an entry that vanished in the meantime returns
            // null and is skipped.
            for (String key : getValteNorSDKServiceCallbacks().keySet()) {
                IValteNorSDKServiceCallback valteNorSDKServiceCallback = getValteNorSDKServiceCallbacks().get(key);

                if (valteNorSDKServiceCallback != null) {
                    valteNorSDKServiceCallback.onDidEnterBackground();
                }
            }
        }
    };

    /**
     * One callback instance serves the whole process; BleScanCallback has no fields, so it carries
     * nothing between scanners.
     */
    private static final BleScanCallback mValteNorBLEScannerCallback = new BleScanCallback();

    /**
     * Returns null before the first onCreate.
     */
    public static Context getServiceContext() {
        mServiceContextReadLock.lock();

        try {
            return mServiceContext;
        } finally {
            mServiceContextReadLock.unlock();
        }
    }

    /**
     * The first call creates a random UUID, so the ID differs with every process start.
     */
    public static UUID getValteNorSDKServiceID() {
        mValteNorSDKServiceIDReadLock.lock();

        try {
            if (mValteNorSDKServiceID == null) {
                mValteNorSDKServiceID = UUID.randomUUID();
            }

            return mValteNorSDKServiceID;
        } finally {
            mValteNorSDKServiceIDReadLock.unlock();
        }
    }

    /**
     * Creates the map on first use and returns that same instance on every later call.
     */
    private static WeakHashMap<String, IValteNorSDKServiceCallback> getValteNorSDKServiceCallbacks() {
        if (mValteNorSDKServiceCallbacks == null) {
            mValteNorSDKServiceCallbacks = new WeakHashMap<String, IValteNorSDKServiceCallback>();
        }

        //noinspection SynchronizationOnLocalVariableOrMethodParameter
        synchronized (mValteNorSDKServiceCallbacks) {
            return mValteNorSDKServiceCallbacks;
        }
    }

    /**
     * Null when onCreate has not yet run or ran below API 18.
     */
    public static BleScanner getValteNorBLEScanner() {
        mValteNorBLEScannerReadLock.lock();

        try {
            return mValteNorBLEScanner;
        } finally {
            mValteNorBLEScannerReadLock.unlock();
        }
    }

    /**
     * Becomes true only after the whole startup sequence in onStartCommand has finished.
     */
    private static Boolean isRunning() {
        //noinspection SynchronizationOnLocalVariableOrMethodParameter
        synchronized (mIsRunning) {
            return mIsRunning;
        }
    }

    private static void setIsRunning(Boolean isRunning) {
        //noinspection SynchronizationOnLocalVariableOrMethodParameter
        synchronized (mIsRunning) {
            mIsRunning = isRunning;
        }
    }

    /**
     * Runs once per service instance, before any onStartCommand or onBind. It wires receivers and
     * the scanner but starts nothing; scanning begins in startRunning.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // The context is published before the receivers are registered because the network
        // receiver reads it through getServiceContext.
        mServiceContextWriteLock.lock();
        try {
            mServiceContext = this;
        } finally {
            mServiceContextWriteLock.unlock();
        }

        // The screen and connectivity receivers take system broadcasts and use plain registration.
        // onDestroy unregisters all four receivers, and both lists must stay in step, since
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(mScreenStatusReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        registerReceiver(mNetworkStatusReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerPackageReceiver(didCacheSite, new IntentFilter("com.valtenor.sdk.ACTION_DID_CACHE_SITE"));
        registerPackageReceiver(didRemoveCachedSite, new IntentFilter("com.valtenor.sdk.ACTION_DID_REMOVE_CACHED_SITE"));

        // A scanner is built only when none survives from an earlier instance; below API 18 the
        // field stays null and the scanner-dependent code is skipped.
        if (getValteNorBLEScanner() == null) {
            mValteNorBLEScannerWriteLock.lock();
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    mValteNorBLEScanner = new BleScanner(mValteNorBLEScannerCallback);
                }
            } finally {
                mValteNorBLEScannerWriteLock.unlock();
            }
        }
    }

    /**
     * From API 33 the site broadcasts are registered as not exported, so other apps cannot deliver
     * them; earlier versions use the two-argument call.
     */
    private void registerPackageReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Binding hands in-process clients a LocalBinder for this instance; it does not start the SDK,
     * which happens only through onStartCommand.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return mValteNorSDKServiceBinder;
    }

    /**
     * Startup runs only while isRunning is false; later commands just return START_STICKY. With
     * START_STICKY the system recreates the service after it is killed and may call this again
     * with a null intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        if (!isRunning()) {
            ServiceLocator ioc = ServiceLocator.SingletonHolder.INSTANCE;
            SdkOptions options = ioc.getEnvironment();

            // Token order: a non-blank intent extra wins, then the token already in SdkOptions,
            // then the decrypted preference value, which is an empty string when absent. Stored
            // options are loaded only when the intent gave no token and the environment is not
            // initialized.
            String appToken = null;
            if (intent != null && !AdDataParser.isBlank(intent.getStringExtra("ValteNorSDK_APP_TOKEN"))) {
                appToken = intent.getStringExtra("ValteNorSDK_APP_TOKEN");
            } else {
                if (!AdDataParser.isBlank(options.getAppToken())) {
                    appToken = options.getAppToken();
                } else {
                    SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                    appToken = AdDataParser.decryptString(sharedPreferences.getString("ValteNorSDK_APP_TOKEN", ""));
                }
                if (!options.getInitialized()) {
                    configureValteNorSDKWithOptions();
                }
            }

            // startPurringWithAppToken must come before startRunning, which returns early unless
            // the token is non-blank and the options report initialized. Options are saved last so
            // the stored values match this start.
            startPurringWithAppToken(appToken);
            retrieveLocalNotifications();
            startRunning();
            saveValteNorSDKOptions();

            // Callbacks hear of the start after components are running and options are saved.
            for (String key : getValteNorSDKServiceCallbacks().keySet()) {
                IValteNorSDKServiceCallback valteNorSDKServiceCallback = getValteNorSDKServiceCallbacks().get(key);

                if (valteNorSDKServiceCallback != null) {
                    valteNorSDKServiceCallback.onDidStartService();
                }
            }

            // The app-wide broadcast carries the current SDK status as a serializable extra.
            Intent didStartServiceIntent = new Intent("com.valtenor.sdk.ACTION_DID_START_VALTENOR_SDK_SERVICE");
            Bundle extras = new Bundle();
            extras.putSerializable("ValteNorSDK_STATUS", ValteNorSDK.getStatus());
            didStartServiceIntent.putExtras(extras);
            sendBroadcast(didStartServiceIntent);

            getValteNorBLEScanner();
            // The flag is set only at the end, so an exception earlier leaves it false and the
            // next start command retries the whole sequence.
            setIsRunning(true);
            // Cancels any pending background switch and refreshes scanning in foreground mode.
            didEnterForeground();
        }

        return START_STICKY;
    }

    /**
     * Teardown order: receivers first, then stopRunning while the registry still holds its
     * instances, then callbacks, the registry clear and a posted background switch.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(mScreenStatusReceiver);
        unregisterReceiver(mNetworkStatusReceiver);
        unregisterReceiver(didCacheSite);
        unregisterReceiver(didRemoveCachedSite);

        stopRunning();

        for (String key : getValteNorSDKServiceCallbacks().keySet()) {
            IValteNorSDKServiceCallback valteNorSDKServiceCallback = getValteNorSDKServiceCallbacks().get(key);

            if (valteNorSDKServiceCallback != null) {
                valteNorSDKServiceCallback.onDidStopService();
            }
        }

        // Empties the registry's instance map while holding its lock, so the instances used by
        // stopRunning above are no longer held by the registry afterwards.
        ServiceLocator registry = ServiceLocator.SingletonHolder.INSTANCE;
        synchronized (registry.instances) {
            registry.instances.clear();
        }

        setIsRunning(false);
        // Even with zero delay the runnable runs later on the main looper, after onDestroy
        // returns, and it acts on the static scanner that outlives this instance.
        mBroadcastHandler.postDelayed(mDidEnterBackgroundCallback, 0);
    }

    /**
     * Putting under an existing key replaces the earlier callback.
     */
    public static void registerValteNorSDKServiceCallback(String key, IValteNorSDKServiceCallback valteNorSDKServiceCallback) {
        getValteNorSDKServiceCallbacks().put(key, valteNorSDKServiceCallback);
    }

    /**
     * Removing a key that is not present leaves the map unchanged.
     */
    public static void unregisterValteNorSDKServiceCallback(String key) {
        getValteNorSDKServiceCallbacks().remove(key);
    }

    /**
     * There is a 10 second delay from when didEnterBackground is called until the scan strategy changes
     */
    public static void didEnterBackground() {
        if (getValteNorBLEScanner() != null) {
            // Each call queues one more run; removeCallbacks in didEnterForeground removes every
            // pending run of this runnable at once.
            mBroadcastHandler.postDelayed(mDidEnterBackgroundCallback, 10000);
        }
    }

    /**
     * If the app is returning from the background, cancel any pending calls to switch the scan strategy to background
     */
    public static void didEnterForeground() {
        if (getValteNorBLEScanner() != null) {
            // Cancelling first means a quick return to the foreground undoes a background switch
            // still inside its delay.
            mBroadcastHandler.removeCallbacks(mDidEnterBackgroundCallback);

            // The flag is true only after the background runnable has run. In that case regions
            // are refreshed and the flag is cleared before the scan refresh.
            if (getValteNorBLEScanner().isScreenOn()) {
                ServiceLocator.SingletonHolder.INSTANCE.getBeaconRegionManager().refresh();
                getValteNorBLEScanner().setScreenOn(false);
            }

            getValteNorBLEScanner().refreshScan();

            for (String key : getValteNorSDKServiceCallbacks().keySet()) {
                IValteNorSDKServiceCallback valteNorSDKServiceCallback = getValteNorSDKServiceCallbacks().get(key);

                if (valteNorSDKServiceCallback != null) {
                    valteNorSDKServiceCallback.onDidEnterForeground();
                }
            }
        }
    }

    /**
     * Counts the entered site and refreshes the scan when the first site is entered
     */
    public static void didEnterSite() {
        // The scan is refreshed only on the 0 to 1 step. Example: a count of 0 becomes 1 and
        // refreshes; a count of 1 becomes 2 without a refresh.
        if (getValteNorBLEScanner() != null) {
            BleScanner valteNorBLEScanner = getValteNorBLEScanner();
            int scanCount = valteNorBLEScanner.getScanCount();
            valteNorBLEScanner.setScanCount(scanCount + 1);

            if (scanCount == 0 && valteNorBLEScanner.getScanCount() > 0) {
                valteNorBLEScanner.refreshScan();
            }
        }
    }

    /**
     * Counts the exited site and refreshes the scan when no entered site is left
     */
    public static void didExitSite() {
        // The count never goes below zero, and the refresh happens only on the 1 to 0 step.
        // Example: 1 becomes 0 and refreshes; at 0 nothing changes.
        if (getValteNorBLEScanner() != null) {
            BleScanner valteNorBLEScanner = getValteNorBLEScanner();
            int scanCount = valteNorBLEScanner.getScanCount();

            if (scanCount > 0) {
                scanCount--;
                valteNorBLEScanner.setScanCount(scanCount);

                if (valteNorBLEScanner.getScanCount() == 0) {
                    valteNorBLEScanner.refreshScan();
                }
            }
        }
    }

    /**
     * Refreshes the scan with whatever state the scanner already holds; does nothing without a
     * scanner.
     */
    public static void refreshApplicationState() {
        if (getValteNorBLEScanner() != null) {
            getValteNorBLEScanner().refreshScan();
        }
    }

    /**
     * Syncs a site's beacons whenever a cached-site broadcast carries a BCSite; a broadcast
     * without one is ignored.
     */
    private BroadcastReceiver didCacheSite = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent extras) {
            BCSite site = extras.getParcelableExtra("ValteNorSDK_SITE");

            if (site != null) {
                ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager().syncSite(site.getSiteID());
            }
        }
    };

    private BroadcastReceiver didRemoveCachedSite = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent extras) {
            // Reads the site ID string put by BCSiteManager; the ID may
            // be null and is passed on as is.
            String siteID = extras.getStringExtra("ValteNorSDK_SITE_ID");

            ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager().removeSiteBeacons(siteID);
        }
    };

    /**
     * Registered only for ACTION_SCREEN_ON, so every delivery asks the micro-location manager for
     * the state of the sites.
     */
    private final BroadcastReceiver mScreenStatusReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                BCMicroLocationManager.getInstance().requestStateForSites();
            }
        }
    };

    /**
     * Fires on every connectivity change. Only when a network is available does it request the
     * visit upload and site states, so losing connectivity triggers nothing.
     */
    private final BroadcastReceiver mNetworkStatusReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (AdDataParser.isNetworkAvailable(getServiceContext())) {
                ServiceLocator.SingletonHolder.INSTANCE.getPreferences().requestBeaconVisitUpload();

                BCMicroLocationManager.getInstance().requestStateForSites();
            }
        }
    };

    /**
     * Options that are not yet initialized either log in with a non-blank token or start without
     * one. Initialized options just take the token, even a blank or null one. The token is then
     * encrypted and written with commit, which blocks until stored.
     */
    private void startPurringWithAppToken(String appToken) {
        SdkOptions options = ServiceLocator.SingletonHolder.INSTANCE.getEnvironment();

        if (!options.getInitialized()) {
            if (!AdDataParser.isBlank(appToken)) {
                options.loginWithAppToken(appToken);
            } else {
                options.startSdk();
            }
        } else {
            options.setAppToken(appToken);
        }

        String encryptedAppToken = AdDataParser.encryptString(appToken);

        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        sharedPreferences.edit().putString("ValteNorSDK_APP_TOKEN", encryptedAppToken).commit();
    }

    /**
     * Returns before touching any component unless the options hold a non-blank token and report
     * initialized. Network, scanner and monitoring start first; storage, preferences and the
     * region refresh follow.
     */
    private void startRunning() {
        SdkOptions options = ServiceLocator.SingletonHolder.INSTANCE.getEnvironment();

        if (AdDataParser.isBlank(options.getAppToken()) || !options.getInitialized()) {
            return;
        }

        ServiceLocator.SingletonHolder.INSTANCE.getNetwork().start(getServiceContext());

        if (getValteNorBLEScanner() != null) {
            getValteNorBLEScanner().start(getServiceContext());
        }

        BCBeaconManager beaconManager = ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager();

        beaconManager.startMonitoring();

        // The two startup flags decide which extra monitoring is started; stopRunning checks the
        // same flags to undo exactly these steps.
        if (options.isMonitorValteNorRegionOnStartup()) {
            beaconManager.monitorDefaultRegion();
        }

        if (options.isMonitorAllAvailableRegionsOnStartup()) {
            beaconManager.enableScanning();
        }

        ServiceLocator.SingletonHolder.INSTANCE.getStorage().start();
        ServiceLocator.SingletonHolder.INSTANCE.getPreferences().start();
        ServiceLocator.SingletonHolder.INSTANCE.getBeaconRegionManager().refresh();
    }

    /**
     * Mirrors startRunning without its token check and in a different order: the scanner stops
     * first and the network last. It also stops micro-location updates and cancels every local
     * notification, which retrieveLocalNotifications restores from preferences on the next start.
     */
    private void stopRunning() {
        if (getValteNorBLEScanner() != null) {
            getValteNorBLEScanner().stop(getServiceContext());
        }

        SdkOptions options = ServiceLocator.SingletonHolder.INSTANCE.getEnvironment();

        BCBeaconManager beaconManager = ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager();

        beaconManager.stopMonitoring();

        if (options.isMonitorValteNorRegionOnStartup()) {
            beaconManager.stopMonitoringDefaultRegion();
        }

        if (options.isMonitorAllAvailableRegionsOnStartup()) {
            beaconManager.disableScanning();
        }

        ServiceLocator.SingletonHolder.INSTANCE.getStorage().stop();
        ServiceLocator.SingletonHolder.INSTANCE.getPreferences().stop();
        ServiceLocator.SingletonHolder.INSTANCE.getNetwork().stop();

        BCMicroLocationManager.getInstance().stopUpdatingMicroLocation(null);
        BCLocalNotificationManager.getInstance().cancelAllLocalNotifications();
    }

    /**
     * Lets a client in the same process that binds the service reach this instance directly.
     */
    public class LocalBinder extends Binder {
        public ValteNorSDKService getService() {
            return ValteNorSDKService.this;
        }
    }

    private final IBinder mValteNorSDKServiceBinder = new LocalBinder();

    /**
     * Merges the notifications already scheduled with those stored under BCLocalNotification_<id>_
     * keys, then cancels all of them and schedules the merged list again. Each stored ID must
     * parse as an int, or parseInt throws and aborts startup.
     */
    private void retrieveLocalNotifications() {
        List<BCLocalNotification> localNotifications = BCLocalNotificationManager.getInstance().getScheduledLocalNotifications();
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        Set<String> localNotificationSetIDSet = sharedPreferences.getStringSet("BCLocalNotification_LocalNotificationsSet", new HashSet<String>());

        Iterator localNotificationSetIDSetIterator = localNotificationSetIDSet.iterator();
        while (localNotificationSetIDSetIterator.hasNext()) {
            String localNotificationID = (String) localNotificationSetIDSetIterator.next();

            // Fields are rebuilt one by one, and a blank or missing preference leaves that field
            // at the notification's default.
            BCLocalNotification localNotification = new BCLocalNotification(Integer.parseInt(localNotificationID));

            String fireInSiteID = sharedPreferences.getString(String.format("BCLocalNotification_%s_FireInSiteID", localNotificationID), "");
            String fireInSiteName = sharedPreferences.getString(String.format("BCLocalNotification_%s_FireInSiteName", localNotificationID), "");

            if (!AdDataParser.isBlank(fireInSiteID) || !AdDataParser.isBlank(fireInSiteName)) {
                BCSite fireInSite = localNotification.getFireInSite();
                if (fireInSite == null) {
                    fireInSite = new BCSite();
                }

                if (!AdDataParser.isBlank(fireInSiteID)) {
                    fireInSite.setSiteID(fireInSiteID);
                }

                if (!AdDataParser.isBlank(fireInSiteName)) {
                    fireInSite.setName(fireInSiteName);
                }

                localNotification.setFireInSite(fireInSite);
            }

            // Zero, the default for a missing key, means no fire-after date is set.
            long fireAfterLong = sharedPreferences.getLong(String.format("BCLocalNotification_%s_FireAfter", localNotificationID), 0);

            if (fireAfterLong > 0) {
                Date fireAfter = new Date(fireAfterLong);

                localNotification.setFireAfter(fireAfter);
            }

            Set<String> fireInCategoriesSet = sharedPreferences.getStringSet(String.format("BCLocalNotification_%s_FireInCategories", localNotificationID), new HashSet<String>());
            List<BCCategory> fireInCategories = new ArrayList<BCCategory>();

            Iterator fireInCategoriesSetIterator = fireInCategoriesSet.iterator();
            while (fireInCategoriesSetIterator.hasNext()) {
                String fireInCategoryName = (String) fireInCategoriesSetIterator.next();

                BCCategory fireInCategory = new BCCategory();
                fireInCategory.setName(fireInCategoryName);

                fireInCategories.add(fireInCategory);
            }

            if (fireInCategories.size() > 0) {
                localNotification.setFireInCategories(fireInCategories);
            }

            String fireInProximityString = sharedPreferences.getString(String.format("BCLocalNotification_%s_FireInProximity", localNotificationID), "");

            if (!AdDataParser.isBlank(fireInProximityString)) {
                // The stored string must name a BCProximity constant exactly, or valueOf throws
                // IllegalArgumentException.
                BCBeacon.BCProximity fireInProximity = BCBeacon.BCProximity.valueOf(fireInProximityString);

                localNotification.setFireInProximity(fireInProximity);
            }

            String alertContentTitle = sharedPreferences.getString(String.format("BCLocalNotification_%s_AlertContentTitle", localNotificationID), "");

            if (!AdDataParser.isBlank(alertContentTitle)) {
                localNotification.setAlertContentTitle(alertContentTitle);
            }

            String alertContentText = sharedPreferences.getString(String.format("BCLocalNotification_%s_AlertContentText", localNotificationID), "");

            if (!AdDataParser.isBlank(alertContentText)) {
                localNotification.setAlertContentText(alertContentText);
            }

            String alertSmallIconString = sharedPreferences.getString(String.format("BCLocalNotification_%s_AlertSmallIcon", localNotificationID), "");

            if (!AdDataParser.isBlank(alertSmallIconString)) {
                // The small icon is stored as a decimal string and must parse as an int.
                int alertSmallIcon = Integer.parseInt(alertSmallIconString);

                localNotification.setAlertSmallIcon(alertSmallIcon);
            }

            String alertSoundString = sharedPreferences.getString(String.format("BCLocalNotification_%s_AlertSound", localNotificationID), "");

            if (!AdDataParser.isBlank(alertSoundString)) {
                Uri alertSound = Uri.parse(alertSoundString);

                localNotification.setAlertSound(alertSound);
            }
            String contentIntentClassName = sharedPreferences.getString(String.format("BCLocalNotification_%s_ContentIntentClassName", localNotificationID), "");

            if (!AdDataParser.isBlank(contentIntentClassName)) {
                Intent contentIntent = null;

                try {
                    // A class name that no longer resolves is logged, and the notification keeps
                    // no content intent.
                    contentIntent = new Intent(getServiceContext(), Class.forName(contentIntentClassName));
                    localNotification.setContentIntent(contentIntent);
                } catch (ClassNotFoundException e) {
                    Log.e(TAG, e.toString());
                }
            }

            // Duplicates are found with BCLocalNotification.equals, so a notification that is both
            // scheduled and stored is added only once.
            if (!localNotifications.contains(localNotification)) {
                localNotifications.add(localNotification);
            }
        }

        // Everything is cancelled before rescheduling, so nothing ends up scheduled twice.
        BCLocalNotificationManager.getInstance().cancelAllLocalNotifications();

        for (BCLocalNotification localNotification : localNotifications) {
            BCLocalNotificationManager.getInstance().scheduleLocalNotification(localNotification, true);
        }
    }

    /**
     * Loads only options stored as non-blank strings, so missing keys leave the defaults of the
     * environment; the keys match those written by saveValteNorSDKOptions.
     */
    private void configureValteNorSDKWithOptions() {
        HashMap<String, String> options = new HashMap<String, String>();

        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        String useStageApiString = sharedPreferences.getString("BC_OPTION_USE_STAGE_API", "");

        if (!AdDataParser.isBlank(useStageApiString)) {
            options.put("BC_OPTION_USE_STAGE_API", useStageApiString);
        }

        String beaconVisitTrackingEnabledString = sharedPreferences.getString("BC_OPTION_BEACON_VISIT_TRACKING_ENABLED", "");

        if (!AdDataParser.isBlank(beaconVisitTrackingEnabledString)) {
            options.put("BC_OPTION_BEACON_VISIT_TRACKING_ENABLED", beaconVisitTrackingEnabledString);
        }

        String monitorValteNorRegionOnStartupString = sharedPreferences.getString("BC_OPTION_MONITOR_BLUE_CATS_REGION_ON_STARTUP", "");

        if (!AdDataParser.isBlank(monitorValteNorRegionOnStartupString)) {
            options.put("BC_OPTION_MONITOR_BLUE_CATS_REGION_ON_STARTUP", monitorValteNorRegionOnStartupString);
        }

        String monitorAllAvailableRegionsOnStartupString = sharedPreferences.getString("BC_OPTION_MONITOR_ALL_AVAILABLE_REGIONS_ON_STARTUP", "");

        if (!AdDataParser.isBlank(monitorAllAvailableRegionsOnStartupString)) {
            options.put("BC_OPTION_MONITOR_ALL_AVAILABLE_REGIONS_ON_STARTUP", monitorAllAvailableRegionsOnStartupString);
        }

        String useEnergySaverScanStrategyString = sharedPreferences.getString("BC_OPTION_USE_ENERGY_SAVER_SCAN_STRATEGY", "");

        if (!AdDataParser.isBlank(useEnergySaverScanStrategyString)) {
            options.put("BC_OPTION_USE_ENERGY_SAVER_SCAN_STRATEGY", useEnergySaverScanStrategyString);
        }

        String crowdSourceBeaconUpdatesString = sharedPreferences.getString("BC_OPTION_CROWD_SOURCE_BEACON_UPDATES", "");

        if (!AdDataParser.isBlank(crowdSourceBeaconUpdatesString)) {
            options.put("BC_OPTION_CROWD_SOURCE_BEACON_UPDATES", crowdSourceBeaconUpdatesString);
        }

        String useLocalStorageString = sharedPreferences.getString("BC_OPTION_USE_LOCAL_STORAGE", "");

        if (!AdDataParser.isBlank(useLocalStorageString)) {
            options.put("BC_OPTION_USE_LOCAL_STORAGE", useLocalStorageString);
        }

        String cacheAllBeaconsForAppString = sharedPreferences.getString("BC_OPTION_CACHE_ALL_BEACONS_FOR_APP", "");

        if (!AdDataParser.isBlank(cacheAllBeaconsForAppString)) {
            options.put("BC_OPTION_CACHE_ALL_BEACONS_FOR_APP", cacheAllBeaconsForAppString);
        }

        String discoverBeaconsNearbyString = sharedPreferences.getString("BC_OPTION_DISCOVER_BEACONS_NEARBY", "");

        if (!AdDataParser.isBlank(discoverBeaconsNearbyString)) {
            options.put("BC_OPTION_DISCOVER_BEACONS_NEARBY", discoverBeaconsNearbyString);
        }

        String cacheRefreshTimeIntervalString = sharedPreferences.getString("BC_OPTION_CACHE_REFRESH_TIME_INTERVAL_IN_MILLISECONDS", "");

        if (!AdDataParser.isBlank(cacheRefreshTimeIntervalString)) {
            options.put("BC_OPTION_CACHE_REFRESH_TIME_INTERVAL_IN_MILLISECONDS", cacheRefreshTimeIntervalString);
        }

        String useRssiSmoothingString = sharedPreferences.getString("BC_OPTION_USE_RSSI_SMOOTHING", "");

        if (!AdDataParser.isBlank(useRssiSmoothingString)) {
            options.put("BC_OPTION_USE_RSSI_SMOOTHING", useRssiSmoothingString);
        }

        for (String key : options.keySet()) {
        }

        // Values are the strings written by saveValteNorSDKOptions, such as true or false; turning
        // them back into typed options is left to putOptions.
        ServiceLocator.SingletonHolder.INSTANCE.getEnvironment().putOptions(options);
    }

    /**
     * Writes every option as a string on each start; configureValteNorSDKWithOptions reads these
     * back after a restart.
     */
    private void saveValteNorSDKOptions() {
        SdkOptions options = ServiceLocator.SingletonHolder.INSTANCE.getEnvironment();

        SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();
        // Each option is stored through String.valueOf under the same key that
        // configureValteNorSDKWithOptions reads.
        sharedPreferencesEditor.putString("BC_OPTION_USE_STAGE_API", String.valueOf(options.isUseStageApi()));
        sharedPreferencesEditor.putString("BC_OPTION_BEACON_VISIT_TRACKING_ENABLED", String.valueOf(options.isBeaconVisitTrackingEnabled()));
        sharedPreferencesEditor.putString("BC_OPTION_MONITOR_BLUE_CATS_REGION_ON_STARTUP", String.valueOf(options.isMonitorValteNorRegionOnStartup()));
        sharedPreferencesEditor.putString("BC_OPTION_MONITOR_ALL_AVAILABLE_REGIONS_ON_STARTUP", String.valueOf(options.isMonitorAllAvailableRegionsOnStartup()));
        sharedPreferencesEditor.putString("BC_OPTION_USE_ENERGY_SAVER_SCAN_STRATEGY", String.valueOf(options.isUseEnergySaverScanStrategy()));
        sharedPreferencesEditor.putString("BC_OPTION_CROWD_SOURCE_BEACON_UPDATES", String.valueOf(options.isCrowdSourceBeaconUpdates()));
        sharedPreferencesEditor.putString("BC_OPTION_USE_LOCAL_STORAGE", String.valueOf(options.isUseLocalStorage()));
        sharedPreferencesEditor.putString("BC_OPTION_CACHE_ALL_BEACONS_FOR_APP", String.valueOf(options.isCacheAllBeaconsForApp()));
        sharedPreferencesEditor.putString("BC_OPTION_DISCOVER_BEACONS_NEARBY", String.valueOf(options.isDiscoverBeaconsNearby()));
        sharedPreferencesEditor.putString("BC_OPTION_CACHE_REFRESH_TIME_INTERVAL_IN_MILLISECONDS", String.valueOf(options.getCacheRefreshTimeIntervalInMillis()));
        sharedPreferencesEditor.putString("BC_OPTION_USE_RSSI_SMOOTHING", String.valueOf(options.isUseRssiSmoothing()));

        // commit writes synchronously, so the options are stored before onStartCommand goes on to
        // notify callbacks.
        sharedPreferencesEditor.commit();
    }
}
