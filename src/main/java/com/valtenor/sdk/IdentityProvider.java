/*
 * Supplies two identifiers: a random id made once on first request, and a device identifier filled
 * in asynchronously. On construction, and again whenever the service reports a start, a background
 * task asks Play services for the advertising id and keeps it only when ad tracking is not
 * limited. On the main thread it then falls back to the Android id and finally to a random UUID,
 * tagging the result "aid:" or "bc:". Until a task finishes, getDeviceIdentifier returns the empty
 * string set in the constructor.
 */
package com.valtenor.sdk;

import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

class IdentityProvider {
    private String uuid;
    private String deviceIdentifier;

    /**
     * While the field is blank this stores "bc:" plus a random UUID, so every later call returns
     * that same value, "bc:" followed by the 36-character UUID text.
     */
    public final String getUuid() {
        final String generateRandomUUID;
        synchronized (uuid) {
            if (AdDataParser.isBlank(uuid)) {
                uuid = UUID.randomUUID().toString();
                uuid = "bc:" + uuid;
            }
            generateRandomUUID = uuid;
        }
        return generateRandomUUID;
    }

    public final String getDeviceIdentifier() {
        synchronized (deviceIdentifier) {
            return deviceIdentifier;
        }
    }

    /**
     * Both fields start as "" rather than null because the getters synchronize on them, which
     * would throw on null. Registering the callback before the first load lets a later service
     * start rerun the lookup.
     */
    public IdentityProvider() {

        uuid = "";
        deviceIdentifier = "";
        ValteNorSDKService.registerValteNorSDKServiceCallback(getClass().getName(), callback);
        loadAdvertisingId();
    }

    /**
     * Only onDidStartService acts. It reloads the identifier, which matters when the constructor
     * ran before a service context existed and both lookups were skipped.
     */
    private IValteNorSDKServiceCallback callback = new IValteNorSDKServiceCallback() {
        @Override
        public final void onDidStartService() {
            loadAdvertisingId();
        }

        @Override
        public void onDidStopService() {

        }

        @Override
        public void onDidEnterBackground() {

        }

        @Override
        public void onDidEnterForeground() {

        }

        @Override
        public void onDidEnterASite() {

        }

        @Override
        public void onDidExitAllSites() {

        }

        @Override
        public void onScanStart(String s, long l) {

        }

        @Override
        public void onScanStop(String s, long l) {

        }

        @Override
        public void onScanResult(String s) {

        }

        @Override
        public void onDidFailWithError(BCError bcError) {

        }
    };

    private void loadAdvertisingId() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected final String doInBackground(final Void... params) {

                // The id stays "" when there is no service context, when tracking is limited or
                // when a caught exception occurs, and onPostExecute then moves to its fallbacks.
                String id = "";
                try {
                    try {

                        if (ValteNorSDKService.getServiceContext() != null) {
                            AdvertisingIdClient.Info idInfo;
                            idInfo = AdvertisingIdClient.getAdvertisingIdInfo(ValteNorSDKService.getServiceContext());
                            if (!idInfo.isLimitAdTrackingEnabled()) {
                                id = idInfo.getId();
                            }
                        }
                    } catch (IllegalStateException exception) {
                        Log.e("BCIdentityProvider", exception.toString());
                    } catch (GooglePlayServicesRepairableException exception) {
                        Log.e("BCIdentityProvider", exception.toString());
                    } catch (GooglePlayServicesNotAvailableException exception) {
                        Log.e("BCIdentityProvider", exception.toString());
                    }

                } catch (IOException exception) {
                    Log.e("BCIdentityProvider", exception.toString());
                }
                return id;
            }

            @Override
            protected final void onPostExecute(final String id) {
                synchronized (deviceIdentifier) {
                    deviceIdentifier = id;

                    if (AdDataParser.isBlank(deviceIdentifier)) {
                        try {
                            if (ValteNorSDKService.getServiceContext() != null) {
                                deviceIdentifier = Settings.Secure.getString(ValteNorSDKService.getServiceContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                            }
                        } catch (Exception exception) {
                            Log.e("BCIdentityProvider", exception.toString());
                        }
                    }

                    // A non-blank value from either the advertising id or the Android id gets
                    // "aid:", so the prefix does not tell those two apart; only the random
                    // fallback gets "bc:".
                    if (AdDataParser.isBlank(deviceIdentifier)) {
                        deviceIdentifier = "bc:" + UUID.randomUUID().toString();
                    } else {
                        deviceIdentifier = "aid:" + deviceIdentifier;
                    }
                }
            }
        }.execute();
    }
}
