/*
 * Lazily creates one instance of each SDK component class by reflection and caches it in a map
 * keyed by its Class. Each accessor asks instantiate for its class, and getApiClient also sets the
 * client's base address on every call. Callers reach the registry through
 * SingletonHolder.INSTANCE, which the JVM creates on first use.
 */
package com.valtenor.sdk;

import java.util.HashMap;
import java.util.Map;

final class ServiceLocator {
    private ServiceLocator() {
    }

    static final class SingletonHolder {
        static final ServiceLocator INSTANCE = new ServiceLocator();
    }

    Map<Object, Object> instances = new HashMap<Object, Object>();

    /**
     * The lookup and creation both run under the map's lock, so two threads cannot build the same
     * component twice. A class without an accessible no-argument constructor only prints a stack
     * trace and yields null, and because null is not cached the next call tries again.
     */
    private <T> T instantiate(Class<T> cls) {
        synchronized (instances) {
            T t = (T) instances.get(cls);
            if (t == null) {
                try {
                    t = cls.newInstance();
                    instances.put(cls, t);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            return t;
        }
    }

    public final BCBeaconManager getBeaconManager() {
        return instantiate(BCBeaconManager.class);
    }

    public final BCSiteManager getSiteManager() {
        return instantiate(BCSiteManager.class);
    }

    public final IdentityProvider getIdentityProvider() {
        return instantiate(IdentityProvider.class);
    }

    public final LocationController getNetwork() {
        return instantiate(LocationController.class);
    }

    public final ApiClient getApiClient() {
        ApiClient apiClient = instantiate(ApiClient.class);
        // The address comes from the valtenor.api.url system property, or otherwise from the stage
        // flag in SdkOptions. Because it is set on each call, a change takes effect the next time
        // getApiClient runs, even though the client is cached.
        apiClient.setApiKey(System.getProperty("valtenor.api.url", getEnvironment().isUseStageApi() ? "https://stage.api.vendor.example" : "https://api.vendor.example"));
        return apiClient;
    }

    public final UploadOperationManager getPreferences() {
        return instantiate(UploadOperationManager.class);
    }

    public final DownloadOperationManager getStorage() {
        return instantiate(DownloadOperationManager.class);
    }

    public final BCAccountManager getAccountManager() {
        return instantiate(BCAccountManager.class);
    }

    public final SdkOptions getEnvironment() {
        return instantiate(SdkOptions.class);
    }

    public final BeaconVisitTracker getSession() {
        return instantiate(BeaconVisitTracker.class);
    }

    public final BCBeaconRegionManager getBeaconRegionManager() {
        return instantiate(BCBeaconRegionManager.class);
    }

    public final BeaconStore getScheduler() {
        return instantiate(BeaconStore.class);
    }
}
