package com.valtenor.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the first step of a category-preserving team switch: it receives the new team's
 * categories and works out which ones to reuse and which to create.
 */
final class SwitchTeamCategoryCallback extends BCBeaconApi.EmptyTeamCallback {
    final BCBeaconApi beaconApi;
    private final BCTeam toTeam;
    private final BCSite toSite;
    private final BCTeam fromTeam;
    private final BCSite fromSite;
    private final BCBeaconCallback callback;

    /**
     * Receives onDidLoadCategories callback from
     * {@link BCBeaconApi#switchToTeam(BCTeam, BCSite, boolean, BCBeaconCallback)}
     *
     * @param api BCBeaconApi that initiated the switch team request
     * @param toTeam new Team to switch to
     * @param toSite new Site to switch to
     * @param fromTeam old Team to switch from
     * @param fromSite old Site to switch from
     * @param callback BCBeaconCallback that handles onDidUpdateBeacon() callback from
     *                 {@link BCBeaconApi#switchToTeam(BCTeam, BCSite, boolean, BCBeaconCallback)}
     */
    SwitchTeamCategoryCallback(
            final BCBeaconApi api,
            final BCTeam toTeam,
            final BCSite toSite,
            final BCTeam fromTeam,
            final BCSite fromSite,
            final BCBeaconCallback callback
    ) {
        api.super();
        this.beaconApi = api;
        this.toTeam = toTeam;
        this.toSite = toSite;
        this.fromTeam = fromTeam;
        this.fromSite = fromSite;
        this.callback = callback;
    }

    @Override
    public void onDidLoadCategories(List<BCCategory> categories) {
        final List<BCCategory> categoriesToCopy = new ArrayList<>();

        final List<BCCategory> matchedCategories = new ArrayList<BCCategory>();
        // The beacon's categories are read when the callback runs, not when the switch started;
        // this step expects them to be non-null.
        for (BCCategory category : beaconApi.categories) {
            // Categories of the ValteNor type are kept as they are and are never matched or
            // copied.
            if (category.getCategoryType() != BCCategory.BCCategoryType.BC_CATEGORY_TYPE_VALTENOR) {
                BCCategory found = null;
                for (BCCategory srcCategory : categories) {
                    // A category matches when its type is the same and its name is equal, ignoring
                    // case; the first match in the new team wins.
                    if ((srcCategory.getCategoryType() == category.getCategoryType()) &&
                            (srcCategory.getName().equalsIgnoreCase(category.getName()))) {
                        found = srcCategory;
                        break;
                    }
                }

                if (found != null) {
                    // Reuse the matching category that already exists in the new team
                    matchedCategories.add(found);
                } else {
                    // Only the type ID, name and new team ID are copied; the server assigns the
                    // rest when the category is created.
                    BCCategory toCategory = new BCCategory();
                    toCategory.setCategoryTypeID(category.getCategoryTypeID());
                    toCategory.setName(category.getName());
                    toCategory.setTeamID(toTeam.getTeamID());
                    categoriesToCopy.add(toCategory);
                }
            } else {
                matchedCategories.add(category);
            }
        }

        // A create request is made only when something is missing; otherwise the switch goes ahead
        // at once with the matched list.
        if (categoriesToCopy.size() > 0) {
            toTeam.createCategories(
                    categoriesToCopy,
                    new SwitchTeamCreateCategoriesCallback(
                            this,
                            beaconApi,
                            matchedCategories,
                            toTeam, toSite, fromTeam, fromSite, callback
                    )
            );
        } else {
            beaconApi.switchToTeam(
                    toTeam, toSite,
                    matchedCategories.toArray(new BCCategory[matchedCategories.size()]),
                    fromTeam, fromSite, beaconApi.categories,
                    callback
            );
        }
    }

    @Override
    public void onDidFailWithError(BCError error) {
        // Errors go to the beacon's current mBeaconCallback, not to the callback passed in here,
        // though in the normal flow they are the same object.
        if (this.beaconApi.mBeaconCallback != null)
            this.beaconApi.mBeaconCallback.onDidFailWithError(error);
    }
}
