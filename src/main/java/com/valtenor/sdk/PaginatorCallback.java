/*
 * Turns each page response of a Paginator into results. It parses the page's pagination, then
 * either hands a long listing to the result store or parses the item array named for the operation
 * type. Parsed items are appended to the paginator's matching list, and beacons, sites and regions
 * are also stored in the SDK's managers. While fetchAll is set and pages remain, it asks for the
 * next page; otherwise it copies the collected list into a Bundle under a type-specific key and
 * reports success. Errors clear the loading flag, mark a looked-up beacon as not syncing for some
 * client-side statuses, and go to the listener.
 */
package com.valtenor.sdk;

import android.os.Bundle;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Both methods run on the PaginationTask worker thread and read and write the paginator's
 * package-visible fields directly.
 */
class PaginatorCallback {
    final Paginator paginator;

    PaginatorCallback(Paginator paginator) {
        this.paginator = paginator;
    }

    /**
     * The paginator must have an operation and a listener, since both are dereferenced. The body
     * must be a JSON object with a "pagination" object; a malformed body throws, and
     * PaginationTask turns that into handleError.
     */
    public void handleResponse(String jsonResult) {
        // Cleared first so that the loadPage call for the next page further down is not rejected
        // as already loading.
        paginator.loading = false;

        JsonObject json = new JsonParser().parse(jsonResult).getAsJsonObject();
        JsonObject pager = json.getAsJsonObject("pagination");
        // The server's page and pageCount in this object drive the next-page decision below.
        paginator.pagination = GsonHolder.getGson().fromJson(pager.getAsJsonObject(), BCPagination.class);

        // Many pages: enlarge the page size of a location operation and hand the operation to the result store
        if(!paginator.operation.isPaused() && paginator.pagination.getPageCount() > 4 && paginator.resultStore != null) {
            if(paginator.operation instanceof LocationOperation) {
                // The page size is changed on the LocationOperation's own paginator, so it applies
                // to that paginator's next loadPage.
                Paginator nextPage = ((LocationOperation)paginator.operation).task;
                if (nextPage != null) nextPage.pagination.setPerPage(100);
            }
            // With pageCount 5 the operation goes to the result store, and this page's items are
            // neither parsed nor reported to the listener here; pageCount 4, a paused operation or
            // a null store falls through to normal parsing.
            paginator.resultStore.submitOperation(paginator.operation);
        } else {
            if (paginator.operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_CACHE_ALL_BEACONS_FOR_APP ||
                paginator.operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_CACHE_BEACONS_NEARBY_BEACON_WITH_IBEACON_KEY ||
                paginator.operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_CACHE_BEACONS_NEARBY_BEACON_WITH_BLUETOOTH_ADDRESS ||
                paginator.operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_CACHE_BEACONS_IN_SITE_WITH_SITE_ID ||
                paginator.operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_BEACONS) {

                JsonArray beacons = json.getAsJsonArray("beacons");
                // Every branch parses the same way: the array under the type's key is read by Gson
                // into an array and wrapped in a fixed-size list; a missing key throws, which ends
                // in handleError.
                List<BCBeacon> thisBatch = Arrays.asList(GsonHolder.getGson().fromJson(beacons.getAsJsonArray(), BCBeacon[].class));
                for (BCBeacon beacon : thisBatch) {
                    // Each beacon is stamped as synced now, and its Bluetooth address case is
                    // normalized before it is cached.
                    beacon.setSyncedAt(new Date());
                    beacon.setSyncStatus(BCBeaconUpdates.BCSyncStatus.BC_SYNC_STATUS_SYNCED);
                    beacon.setBluetoothAddressUpperCase();
                }

                paginator.beacons.addAll(thisBatch);

                // For the site operation the site id is the operation's requestId; otherwise it is
                // the first beacon's site id, or null for an empty page.
                String siteId = null;
                if (paginator.operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_CACHE_BEACONS_IN_SITE_WITH_SITE_ID) {
                    siteId = ((LocationOperation)paginator.operation).requestId;
                } else if (thisBatch.size() > 0) {
                    siteId = thisBatch.get(0).getSiteID();
                }

                // The third argument to updateBeacons is true only for the cache-all-beacons
                // operation.
                if (paginator.operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_CACHE_ALL_BEACONS_FOR_APP) {
                    ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager().updateBeacons(thisBatch, siteId, true);
                } else {
                    ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager().updateBeacons(thisBatch, siteId, false);
                }

            } else if (paginator.operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_CACHE_ALL_SITES_FOR_APP ||
                       paginator.operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_CACHE_SITES_NEARBY_LOCATION ||
                       paginator.operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_SITES) {

                JsonArray sites = json.getAsJsonArray("sites");
                List<BCSite> thisBatch = Arrays.asList(GsonHolder.getGson().fromJson(sites.getAsJsonArray(), BCSite[].class));
                for (BCSite site : thisBatch) { site.setSyncedAt(new Date()); }
                paginator.sites.addAll(thisBatch);

                // Cache failures are logged and swallowed, so the page still counts toward the
                // collected sites and paging continues.
                try {
                    if (paginator.operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_CACHE_ALL_SITES_FOR_APP) {
                        ServiceLocator.SingletonHolder.INSTANCE.getSiteManager().cacheSites(thisBatch, true);
                    } else {
                        ServiceLocator.SingletonHolder.INSTANCE.getSiteManager().cacheSites(thisBatch, false);
                    }
                } catch (Exception e) {
                    Log.e("BCPaginator", e.toString());
                }

            } else if (paginator.operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_CATEGORIES) {
                JsonArray categories = json.getAsJsonArray("categories");
                List<BCCategory> thisBatch = Arrays.asList(GsonHolder.getGson().fromJson(categories.getAsJsonArray(), BCCategory[].class));
                paginator.categories.addAll(thisBatch);

            } else if (paginator.operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_CACHE_BEACON_REGIONS) {
                JsonArray beaconRegions = json.getAsJsonArray("beaconRegions");
                List<BCBeaconRegion> thisBatch = Arrays.asList(GsonHolder.getGson().fromJson(beaconRegions.getAsJsonArray(), BCBeaconRegion[].class));
                paginator.beaconRegions.addAll(thisBatch);
                // As with sites, a failure to add regions is only logged and paging continues.
                try {
                    ServiceLocator.SingletonHolder.INSTANCE.getBeaconRegionManager().addRegions(thisBatch);
                } catch (Exception e) {
                    Log.e("BCPaginator", e.toString());
                }

            } else if (paginator.operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_TEAMS) {
                JsonArray teams = json.getAsJsonArray("teams");
                List<BCTeam> thisBatch = Arrays.asList(GsonHolder.getGson().fromJson(teams.getAsJsonArray(), BCTeam[].class));
                paginator.teams.addAll(thisBatch);

            } else if (paginator.operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_APPS) {
                JsonArray apps = json.getAsJsonArray("apps");
                List<BCApp> thisBatch = Arrays.asList(GsonHolder.getGson().fromJson(apps.getAsJsonArray(), BCApp[].class));
                paginator.apps.addAll(thisBatch);

            } else if (paginator.operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_TEAMMATES) {
                JsonArray teammates = json.getAsJsonArray("teammates");
                List<BCTeammate> thisBatch = Arrays.asList(GsonHolder.getGson().fromJson(teammates.getAsJsonArray(), BCTeammate[].class));
                // Only each teammate's person is kept, so the teammates list holds BCPerson
                // values.
                BCPerson thisPerson;
                for (BCTeammate teammate : thisBatch) {
                    thisPerson = teammate.getPerson();
                    paginator.teammates.add(thisPerson);
                }

            } else if (paginator.operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_ALERTS) {
                JsonArray alerts = json.getAsJsonArray("alerts");
                List<BCAlert> thisBatch = Arrays.asList(GsonHolder.getGson().fromJson(alerts.getAsJsonArray(), BCAlert[].class));
                paginator.alerts.addAll(thisBatch);

            } else if (paginator.operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_BEACON_VERSIONS) {
                JsonArray versions = json.getAsJsonArray("versions");
                paginator.versions.addAll(Arrays.asList(GsonHolder.getGson().fromJson(versions.getAsJsonArray(), BCBeaconVersion[].class)));
            }

            // After page 2 of 3 with fetchAll set, page 3 is requested. After page 3 of 3, or
            // whenever fetchAll is false, the collected items are delivered.
            if (this.paginator.fetchAll && ((paginator.pagination.getPage() < paginator.pagination.getPageCount()) ? true : false)) {
                paginator.loadPage(paginator.pagination.getPage() + 1);
            } else {
                // The Bundle gets a copy of every item gathered so far, not only this page; an
                // operation type with no branch below yields an empty Bundle.
                Bundle result = new Bundle();

                if (paginator.operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_CACHE_ALL_BEACONS_FOR_APP ||
                    paginator.operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_CACHE_BEACONS_NEARBY_BEACON_WITH_IBEACON_KEY ||
                    paginator.operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_CACHE_BEACONS_NEARBY_BEACON_WITH_BLUETOOTH_ADDRESS ||
                    paginator.operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_CACHE_BEACONS_IN_SITE_WITH_SITE_ID ||
                    paginator.operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_BEACONS) {
                    result.putParcelableArrayList("ValteNorSDK_BEACONS", new ArrayList<>(paginator.beacons));

                } else if (paginator.operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_CACHE_ALL_SITES_FOR_APP ||
                           paginator.operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_CACHE_SITES_NEARBY_LOCATION ||
                           paginator.operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_SITES) {
                    result.putParcelableArrayList("ValteNorSDK_SITES", new ArrayList<>(paginator.sites));

                } else if (paginator.operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_CATEGORIES) {
                    result.putParcelableArrayList("ValteNorSDK_CATEGORIES", new ArrayList<>(paginator.categories));

                } else if (paginator.operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_CACHE_BEACON_REGIONS) {
                    result.putParcelableArrayList("ValteNorSDK_BEACON_REGIONS", new ArrayList<>(paginator.beaconRegions));

                } else if (paginator.operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_TEAMS) {
                    result.putParcelableArrayList("ValteNorSDK_TEAMS", new ArrayList<>(paginator.teams));

                } else if (paginator.operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_APPS) {
                    result.putParcelableArrayList("ValteNorSDK_APPS", new ArrayList<>(paginator.apps));

                } else if (paginator.operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_TEAMMATES) {
                    result.putParcelableArrayList("ValteNorSDK_TEAMMATES", new ArrayList<>(paginator.teammates));

                } else if (paginator.operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_ALERTS) {
                    result.putParcelableArrayList("ValteNorSDK_ALERTS", new ArrayList<>(paginator.alerts));

                } else if (paginator.operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_BEACON_VERSIONS) {
                    result.putParcelableArrayList("ValteNorSDK_BEACON_VERSIONS", new ArrayList<>(paginator.versions));
                }

                // Reset after delivery, so a later single loadPage on this paginator does not keep
                // chaining pages.
                paginator.listener.onOperationSuccess(paginator.operation, result);
                paginator.fetchAll = false;
            }

        }
    }

    /**
     * err may be null; the listener is notified of the error in every case.
     */
    public void handleError(BCError err) {
        paginator.loading = false;

        if (err != null) {
            // For these client-side statuses on a single-beacon lookup, the locally stored beacon
            // is found by the operation's iBeacon key (requestTag) or Bluetooth address
            // (requestUrl) and marked will-not-sync.
            if (err.getStatusCode() == 400 || err.getStatusCode() == 401 || err.getStatusCode() == 403 || err.getStatusCode() == 404) {
                if (paginator.operation.getOperationType() ==  BCOperation.BCOperationType.BC_OPERATION_TYPE_CACHE_BEACONS_NEARBY_BEACON_WITH_IBEACON_KEY) {
                    LocationOperation lo = (LocationOperation)paginator.operation;
                    BCBeacon foundBeacon = ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager().getBeaconByIBeaconKey(lo.requestTag);
                    if(foundBeacon != null) {
                        foundBeacon.setSyncStatus(BCBeaconUpdates.BCSyncStatus.BC_SYNC_STATUS_WILL_NOT_SYNC);
                    }

                } else if (paginator.operation.getOperationType() ==  BCOperation.BCOperationType.BC_OPERATION_TYPE_CACHE_BEACONS_NEARBY_BEACON_WITH_BLUETOOTH_ADDRESS) {
                    LocationOperation lo = (LocationOperation)paginator.operation;
                    BCBeacon foundBeacon = ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager().getBeaconByBluetoothAddress(lo.requestUrl);
                    if(foundBeacon != null) {
                        foundBeacon.setSyncStatus(BCBeaconUpdates.BCSyncStatus.BC_SYNC_STATUS_WILL_NOT_SYNC);
                    }
                }
            }
        }

        paginator.listener.onOperationError(paginator.operation, err);

    }
}
