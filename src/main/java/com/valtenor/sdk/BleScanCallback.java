/*
 * Turns each raw scan advertisement into a flat string map and passes scanner events to the beacon
 * manager held by the ServiceLocator singleton. handleScanResult copies 26 bytes starting at
 * payload offset 5 and picks a layout from the first bytes of that copy. For the 0x04 0x01 prefix
 * it also uses the low nibble of bytes[2]. Each field is then read at a fixed index through
 * AdDataParser, and a key is added only when the parser returns non-null. A map reaches
 * onBeaconAdvertisementReceived only when a layout matched; any other advertisement is dropped
 * without a trace. The enter, exit, start and stop methods forward straight to the beacon manager
 * and keep no state.
 */
package com.valtenor.sdk;

import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Default callback for BLE scan events
 */
class BleScanCallback {

    /**
     * Forwards a site entry to the beacon manager, which schedules a sync for siteID at the given
     * timestamp. The manager is looked up on each call, so this class holds no reference to it.
     */
    public void recordEnter(String siteID, long timestamp) {
        BCBeaconManager beaconManager = ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager();

        beaconManager.scheduleSiteSync(siteID, timestamp);
    }

    /**
     * Counterpart of recordEnter: asks the same manager to schedule removal of siteID at the
     * timestamp.
     */
    public void recordExit(String siteID, long timestamp) {
        BCBeaconManager beaconManager = ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager();

        beaconManager.scheduleSiteRemoval(siteID, timestamp);
    }

    /**
     * Returns nothing. On a match it hands the parsed map, adv.name, the RSSI and the UUID string
     * to the beacon manager. When no branch matches, parsedAdvertisementData stays null and the
     * method ends quietly.
     */
    public void handleScanResult(BeaconAdvertisement adv) {
        byte[] advertisementData = adv.data;
        Map<String, String> parsedAdvertisementData = null;
        // Fetched before the layout is known because the 0x2, 0x3 and 0x5 branches pass this set
        // to the parser; the first branch passes null instead.
        Set<String> monitoredRegionUUIDs = ServiceLocator.SingletonHolder.INSTANCE.getBeaconRegionManager().getProximityUUIDStrings();
        // adv.data must hold at least 5 bytes, since Arrays.copyOfRange throws when the start
        // index exceeds the length. A shorter payload is padded with zeros up to index 31, so
        // bytes is always 26 long and every fixed index below stays in range. Index i here is
        // payload offset i + 5; for example, bytes[20] is adv.data[25].
        byte[] bytes = Arrays.copyOfRange(advertisementData, 5, 31);

        // check for apple's company identifier
        if (bytes[0] == (byte) 0x4c && bytes[1] == (byte) 0x00 && bytes[2] == (byte) 0x02 && bytes[3] == (byte) 0x15) {
            // APPLE_IBEACON
            parsedAdvertisementData = new HashMap<String, String>();

            // Every map carries this type tag so consumers can tell the layouts apart; the 0x6
            // branch below stores the same tag as the 0x4 branch.
            parsedAdvertisementData.put("BC_AD_DATA_TYPE_KEY", "BC_AD_DATA_TYPE_APPLE_IBEACON_KEY");

            // uuid
            String uuid = AdDataParser.parseProximityUuid(bytes, 4, 16, null);
            // The UUID comes from bytes[4] with a length argument of 16, which is payload offsets
            // 9 to 24, and no UUID set is passed, unlike the 0x5 branch. A null result leaves the
            // key out but the map is still forwarded.
            if (uuid != null) {
                parsedAdvertisementData.put("BC_APPLE_IBEACON_AD_DATA_PROXIMITY_UUID_STRING_KEY", uuid);
            }

            // major
            Integer major = AdDataParser.parseMajor(bytes, 20);
            // Major sits at bytes[20] (payload offset 25) and is stored as its decimal string.
            if (major != null) {
                parsedAdvertisementData.put("BC_APPLE_IBEACON_AD_DATA_MAJOR_KEY", major.toString());
            }

            // minor
            Integer minor = AdDataParser.parseMinor(bytes, 22);
            // Minor follows at bytes[22] (payload offset 27).
            if (minor != null) {
                parsedAdvertisementData.put("BC_APPLE_IBEACON_AD_DATA_MINOR_KEY", minor.toString());
            }

            // measured power
            Integer measuredPower = AdDataParser.parseMeasuredPower(bytes, 24);
            // Measured power is the last field read here, at bytes[24] (payload offset 29).
            if (measuredPower != null) {
                parsedAdvertisementData.put("BC_APPLE_IBEACON_AD_DATA_MEASURED_POWER_AT_1_METER_KEY", measuredPower.toString());
            }
        } else if (bytes[0] == (byte) 0x04 && bytes[1] == (byte) 0x01) {
            // check for valtenor company identifier
            byte adType = (byte) (bytes[2] & 0x0f);

            // adType is the low nibble of bytes[2], and the high nibble is reported separately as
            // a mode ID. For example, bytes[2] = 0x21 gives adType 1 and mode 2. Nibble values 0
            // and 8 to 15 match no branch, so the advertisement is dropped.
            if (adType == (byte) 0x1) {
                // VALTENOR_SPHYNX
                parsedAdvertisementData = new HashMap<String, String>();

                // Layout 0x1 reads model at bytes[3], firmware at 5, target speed 11, loudness 13,
                // tx power 14, measured power 15, battery 16 and address 17, which are payload
                // offsets 8 through 22.
                parsedAdvertisementData.put("BC_AD_DATA_TYPE_KEY", "BC_AD_DATA_TYPE_VALTENOR_SPHYNX_KEY");

                // Records the layout number itself; for 0x4 and 0x6 this key is the only thing
                // that separates them, because both store the same type tag.
                parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_TYPE_KEY", HexUtils.toHexString(new byte[]{(byte) (bytes[2] & 0x0f)}, false));

                // Shifting a byte promotes it to int with sign extension, so a set high bit in
                // bytes[2] makes beaconByte negative. Only upper nibbles 1 to 7 are stored.
                // Examples: 0x21 gives 2 and is stored; 0x91 gives -7 and is skipped; 0x01 gives 0
                // and is skipped.
                byte beaconByte = (byte) (bytes[2] >> 4);
                if (beaconByte > 0) {
                    parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_BEACON_MODE_ID_KEY", HexUtils.toHexString(new byte[]{beaconByte}, false));
                }

                // model number
                String modelNumberString = AdDataParser.parseModelNumber(bytes, 3);
                if (modelNumberString != null) {
                    parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_MODEL_NUMBER_KEY", modelNumberString);
                }

                // firmware version
                String firmwareVersionString = AdDataParser.parseFirmwareVersion(bytes, 5);
                // The firmware string is kept in a local because the address parser at the end of
                // this branch takes it as input; when firmware parsing returns null, null is
                // passed on.
                if (firmwareVersionString != null) {
                    parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_FIRMWARE_VERSION_KEY", firmwareVersionString);
                }

                // target speed
                Integer targetSpeed = AdDataParser.parseTargetSpeed(bytes, 11);
                // Stored as the decimal string of whatever parseTargetSpeed returns; no unit
                // conversion happens here.
                if (targetSpeed != null) {
                    parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_TARGET_SPEED_IN_MILLISECONDS_KEY", targetSpeed.toString());
                }

                // beacon loudness level
                Integer beaconLoudnessLevel = AdDataParser.parseBeaconLoudness(bytes, 13);
                if (beaconLoudnessLevel != null) {
                    parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_BEACON_LOUDNESS_LEVEL_KEY", beaconLoudnessLevel.toString());
                }

                // tx power level
                Integer txPowerLevel = AdDataParser.parseTxPower(bytes, 14);
                // Tx power and measured power are separate fields at adjacent indexes 14 and 15 in
                // this layout.
                if (txPowerLevel != null) {
                    parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_TX_POWER_LEVEL_KEY", txPowerLevel.toString());
                }

                // measured power
                Integer measuredPower = AdDataParser.parseMeasuredPower(bytes, 15);
                if (measuredPower != null) {
                    parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_MEASURED_POWER_AT_1_METER_KEY", measuredPower.toString());
                }

                // battery level
                Integer batteryLevel = AdDataParser.parseBatteryLevel(bytes, 16);
                if (batteryLevel != null) {
                    parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_BATTERY_LEVEL_KEY", batteryLevel.toString());
                }

                // bluetooth address
                String bluetoothAddressString = AdDataParser.parseAddressForVersion(bytes, 17, firmwareVersionString);
                // Unlike the block data branch, the address parse here receives the firmware
                // string read from bytes[5].
                if (bluetoothAddressString != null) {
                    parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_BLUETOOTH_ADDRESS_STRING_KEY", bluetoothAddressString);
                }
            } else if (adType == (byte) 0x2) {
                // Layouts 0x2 and 0x3 are parsed as a whole by parseAdvertisementData with the
                // monitored UUID set. Its result replaces the local map, and a null result means
                // nothing is forwarded.
                parsedAdvertisementData = AdDataParser.parseAdvertisementData(bytes, monitoredRegionUUIDs);
            } else if (adType == (byte) 0x3) {
                parsedAdvertisementData = AdDataParser.parseAdvertisementData(bytes, monitoredRegionUUIDs);
            } else if (adType == (byte) 0x4) {
                // VALTENOR_SECURE
                parsedAdvertisementData = new HashMap<String, String>();

                // Layout 0x4 shares model at 3 and firmware at 5 with the other types, then reads
                // target speed 7, loudness 9, tx power 10, measured power 11, battery 12 and
                // version 13.
                parsedAdvertisementData.put("BC_AD_DATA_TYPE_KEY", "BC_AD_DATA_TYPE_VALTENOR_SECURE_KEY");

                parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_TYPE_KEY", HexUtils.toHexString(new byte[]{(byte) (bytes[2] & 0x0f)}, false));

                byte beaconByte = (byte) (bytes[2] >> 4);
                if (beaconByte > 0) {
                    parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_BEACON_MODE_ID_KEY", HexUtils.toHexString(new byte[]{beaconByte}, false));
                }

                // model number
                String modelNumberString = AdDataParser.parseModelNumber(bytes, 3);
                if (modelNumberString != null) {
                    parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_MODEL_NUMBER_KEY", modelNumberString);
                }

                // firmware version
                String firmwareVersionString = AdDataParser.parseFirmwareVersion(bytes, 5);
                if (firmwareVersionString != null) {
                    parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_FIRMWARE_VERSION_KEY", firmwareVersionString);
                }

                // target speed
                Integer targetSpeed = AdDataParser.parseTargetSpeed(bytes, 7);
                if (targetSpeed != null) {
                    parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_TARGET_SPEED_IN_MILLISECONDS_KEY", targetSpeed.toString());
                }

                // beacon loudness level
                Integer beaconLoudnessLevel = AdDataParser.parseBeaconLoudness(bytes, 9);
                if (beaconLoudnessLevel != null) {
                    parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_BEACON_LOUDNESS_LEVEL_KEY", beaconLoudnessLevel.toString());
                }

                // tx power level
                Integer txPowerLevel = AdDataParser.parseTxPower(bytes, 10);
                if (txPowerLevel != null) {
                    parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_TX_POWER_LEVEL_KEY", txPowerLevel.toString());
                }

                // measured power
                Integer measuredPower = AdDataParser.parseMeasuredPower(bytes, 11);
                if (measuredPower != null) {
                    parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_MEASURED_POWER_AT_1_METER_KEY", measuredPower.toString());
                }

                // battery level
                Integer batteryLevel = AdDataParser.parseBatteryLevel(bytes, 12);
                if (batteryLevel != null) {
                    parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_BATTERY_LEVEL_KEY", batteryLevel.toString());
                }

                // version
                Integer version = AdDataParser.parseBeaconVersion(bytes, 13);
                if (version != null) {
                    parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_VERSION_KEY", version.toString());
                }

                // secure beacon data
                Map<String, String> secureAdvertisementData = AdDataParser.parseSecureBeaconData(bytes, 3, 14);
                // The secure fields are parsed with arguments 3 and 14 and merged last. putAll
                // overwrites any key they share with the entries above, and a null or empty result
                // adds nothing.
                if (secureAdvertisementData != null && secureAdvertisementData.size() > 0) {
                    parsedAdvertisementData.putAll(secureAdvertisementData);
                }
            } else if (adType == (byte) 0x5) {
                // VALTENOR_IBEACON
                parsedAdvertisementData = new HashMap<String, String>();

                // Layout 0x5 reads major 7, minor 9, measured power 11, battery 12 and version 13,
                // then a UUID fragment from index 14.
                parsedAdvertisementData.put("BC_AD_DATA_TYPE_KEY", "BC_AD_DATA_TYPE_VALTENOR_IBEACON_KEY");

                parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_TYPE_KEY", HexUtils.toHexString(new byte[]{(byte) (bytes[2] & 0x0f)}, false));

                byte beaconByte = (byte) (bytes[2] >> 4);
                if (beaconByte > 0) {
                    parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_BEACON_MODE_ID_KEY", HexUtils.toHexString(new byte[]{beaconByte}, false));
                }

                // model number
                String modelNumberString = AdDataParser.parseModelNumber(bytes, 3);
                if (modelNumberString != null) {
                    parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_MODEL_NUMBER_KEY", modelNumberString);
                }

                // firmware version
                String firmwareVersionString = AdDataParser.parseFirmwareVersion(bytes, 5);
                if (firmwareVersionString != null) {
                    parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_FIRMWARE_VERSION_KEY", firmwareVersionString);
                }

                // major
                Integer major = AdDataParser.parseMajor(bytes, 7);
                if (major != null) {
                    parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_MAJOR_KEY", major.toString());
                }

                // minor
                Integer minor = AdDataParser.parseMinor(bytes, 9);
                if (minor != null) {
                    parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_MINOR_KEY", minor.toString());
                }

                // measured power
                Integer measuredPower = AdDataParser.parseMeasuredPower(bytes, 11);
                if (measuredPower != null) {
                    parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_MEASURED_POWER_AT_1_METER_KEY", measuredPower.toString());
                }

                // battery level
                Integer batteryLevel = AdDataParser.parseBatteryLevel(bytes, 12);
                if (batteryLevel != null) {
                    parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_BATTERY_LEVEL_KEY", batteryLevel.toString());
                }

                // version
                Integer version = AdDataParser.parseBeaconVersion(bytes, 13);
                if (version != null) {
                    parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_VERSION_KEY", version.toString());
                }

                // uuid
                String uuid = AdDataParser.parseProximityUuid(bytes, 14, 8, monitoredRegionUUIDs);
                // This UUID parse takes 8 bytes from index 14 (payload offsets 19 to 26) plus the
                // monitored UUID set. When it returns null the map is still forwarded, only
                // without the UUID key.
                if (uuid != null) {
                    parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_PROXIMITY_UUID_STRING_KEY", uuid);
                }
            } else if (adType == (byte) 0x6) {
                parsedAdvertisementData = new HashMap<String, String>();

                // Stores the same type tag as the 0x4 branch; the layout number written next is
                // what separates the two.
                parsedAdvertisementData.put("BC_AD_DATA_TYPE_KEY", "BC_AD_DATA_TYPE_VALTENOR_SECURE_KEY");

                parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_TYPE_KEY", HexUtils.toHexString(new byte[]{(byte) (bytes[2] & 0x0f)}, false));

                byte beaconByte = (byte) (bytes[2] >> 4);
                if (beaconByte > 0) {
                    parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_BEACON_MODE_ID_KEY", HexUtils.toHexString(new byte[]{beaconByte}, false));
                }

                // model number
                String modelNumberString = AdDataParser.parseModelNumber(bytes, 3);
                if (modelNumberString != null) {
                    parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_MODEL_NUMBER_KEY", modelNumberString);
                }

                // firmware version
                String firmwareVersionString = AdDataParser.parseFirmwareVersion(bytes, 5);
                if (firmwareVersionString != null) {
                    parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_FIRMWARE_VERSION_KEY", firmwareVersionString);
                }

                // measured power
                Integer measuredPower = AdDataParser.parseMeasuredPower(bytes, 7);
                // Layout 0x6 has no target speed, loudness or tx power fields, so measured power
                // 7, battery 8, version 9 and secure data from 10 sit earlier than in 0x4.
                if (measuredPower != null) {
                    parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_MEASURED_POWER_AT_1_METER_KEY", measuredPower.toString());
                }

                // battery level
                Integer batteryLevel = AdDataParser.parseBatteryLevel(bytes, 8);
                if (batteryLevel != null) {
                    parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_BATTERY_LEVEL_KEY", batteryLevel.toString());
                }

                // version
                Integer version = AdDataParser.parseBeaconVersion(bytes, 9);
                if (version != null) {
                    parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_VERSION_KEY", version.toString());
                }

                // secure beacon data
                Map<String, String> secureAdvertisementData = AdDataParser.parseSecureBeaconData(bytes, 3, 10);
                // Merged last, as in the 0x4 branch, so secure keys overwrite any matching key set
                // above.
                if (secureAdvertisementData != null && secureAdvertisementData.size() > 0) {
                    parsedAdvertisementData.putAll(secureAdvertisementData);
                }
            } else if (adType == (byte) 0x7) {
                // VALTENOR_BLOCK_DATA
                parsedAdvertisementData = new HashMap<String, String>();

                // Layout 0x7 carries one chunk of a larger payload. bytes[5] holds identifier and
                // type nibbles, bytes[6] holds index and count, bytes[7] holds encoding and
                // length, and the chunk starts at bytes[8].
                parsedAdvertisementData.put("BC_AD_DATA_TYPE_KEY", "BC_AD_DATA_TYPE_VALTENOR_BLOCK_DATA_KEY");

                parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_TYPE_KEY", HexUtils.toHexString(new byte[]{(byte) (bytes[2] & 0x0f)}, false));

                byte beaconByte = (byte) (bytes[2] >> 4);
                if (beaconByte > 0) {
                    parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_BEACON_MODE_ID_KEY", HexUtils.toHexString(new byte[]{beaconByte}, false));
                }

                // block data identifier
                parsedAdvertisementData.put("BC_VALTENOR_BLOCK_DATA_IDENTIFIER_KEY", HexUtils.toHexString(new byte[]{(byte) (bytes[5] >> 4)}, false));

                // block data type
                parsedAdvertisementData.put("BC_VALTENOR_BLOCK_DATA_TYPE_KEY", HexUtils.toHexString(new byte[]{(byte) (bytes[5] & 0x0f)}, false));

                // block index
                byte blockDataIndex = (byte) ((bytes[6] >> 4) & 0x0f);
                // The 0x0f mask keeps the index in 0 to 15 despite sign extension. For example,
                // bytes[6] = 0x23 gives index 2 and count 3.
                parsedAdvertisementData.put("BC_VALTENOR_BLOCK_DATA_INDEX_KEY", HexUtils.toHexString(new byte[]{blockDataIndex}, false));

                // block data count
                byte blockDataCount = (byte) (bytes[6] & 0x0f);
                parsedAdvertisementData.put("BC_VALTENOR_BLOCK_DATA_COUNT_KEY", HexUtils.toHexString(new byte[]{blockDataCount}, false));

                // block data encoding
                parsedAdvertisementData.put("BC_VALTENOR_BLOCK_DATA_ENCODING_KEY", HexUtils.toHexString(new byte[]{(byte) (bytes[7] >> 4)}, false));

                // block data length
                byte blockDataLength = (byte) (bytes[7] & 0x0f);
                // The length is the low nibble of bytes[7], so one chunk carries at most 15 bytes.
                // For example, 0x1A gives encoding 1 and length 10, and the copy below takes bytes
                // 8 to 17.
                parsedAdvertisementData.put("BC_VALTENOR_BLOCK_DATA_LENGTH_KEY", HexUtils.toHexString(new byte[]{blockDataLength}, false));

                // block data
                if (bytes.length >= 8 + blockDataLength) {
                    // With bytes fixed at 26 and a length of at most 15, the copy ends by index 22
                    // inclusive; a length of 0 yields an empty array and an empty hex string.
                    byte[] blockData = Arrays.copyOfRange(bytes, 8, 8 + blockDataLength);

                    if (blockData != null) {
                        String blockDataAsString = HexUtils.toHexString(blockData, false);

                        // Each chunk is logged and stored on its own; no reassembly across index
                        // and count happens here, so every chunk becomes a separate forwarded map.
                        Log.d("BeaconUtils", "block: idx:" + blockDataIndex + ",cnt:" + blockDataCount + "len:" + blockDataLength + ",part:" + blockDataAsString);

                        parsedAdvertisementData.put("BC_VALTENOR_BLOCK_DATA_KEY", blockDataAsString);
                    }
                }

                // bluetooth address
                String bluetoothAddressString = AdDataParser.parseAddressForVersion(bytes, 20, null);
                // The address is read from bytes[20] with null in place of a firmware string. A
                // chunk length of 13 or more makes the chunk reach index 20 as well.
                if (bluetoothAddressString != null) {
                    parsedAdvertisementData.put("BC_VALTENOR_AD_DATA_BLUETOOTH_ADDRESS_STRING_KEY", bluetoothAddressString);
                }
            }
        }

        // Reached for every matched layout, including the 0x2 and 0x3 parser results. adv.uuid
        // must be non-null here, or toString throws before anything is forwarded.
        if (parsedAdvertisementData != null) {
            // The advertisement's txPower field holds the scan's RSSI (BleScanner hands it in there).
            int rssi = adv.txPower;
            String beaconUUID = adv.uuid.toString();
            String name = adv.name;

            ServiceLocator ioc = ServiceLocator.SingletonHolder.INSTANCE;

            ioc.getBeaconManager().onBeaconAdvertisementReceived(name, parsedAdvertisementData, rssi, beaconUUID);
        }
    }

    /**
     * Scan start is passed straight to the beacon manager's startScanner; nothing is recorded in
     * this class.
     */
    public void onScanStart() {
        BCBeaconManager beaconManager = ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager();
        beaconManager.startScanner();
    }

    /**
     * Scan stop is passed straight to stopScanner, mirroring onScanStart.
     */
    public void onScanStop() {
        BCBeaconManager beaconManager = ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager();
        beaconManager.stopScanner();
    }
}
