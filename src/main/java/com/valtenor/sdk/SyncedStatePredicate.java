/*
 * Matches a BCBeacon or BCSite whose synced flag equals the given value; any other object,
 * including null, is rejected rather than cast.
 */
package com.valtenor.sdk;

/**
* Check for synced state
*/
final class SyncedStatePredicate implements BCPredicate
{
    private final boolean synced;

    SyncedStatePredicate(boolean synced) {
        this.synced = synced;
    }

    @Override
    public boolean apply(Object object) {
        if (object instanceof BCBeacon) {
            return ((BCBeacon)object).isSynced() == this.synced;
        } else if (object instanceof BCSite) {
            return ((BCSite)object).isSynced() == this.synced;
        }

        return false;
    }
}
