package com.valtenor.sdk;

import java.util.List;

/**
 * This is the second step of a category-preserving team switch: it runs after the missing
 * categories are created in the new team.
 */
final class SwitchTeamCreateCategoriesCallback extends BCBeaconApi.EmptyTeamCallback {
    private SwitchTeamCategoryCallback outer;
    private final List<BCCategory> matched;
    private final BCTeam toTeam;
    private final BCSite toSite;
    private final BCTeam fromTeam;
    private final BCSite fromSite;
    private final BCBeaconCallback callback;

    /**
     * Receives onDidCreateCategories callback from
     * {@link BCBeaconApi#switchToTeam(BCTeam, BCSite, boolean, BCBeaconCallback)}
     *
     * @param o Reference to caller
     * @param api BCBeaconApi that initiated the switch team request
     * @param newMatched List containing appropriate Categories found in new Team
     * @param toTeam new Team to switch to
     * @param toSite new Site to switch to
     * @param fromTeam old Team to switch from
     * @param fromSite old Site to switch from
     * @param callback BCBeaconCallback that handles onDidUpdateBeacon() callback from
     *                 {@link BCBeaconApi#switchToTeam(BCTeam, BCSite, BCCategory[], com.valtenor.sdk.BCTeam, BCSite, BCCategory[], BCBeaconCallback)}
     */
    SwitchTeamCreateCategoriesCallback(
            SwitchTeamCategoryCallback o,
            final BCBeaconApi api,
            final List<BCCategory> newMatched,
            final BCTeam toTeam,
            final BCSite toSite,
            final BCTeam fromTeam,
            final BCSite fromSite,
            final BCBeaconCallback callback
            ) {
        // The enclosing BCBeaconApi instance must be supplied because EmptyTeamCallback is an
        // inner class of it.
        api.super();
        this.outer = o;
        this.matched = newMatched;
        this.toTeam = toTeam;
        this.toSite = toSite;
        this.fromTeam = fromTeam;
        this.fromSite = fromSite;
        this.callback = callback;
    }

    @Override
    public void onDidCreateCategories(List<BCCategory> categories) {
        // The new categories are added to the matched list that the first step passed in, so the
        // beacon ends up with both the reused and the new categories.
        this.matched.addAll(categories);
        outer.beaconApi.switchToTeam(
                this.toTeam, this.toSite,
                this.matched.toArray(new BCCategory[this.matched.size()]),
                this.fromTeam, this.fromSite, outer.beaconApi.categories,
                this.callback
        );
    }

    @Override
    public void onDidFailWithError(BCError error) {
        if (this.callback != null)
            this.callback.onDidFailWithError(error);
    }
}
