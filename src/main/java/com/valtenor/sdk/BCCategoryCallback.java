package com.valtenor.sdk;

/**
 * Callback methods for the results of {@link BCCategoryApi} requests.
 */
public interface BCCategoryCallback {
    /**
     * Takes no arguments, so the updated category is not handed back.
     */
    void onDidUpdateCategory();

    void onDidLoadCategoryInsights(BCCategoryInsights categoryInsights);

    /**
     * A request has failed.
     */
    void onDidFailWithError(BCError error);
}
