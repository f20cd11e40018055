/*
 * Matches a BCTeam whose owner's user name equals the given one; a team without an owner never
 * matches.
 */
package com.valtenor.sdk;

/**
 * Team owner predicate
 */
final class TeamOwnerPredicate implements BCPredicate {
    private final String userName;

    TeamOwnerPredicate(String userName) {
        this.userName = userName;
    }

    @Override
    public boolean apply(Object o) {
        BCTeam team = (BCTeam) o;
        if (team.getOwner() == null) return false;
        return team.getOwner().getUserName().equals(this.userName);
    }
}
