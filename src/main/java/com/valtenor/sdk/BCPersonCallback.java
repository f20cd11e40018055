package com.valtenor.sdk;

import java.util.List;

/**
 * Callback methods for the results of {@link BCPersonApi} requests.
 */
public interface BCPersonCallback {
    void onDidLoadTeams(List<BCTeam> teams);

    void onDidCreateTeam(BCTeam team);

    /**
     * The argument list does not say which team was deleted, so a caller must match this to its
     * own delete request.
     */
    void onDidDeleteTeam();

    /**
     * A request has failed.
     */
    void onDidFailWithError(BCError error);
}
