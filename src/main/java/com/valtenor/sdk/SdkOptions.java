package com.valtenor.sdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * These options can be passed to the SDK on startup. The SDK uses them to change
 * behavior at runtime.
 *
 */
class SdkOptions {

    /**
     * The {@link Boolean} value will indicate whether or not the SDK has
     * been fully initialized.
     */
    private Boolean initialized = false;

    /**
     * The app token used by the SDK for API requests.
     */
    private String appToken = "";

    /**
     * The username used by the SDK for API requests.
     */
    private String username = "";

    /**
     * The password used by the SDK for API requests.
     */
    private String password = "";

    /**
     * Map of key value pairs representing SDK options
     */
    private Map<String, String> options = new ConcurrentHashMap<>();

    /**
     * Thread-safe get method to retrieve the app token used by the SDK for API requests.
     *
     * @return The app token.
     */
    public final String getAppToken() {
        // The lock is taken on the current string object, and setAppToken replaces that object, so
        // a reader and a writer can hold different monitors at the same moment.
        synchronized (appToken) {
            return appToken;
        }
    }

    /**
     * Thread-safe get method to retrieve the username used by the SDK for API requests.
     *
     * @return The username.
     */
    public final String getUsername() {
        synchronized (username) {
            return username;
        }
    }

    /**
     * Thread-safe get method to retrieve the password used by the SDK for API requests.
     *
     * @return The password.
     */
    public final String getPassword() {
        synchronized (password) {
            return password;
        }
    }

    /**
     * Whether the SDK uses the stage API instead of the production API.
     * Defaults to false.
     *
     * @return True if the Option is present and is set to true, false otherwise
     */
    public final boolean isUseStageApi() {
        // The constructor seeds this key with "false", so false is returned unless putOptions
        // supplied another value; any text other than "true", in any letter case, also reads as
        // false.
        boolean retVal = options.containsKey("BC_OPTION_USE_STAGE_API") ?
                Boolean.parseBoolean(options.get("BC_OPTION_USE_STAGE_API")) : false;

        return retVal;
    }

    /**
     * Whether the SDK records beacon visits. Defaults to true.
     *
     * @return True if the Option is present and is set to true, false otherwise.
     */
    public final boolean isBeaconVisitTrackingEnabled() {
        // The constructor seeds this key with "true". The false fallback applies only if the key
        // was removed, which putOptions cannot do, since ConcurrentHashMap rejects null values.
        boolean retVal = options.containsKey("BC_OPTION_BEACON_VISIT_TRACKING_ENABLED") ?
                Boolean.parseBoolean(options.get("BC_OPTION_BEACON_VISIT_TRACKING_ENABLED")) : false;

        return retVal;
    }

    /**
     * Whether the SDK's own region is monitored on startup. Defaults to true.
     *
     * @return True if the Option is present and is set to true, false otherwise.
     */
    public final boolean isMonitorValteNorRegionOnStartup() {
        boolean retVal = options.containsKey("BC_OPTION_MONITOR_BLUE_CATS_REGION_ON_STARTUP") ?
                Boolean.parseBoolean(options.get("BC_OPTION_MONITOR_BLUE_CATS_REGION_ON_STARTUP")) : false;

        return retVal;
    }

    /**
     * Whether all available regions are monitored on startup. Defaults to true.
     *
     * @return True if the Option is present and is set to true, false otherwise.
     */
    public final boolean isMonitorAllAvailableRegionsOnStartup() {
        boolean retVal = options.containsKey("BC_OPTION_MONITOR_ALL_AVAILABLE_REGIONS_ON_STARTUP") ?
                Boolean.parseBoolean(options.get("BC_OPTION_MONITOR_ALL_AVAILABLE_REGIONS_ON_STARTUP")) : false;

        return retVal;
    }

    /**
     * Whether the SDK uses the energy saving scan strategy. Defaults to true.
     *
     * @return True if the Option is present and is set to true, false otherwise.
     */
    public final boolean isUseEnergySaverScanStrategy() {
        boolean retVal = options.containsKey("BC_OPTION_USE_ENERGY_SAVER_SCAN_STRATEGY") ?
                Boolean.parseBoolean(options.get("BC_OPTION_USE_ENERGY_SAVER_SCAN_STRATEGY")) : false;

        return retVal;
    }

    /**
     * Whether the SDK crowd sources beacon updates. Defaults to true.
     *
     * @return True if the Option is present and is set to true, false otherwise.
     */
    public final boolean isCrowdSourceBeaconUpdates() {
        boolean retVal = options.containsKey("BC_OPTION_CROWD_SOURCE_BEACON_UPDATES") ?
                Boolean.parseBoolean(options.get("BC_OPTION_CROWD_SOURCE_BEACON_UPDATES")) : false;

        return retVal;
    }

    /**
     * Whether the SDK uses local storage. Defaults to false.
     *
     * @return True if the Option is present and is set to true, false otherwise.
     */
    public final boolean isUseLocalStorage() {
        boolean retVal = options.containsKey("BC_OPTION_USE_LOCAL_STORAGE") ?
                Boolean.parseBoolean(options.get("BC_OPTION_USE_LOCAL_STORAGE")) : false;

        return retVal;
    }

    /**
     * Whether the SDK caches all beacons for the app. Defaults to false.
     *
     * @return True if the Option is present and is set to true, false otherwise.
     */
    public final boolean isCacheAllBeaconsForApp() {
        boolean retVal = options.containsKey("BC_OPTION_CACHE_ALL_BEACONS_FOR_APP") ?
                Boolean.parseBoolean(options.get("BC_OPTION_CACHE_ALL_BEACONS_FOR_APP")) : false;

        return retVal;
    }

    /**
     * Whether the SDK discovers nearby beacons. Defaults to true.
     *
     * @return True if the Option is present and is set to true, false otherwise.
     */
    public final boolean isDiscoverBeaconsNearby() {
        boolean retVal = options.containsKey("BC_OPTION_DISCOVER_BEACONS_NEARBY") ?
                Boolean.parseBoolean(options.get("BC_OPTION_DISCOVER_BEACONS_NEARBY")) : false;

        return retVal;
    }

    /**
     * Whether the SDK smooths beacon RSSI readings. Defaults to true.
     *
     * @return True if the Option is present and is set to true, false otherwise.
     */
    public final boolean isUseRssiSmoothing() {
        boolean retVal = options.containsKey("BC_OPTION_USE_RSSI_SMOOTHING") ?
                Boolean.parseBoolean(options.get("BC_OPTION_USE_RSSI_SMOOTHING")) : false;

        return retVal;
    }

    /**
     * The length of time between refreshes of the beacon cache. Default is 5 minutes
     * (300 000). Values below 30 000 are raised to 30 000. Unit is in milliseconds.
     *
     * @return The time in milliseconds in between each Beacon cache refresh or the default time.
     */
    public final long getCacheRefreshTimeIntervalInMillis() {
        long retVal;
        // This key has no constructor default, so the 300000 ms fallback below applies until a
        // caller puts one in.
        if (options.containsKey("BC_OPTION_CACHE_REFRESH_TIME_INTERVAL_IN_MILLISECONDS")) {
            // A non-numeric value throws NumberFormatException to the caller; it does not fall
            // back to the default.
            retVal = Long.parseLong(options.get("BC_OPTION_CACHE_REFRESH_TIME_INTERVAL_IN_MILLISECONDS"));
            // For example, "5000" becomes 30000, while "60000" stays 60000.
            if (retVal < 30000L) {
                retVal = 30000L;
            }
        } else {
            retVal = 300000L;
        }

        return retVal;
    }

    /**
     * Thread-safe get method for the initialized flag.
     *
     * @return True if the SDK has been initialized and started.
     */
    public final Boolean getInitialized() {
        // Autoboxed Booleans are shared instances, so this lock is on Boolean.FALSE or
        // Boolean.TRUE, which any other code can also lock on.
        synchronized (initialized) {
            return initialized;
        }
    }

    /**
     * Constructor for SDK options.
     */
    public SdkOptions() {

        // Set the default SDK option values.
        this.options.put("BC_OPTION_USE_STAGE_API", "false");
        // These seeded values are the defaults described on each getter; the getter's false
        // fallback is used only when a key is absent.
        this.options.put("BC_OPTION_BEACON_VISIT_TRACKING_ENABLED", "true");
        this.options.put("BC_OPTION_MONITOR_BLUE_CATS_REGION_ON_STARTUP", "true");
        this.options.put("BC_OPTION_MONITOR_ALL_AVAILABLE_REGIONS_ON_STARTUP", "true");
        this.options.put("BC_OPTION_USE_ENERGY_SAVER_SCAN_STRATEGY", "true");
        this.options.put("BC_OPTION_CROWD_SOURCE_BEACON_UPDATES", "true");
        this.options.put("BC_OPTION_USE_LOCAL_STORAGE", "false");
        this.options.put("BC_OPTION_CACHE_ALL_BEACONS_FOR_APP", "false");
        this.options.put("BC_OPTION_DISCOVER_BEACONS_NEARBY", "true");
        this.options.put("BC_OPTION_USE_RSSI_SMOOTHING", "true");

    }

    /**
     * Puts a set of options into the SDK options.
     *
     * @param options The options to include in the collection.
     */
    public final void putOptions(Map<String, String> options) {
        // If the map is neither null nor empty.
        if (options != null && options.size() != 0) {
            // Iterate through the map keys.
            for (String key : options.keySet()) {
                // Add each option in the map to the current collection,
                // thereby overriding any that may be defined here already.
                this.options.put(key, options.get(key));
            }
        }
    }

    /**
     * Thread-safe set method for the app token used by the SDK.
     *
     * @param appToken The app token to set.
     */
    public final void setAppToken(String appToken) {
        // The lock is taken on the old token object, and the field is then pointed at the new one.
        synchronized (this.appToken) {
            this.appToken = appToken;
        }

        ApiClient apiClient = ServiceLocator.SingletonHolder.INSTANCE.getApiClient();

        // The ApiClient uses full credentials only when both username and password are non-blank;
        // otherwise it uses the token alone.
        if(!AdDataParser.isBlank(this.getUsername()) && !AdDataParser.isBlank(this.getPassword())) {
            apiClient.setCredentials(appToken, this.getUsername(), this.getPassword());
        } else {
            apiClient.setAuthToken(appToken);
        }
    }

    /**
     * Set method for the credentials used by the SDK.
     *
     * @param username The username to set.
     * @param password The password to set.
     */
    public final void setCredentials(String username, String password) {
        synchronized (this.username) {
            this.username = username;
        }

        synchronized (this.password) {
            this.password = password;
        }
        
        // Before startSdk has run, the credentials are only stored; startSdk later passes them to
        // the ApiClient.
        if(!AdDataParser.isBlank(getAppToken()) && this.getInitialized()) {
            ServiceLocator.SingletonHolder.INSTANCE.getApiClient().setCredentials(this.getAppToken(), this.getUsername(), this.getPassword());
        }
    }

    /**
     * Sets the app token, starts the SDK and, if a token is set, verifies the app.
     * Once the app is verified and all beacons are to be cached, the beacon cache is updated.
     *
     * @param accountToken The app token.
     */
    public final void loginWithAppToken(final String accountToken) {
        // The token must be stored before startSdk runs, because startSdk reads it to configure
        // the ApiClient.
        this.setAppToken(accountToken);

        // Set up web endpoints and start the services.
        this.startSdk();

        // With a blank token the SDK still starts, but the app is not verified and no beacon
        // caching happens.
        if (!AdDataParser.isBlank(this.getAppToken())) {
            final SdkOptions self = this;
            ServiceLocator.SingletonHolder.INSTANCE.getAccountManager().verifyAppWithToken(accountToken, new BCAccountManagerCallback() {

                @Override
                public void onDidLogInPerson(BCPerson loggedInPerson) {
                }

                @Override
                public void onDidVerifyApp(BCApp accountApp) {
                    // This runs on the callback's thread, after verification succeeds, and reads
                    // the option at that moment rather than at login.
                    if (self.isCacheAllBeaconsForApp()) {
                        BCBeaconManager beaconManager = ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager();
                        ServiceLocator.SingletonHolder.INSTANCE.getStorage().queueAllBeacons(beaconManager.getLastScanDate());
                    }
                }

                @Override
                public void onDidFailWithError(BCError error) {
                }

                @Override
                public void onDidLogOff() {

                }
            });
        }
    }

    /**
     * Passes the stored token and credentials to the API client, creates the
     * SDK services and marks the SDK as initialized.
     */
    public final void startSdk() {
        ApiClient apiClient = ServiceLocator.SingletonHolder.INSTANCE.getApiClient();

        // With a blank token the ApiClient is left untouched, and the services are still created
        // below.
        if(!AdDataParser.isBlank(this.getAppToken())) {
            if(!AdDataParser.isBlank(this.getUsername()) && !AdDataParser.isBlank(this.getPassword())) {
                apiClient.setCredentials(this.getAppToken(), this.getUsername(), this.getPassword());
            } else {
                apiClient.setAuthToken(this.getAppToken());
            }
        }

        // Set up the SDK services.
        ServiceLocator.SingletonHolder.INSTANCE.getNetwork();
        ServiceLocator.SingletonHolder.INSTANCE.getIdentityProvider();
        ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager();
        ServiceLocator.SingletonHolder.INSTANCE.getSiteManager();
        ServiceLocator.SingletonHolder.INSTANCE.getPreferences();
        ServiceLocator.SingletonHolder.INSTANCE.getStorage();

        // This must come after the services are created, because the Session is fetched from the
        // same locator.
        ServiceLocator.SingletonHolder.INSTANCE.getSession().setActive(this.isBeaconVisitTrackingEnabled());

        // Fully initialized now.
        synchronized (initialized) {
            // The flag is set last, so setCredentials only pushes credentials to the ApiClient
            // once all services exist.
            initialized = true;
        }
    }
}
