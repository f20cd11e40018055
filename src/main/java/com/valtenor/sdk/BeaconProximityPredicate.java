/*
 * Matches a BCBeacon whose proximity equals the one given at construction; apply casts its
 * argument, so any other object type throws ClassCastException.
 */
package com.valtenor.sdk;

/**
 * Beacons by proximity predicate
 */
final class BeaconProximityPredicate implements BCPredicate {
    private final BCBeacon.BCProximity proximity;

    BeaconProximityPredicate(BCBeacon.BCProximity proximity) {
        this.proximity = proximity;
    }

    @Override
    public boolean apply(Object object) {
        BCBeacon beacon = (BCBeacon)object;
        return beacon.getProximity().equals(this.proximity);
    }
}
