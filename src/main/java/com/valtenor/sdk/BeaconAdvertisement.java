/*
 * Holds one beacon advertisement's UUID, name, transmit power and payload; the payload array is
 * cloned, so later changes to the caller's array do not reach it.
 */
package com.valtenor.sdk;

import java.util.Date;
import java.util.UUID;

final class BeaconAdvertisement

{
    UUID uuid;
    String name;
    int txPower;
    byte[] data;

    public BeaconAdvertisement(
            UUID uuid, Date date, String name, int txPower, byte[] data) {

        this.uuid = uuid;
        this.name = name;
        this.txPower = txPower;


        this.data = data.clone();
    }
}
