/*
 * Static entry point that applications call to configure and control the SDK's background service.
 * setOptions, setAppToken and setCredentialsWithUserName write into the shared environment held by
 * ServiceLocator's singleton. startPurring and stopPurring start and stop ValteNorSDKService
 * through a context kept in a static weak reference. getStatus combines the environment's
 * initialized flag, the account manager's token status and the network, location and Bluetooth
 * checks into a BCStatus. Foreground and background notifications reach the service only once it
 * has a service context. The string constants are keys for the options map and for intent actions
 * and extras.
 */
package com.valtenor.sdk;

import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * The class object that handles the main functionality of the SDK
 */
public class ValteNorSDK {
    private static final String TAG = ValteNorSDK.class.getSimpleName();

    public static final boolean DBG = false;

    /**
     * Keys for the map passed to setOptions; each key names one option, and the map's values are
     * strings.
     */
    public static final String BC_OPTION_MONITOR_BLUE_CATS_REGION_ON_STARTUP = "BC_OPTION_MONITOR_BLUE_CATS_REGION_ON_STARTUP";
    public static final String BC_OPTION_MONITOR_ALL_AVAILABLE_REGIONS_ON_STARTUP = "BC_OPTION_MONITOR_ALL_AVAILABLE_REGIONS_ON_STARTUP";
    public static final String BC_OPTION_DISCOVER_BEACONS_NEARBY = "BC_OPTION_DISCOVER_BEACONS_NEARBY";
    public static final String BC_OPTION_CACHE_ALL_BEACONS_FOR_APP = "BC_OPTION_CACHE_ALL_BEACONS_FOR_APP";
    public static final String BC_OPTION_CACHE_REFRESH_TIME_INTERVAL_IN_MILLISECONDS = "BC_OPTION_CACHE_REFRESH_TIME_INTERVAL_IN_MILLISECONDS";
    public static final String BC_OPTION_CROWD_SOURCE_BEACON_UPDATES = "BC_OPTION_CROWD_SOURCE_BEACON_UPDATES";
    public static final String BC_OPTION_USE_RSSI_SMOOTHING = "BC_OPTION_USE_RSSI_SMOOTHING";
    public static final String BC_OPTION_USE_LOCAL_STORAGE = "BC_OPTION_USE_LOCAL_STORAGE";
    public static final String BC_OPTION_BEACON_VISIT_TRACKING_ENABLED = "BC_OPTION_BEACON_VISIT_TRACKING_ENABLED";
    public static final String BC_OPTION_USE_ENERGY_SAVER_SCAN_STRATEGY = "BC_OPTION_USE_ENERGY_SAVER_SCAN_STRATEGY";
    public static final String BC_OPTION_USE_STAGE_API = "BC_OPTION_USE_STAGE_API";


    public static final String ACTION_DID_START_VALTENOR_SDK_SERVICE = "com.valtenor.sdk.ACTION_DID_START_VALTENOR_SDK_SERVICE";
    public static final String ACTION_DID_CACHE_SITE = "com.valtenor.sdk.ACTION_DID_CACHE_SITE";
    public static final String ACTION_DID_REMOVE_CACHED_SITE = "com.valtenor.sdk.ACTION_DID_REMOVE_CACHED_SITE";
    public static final String ACTION_DID_ENTER_BACKGROUND = "com.valtenor.sdk.ACTION_DID_ENTER_BACKGROUND";

    /**
     * Keys for intent extras; EXTRA_APP_TOKEN carries the token that startPurringWithAppToken
     * attaches to the service's start intent.
     */
    public static final String EXTRA_OPERATION_TYPE = "ValteNorSDK_OPERATION_TYPE";
    public static final String EXTRA_BEACON_VERSION = "EXTRA_BEACON_VERSION";
    public static final String EXTRA_BEACON_FIRMWARE = "ValteNorSDK_BEACON_FIRMWARE";
    public static final String EXTRA_APP_TOKEN = "ValteNorSDK_APP_TOKEN";
    public static final String EXTRA_STATUS = "ValteNorSDK_STATUS";
    public static final String EXTRA_SCAN_RECORD = "ValteNorSDK_SCAN_RECORD";
    public static final String EXTRA_ERROR = "ValteNorSDK_ERROR";
    public static final String EXTRA_UUID = "ValteNorSDK_UUID";
    public static final String EXTRA_MICRO_LOCATION = "ValteNorSDK_MICRO_LOCATION";
    public static final String EXTRA_CATEGORY = "ValteNorSDK_CATEGORY";
    public static final String EXTRA_APP = "ValteNorSDK_APP";
    public static final String EXTRA_SITE = "ValteNorSDK_SITE";
    public static final String EXTRA_BEACON = "ValteNorSDK_BEACON";
    public static final String EXTRA_BEACON_REGION = "ValteNorSDK_BEACON_REGION";
    public static final String EXTRA_SITE_ID = "ValteNorSDK_SITE_ID";
    public static final String EXTRA_DEVICE = "ValteNorSDK_DEVICE";
    public static final String EXTRA_RSSI = "ValteNorSDK_RSSI";
    public static final String EXTRA_EVENT = "ValteNorSDK_EVENT";
    public static final String EXTRA_PERSON = "ValteNorSDK_PERSON";
    public static final String EXTRA_BEACON_VISIT = "ValteNorSDK_BEACON_VISIT";

    public static final String EXTRA_TEAM = "ValteNorSDK_TEAM";
    public static final String EXTRA_TEAM_INVITE = "ValteNorSDK_TEAM_INVITE";
    public static final String EXTRA_JSON_DATA = "ValteNorSDK_JSON_DATA";
    public static final String EXTRA_APPS = "ValteNorSDK_APPS";
    public static final String EXTRA_SITES = "ValteNorSDK_SITES";
    public static final String EXTRA_TEAMS = "ValteNorSDK_TEAMS";
    public static final String EXTRA_TEAMMATES = "ValteNorSDK_TEAMMATES";
    public static final String EXTRA_CATEGORIES = "ValteNorSDK_CATEGORIES";
    public static final String EXTRA_BEACON_VISITS = "ValteNorSDK_BEACON_VISITS";
    public static final String EXTRA_BEACONS = "ValteNorSDK_BEACONS";
    public static final String EXTRA_SITE_ACCESS_TYPES = "ValteNorSDK_SITE_ACCESS_TYPES";
    public static final String EXTRA_PLATFORM_TYPES = "ValteNorSDK_PLATFORM_TYPES";
    public static final String EXTRA_MARKERS = "ValteNorSDK_MARKERS";
    public static final String EXTRA_EVENTS = "ValteNorSDK_EVENTS";
    public static final String EXTRA_BEACON_MODES = "ValteNorSDK_BEACON_MODES";
    public static final String EXTRA_BEACON_REGIONS = "ValteNorSDK_BEACON_REGIONS";
    public static final String EXTRA_ALERTS = "ValteNorSDK_ALERTS";
    public static final String EXTRA_BEACON_LOUDNESSES = "ValteNorSDK_BEACON_LOUDNESSES";
    public static final String EXTRA_MICRO_LOCATIONS = "ValteNorSDK_MICRO_LOCATIONS";
    public static final String EXTRA_TARGET_SPEEDS = "ValteNorSDK_TARGET_SPEEDS";

    public static final String EXTRA_BEACON_INSIGHTS = "ValteNorSDK_BEACON_INSIGHTS";
    public static final String EXTRA_TEAM_INSIGHTS = "ValteNorSDK_TEAM_INSIGHTS";
    public static final String EXTRA_SITE_INSIGHTS = "ValteNorSDK_SITE_INSIGHTS";
    public static final String EXTRA_CATEGORY_INSIGHTS = "ValteNorSDK_CATEGORY_INSIGHTS";
    public static final String EXTRA_APP_INSIGHTS = "ValteNorSDK_APP_INSIGHTS";
    public static final String EXTRA_TEAM_INVITES = "ValteNorSDK_TEAM_INVITES";


    /**
     * Held weakly so the SDK does not keep the caller's Context alive. Once that context is
     * collected, getApplicationContext returns null and stopPurring does nothing.
     */
    private static WeakReference<Context> mWeakApplicationContext;

    /**
     * Returns null both before any start call and after the referenced context has been collected.
     */
    public static Context getApplicationContext() {
        return ValteNorSDK.mWeakApplicationContext != null ? ValteNorSDK.mWeakApplicationContext.get() : null;
    }

    /**
     * Passes the map to the shared ServiceLocator environment, so the options apply to every user of
     * the SDK in the process.
     */
    public static void setOptions(Map<String, String> options) {
        ServiceLocator.SingletonHolder.INSTANCE.getEnvironment().putOptions(options);
    }
	
	/**
	 * Records the passed context for stopPurring, replacing any earlier one. It then asks that
	 * context to start ValteNorSDKService with an intent that carries no extras.
	 */
	public static void startPurring(Context context) {
        ValteNorSDK.mWeakApplicationContext = new WeakReference<Context>(context);
        Intent startIntent = new Intent(context, ValteNorSDKService.class);
        context.startService(startIntent);
    }
	
	/**
	 * Same as startPurring, except the start intent carries appToken under EXTRA_APP_TOKEN. The
	 * token is not written to the environment here, unlike setAppToken.
	 */
	public static void startPurringWithAppToken(Context context, String appToken) {
        ValteNorSDK.mWeakApplicationContext = new WeakReference<Context>(context);
        Intent startIntent = new Intent(context, ValteNorSDKService.class);
        startIntent.putExtra(EXTRA_APP_TOKEN, appToken);
        context.startService(startIntent);
    }
	
	/**
	 * Stops the service through the context saved by the most recent start call. If no start call
	 * was made, or that context has been collected, the call does nothing.
	 */
	public static void stopPurring() {
        if(ValteNorSDK.mWeakApplicationContext != null) {
            Context context = ValteNorSDK.mWeakApplicationContext.get();
            if (context != null) {
                Intent stopIntent = new Intent(context, ValteNorSDKService.class);
                context.stopService(stopIntent);
            }
        }
    }

    /**
     * When a non-blank token is already stored and differs from the new one, every beacon is
     * removed from the beacon manager before the token is replaced. For example, stored "a" then
     * setAppToken("b") clears beacons, while setAppToken("a") again does not. Setting the first
     * token never clears, and a null new token against a non-blank stored one does clear.
     */
    public static void setAppToken(String appToken) {
        final SdkOptions environment = ServiceLocator.SingletonHolder.INSTANCE.getEnvironment();
        if (!AdDataParser.isBlank(environment.getAppToken()) && !environment.getAppToken().equals(appToken)) {
            ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager().removeAllBeacons();
        }
        environment.setAppToken(appToken);
    }

    public static void setCredentialsWithUserName(String userName, String password) {
        final SdkOptions environment = ServiceLocator.SingletonHolder.INSTANCE.getEnvironment();
        // Beacons are cleared only when all four conditions hold: the stored user name is
        // non-blank and differs from userName, and the stored password is non-blank and differs
        // from password. Changing only the user name, or only the password, keeps the beacons.
        if (!AdDataParser.isBlank(environment.getUsername()) && !environment.getUsername().equals(userName) &&
                !AdDataParser.isBlank(environment.getPassword()) && !environment.getPassword().equals(password)) {
            ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager().removeAllBeacons();
        }

        environment.setCredentials(userName, password);
    }

    /**
     * Forwarded only when the service has a service context; a call made before that is not passed
     * on.
     */
    public static void didEnterForeground() {
        if(ValteNorSDKService.getServiceContext() != null) {
            ValteNorSDKService.didEnterForeground();
        }
    }

    /**
     * Uses the same guard as didEnterForeground, so an early call is not passed on.
     */
    public static void didEnterBackground() {
        if(ValteNorSDKService.getServiceContext() != null) {
            ValteNorSDKService.didEnterBackground();
        }
    }

    public static BCStatus getStatus() {
        final SdkOptions environment = ServiceLocator.SingletonHolder.INSTANCE.getEnvironment();
        final BCStatus status;
        // NEVER_PURRED depends only on the environment's initialized flag, not on whether a start
        // call was made.
        if (environment.getInitialized()) {
            BCAppTokenVerificationStatus verificationStatus = getAppTokenVerificationStatus();
            // && binds tighter than ||, so this reads: token status is neither VERIFIED nor
            // NOT_VERIFIED, or there is no network, or no location authorization, or Bluetooth is
            // off. NOT_VERIFIED therefore does not count as an error. For example, an initialized
            // environment with a NOT_PROVIDED or INVALID token gives PURRING_WITH_ERRORS even when
            // network, location and Bluetooth are all fine.
            if (verificationStatus != BCAppTokenVerificationStatus.BC_APP_TOKEN_VERIFICATION_STATUS_VERIFIED &&
                    verificationStatus != BCAppTokenVerificationStatus.BC_APP_TOKEN_VERIFICATION_STATUS_NOT_VERIFIED
                    || !isNetworkReachable() || !isLocationAuthorized() || !isBluetoothEnabled()) {
                status = BCStatus.BC_STATUS_PURRING_WITH_ERRORS;
            } else {
                status = BCStatus.BC_STATUS_PURRING;
            }
        } else {
            status = BCStatus.BC_STATUS_NEVER_PURRED;
        }

        return status;
    }

    /**
     * Resolves in this order: a blank stored token gives NOT_PROVIDED. Otherwise a null status
     * from the account manager gives NOT_VERIFIED. Otherwise the account manager's status is
     * returned unchanged.
     */
    public static BCAppTokenVerificationStatus getAppTokenVerificationStatus() {
        return AdDataParser.isBlank(ServiceLocator.SingletonHolder.INSTANCE.getEnvironment().getAppToken()) ? BCAppTokenVerificationStatus.BC_APP_TOKEN_VERIFICATION_STATUS_NOT_PROVIDED :
                ServiceLocator.SingletonHolder.INSTANCE.getAccountManager().getAppTokenStatus() == null ? BCAppTokenVerificationStatus.BC_APP_TOKEN_VERIFICATION_STATUS_NOT_VERIFIED :
                        ServiceLocator.SingletonHolder.INSTANCE.getAccountManager().getAppTokenStatus();
    }

    public static boolean isNetworkReachable() {
        // False unless the environment is initialized and the service has a context; only then is
        // the network checked against that service context.
        return ServiceLocator.SingletonHolder.INSTANCE.getEnvironment().getInitialized() && ValteNorSDKService.getServiceContext() != null ? AdDataParser.isNetworkAvailable(ValteNorSDKService.getServiceContext()) : false;
    }

    public static boolean isLocationAuthorized() {
        // Unlike the network and Bluetooth checks, this does not depend on the initialized flag.
        return LocationController.isAuthorized();
    }

    public static boolean isBluetoothEnabled() {
        // Returns false before initialization without asking the beacon manager.
        return ServiceLocator.SingletonHolder.INSTANCE.getEnvironment().getInitialized() ? ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager().isBluetoothEnabled() : false;
    }

    public static BCApp getCurrentApp() {
        // Reads the app from the account manager's verified state rather than from the stored
        // token.
        return ServiceLocator.SingletonHolder.INSTANCE.getAccountManager().getVerifiedApp();
    }

    /**
     * getAppTokenVerificationStatus itself produces only NOT_PROVIDED and NOT_VERIFIED; VERIFIED
     * and INVALID can only come from the account manager's stored status.
     */
    public enum BCAppTokenVerificationStatus {
        BC_APP_TOKEN_VERIFICATION_STATUS_NOT_PROVIDED,
        BC_APP_TOKEN_VERIFICATION_STATUS_NOT_VERIFIED,
        BC_APP_TOKEN_VERIFICATION_STATUS_VERIFIED,
        BC_APP_TOKEN_VERIFICATION_STATUS_INVALID
    }

    public enum BCStatus {
        BC_STATUS_NEVER_PURRED,
        BC_STATUS_PURRING,
        BC_STATUS_PURRING_WITH_ERRORS
    }
}
