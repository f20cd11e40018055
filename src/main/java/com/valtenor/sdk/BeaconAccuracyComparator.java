/*
 * Orders BCBeacon objects by accuracy in the chosen direction, and treats a negative (unknown)
 * accuracy as greater than any known one, so such beacons sort last when ascending and first when
 * descending.
 */
package com.valtenor.sdk;

import java.util.Comparator;

/**
 * Beacon accuracy sorter
 */
final class BeaconAccuracyComparator implements Comparator {
    private final boolean ascending;

    BeaconAccuracyComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compare(Object object1, Object object2) {
        BCBeacon beacon1 = (BCBeacon)object1;
        BCBeacon beacon2 = (BCBeacon)object2;

        // Handle unknown (negative) accuracy states
        if (beacon1.getAccuracy() < 0 || beacon2.getAccuracy() < 0) {
            // Two unknown accuracies compare equal whatever their negative values, so -1 against
            // -5 returns 0.
            if (beacon1.getAccuracy() < 0 && beacon2.getAccuracy() < 0) {
                return 0;
            } else if (beacon1.getAccuracy() < 0) {
                return (this.ascending) ? 1 : -1;
            } else if (beacon2.getAccuracy() < 0) {
                return (this.ascending) ? -1 : 1;
            }
        }

        // Known accuracies compare in the requested direction.
        return (this.ascending) ? beacon1.getAccuracy().compareTo(beacon2.getAccuracy())
                : beacon2.getAccuracy().compareTo(beacon1.getAccuracy());
    }
}
