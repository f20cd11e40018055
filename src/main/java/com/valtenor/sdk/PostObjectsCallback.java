/*
 * Completes a PostObjectsOperation after its JSON request. A non-blank body is parsed, and for
 * create-type operations the created object is read from its named field into the operation's data
 * Bundle. The listener then gets success with that Bundle, while errors pass straight through to
 * the listener.
 */
package com.valtenor.sdk;

import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class PostObjectsCallback {
    final PostObjectsOperation operation;

    PostObjectsCallback(PostObjectsOperation operation) {
        this.operation = operation;
    }

    /**
     * The Bundle is the operation's own data, created if absent, so values the operation loaded
     * earlier travel with the result.
     */
    public void handleResponse(String jsonResult) {
        if (operation.data == null) {
            operation.data = new Bundle();
        }

        Bundle result = operation.data;
        JsonObject result_json = null;
        // A blank body skips parsing and still reports success. Operation types with no branch
        // below, such as posting visits or events, leave the Bundle unchanged.
        if (!AdDataParser.isBlank(jsonResult)) {
            result_json = new JsonParser().parse(jsonResult).getAsJsonObject();

            if(operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_CREATE_TEAM) {
                result.putParcelable("ValteNorSDK_TEAM", GsonHolder.getGson().fromJson(result_json.get("team"), BCTeam.class));
            } else if(operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_CREATE_APP) {
                result.putParcelable("ValteNorSDK_APP", GsonHolder.getGson().fromJson(result_json.get("app"), BCApp.class));
            } else if(operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_CREATE_SITE) {
                result.putParcelable("ValteNorSDK_SITE", GsonHolder.getGson().fromJson(result_json.get("site"), BCSite.class));
            } else if(operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_CREATE_CATEGORY) {
                result.putParcelable("ValteNorSDK_CATEGORY", GsonHolder.getGson().fromJson(result_json.get("category"), BCCategory.class));
            } else if(operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_CREATE_CATEGORIES) {
                // Single and batch category creation both read the "category" field and store it
                // under the same key.
                result.putParcelable("ValteNorSDK_CATEGORY", GsonHolder.getGson().fromJson(result_json.get("category"), BCCategory.class));
            } else if(operation.getOperationType() == BCOperation.BCOperationType.BC_OPERATION_TYPE_SEND_TEAM_INVITE) {
                result.putParcelable("ValteNorSDK_TEAM_INVITE", GsonHolder.getGson().fromJson(result_json.get("teamInvite"), BCTeamInvite.class));
            }
        }

        operation.listener.onOperationSuccess(operation, result);
    }

    public void handleError(BCError err) {
        operation.listener.onOperationError(operation, err);
    }
}
