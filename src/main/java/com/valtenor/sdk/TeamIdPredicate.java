/*
 * Matches a BCBeacon or BCSite whose team ID equals the given one; any other object type,
 * including null, returns false.
 */
package com.valtenor.sdk;

/**
 * Filter objects by their team identification
 */
final class TeamIdPredicate implements BCPredicate {
    private final String teamId;

    TeamIdPredicate(String teamId) {
        this.teamId = teamId;
    }

    @Override
    public boolean apply(Object object) {
        if (object instanceof BCBeacon) {
            BCBeacon beacon = (BCBeacon)object;
            // An object with no team ID never matches, even when the filter's ID is null.
            return beacon.getTeamID() == null ? false : beacon.getTeamID().equals(this.teamId);
        } else if (object instanceof BCSite) {
            BCSite site = (BCSite)object;
            return site.getTeamID() == null ? false : site.getTeamID().equals(this.teamId);
        }

        return false;
    }
}
