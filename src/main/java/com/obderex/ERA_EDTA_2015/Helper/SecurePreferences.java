package com.obderex.ERA_EDTA_2015.Helper;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * The login store ("user-login"): the user's e-mail ("username"), password and the session
 * cookie ("myCookie"). Like AppPreferences, the constructor binds one static store for the whole
 * process, so the screens that have no instance (and Utilities.StoreRestoreTheSession, which has
 * no Context) use the static getString and put. Each screen passes its own secure-key text; the
 * values are kept under their plain names, so what one screen puts the others read whatever key
 * they pass.
 */
public final class SecurePreferences {

    private static SharedPreferences _sharedPrefs;

    public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) {
        // Every construction rebinds the one static store to preferenceName. Calling getString or
        // put before any construction throws NullPointerException.
        _sharedPrefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public static String getString(String key) {
        return _sharedPrefs.getString(key, null);
    }

    public static void put(String key, String value) {
        // commit writes synchronously, so a getString right after sees the value; the caller waits
        // on the disk write.
        _sharedPrefs.edit().putString(key, value).commit();
    }

    /**
     * Keeps the session cookie a response sets (the name=value part of its first Set-Cookie) under
     * "myCookie", where the later calls read it for their Cookie header. A response that sets
     * none leaves the stored cookie as it is.
     */
    public static void storeCookie(HttpResponse response) {
        Header setCookie = response.getFirstHeader("Set-Cookie");
        if (setCookie != null) {
            // Example: "sid=abc123; Path=/; HttpOnly" is stored as "sid=abc123".
            put("myCookie", setCookie.getValue().split(";")[0].trim());
        }
    }
}
