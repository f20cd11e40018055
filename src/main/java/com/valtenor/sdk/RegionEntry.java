package com.valtenor.sdk;

import java.util.Date;

/**
 * The entry state of one monitored beacon region: when the device entered it, and whether it is
 * inside now. A region that was just added has not been entered.
 */
class RegionEntry {

    final Date enteredAt;
    /**
     * The fields are final, so a change of state needs a new RegionEntry.
     */
    final boolean inside;

    RegionEntry(Date enteredAt, boolean inside) {
        this.enteredAt = enteredAt;
        this.inside = inside;
    }
}
