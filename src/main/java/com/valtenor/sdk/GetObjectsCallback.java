/*
 * Turns the JSON reply of a BCGetObjectsRequestOperation into a Bundle and hands it to the
 * operation's listener, or forwards an error. onResponse parses the body once and picks one branch
 * by getOperationType. Each branch reads one named member of the root with the shared Gson and
 * stores the result under a fixed key next to the type. For some client error codes, onError first
 * downgrades a cached beacon's sync status. Both methods run on the request task's worker thread.
 */
package com.valtenor.sdk;

import android.os.Bundle;
import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

class GetObjectsCallback {
    final BCGetObjectsRequestOperation operation;

    GetObjectsCallback(BCGetObjectsRequestOperation operation) {
        this.operation = operation;
    }

    /**
     * Any exception here, such as a missing member or a root that is not an object, propagates to
     * GetObjectsRequestTask, which reports it through onError.
     */
    public void onResponse(String jsonResult) {

        // Parse the JSON result
        JsonParser parser = new JsonParser();
        JsonObject root = parser.parse(jsonResult).getAsJsonObject();

        Bundle result = new Bundle();
        // The type is stored first so listeners can tell which fields to read. A type that matches
        // no branch below yields a bundle holding only this entry.
        result.putSerializable("ValteNorSDK_OPERATION_TYPE", operation.getOperationType());

        // A beacon fetched by Bluetooth address is stamped with the current time and marked synced
        // before it is passed on. Single-beacon and latest-beacon fetches below get the same
        // treatment.
        if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_CACHE_BEACON_WITH_BLUETOOTH_ADDRESS) {
            BCBeacon beacon = GsonHolder.getGson().fromJson(root.get("beacon"),
                    BCBeacon.class);
            beacon.setSyncedAt(new Date());
            beacon.setSyncStatus(BCBeaconUpdates.BCSyncStatus.BC_SYNC_STATUS_SYNCED);
            result.putParcelable("ValteNorSDK_BEACON", beacon);

        } else if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_CACHE_SITE_WITH_SITE_ID) {
            BCSite site = GsonHolder.getGson().fromJson(root.get("site"),
                    BCSite.class);
            // Sites get a sync time but no sync status.
            site.setSyncedAt(new Date());
            result.putParcelable("ValteNorSDK_SITE", site);

        } else if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_VERIFY_CREDENTIALS) {
            // Person and app results are passed on as parsed, with no sync fields set.
            BCPerson person = GsonHolder.getGson().fromJson(root.get("user"),
                    BCPerson.class);

            result.putParcelable("ValteNorSDK_PERSON", person);

        }  else if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_VERIFY_APP_WITH_TOKEN) {
            BCApp app = GsonHolder.getGson().fromJson(root.get("app"),
                    BCApp.class);

            result.putParcelable("ValteNorSDK_APP", app);

        } else if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_PLATFORM_TYPES) {
            // List results follow one pattern. The named array is read as a typed array and
            // wrapped by Arrays.asList. It is then copied into an ArrayList because
            // putParcelableArrayList takes that type. For example, two entries under platformTypes
            // yield a two-element list.
            JsonArray jsonArray = root.getAsJsonArray("platformTypes");
            List<BCPlatformType> platformTypesList = Arrays.asList(GsonHolder.getGson().fromJson(jsonArray.getAsJsonArray(), BCPlatformType[].class));
            ArrayList<BCPlatformType> platformTypes = new ArrayList<>(platformTypesList);
            result.putParcelableArrayList("ValteNorSDK_PLATFORM_TYPES", platformTypes);

        } else if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_BEACON_LOUDNESSES) {
            JsonArray jsonArray = root.getAsJsonArray("beaconLoudnesses");
            List<BCBeaconLoudness> beaconLoudnesses = Arrays.asList(GsonHolder.getGson().fromJson(jsonArray.getAsJsonArray(), BCBeaconLoudness[].class));
            result.putParcelableArrayList("ValteNorSDK_BEACON_LOUDNESSES", new ArrayList<>(beaconLoudnesses));

        } else if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_TARGET_SPEEDS) {
            JsonArray jsonArray = root.getAsJsonArray("targetSpeeds");
            List<BCTargetSpeed> targetSpeeds = Arrays.asList(GsonHolder.getGson().fromJson(jsonArray.getAsJsonArray(), BCTargetSpeed[].class));
            result.putParcelableArrayList("ValteNorSDK_TARGET_SPEEDS", new ArrayList<>(targetSpeeds));

        } else if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_SITE_ACCESS_TYPES) {
            JsonArray jsonArray = root.getAsJsonArray("siteAccessTypes");
            List<BCSiteAccessType> siteAccessTypes = Arrays.asList(GsonHolder.getGson().fromJson(jsonArray.getAsJsonArray(), BCSiteAccessType[].class));
            result.putParcelableArrayList("ValteNorSDK_SITE_ACCESS_TYPES", new ArrayList<>(siteAccessTypes));

        } else if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_BEACON_MODES) {
            JsonArray jsonArray = root.getAsJsonArray("beaconModes");
            List<BCBeaconMode> beaconModes = Arrays.asList(GsonHolder.getGson().fromJson(jsonArray.getAsJsonArray(), BCBeaconMode[].class));
            result.putParcelableArrayList("ValteNorSDK_BEACON_MODES", new ArrayList<>(beaconModes));

        } else if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_BEACON_WITH_BEACON_ID ||
                operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_LATEST_BEACON) {
            BCBeacon beacon = GsonHolder.getGson().fromJson(root.get("beacon"),
                    BCBeacon.class);
            beacon.setSyncedAt(new Date());
            beacon.setSyncStatus(BCBeaconUpdates.BCSyncStatus.BC_SYNC_STATUS_SYNCED);
            result.putParcelable("ValteNorSDK_BEACON", beacon);

        } else if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_TEAM_INVITES) {
            JsonArray jsonArray = root.getAsJsonArray("teamInvites");
            List<BCTeamInvite> teamInvites = Arrays.asList(GsonHolder.getGson().fromJson(jsonArray.getAsJsonArray(), BCTeamInvite[].class));
            result.putParcelableArrayList("ValteNorSDK_TEAM_INVITES", new ArrayList<>(teamInvites));

        } else if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_APP_TOKEN) {
            // The token is stored as a plain string; a missing or non-string appToken throws.
            result.putString("ValteNorSDK_APP_TOKEN", root.get("appToken").getAsString());

        } else if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_BEACON_INSIGHTS) {
            // Insight results are single objects, read from a member named after the type and
            // passed on unchanged.
            BCBeaconInsights beaconInsights = GsonHolder.getGson().fromJson(root.get("beaconInsights"), BCBeaconInsights.class);
            result.putParcelable("ValteNorSDK_BEACON_INSIGHTS", beaconInsights);

        } else if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_TEAM_INSIGHTS) {
            BCTeamInsights teamInsights = GsonHolder.getGson().fromJson(root.get("teamInsights"), BCTeamInsights.class);
            result.putParcelable("ValteNorSDK_TEAM_INSIGHTS", teamInsights);

        } else if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_SITE_INSIGHTS) {
            BCSiteInsights siteInsights = GsonHolder.getGson().fromJson(root.get("siteInsights"), BCSiteInsights.class);
            result.putParcelable("ValteNorSDK_SITE_INSIGHTS", siteInsights);

        } else if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_CATEGORY_INSIGHTS) {
            BCCategoryInsights categoryInsights = GsonHolder.getGson().fromJson(root.get("categoryInsights"), BCCategoryInsights.class);
            result.putParcelable("ValteNorSDK_CATEGORY_INSIGHTS", categoryInsights);

        } else if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_APP_INSIGHTS) {
            BCAppInsights appInsights = GsonHolder.getGson().fromJson(root.get("appInsights"), BCAppInsights.class);
            result.putParcelable("ValteNorSDK_APP_INSIGHTS", appInsights);

        } else if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_LATEST_LOGGED_EVENT_WITH_IDENTIFIER) {
            JsonArray jsonArray = root.getAsJsonArray("events");
            List<BCEvent> events = Arrays.asList(GsonHolder.getGson().fromJson(jsonArray.getAsJsonArray(), BCEvent[].class));
            // Only the first event is kept. An empty array leaves the event key out, so listeners
            // must handle its absence.
            if(events.size() > 0) result.putParcelable("ValteNorSDK_EVENT", events.get(0));

        } else if(operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_LATEST_BEACON_VERSION ||
                operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_BEACON_VERSION){
            BCBeaconVersion beaconVersion = GsonHolder.getGson().fromJson(root.get("version"),
                    BCBeaconVersion.class);
            // Both version lookups share this branch, and it uses a key without the prefix the
            // other keys carry.
            result.putParcelable("EXTRA_BEACON_VERSION", beaconVersion);

        } else if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_DOWNLOAD_OTA_FILE) {
            // The image comes base64-encoded under "firmware"; its bytes travel in a bundle.
            Bundle firmware = new Bundle();
            firmware.putByteArray("ValteNorSDK_BEACON_FIRMWARE", Base64.decode(root.get("firmware").getAsString(), Base64.DEFAULT));
            // The decoded bytes sit in an inner Bundle under the same key that holds that Bundle
            // in the result. Readers must fetch the Parcelable first and then the byte array.
            result.putParcelable("ValteNorSDK_BEACON_FIRMWARE", firmware);
        }

        // This is reached once per response, after the matching branch, even when no branch
        // matched.
        operation.callback.onOperationSuccess(operation, result);
    }

    public void onError(BCError bcError) {
        // Only 400, 401, 403 and 404 can change beacon state; any other code, including -1 and 0,
        // goes straight to forwarding.
        if (bcError.getStatusCode() == 400 || bcError.getStatusCode() == 401 || bcError.getStatusCode() == 403 || bcError.getStatusCode() == 404) {
            if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_CACHE_BEACON_WITH_BLUETOOTH_ADDRESS) {
                // The endpoint holds the requested address, as it holds the site id of a site's.
                BCBeacon beacon = ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager().getBeaconByBluetoothAddress(operation.endpoint);
                if (beacon != null) {
                    // This sets the sync status on the beacon object the manager returned. If no
                    // beacon is cached for that address, nothing changes.
                    beacon.setSyncStatus(BCBeaconUpdates.BCSyncStatus.BC_SYNC_STATUS_WILL_NOT_SYNC);
                }
            }
        }
        // The error reaches the listener in every case, after any beacon update.
        operation.callback.onOperationError(operation, bcError);
    }
}
