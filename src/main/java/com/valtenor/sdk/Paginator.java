/*
 * Holds the state of one paginated listing request: the base URL, extra query parameters, the last
 * parsed pagination, a loading flag and synchronized lists that collect items across pages.
 * loadPage builds a URL template and starts a PaginationTask. Its PaginatorCallback parses each
 * page into these lists and, while fetchAll is set, calls loadPage for the next page. After the
 * last page it reports to the listener.
 */
package com.valtenor.sdk;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class Paginator {
    OperationListener listener;
    /**
     * Set from the start of a request until the callback handles its response or error; loadPage
     * refuses to start another page while it is set.
     */
    boolean loading;
    boolean fetchAll;
    BCOperation operation;
    OperationBridge resultStore;
    BCPagination pagination;
    List<BCBeacon> beacons;
    List<BCSite> sites;
    List<BCCategory> categories;
    List<BCBeaconRegion> beaconRegions;
    List<BCTeam> teams;
    List<BCApp> apps;
    List<BCPerson> teammates;
    List<BCAlert> alerts;
    List<BCBeaconVersion> versions;
    private PaginationTask task;
    private PaginatorCallback callback = new PaginatorCallback(this);
    private String url;
    private Map<String, String> params;

    public Paginator(String urlString) {
        url          = urlString;
        initialize();
    }

    public Paginator(BCOperation op, String url, Map<String,String> params,OperationListener listener, OperationBridge resultStore) {
        this.operation              = op;
        this.url                    = url;
        this.params                 = params;
        this.listener               = listener;
        this.resultStore            = resultStore;
        initialize();
    }

    private void initialize() {
        pagination = new BCPagination();
        loading    = false;
        fetchAll   = false;
        // Synchronized wrappers, because the callback appends to these lists on the executor's
        // worker thread.
        beacons    = Collections.synchronizedList(new ArrayList<>());
        sites      = Collections.synchronizedList(new ArrayList<>());
        categories = Collections.synchronizedList(new ArrayList<>());
        beaconRegions = Collections.synchronizedList(new ArrayList<>());
        teams         = Collections.synchronizedList(new ArrayList<>());
        apps          = Collections.synchronizedList(new ArrayList<>());
        teammates     = Collections.synchronizedList(new ArrayList<>());
        alerts        = Collections.synchronizedList(new ArrayList<>());
        versions      = Collections.synchronizedList(new ArrayList<>());
    }

    public synchronized final void cancel() {
        if(task != null) {
            task.cancel(true);
        }
    }

    void loadPage(int page) {
        // A blank URL or a request already pending makes this call do nothing, with no callback.
        if (!AdDataParser.isBlank(url) && !loading) {
            task = new PaginationTask();
            // The task gets this pagination object; the callback later replaces the field with the
            // page's parsed pagination, so the next task uses the server's perPage.
            task.setPagination(pagination);
            task.setUrl(buildUrl());
            task.setCallback(callback);
            // Set before the task is started, so a fast answer's callback clears it after this.
            loading   = true;
            task.executeOnExecutor(BCExecutors.executor, page);
        }
    }

    /**
     * Appends the placeholder query that PaginationTask fills in, then each extra parameter as
     * "&key=value" in the map's iteration order. For params {q=a} the result is url +
     * "?page=:currentPage&perPage=:perPage&q=a". Keys and values are appended as they are, without
     * percent-encoding.
     */
    private String buildUrl() {
        String retUrl = url + "?page=:currentPage&perPage=:perPage";
        if (params != null) {
            for (String key : params.keySet()) {
                try {
                    String thisKey      = new String(key.getBytes(), "UTF-8");
                    String thisVal      = new String(params.get(key).getBytes(), "UTF-8");
                    retUrl              += "&" + thisKey + "=" + thisVal;
                } catch (UnsupportedEncodingException e) {
                    Log.e("BCPaginator", e.toString());
                }
            }
        }
        return retUrl;
    }

}
