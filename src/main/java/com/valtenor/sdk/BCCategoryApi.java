/*
 * Sends a category's updates and insights requests to the server as operations and passes the
 * results to one callback supplied by the caller. Each public call stores its callback in a field,
 * and the insights call also stores its end date, period and duration. The shared operation
 * listener reads these fields when a result arrives, so a second call made before the first
 * completes replaces what the first one will see. The listener chooses its action from the type of
 * the finished operation.
 */
package com.valtenor.sdk;

import android.os.Bundle;
import android.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BCCategoryApi {

    protected String id;
    protected String teamID;
    /**
     * Marked transient so that Gson leaves these per-request values out when updateCategory
     * serializes a BCCategory to JSON.
     */
    private transient BCInsights.BCInsightsPeriod mPeriod;
    private transient Long mDuration;
    private transient Date mEndDate;
    private transient BCCategoryCallback mCategoryCallback;
    private OperationListener mOperationCallback = new OperationListener() {
        @Override
        public void onSuccess(Bundle args) {

        }

        @Override
        public void onOperationError(BCOperation operation, BCError error) {
            if (mCategoryCallback != null)
                mCategoryCallback.onDidFailWithError(error);
        }

        @Override
        public void onOperationSuccess(BCOperation operation, Bundle args) {
            if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_UPDATE_CATEGORY) {
                if (mCategoryCallback != null)
                    mCategoryCallback.onDidUpdateCategory();
            } else if (operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_CATEGORY_INSIGHTS) {
                // The parsed insights arrive in the bundle under this key. The request's stored
                // end date, period and duration are then written onto them so the callback sees
                // the values that were asked for.
                BCCategoryInsights insights = args.getParcelable("ValteNorSDK_CATEGORY_INSIGHTS");

                if (mEndDate != null) {
                    insights.setEndDate(mEndDate);
                }
                if (mPeriod != null) {
                    insights.setPeriod(mPeriod);
                }
                // This is non-null after any call to getCategoryInsightsForEndDate, because its
                // long parameter is boxed into this field.
                if (mDuration != null) {
                    insights.setDuration(mDuration);
                }
                if (mCategoryCallback != null)
                    mCategoryCallback.onDidLoadCategoryInsights(insights);
            }
        }
    };

    public String getCategoryID() {
        return id;
    }

    public void setCategoryID(String categoryID) {
        this.id = categoryID;
    }

    public String getTeamID() {
        return teamID;
    }

    public void setTeamID(String teamID) {
        this.teamID = teamID;
    }

    private static final String TAG = "BCCategoryApi";

    /**
     * Edits the current category and sends the new values to the API.
     *
     * @param cat     the new category values
     * @param callback the callback to report the result
     */
    public void updateCategory(BCCategory cat, BCCategoryCallback callback) {
        mCategoryCallback = callback;
        try {
            // Turns cat into a JSON string with Gson, then parses that string into a JSONObject
            // that becomes the request body.
            JSONObject catJSON = new JSONObject(GsonHolder.getGson().toJson(cat, BCCategory.class));
            ResourceOperation operation = new ResourceOperation();
            operation.setOperationType(BCOperation.BCOperationType.BC_OPERATION_TYPE_UPDATE_CATEGORY);
            // The target path is built from this object's id, not from the ID that cat holds.
            operation.setIdentifier("categories/" + id);
            operation.params = catJSON;
            operation.start(mOperationCallback);
        } catch (
                JSONException exp
                )

        {
            // If parsing fails, the error is only logged, no operation starts and the callback is
            // not called.
            Log.e(TAG, exp.toString());
        }

    }

    /**
     * Loads this category's insights.
     *
     * @param endDate  the end date that you want to get insights for
     * @param period   the period for the returned insights
     * @param duration the duration of the insights
     * @param callback the callback to report the result
     */
    public void getCategoryInsightsForEndDate(Date endDate, BCInsights.BCInsightsPeriod period, long duration, BCCategoryCallback callback) {
        mCategoryCallback = callback;
        mEndDate = endDate;
        mPeriod = period;
        mDuration = duration;
        BCGetObjectsRequestOperation operation = new BCGetObjectsRequestOperation();
        operation.setOperationType(BCOperation.BCOperationType.BC_OPERATION_TYPE_GET_CATEGORY_INSIGHTS);
        // For example, with teamID "t1" and id "c9" the path is teams/t1/categories/c9/insights.
        operation.setIdentifier("teams/" + teamID + "/categories/" + id + "/insights");
        String endDateString = AdDataParser.formatUtcDate(endDate);
        // The period is sent as the integer that BCInsights.getPeriodAsInt returns, and the
        // duration as its decimal string, so 30 becomes "30".
        String periodString = String.valueOf(BCInsights.getPeriodAsInt(period));
        String durationString = String.valueOf(duration);
        String utcOffset = DateUtils.getUtcOffset();
        Map<String, String> params = new HashMap<>();
        params.put("endDate", endDateString);
        params.put("period", periodString);
        params.put("duration", durationString);
        params.put("offset", utcOffset);
        operation.params = params;
        operation.execute(mOperationCallback);
    }


}
