/*
 * Holds per-beacon signal counters; the copy constructor carries the source's lastRssi into
 * previousRssi and rssi, leaving the rest zero.
 */
package com.valtenor.sdk;

final class RssiStatistics {
    int hits = 0;
    int lastRssi = 0;
    int misses = 0;
    int previousRssi = 0;
    int rssi = 0;

    public RssiStatistics(RssiStatistics rssiStatistics) {
        if (rssiStatistics != null) {
            this.previousRssi = rssiStatistics.lastRssi;
            this.rssi = this.previousRssi;
        }
    }

    public RssiStatistics() {
    }
}
