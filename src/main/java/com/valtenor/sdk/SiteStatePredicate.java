/*
 * Matches a BCSiteActivityMonitor whose site state is the very same object as the given state,
 * compared with == rather than equals.
 */
package com.valtenor.sdk;

/**
 * Check for site state
 */
final class SiteStatePredicate implements BCPredicate {
    private final BCSite.BCSiteState state;

    SiteStatePredicate(BCSite.BCSiteState state) {
        this.state = state;
    }

    @Override
    public boolean apply(Object object) {
        BCSiteActivityMonitor monitor = (BCSiteActivityMonitor)object;
        return monitor.getSiteState() == this.state;
    }
}
