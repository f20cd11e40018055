/*
 * Builds one shared Gson on the first getGson call, with DateTypeAdapters handling Date in both
 * directions, and returns that same instance afterward.
 */
package com.valtenor.sdk;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

final class GsonHolder {

    private static Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().registerTypeAdapter(Date.class, DateTypeAdapters.serializer).registerTypeAdapter (Date.class, DateTypeAdapters.deserializer).create();
        }
        return gson;
    }
}
