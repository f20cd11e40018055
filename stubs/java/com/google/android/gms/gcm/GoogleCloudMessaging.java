// Stand-in for Google Play services' GoogleCloudMessaging (play-services-gcm): registration of
// the app for push messages. Here register() hands back a registration ID made on the first
// registration for the given sender IDs and kept in the app's preferences; no messages come.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * @return the registration ID of this app for these senders.
     * @throws IllegalArgumentException when no sender ID is given.
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        SharedPreferences preferences = context.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
        String key = "registrationId:" + TextUtils.join(",", senderIds);
        String registrationId = preferences.getString(key, null);
        if (registrationId == null) {
            // Made locally and never fails; Play services gets it from the GCM servers, throwing
            // IOException when they cannot be reached.
            registrationId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(key, registrationId).apply();
        }
        return registrationId;
    }
}
