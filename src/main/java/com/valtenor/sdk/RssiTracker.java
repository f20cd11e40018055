/*
 * Keeps RSSI statistics per beacon UUID for one tracked device, updating them from samples and
 * merging another tracker's entries.
 */
package com.valtenor.sdk;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

final class RssiTracker {
  String identifier;
  String address;
  Map<String, RssiStatistics> rssiMap;




  Date lastSeen;

  public RssiTracker(String identifier, String address, Date lastSeen) {



    this.rssiMap = new HashMap<>();
    this.identifier = identifier;
    this.address = address;
    this.lastSeen = lastSeen;
  }

  public final void addRssiSample(String uuid, int rssi) {
    // The map is locked so samples and merges from different threads do not interleave.
    synchronized (rssiMap) {
      RssiStatistics statistics = rssiMap.get(uuid);
      // An entry is created for every UUID seen, even when its sample is out of range below.
      if (statistics == null) {
        statistics = new RssiStatistics();
        rssiMap.put(uuid, statistics);
      }


      // Only samples from -100 to -30 dBm change the statistics; others are ignored.
      if (rssi >= -100 && rssi <= -30) {

        if (com.valtenor.sdk.ServiceLocator.SingletonHolder.INSTANCE.getEnvironment()
                .isUseRssiSmoothing()) {
          // misses counts the samples and hits sums them, so lastRssi is the rounded running mean:
          // samples -60 and -70 give -130 over 2, so -65.
          statistics.misses++;
          statistics.hits += rssi;
          statistics.lastRssi = (int) Math.round((double) statistics.hits / statistics.misses);

          // A negative previousRssi is blended in with weight 1 against 3 for the mean; previous
          // -80 and mean -60 give (-80 - 180) / 4 = -65, and integer division rounds toward zero.
          if (statistics.previousRssi < 0) {



            statistics.rssi = (statistics.previousRssi + 3 * statistics.lastRssi) / 4;
          } else {
            statistics.rssi = statistics.lastRssi;
          }
        } else {
          // Without smoothing the entry is reset so it holds only the latest sample.
          statistics.misses = 1;
          statistics.hits = rssi;
          statistics.lastRssi = rssi;
          statistics.rssi = rssi;
        }
      }
    }
  }

  /**
   * Entries from the other tracker replace this tracker's entries for the same UUIDs; UUIDs only
   * here are kept. Only this tracker's map is locked.
   */
  public final void merge(RssiTracker tracker) {
    synchronized (rssiMap) {
      if (tracker != null) {
        Map<String, RssiStatistics> map = tracker.rssiMap;
        for (String uuid : map.keySet()) {
          rssiMap.put(
              uuid,
              new RssiStatistics(map.get(uuid)));
        }
      }
    }
  }
}
