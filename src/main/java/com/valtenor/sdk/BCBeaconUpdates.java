/*
 * Holds the state of one scanned beacon and decides, from its advertisements, whether it is
 * verified and whether its settings or firmware need updating. Each advertisement enters through
 * setAdData, which first feeds block-data fragments to reassembleBlockDataWithAdData, then stores
 * a copy under its ad type key and runs updatedToAdData under mAdDataLock to move the verification
 * status. The ...FromBCAdData readers pull values from the stored ads, preferring the iBeacon ad
 * over the secure and Sphynx ones. The availability checks and shouldUpdate compare those values
 * with synced fields such as version, major, minor and latestFirmwareVersion.
 * needsToRediscoverPeripheral resets discovery, ad data and verification so the cycle can start
 * over.
 */
package com.valtenor.sdk;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class BCBeaconUpdates extends BCBeaconApi {
    private static final String TAG = BCBeaconUpdates.class.getSimpleName();

    /**
     * Firmware thresholds, each compared with AdDataParser.compareVersions against the firmware
     * version in the stored ad data, not against the firmwareVersion field; their declaration
     * order plays no part because each is named where it is used.
     */
    public static final String BC_FIRMWARE_VERSION_030 = "0.3.0";
    public static final String BC_FIRMWARE_VERSION_020 = "0.2.0";
    public static final String BC_FIRMWARE_VERSION_011 = "0.1.1";
    public static final String BC_FIRMWARE_VERSION_010 = "0.1.0";
    public static final String BC_FIRMWARE_VERSION_002 = "0.0.2";
    public static final String BC_FIRMWARE_VERSION_031 = "0.3.1";

    /**
     * How long a secure ad may repeat the same sequence number before updatedToAdData flags an
     * attack: 61000 ms, so repeats within 61 seconds of the last change are tolerated.
     */
    public static final int BC_SEQUENCE_NUMBER_MUST_CHANGE_BEFORE_MILLISECONDS = 61000;
    /**
     * Largest allowed sequence step as a fraction of Short.MAX_VALUE: 0.001 × 32767 ≈ 32.8, so a
     * rise of 32 passes and a rise of 33 is flagged; a drop must be nearly a full wrap, as traced
     * in updatedToAdData.
     */
    public static final float BC_SEQUENCE_NUMBER_DIFFERENCE_LEEWAY = 0.001f;

    /**
     * Synced settings of the beacon; each is volatile and guarded by its own lock below, so
     * reading major and then minor can mix values from two different updates.
     */
    protected volatile String proximityUUID;
    protected volatile Integer major;
    protected volatile Integer minor;
    protected volatile BCBeaconLoudness beaconLoudness;
    protected volatile BCTargetSpeed targetSpeed;
    protected volatile String modelNumber;
    protected volatile String latestFirmwareVersion;
    protected volatile String firmwareVersion;
    protected volatile String version;
    /**
     * Fields marked transient are skipped by Java serialization; they hold discovery, verification
     * and ad state that scanning fills in again.
     */
    protected transient volatile String peripheralIdentifier;
    protected transient volatile BCSyncStatus syncStatus;
    protected volatile boolean upgradableOTA;
    protected transient volatile Integer lastKnownBatteryLevel;
    protected transient volatile Date firstDiscoveredAt;
    protected transient volatile Date lastDiscoveredAt;
    protected transient volatile Date verifiedAt;
    protected transient volatile BCVerificationStatus verificationStatus;
    /**
     * When non-null, shouldUpdateVersionCrowdSourced returns true once availability holds, and
     * shouldUpgradeFirmware asks for an upgrade only while it is null.
     */
    protected volatile String pendingVersion;
    /**
     * Time of the last change in the secure ad sequence number; set on the first secure ad,
     * refreshed on every rise or drop, and cleared when updatedToAdData receives a null ad.
     */
    protected transient volatile Date sequenceNumberChangedAt;
    /**
     * Stored ads keyed by ad type key such as BC_AD_DATA_TYPE_VALTENOR_SECURE_KEY, each inner map
     * holding that ad's fields by the key constants below; the methods here use it without a null
     * check.
     */
    protected transient volatile Map<String, Map<String, String>> mAdData;
    /**
     * Completed block-data messages in arrival order, appended by reassembleBlockDataWithAdData;
     * lastReassembledBlockDataWithDataType scans it from the end.
     */
    protected transient volatile List<Map<String, String>> reassembledBlockData;
    /**
     * Message being assembled: identifier, type, encoding, count and, under
     * BC_VALTENOR_INDEXED_BLOCK_DATA_KEY, a TreeMap from index string to fragment; null when
     * nothing is in progress.
     */
    protected transient volatile Map<String, Object> partialBlockData;

    private transient BCAvailabilityStatus mVersionUpdateAvailabilityStatus;
    private transient BCAvailabilityStatus mSphynxModeAvailabilityStatus;
    private transient BCAvailabilityStatus mOpcodeControlAvailabilityStatus;

    /**
     * One static lock per field, so every instance of this class shares each lock; each getter and
     * setter pair holds only its own lock, so no two fields are ever changed together atomically.
     */
    private static final Object mProximityUUIDStringLock = new Object();
    private static final Object mMajorLock = new Object();
    private static final Object mMinorLock = new Object();
    private static final Object mBeaconLoudnessLock = new Object();
    private static final Object mTargetSpeedLock = new Object();
    private static final Object mModelNumberLock = new Object();
    private static final Object mLatestFirmwareVersionLock = new Object();
    private static final Object mFirmwareVersionLock = new Object();
    private static final Object mVersionLock = new Object();
    private static final Object mPeripheralIdentifierLock = new Object();
    private static final Object mSyncStatusLock = new Object();
    private static final Object mUpgradableOTALock = new Object();
    private static final Object mLastKnownBatteryLevelLock = new Object();
    private static final Object mFirstDiscoveredAtLock = new Object();
    private static final Object mLastDiscoveredAtLock = new Object();
    private static final Object mVerifiedAtLock = new Object();
    private static final Object mVerificationStatusLock = new Object();
    private static final Object mPendingVersionLock = new Object();
    private static final Object mSequenceNumberChangedAtLock = new Object();
    private static final Object mAdDataLock = new Object();
    private static final Object mReassembledBlockDataLock = new Object();
    private static final Object mPartialBlockDataLock = new Object();

    public BCBeaconUpdates() {

    }

    // Getters and setters for thread safe variable usage...
    public String getProximityUUIDString() {
        synchronized (mProximityUUIDStringLock) {
            return proximityUUID;
        }
    }

    public void setProximityUUIDString(String proximityUUIDString) {
        synchronized (mProximityUUIDStringLock) {
            this.proximityUUID = proximityUUIDString;
        }
    }

    public Integer getMajor() {
        synchronized (mMajorLock) {
            return major;
        }
    }

    public void setMajor(Integer major) {
        synchronized (mMajorLock) {
            this.major = major;
        }
    }

    public Integer getMinor() {
        synchronized (mMinorLock) {
            return minor;
        }
    }

    public void setMinor(Integer minor) {
        synchronized (mMinorLock) {
            this.minor = minor;
        }
    }

    public BCBeaconLoudness getBeaconLoudness() {
        synchronized (mBeaconLoudnessLock) {
            return beaconLoudness;
        }
    }

    public void setBeaconLoudness(BCBeaconLoudness beaconLoudness) {
        synchronized (mBeaconLoudnessLock) {
            this.beaconLoudness = beaconLoudness;
        }
    }

    public BCTargetSpeed getTargetSpeed() {
        synchronized (mTargetSpeedLock) {
            return targetSpeed;
        }
    }

    public void setTargetSpeed(BCTargetSpeed targetSpeed) {
        synchronized (mTargetSpeedLock) {
            this.targetSpeed = targetSpeed;
        }
    }

    public String getModelNumber() {
        synchronized (mModelNumberLock) {
            return modelNumber;
        }
    }

    public void setModelNumber(String modelNumber) {
        synchronized (mModelNumberLock) {
            this.modelNumber = modelNumber;
        }
    }

    public String getLatestFirmwareVersion() {
        synchronized (mLatestFirmwareVersionLock) {
            return latestFirmwareVersion;
        }
    }

    public void setLatestFirmwareVersion(String latestFirmwareVersion) {
        synchronized (mLatestFirmwareVersionLock) {
            this.latestFirmwareVersion = latestFirmwareVersion;
        }
    }

    public String getFirmwareVersion() {
        synchronized (mFirmwareVersionLock) {
            return firmwareVersion;
        }
    }

    public void setFirmwareVersion(String firmwareVersion) {
        synchronized (mFirmwareVersionLock) {
            this.firmwareVersion = firmwareVersion;
        }
    }

    public String getVersion() {
        synchronized (mVersionLock) {
            return version;
        }
    }

    public void setVersion(String version) {
        synchronized (mVersionLock) {
            this.version = version;
        }
    }

    public String getPeripheralIdentifier() {
        synchronized (mPeripheralIdentifierLock) {
            return peripheralIdentifier;
        }
    }

    public void setPeripheralIdentifier(String peripheralIdentifier) {
        synchronized (mPeripheralIdentifierLock) {
            this.peripheralIdentifier = peripheralIdentifier;
        }
    }

    public BCSyncStatus getSyncStatus() {
        synchronized (mSyncStatusLock) {
            return syncStatus;
        }
    }

    public void setSyncStatus(BCSyncStatus syncStatus) {
        synchronized (mSyncStatusLock) {
            this.syncStatus = syncStatus;
        }
    }

    public boolean getUpgradableOTA() {
        synchronized (mUpgradableOTALock) {
            return upgradableOTA;
        }
    }

    public void setUpgradableOTA(boolean upgradableOTA) {
        synchronized (mUpgradableOTALock) {
            this.upgradableOTA = upgradableOTA;
        }
    }

    public Integer getLastKnownBatteryLevel() {
        synchronized (mLastKnownBatteryLevelLock) {
            return lastKnownBatteryLevel;
        }
    }

    public void setLastKnownBatteryLevel(Integer lastKnownBatteryLevel) {
        synchronized (mLastKnownBatteryLevelLock) {
            this.lastKnownBatteryLevel = lastKnownBatteryLevel;
        }
    }

    public Date getFirstDiscoveredAt() {
        synchronized (mFirstDiscoveredAtLock) {
            return firstDiscoveredAt;
        }
    }

    public void setFirstDiscoveredAt(Date firstDiscoveredAt) {
        synchronized (mFirstDiscoveredAtLock) {
            this.firstDiscoveredAt = firstDiscoveredAt;
        }
    }

    public Date getLastDiscoveredAt() {
        synchronized (mLastDiscoveredAtLock) {
            return lastDiscoveredAt;
        }
    }

    public void setLastDiscoveredAt(Date lastDiscoveredAt) {
        synchronized (mLastDiscoveredAtLock) {
            this.lastDiscoveredAt = lastDiscoveredAt;
        }
    }

    public Date getVerifiedAt() {
        synchronized (mVerifiedAtLock) {
            return verifiedAt;
        }
    }

    public void setVerifiedAt(Date verifiedAt) {
        synchronized (mVerifiedAtLock) {
            this.verifiedAt = verifiedAt;
        }
    }

    public BCVerificationStatus getVerificationStatus() {
        synchronized (mVerificationStatusLock) {
            return verificationStatus;
        }
    }

    public void setVerificationStatus(BCVerificationStatus verificationStatus) {
        synchronized (mVerificationStatusLock) {
            this.verificationStatus = verificationStatus;
        }
    }

    public String getPendingVersion() {
        synchronized (mPendingVersionLock) {
            return pendingVersion;
        }
    }

    public void setPendingVersion(String pendingVersion) {
        synchronized (mPendingVersionLock) {
            this.pendingVersion = pendingVersion;
        }
    }

    public Date getSequenceNumberChangedAt() {
        synchronized (mSequenceNumberChangedAtLock) {
            return sequenceNumberChangedAt;
        }
    }

    public void setSequenceNumberChangedAt(Date sequenceNumberChangedAt) {
        synchronized (mSequenceNumberChangedAtLock) {
            this.sequenceNumberChangedAt = sequenceNumberChangedAt;
        }
    }

    /**
     * Returns the live outer map rather than a copy, so changes a caller makes to it do not go
     * through mAdDataLock.
     */
    public Map<String, Map<String, String>> getAdData() {
        synchronized (mAdDataLock) {
            return mAdData;
        }
    }

    public List<Map<String, String>> getReassembledBlockData() {
        synchronized (mReassembledBlockDataLock) {
            return reassembledBlockData;
        }
    }

    public void setReassembledBlockData(List<Map<String, String>> reassembledBlockData) {
        synchronized (mReassembledBlockDataLock) {
            this.reassembledBlockData = reassembledBlockData;
        }
    }

    public Map<String, Object> getPartialBlockData() {
        synchronized (mPartialBlockDataLock) {
            return partialBlockData;
        }
    }

    public void setPartialBlockData(Map<String, Object> partialBlockData) {
        synchronized (mPartialBlockDataLock) {
            this.partialBlockData = partialBlockData;
        }
    }

    /**
     * Discovery rests on firstDiscoveredAt alone; every availability check below reports
     * NOT_DETERMINED while this is false.
     */
    public boolean isDiscovered() {
        return getFirstDiscoveredAt() != null;
    }

    /**
     * Keys of mAdData, one per kind of advertisement; only the iBeacon, secure and Sphynx keys
     * take part in verification, while the block-data key drives reassembly.
     */
    public static final String BC_AD_DATA_TYPE_KEY = "BC_AD_DATA_TYPE_KEY";
    public static final String BC_AD_DATA_TYPE_APPLE_IBEACON_KEY = "BC_AD_DATA_TYPE_APPLE_IBEACON_KEY";
    public static final String BC_AD_DATA_TYPE_VALTENOR_IBEACON_KEY = "BC_AD_DATA_TYPE_VALTENOR_IBEACON_KEY";
    public static final String BC_AD_DATA_TYPE_VALTENOR_SECURE_KEY = "BC_AD_DATA_TYPE_VALTENOR_SECURE_KEY";
    public static final String BC_AD_DATA_TYPE_VALTENOR_BLOCK_DATA_KEY = "BC_AD_DATA_TYPE_VALTENOR_BLOCK_DATA_KEY";
    public static final String BC_AD_DATA_TYPE_VALTENOR_SPHYNX_KEY = "BC_AD_DATA_TYPE_VALTENOR_SPHYNX_KEY";

    /**
     * Fields of a block-data ad and of a reassembled message; count and index are read as hex
     * strings, type as a decimal string.
     */
    public static final String BC_VALTENOR_BLOCK_DATA_KEY = "BC_VALTENOR_BLOCK_DATA_KEY";
    public static final String BC_VALTENOR_BLOCK_DATA_TYPE_KEY = "BC_VALTENOR_BLOCK_DATA_TYPE_KEY";
    public static final String BC_VALTENOR_BLOCK_DATA_ENCODING_KEY = "BC_VALTENOR_BLOCK_DATA_ENCODING_KEY";
    public static final String BC_VALTENOR_BLOCK_DATA_IDENTIFIER_KEY = "BC_VALTENOR_BLOCK_DATA_IDENTIFIER_KEY";
    public static final String BC_VALTENOR_BLOCK_DATA_TIMESTAMP_KEY = "BC_VALTENOR_BLOCK_DATA_TIMESTAMP_KEY";
    public static final String BC_VALTENOR_BLOCK_DATA_COUNT_KEY = "BC_VALTENOR_BLOCK_DATA_COUNT_KEY";
    public static final String BC_VALTENOR_BLOCK_DATA_LENGTH_KEY = "BC_VALTENOR_BLOCK_DATA_LENGTH_KEY";
    public static final String BC_VALTENOR_BLOCK_DATA_INDEX_KEY = "BC_VALTENOR_BLOCK_DATA_INDEX_KEY";
    public static final String BC_VALTENOR_INDEXED_BLOCK_DATA_KEY = "BC_VALTENOR_INDEXED_BLOCK_DATA_KEY";

    /**
     * Fields of a stored BC_AD_DATA_TYPE_APPLE_IBEACON_KEY ad; of these only the measured power is
     * read in this class.
     */
    public static final String BC_APPLE_IBEACON_AD_DATA_PROXIMITY_UUID_STRING_KEY = "BC_APPLE_IBEACON_AD_DATA_PROXIMITY_UUID_STRING_KEY";
    public static final String BC_APPLE_IBEACON_AD_DATA_MAJOR_KEY = "BC_APPLE_IBEACON_AD_DATA_MAJOR_KEY";
    public static final String BC_APPLE_IBEACON_AD_DATA_MINOR_KEY = "BC_APPLE_IBEACON_AD_DATA_MINOR_KEY";
    public static final String BC_APPLE_IBEACON_AD_DATA_MEASURED_POWER_AT_1_METER_KEY = "BC_APPLE_IBEACON_AD_DATA_MEASURED_POWER_AT_1_METER_KEY";


    /**
     * Empties the inner map of one ad type first, so code still holding that map from
     * getAdDataForAdDataTypeKey sees it cleared, then drops every entry of mAdData; the other
     * inner maps are unlinked but keep their contents.
     */
    public void removeAllAdData() {
        String adDataTypeKey = getAdDataTypeKey();
        Map<String, String> adDataForAdDataTypeKey = mAdData.get(adDataTypeKey);
        if (adDataForAdDataTypeKey != null) {
            adDataForAdDataTypeKey.clear();
        }

        synchronized (mAdDataLock) {
            mAdData.clear();
        }
    }

    /**
     * Takes whichever key the key set yields first, so with several ad types stored the choice
     * follows the map's iteration order; returns null when mAdData is empty.
     */
    private String getAdDataTypeKey() {
        String BCAdDataTypeKey = null;
        synchronized (mAdDataLock) {
            Set<String> keySet = mAdData.keySet();
            if (keySet != null) {
                String[] adDataTypeKeys = keySet.toArray(new String[keySet.size()]);
                if (adDataTypeKeys.length > 0) {
                    BCAdDataTypeKey = adDataTypeKeys[0];
                }
            }
        }
        return BCAdDataTypeKey;
    }


    /**
     * Returns the stored inner map itself, or null when that ad type was never set or has been
     * removed.
     */
    public Map<String, String> getAdDataForAdDataTypeKey(String adDataTypeKey) {
        synchronized (mAdDataLock) {
            return mAdData.get(adDataTypeKey);
        }
    }

    /**
     * Reassembly runs before the lock is taken and before the copy is stored. The previous ad is
     * read before put so updatedToAdData can compare its sequence number with the new one, and
     * storing a copy keeps later edits to the caller's map out of the stored ad. If
     * updatedToAdData throws on a non-numeric type or sequence number, the new copy is already in
     * place.
     */
    public void setAdData(Map<String, String> adData, String adDataTypeKey) {
        if (BC_AD_DATA_TYPE_VALTENOR_BLOCK_DATA_KEY.equals(adDataTypeKey)) {
            reassembleBlockDataWithAdData(adData);
        }
        Map<String, String> oldAdData;
        synchronized (mAdDataLock) {
            oldAdData = mAdData.get(adDataTypeKey);
            mAdData.put(adDataTypeKey, new HashMap<>(adData));
            updatedToAdData(adData, oldAdData, adDataTypeKey);
        }
    }

    // Only to be called if the adDataTypeKey is BC_AD_DATA_TYPE_VALTENOR_BLOCK_DATA_KEY
    private void reassembleBlockDataWithAdData(Map<String, String> adData) {
        // Joins the fragments of one message, told apart by BC_VALTENOR_BLOCK_DATA_IDENTIFIER_KEY.
        // Example: count "03" with fragments "00", "01", "02" for one identifier; the first starts
        // partialBlockData, the next two join its TreeMap, and after the third the map holds 3
        // entries, 3 ≥ 3, so the joined text is appended to reassembledBlockData and
        // partialBlockData is cleared.
        String index = adData.get(BC_VALTENOR_BLOCK_DATA_INDEX_KEY);
        String count = adData.get(BC_VALTENOR_BLOCK_DATA_COUNT_KEY);
        String identifier = adData.get(BC_VALTENOR_BLOCK_DATA_IDENTIFIER_KEY);
        String type = adData.get(BC_VALTENOR_BLOCK_DATA_TYPE_KEY);
        String encoding = adData.get(BC_VALTENOR_BLOCK_DATA_ENCODING_KEY);

        // Ignore blocks whose count or index is not a number, or whose index lies outside the block count
        Integer numberOfBlocks = parseBlockNumber(count);
        // Accepted indices run from 0 up to and including the count; with count "00" a single
        // fragment already meets the size test below and completes a message at once.
        Integer blockIndexValue = parseBlockNumber(index);
        if (numberOfBlocks == null || blockIndexValue == null || numberOfBlocks < 0 || blockIndexValue < 0 || blockIndexValue > numberOfBlocks) {
            return;
        }

        Map<String, String> lastReassemblyBlock = null;
        // Only the newest reassembled message is checked, so fragments repeated after completion
        // are dropped, while an identifier that completed before the last message would start a
        // new assembly.
        if (reassembledBlockData != null && reassembledBlockData.size() > 0) {
            lastReassemblyBlock = reassembledBlockData.get(reassembledBlockData.size() - 1);
        }

        // Skip if this block was already reassembled
        if (lastReassemblyBlock != null) {
            String lastReassemblyBlockIdentifier = lastReassemblyBlock.get(BC_VALTENOR_BLOCK_DATA_IDENTIFIER_KEY);
            if (lastReassemblyBlockIdentifier != null && lastReassemblyBlockIdentifier.equals(identifier)) {
                return;
            }
        }

        // A fragment with the same identifier joins the message in progress; a different
        // identifier discards the partial message and starts again from this fragment, so two
        // interleaved messages keep restarting each other.
        if (partialBlockData != null) {
            String partialBlockDataIdentifier = (String) partialBlockData.get(BC_VALTENOR_BLOCK_DATA_IDENTIFIER_KEY);
            if (partialBlockDataIdentifier != null && partialBlockDataIdentifier.equals(identifier)) {
                @SuppressWarnings("unchecked") Map<String, String> indexedBlockData = (Map<String, String>) partialBlockData.get(BC_VALTENOR_INDEXED_BLOCK_DATA_KEY);
                if (indexedBlockData != null) {
                    // Keyed by the raw index string, so a repeated fragment overwrites its slot
                    // and does not move the message closer to completion.
                    indexedBlockData.put(index, adData.get(BC_VALTENOR_BLOCK_DATA_KEY));
                }
            } else {
                setPartialBlockData(makePartialBlockDataWithAdData(adData));
            }
        } else {
            setPartialBlockData(makePartialBlockDataWithAdData(adData));
        }

        // Completion is judged by the number of distinct index strings held, against the count
        // carried by the fragment just received.
        @SuppressWarnings("unchecked") Map<String, String> indexedBlockData = (Map<String, String>) partialBlockData.get(BC_VALTENOR_INDEXED_BLOCK_DATA_KEY);
        if (indexedBlockData != null) {
            if (indexedBlockData.size() >= numberOfBlocks) {
                StringBuilder blockDataStringBuilder = new StringBuilder();
                // Fragments are joined in the key order of the TreeMap. The index strings are
                // two-digit upper-case hex, so their string order is their numeric order.
                for (String blockIndex : indexedBlockData.keySet()) {
                    blockDataStringBuilder.append(indexedBlockData.get(blockIndex));
                }

                Map<String, String> adDataMap = new HashMap<>();
                adDataMap.put(BC_VALTENOR_BLOCK_DATA_KEY, blockDataStringBuilder.toString());
                adDataMap.put(BC_VALTENOR_BLOCK_DATA_IDENTIFIER_KEY, identifier);
                adDataMap.put(BC_VALTENOR_BLOCK_DATA_TYPE_KEY, type);
                adDataMap.put(BC_VALTENOR_BLOCK_DATA_ENCODING_KEY, encoding);
                // Completion time as milliseconds since the epoch, written in decimal.
                adDataMap.put(BC_VALTENOR_BLOCK_DATA_TIMESTAMP_KEY, String.valueOf(new Date().getTime()));

                // Clearing partialBlockData lets the next fragment with a new identifier start
                // fresh, while further fragments with this identifier are stopped by the
                // last-message check above.
                reassembledBlockData.add(adDataMap);
                partialBlockData = null;
            }
        }
    }

    /**
     * Reads the two-digit hex string the scan callback stores. Returns null instead of throwing
     * for a missing or non-hex value, so a malformed fragment is dropped quietly.
     */
    private static Integer parseBlockNumber(String value) {
        if (value == null) {
            return null;
        }
        try {
            // Radix 16, so "0A" gives 10 and "ff" gives 255.
            return Integer.valueOf(value, 16);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // Only to be called if the adDataTypeKey is BC_AD_DATA_TYPE_VALTENOR_BLOCK_DATA_KEY
    private Map<String, Object> makePartialBlockDataWithAdData(Map<String, String> adData) {
        // Builds a new partial message seeded with this one fragment; the TreeMap keeps fragments
        // sorted by index string for the later join.
        Map<String, Object> partialBlockData = new HashMap<>();
        partialBlockData.put(BC_VALTENOR_BLOCK_DATA_IDENTIFIER_KEY, adData.get(BC_VALTENOR_BLOCK_DATA_IDENTIFIER_KEY));
        partialBlockData.put(BC_VALTENOR_BLOCK_DATA_TYPE_KEY, adData.get(BC_VALTENOR_BLOCK_DATA_TYPE_KEY));
        partialBlockData.put(BC_VALTENOR_BLOCK_DATA_ENCODING_KEY, adData.get(BC_VALTENOR_BLOCK_DATA_ENCODING_KEY));
        partialBlockData.put(BC_VALTENOR_BLOCK_DATA_COUNT_KEY, adData.get(BC_VALTENOR_BLOCK_DATA_COUNT_KEY));
        Map<String, String> indexedBlockData = new TreeMap<>();
        indexedBlockData.put(adData.get(BC_VALTENOR_BLOCK_DATA_INDEX_KEY), adData.get(BC_VALTENOR_BLOCK_DATA_KEY));
        partialBlockData.put(BC_VALTENOR_INDEXED_BLOCK_DATA_KEY, indexedBlockData);

        return partialBlockData;
    }

    public List<Map<String, String>> reassembledBlockDataWithDataType(BCBlockDataType type) {
        // Copies the list so the loop reads a snapshot; each type string is parsed as decimal and
        // matched to the enum value, so "1" matches BC_BLOCK_DATA_TEMP_IN_CELCIUS. The result is
        // empty when nothing matches.
        List<Map<String, String>> reassembledBlocksDataForType = new ArrayList<>();
        List<Map<String, String>> blocksData = new ArrayList<>(reassembledBlockData);
        for (Map<String, String> blockDataDictionary : blocksData) {
            String blockDataDictionaryType = blockDataDictionary.get(BC_VALTENOR_BLOCK_DATA_TYPE_KEY);
            if (blockDataDictionaryType != null && Integer.parseInt(blockDataDictionaryType) == type.getValue()) {
                reassembledBlocksDataForType.add(blockDataDictionary);
            }
        }
        return reassembledBlocksDataForType;
    }

    public Map<String, String> lastReassembledBlockDataWithDataType(BCBlockDataType type) {
        Map<String, String> lastBlockData;
        // Walks the snapshot from newest to oldest and returns the first message of this type, or
        // null when there is none.
        List<Map<String, String>> blocksData = new ArrayList<>(reassembledBlockData);

        for (int index = blocksData.size() - 1; index >= 0; index--) {
            lastBlockData = blocksData.get(index);
            String blockDataType = lastBlockData.get(BC_VALTENOR_BLOCK_DATA_TYPE_KEY);
            if (blockDataType != null && Integer.parseInt(blockDataType) == type.getValue()) {
                return lastBlockData;
            }
        }
        return null;
    }

    public void copyAdData(Map<String, Map<String, String>> adData) {
        // Copies each inner map into mAdData, replacing entries with the same key and keeping all
        // others; unlike setAdData this runs neither reassembly nor verification.
        synchronized (mAdDataLock) {
            for (String key : adData.keySet()) {
                Map<String, String> value = new HashMap<>(adData.get(key));
                mAdData.put(key, value);
            }
        }
    }


    /**
     * Field keys inside a stored iBeacon, secure or Sphynx ad, read through
     * getStringFromValteNorAdDataForKey.
     */
    public static final String BC_VALTENOR_AD_DATA_VERSION_KEY = "BC_VALTENOR_AD_DATA_VERSION_KEY";
    public static final String BC_VALTENOR_AD_DATA_TYPE_KEY = "BC_VALTENOR_AD_DATA_TYPE_KEY";
    public static final String BC_VALTENOR_AD_DATA_BATTERY_LEVEL_KEY = "BC_VALTENOR_AD_DATA_BATTERY_LEVEL_KEY";
    public static final String BC_VALTENOR_AD_DATA_TX_POWER_LEVEL_KEY = "BC_VALTENOR_AD_DATA_TX_POWER_LEVEL_KEY";
    public static final String BC_VALTENOR_AD_DATA_SEQUENCE_NUMBER_KEY = "BC_VALTENOR_AD_DATA_SEQUENCE_NUMBER_KEY";
    public static final String BC_VALTENOR_AD_DATA_MEASURED_POWER_AT_1_METER_KEY = "BC_VALTENOR_AD_DATA_MEASURED_POWER_AT_1_METER_KEY";
    public static final String BC_VALTENOR_AD_DATA_FIRMWARE_VERSION_KEY = "BC_VALTENOR_AD_DATA_FIRMWARE_VERSION_KEY";
    public static final String BC_VALTENOR_AD_DATA_MODEL_NUMBER_KEY = "BC_VALTENOR_AD_DATA_MODEL_NUMBER_KEY";
    public static final String BC_VALTENOR_AD_DATA_TARGET_SPEED_IN_MILLISECONDS_KEY = "BC_VALTENOR_AD_DATA_TARGET_SPEED_IN_MILLISECONDS_KEY";
    public static final String BC_VALTENOR_AD_DATA_BEACON_LOUDNESS_LEVEL_KEY = "BC_VALTENOR_AD_DATA_BEACON_LOUDNESS_LEVEL_KEY";
    public static final String BC_VALTENOR_AD_DATA_MAJOR_KEY = "BC_VALTENOR_AD_DATA_MAJOR_KEY";
    public static final String BC_VALTENOR_AD_DATA_MINOR_KEY = "BC_VALTENOR_AD_DATA_MINOR_KEY";
    public static final String BC_VALTENOR_AD_DATA_PROXIMITY_UUID_STRING_KEY = "BC_VALTENOR_AD_DATA_PROXIMITY_UUID_STRING_KEY";
    public static final String BC_VALTENOR_AD_DATA_BLUETOOTH_ADDRESS_STRING_KEY = "BC_VALTENOR_AD_DATA_BLUETOOTH_ADDRESS_STRING_KEY";
    public static final String BC_VALTENOR_AD_DATA_BEACON_MODE_ID_KEY = "BC_VALTENOR_AD_DATA_BEACON_MODE_ID_KEY";


    /**
     * The iBeacon ad is preferred. The secure ad is used only when no iBeacon ad is stored, and
     * the Sphynx ad only when neither is.
     */
    public String getStringFromValteNorAdDataForKey(String key) {
        // Only one ad is consulted: if the iBeacon ad is stored but lacks the key, the result is
        // null even when the secure ad holds it.
        Map<String, String> adData = getAdDataForAdDataTypeKey(BC_AD_DATA_TYPE_VALTENOR_IBEACON_KEY);
        if (adData == null) {
            adData = getAdDataForAdDataTypeKey(BC_AD_DATA_TYPE_VALTENOR_SECURE_KEY);
        }
        if (adData == null) {
            adData = getAdDataForAdDataTypeKey(BC_AD_DATA_TYPE_VALTENOR_SPHYNX_KEY);
        }
        String stringValue = null;
        if (adData != null) {
            stringValue = adData.get(key);
        }
        return stringValue;
    }

    private Integer getIntegerFromValteNorAdDataForKey(String key) {
        // Parses decimal, so a non-numeric value throws NumberFormatException, unlike the hex
        // block indices, which yield null.
        String stringValue = getStringFromValteNorAdDataForKey(key);
        Integer integerValue = null;
        if (stringValue != null) {
            integerValue = Integer.parseInt(stringValue);
        }
        return integerValue;
    }

    public boolean isValteNorAdDataTypeKey(String adDataTypeKey) {
        // Case-insensitive; the block-data and BC_AD_DATA_TYPE_APPLE_IBEACON_KEY keys return
        // false, so those ads never reach the verification steps in updatedToAdData.
        return BC_AD_DATA_TYPE_VALTENOR_IBEACON_KEY.equalsIgnoreCase(adDataTypeKey) || BC_AD_DATA_TYPE_VALTENOR_SECURE_KEY.equalsIgnoreCase(adDataTypeKey) || BC_AD_DATA_TYPE_VALTENOR_SPHYNX_KEY.equalsIgnoreCase(adDataTypeKey);
    }

    public String getVersionFromBCAdData() {
        return getStringFromValteNorAdDataForKey(BC_VALTENOR_AD_DATA_VERSION_KEY);
    }

    public BCBeaconAdType getAdTypeFromBCAdData() {
        BCBeaconAdType adType;
        // A missing type field gives UNKNOWN; a present one is parsed as decimal and mapped by
        // AdDataParser.toAdType.
        String adTypeStringValue = getStringFromValteNorAdDataForKey(BC_VALTENOR_AD_DATA_TYPE_KEY);
        if (adTypeStringValue != null) {
            adType = AdDataParser.toAdType(Integer.parseInt(adTypeStringValue));
        } else {
            adType = BCBeaconAdType.BC_BEACON_AD_TYPE_UNKNOWN;
        }
        return adType;
    }

    public Integer getBatteryLevelFromBCAdData() {
        return getIntegerFromValteNorAdDataForKey(BC_VALTENOR_AD_DATA_BATTERY_LEVEL_KEY);
    }

    public Integer getTXPowerLevelFromBCAdData() {
        return getIntegerFromValteNorAdDataForKey(BC_VALTENOR_AD_DATA_TX_POWER_LEVEL_KEY);
    }

    public Integer getMeasuredPowerAt1MeterFromBCAdData() {
        return getIntegerFromValteNorAdDataForKey(BC_VALTENOR_AD_DATA_MEASURED_POWER_AT_1_METER_KEY);
    }

    public Integer getMeasuredPowerAt1MeterFromAppleAdData() {
        // Starts at 0, so the result is 0 rather than null when the ad or its field is missing.
        Integer measuredPowerAt1Meter = 0;

        Map<String, String> adData = getAdDataForAdDataTypeKey(BC_AD_DATA_TYPE_APPLE_IBEACON_KEY);

        if (adData != null) {
            String stringValue = adData.get(BC_APPLE_IBEACON_AD_DATA_MEASURED_POWER_AT_1_METER_KEY);
            if (stringValue != null) {
                measuredPowerAt1Meter = Integer.parseInt(stringValue);
            }
        }

        return measuredPowerAt1Meter;
    }

    public String getFirmwareVersionFromBCAdData() {
        return getStringFromValteNorAdDataForKey(BC_VALTENOR_AD_DATA_FIRMWARE_VERSION_KEY);
    }

    public String getModelNumberFromBCAdData() {
        return getStringFromValteNorAdDataForKey(BC_VALTENOR_AD_DATA_MODEL_NUMBER_KEY);
    }

    public Integer getTargetSpeedInMillisecondsFromBCAdData() {
        return getIntegerFromValteNorAdDataForKey(BC_VALTENOR_AD_DATA_TARGET_SPEED_IN_MILLISECONDS_KEY);
    }

    public Integer getBeaconLoudnessLevelFromBCAdData() {
        return getIntegerFromValteNorAdDataForKey(BC_VALTENOR_AD_DATA_BEACON_LOUDNESS_LEVEL_KEY);
    }

    public Integer getMajorFromBCAdData() {
        return getIntegerFromValteNorAdDataForKey(BC_VALTENOR_AD_DATA_MAJOR_KEY);
    }

    public Integer getMinorFromBCAdData() {
        return getIntegerFromValteNorAdDataForKey(BC_VALTENOR_AD_DATA_MINOR_KEY);
    }

    public String getProximityUUIDStringFromBCAdData() {
        return getStringFromValteNorAdDataForKey(BC_VALTENOR_AD_DATA_PROXIMITY_UUID_STRING_KEY);
    }

    public String getBluetoothAddressFromBCAdData() {
        return getStringFromValteNorAdDataForKey(BC_VALTENOR_AD_DATA_BLUETOOTH_ADDRESS_STRING_KEY);
    }

    public boolean shouldUpdate() {
        // Only beacons advertising firmware 0.3.0 or later are considered; below that, or with no
        // firmware in the ad, the answer is false. Otherwise a crowd-sourced settings mismatch or
        // an available firmware upgrade is enough.
        boolean shouldUpdate = false;
        if (isFirmwareVersionGreaterThanOrEqualVersion(BC_FIRMWARE_VERSION_030)) {
            shouldUpdate = shouldUpdateVersionCrowdSourced(false) || shouldUpgradeFirmware();
        }
        return shouldUpdate;
    }

    public boolean shouldUpdateVersionCrowdSourced(boolean recrowdSourcing) {
        // Checks run in order and the first decisive one wins: availability, then a pending
        // version, then for firmware 0.2.0 or later one version comparison; older firmware falls
        // through to comparing single settings unless recrowdSourcing is true.
        if (getVersionUpdateAvailabilityStatus() != BCAvailabilityStatus.BC_AVAILABILITY_STATUS_AVAILABLE) {
            return false;
        }

        if (getPendingVersion() != null) {
            return true;
        }

        if (isFirmwareVersionGreaterThanOrEqualVersion(BC_FIRMWARE_VERSION_020)) {
            String versionFromBCAdData = getVersionFromBCAdData();
            // Compared as doubles, so "1.5" and "1.50" count as equal; an ad without a version
            // means no update. The synced side is read from the version field directly.
            return versionFromBCAdData != null && Double.parseDouble(version) != Double.parseDouble(versionFromBCAdData);
        }
        if (recrowdSourcing) {
            return false;
        }

        // Below 0.2.0 settings are compared only for an IBEACON_2 ad; any other type, including
        // UNKNOWN for an ad without a type, asks for an update.
        if (getAdTypeFromBCAdData() != BCBeaconAdType.BC_BEACON_AD_TYPE_IBEACON_2) {
            return true;
        }

        // Each setting is compared only when both the ad and the synced field have it, so a value
        // missing on either side never triggers an update; the UUID comparison ignores case.
        if (isFirmwareVersionGreaterThanOrEqualVersion(BC_FIRMWARE_VERSION_011)) {
            // UUID, major, minor
            Integer majorFromBCAdData = getMajorFromBCAdData();
            if (majorFromBCAdData != null && getMajor() != null) {
                if (!getMajor().equals(majorFromBCAdData)) {
                    return true;
                }
            }
            Integer minorFromBCAdData = getMinorFromBCAdData();
            if (minorFromBCAdData != null && getMinor() != null) {
                if (!getMinor().equals(minorFromBCAdData)) {
                    return true;
                }
            }
            String proximityUUIDStringFromBCAdData = getProximityUUIDStringFromBCAdData();
            if (proximityUUIDStringFromBCAdData != null && getProximityUUIDString() != null) {
                if (!getProximityUUIDString().equalsIgnoreCase(proximityUUIDStringFromBCAdData)) {
                    return true;
                }
            }
        }

        // beacon loudness level, target speed
        Integer beaconLoudnessLevelFromBCAdData = getBeaconLoudnessLevelFromBCAdData();
        // Loudness and then target speed are compared for every firmware below 0.2.0 that got this
        // far, after the identity checks for 0.1.1 and later.
        if (beaconLoudnessLevelFromBCAdData != null && getBeaconLoudness() != null) {
            if (getBeaconLoudness().getLevel() != beaconLoudnessLevelFromBCAdData) {
                return true;
            }
        }

        Integer targetSpeedInMillisecondsFromBCAdData = getTargetSpeedInMillisecondsFromBCAdData();
        if (targetSpeedInMillisecondsFromBCAdData != null && getTargetSpeed() != null) {
            // Target speed decides the result when both values exist; otherwise nothing differed
            // and the answer is false.
            return getTargetSpeed().getMilliseconds() != targetSpeedInMillisecondsFromBCAdData;
        }
        return false;
    }

    /**
     * Computes the status with getFirmwareUpgradeAvailabilityStatus on each call.
     */
    private boolean shouldUpgradeFirmware() {
        // Example: latest "0.3.1", ad firmware "0.3.1", synced firmwareVersion "0.3.0" and no
        // pending version give true; the same with a pending version give false; ad firmware
        // "0.3.0" gives true whatever the pending version.
        if (getFirmwareUpgradeAvailabilityStatus() != BCAvailabilityStatus.BC_AVAILABILITY_STATUS_AVAILABLE) {
            return false;
        }
        if (AdDataParser.isBlank(getLatestFirmwareVersion())) {
            return false;
        }
        String firmwareVersionFromBCAdData = getFirmwareVersionFromBCAdData();
        // A blank firmware value in the ad always ends in false.
        if (!AdDataParser.isBlank(firmwareVersionFromBCAdData)) {
            if (!getLatestFirmwareVersion().equalsIgnoreCase(firmwareVersionFromBCAdData)) {
                return true;
            }
            else if (!AdDataParser.isBlank(getFirmwareVersion())) {
                if (getPendingVersion() == null) {
                    return !getLatestFirmwareVersion().equalsIgnoreCase(getFirmwareVersion());
                }
            }
            else if (getPendingVersion() == null) {
                return true;
            }
        }
        return false;
    }


    public BCAvailabilityStatus getVersionUpdateAvailabilityStatus() {
        // NOT_DETERMINED until the beacon is both discovered and SYNCED; after that AVAILABLE for
        // advertised firmware 0.0.2 or later, and NOT_AVAILABLE when the ad carries no firmware.
        if (!isDiscovered() || getSyncStatus() != BCSyncStatus.BC_SYNC_STATUS_SYNCED) {
            return BCAvailabilityStatus.BC_AVAILABILITY_STATUS_NOT_DETERMINED;
        }
        return isFirmwareVersionGreaterThanOrEqualVersion(BC_FIRMWARE_VERSION_002) ? BCAvailabilityStatus.BC_AVAILABILITY_STATUS_AVAILABLE : BCAvailabilityStatus.BC_AVAILABILITY_STATUS_NOT_AVAILABLE;
    }

    public BCAvailabilityStatus getFirmwareUpgradeAvailabilityStatus() {
        if (!isDiscovered() || getSyncStatus() != BCSyncStatus.BC_SYNC_STATUS_SYNCED) {
            return BCAvailabilityStatus.BC_AVAILABILITY_STATUS_NOT_DETERMINED;
        }

        // Needs both the synced upgradableOTA flag and advertised firmware of at least 0.3.0.
        if (getUpgradableOTA() && isFirmwareVersionGreaterThanOrEqualVersion(BC_FIRMWARE_VERSION_030)) {
            return BCAvailabilityStatus.BC_AVAILABILITY_STATUS_AVAILABLE;
        } else {
            return BCAvailabilityStatus.BC_AVAILABILITY_STATUS_NOT_AVAILABLE;
        }
    }

    public BCAvailabilityStatus getSphynxModeAvailabilityStatus() {
        if (!isDiscovered() || getSyncStatus() != BCSyncStatus.BC_SYNC_STATUS_SYNCED) {
            return BCAvailabilityStatus.BC_AVAILABILITY_STATUS_NOT_DETERMINED;
        }
        // Both thresholds must hold, so advertised firmware below 0.2.0 reports NOT_AVAILABLE.
        return isFirmwareVersionGreaterThanOrEqualVersion(BC_FIRMWARE_VERSION_010) && isFirmwareVersionGreaterThanOrEqualVersion(BC_FIRMWARE_VERSION_020) ? BCAvailabilityStatus.BC_AVAILABILITY_STATUS_AVAILABLE : BCAvailabilityStatus.BC_AVAILABILITY_STATUS_NOT_AVAILABLE;
    }

    public BCAvailabilityStatus getOpcodeControlAvailabilityStatus() {
        // Unlike the other checks this one ignores sync status: discovery and firmware 0.2.0 or
        // later are enough for AVAILABLE.
        return !isDiscovered() ? BCAvailabilityStatus.BC_AVAILABILITY_STATUS_NOT_DETERMINED : isFirmwareVersionGreaterThanOrEqualVersion(BC_FIRMWARE_VERSION_020) ? BCAvailabilityStatus.BC_AVAILABILITY_STATUS_AVAILABLE : BCAvailabilityStatus.BC_AVAILABILITY_STATUS_NOT_AVAILABLE;
    }

    /**
     * Compares the firmware advertised in the stored ad data, not the firmwareVersion field, and
     * reads only the sign of compareVersions. With no firmware in the ad each of these four
     * comparisons returns false, so a missing version is neither greater nor less than any
     * threshold.
     */
    private boolean isFirmwareVersionGreaterThanVersion(String version) {
        boolean greaterThanVersion = false;
        String firmwareVersion = getStringFromValteNorAdDataForKey(BC_VALTENOR_AD_DATA_FIRMWARE_VERSION_KEY);
        if (firmwareVersion != null) {
            int result = AdDataParser.compareVersions(firmwareVersion, version);
            if (result > 0) {
                greaterThanVersion = true;
            }
        }
        return greaterThanVersion;
    }

    private boolean isFirmwareVersionGreaterThanOrEqualVersion(String version) {
        boolean greaterThanOrEqualVersion = false;
        String firmwareVersion = getStringFromValteNorAdDataForKey(BC_VALTENOR_AD_DATA_FIRMWARE_VERSION_KEY);
        if (firmwareVersion != null) {
            int result = AdDataParser.compareVersions(firmwareVersion, version);
            if (result >= 0) {
                greaterThanOrEqualVersion = true;
            }
        }
        return greaterThanOrEqualVersion;
    }

    private boolean isFirmwareVersionLessThanOrEqualVersion(String version) {
        boolean lessThanOrEqualVersion = false;
        String firmwareVersion = getStringFromValteNorAdDataForKey(BC_VALTENOR_AD_DATA_FIRMWARE_VERSION_KEY);
        if (firmwareVersion != null) {
            int result = AdDataParser.compareVersions(firmwareVersion, version);
            if (result <= 0) {
                lessThanOrEqualVersion = true;
            }
        }
        return lessThanOrEqualVersion;
    }

    private boolean isFirmwareVersionLessThanVersion(String version) {
        boolean lessThanVersion = false;
        String firmwareVersion = getStringFromValteNorAdDataForKey(BC_VALTENOR_AD_DATA_FIRMWARE_VERSION_KEY);
        if (firmwareVersion != null) {
            int result = AdDataParser.compareVersions(firmwareVersion, version);
            if (result < 0) {
                lessThanVersion = true;
            }
        }
        return lessThanVersion;
    }


    public void downloadOTAFile(Double totalBytesForFile, BCBeaconCallback callback) {
        // The callback is kept in mBeaconCallback, which the failure branch below reports to.
        mBeaconCallback = callback;

        if (totalBytesForFile != null) {
            totalBytesForFile = 0.0;
        }

        // A null or empty latest version sends an error to the callback instead of a request;
        // otherwise the object path is built from modelNumber and latestFirmwareVersion read
        // straight from the fields, and the request reports to mOperationCallback.
        if (this.getLatestFirmwareVersion() != null && this.getLatestFirmwareVersion().length() > 0) {
            String otaFileName = "beaconModels/" + modelNumber + "/firmware/" + latestFirmwareVersion;

            BCGetObjectsRequestOperation request = new BCGetObjectsRequestOperation();
            request.setOperationType(BCOperation.BCOperationType.BC_OPERATION_TYPE_DOWNLOAD_OTA_FILE);
            request.setIdentifier(otaFileName);
            request.execute(mOperationCallback);

        } else {
            String reason = "Firmware version missing.";
            BCError error = getErrorWithDescription(reason);
            mBeaconCallback.onDidFailWithError(error);
        }

    }

    public BCError getErrorWithDescription(String description) {
        // Builds an error with code -1, the description as its message, and the same description
        // in userInfo under one fixed domain-style key.
        Map<String, String> userInfo = new HashMap<>();
        userInfo.put("com.valtenor.BCBeacon+Updates", description);
        return new BCError(-1, description, userInfo);
    }

    // Clears discovery, ad data and verification state so the peripheral is discovered again
    public void needsToRediscoverPeripheral() {
        // Writes the fields directly instead of through their locked setters;
        // sequenceNumberChangedAt, reassembledBlockData and partialBlockData are left as they are.
        // Afterwards isDiscovered is false, so the availability checks report NOT_DETERMINED.
        peripheralIdentifier = null;
        firstDiscoveredAt = null;
        lastDiscoveredAt = null;
        removeAllAdData();
        verifiedAt = null;
        verificationStatus = BCVerificationStatus.BC_VERIFICATION_STATUS_NOT_VERIFIED;
    }

    /**
     * Numeric block-data types; the decimal type string of a reassembled message is matched
     * against getValue.
     */
    public enum BCBlockDataType {
        BC_BLOCK_DATA_TYPE_CUSTOM(0),
        BC_BLOCK_DATA_TEMP_IN_CELCIUS(1);
        private int mValue;

        public final int getValue() {
            return mValue;
        }

        BCBlockDataType(int value) {
            mValue = value;
        }
    }

    public enum BCBlockDataEncoding {
        BC_BLOCK_DATA_ENCODING_NONE(0),
        BC_BLOCK_DATA_ENCODING_UTF8(1),
        BC_BLOCK_DATA_ENCODING_JSON(2);
        private int mValue;

        public final int getValue() {
            return mValue;
        }

        BCBlockDataEncoding(int value) {
            mValue = value;
        }
    }

    /**
     * Runs the verification state machine for one incoming ValteNor ad. setAdData calls it while
     * holding mAdDataLock, after the new copy is stored. DETECTED_ATTACK is sticky here: once it
     * is set, this method returns early on every later ad. Only needsToRediscoverPeripheral resets
     * it, to NOT_VERIFIED.
     */
    public void updatedToAdData(Map<String, String> newAdData, Map<String, String> oldAdData, String adDataTypeKey) {
        // The old sequence number is parsed before the attack check, so a non-numeric stored value
        // throws even for a beacon already flagged.
        if (isValteNorAdDataTypeKey(adDataTypeKey)) {
            Integer oldSequenceNumber = null;
            if (oldAdData != null && oldAdData.get(BC_VALTENOR_AD_DATA_SEQUENCE_NUMBER_KEY) != null) {
                oldSequenceNumber = Integer.parseInt(oldAdData.get(BC_VALTENOR_AD_DATA_SEQUENCE_NUMBER_KEY));
            }
            // Don't care about updates to ad data if verification status is detected attack
            if (getVerificationStatus() == BCVerificationStatus.BC_VERIFICATION_STATUS_DETECTED_ATTACK) {
                return;
            }

            // Without new ad data, set sequenceNumberChangedAt to null and return
            if (newAdData == null) {
                // A null ad only clears the change time and leaves the verification status as it
                // was.
                setSequenceNumberChangedAt(null);
                return;
            }

            /*
             * If the ad type is not present, then ad data is present but we cannot verify.
             * This is treated as an attack.
             */
            String adType = newAdData.get(BC_VALTENOR_AD_DATA_TYPE_KEY);
            if (adType == null) {
                setVerificationStatus(BCVerificationStatus.BC_VERIFICATION_STATUS_DETECTED_ATTACK);
                setVerifiedAt(null);
                return;
            }

            // Verify using ibeacon ad verification
            BCBeaconAdType beaconAdType = AdDataParser.toAdType(Integer.parseInt(adType));
            // iBeacon-type ads verify only from NOT_VERIFIED, never replace an existing status,
            // and have no sequence checks.
            if (beaconAdType == BCBeaconAdType.BC_BEACON_AD_TYPE_IBEACON_2 || beaconAdType == BCBeaconAdType.BC_BEACON_AD_TYPE_IBEACON_3 || beaconAdType == BCBeaconAdType.BC_BEACON_AD_TYPE_IBEACON_4) {
                if (getVerificationStatus() == BCVerificationStatus.BC_VERIFICATION_STATUS_NOT_VERIFIED) {
                    setVerificationStatus(BCVerificationStatus.BC_VERIFICATION_STATUS_VERIFIED_VIA_VALTENOR_IBEACON_AD);
                    setVerifiedAt(new Date());
                }
            }
            // Verify using secure ad verification
            else if (beaconAdType == BCBeaconAdType.BC_BEACON_AD_TYPE_SECURE_1 || beaconAdType == BCBeaconAdType.BC_BEACON_AD_TYPE_SECURE_2) {
                String adDataSequenceNumber = newAdData.get(BC_VALTENOR_AD_DATA_SEQUENCE_NUMBER_KEY);
                if (adDataSequenceNumber == null) {
                    setVerificationStatus(BCVerificationStatus.BC_VERIFICATION_STATUS_DETECTED_ATTACK);
                    setVerifiedAt(null);
                    return;
                }

                Integer newSequenceNumber = Integer.parseInt(adDataSequenceNumber);

                // The change clock starts on the first secure ad seen, so the 61-second window
                // runs from then until the number first moves.
                if (getSequenceNumberChangedAt() == null) {
                    setSequenceNumberChangedAt(new Date());
                }

                // The first sequence-numbered ad verifies without comparison; later ads are
                // compared only when the previous stored ad carried a sequence number.
                if (getVerificationStatus() == BCVerificationStatus.BC_VERIFICATION_STATUS_NOT_VERIFIED) {
                    // verify on first ad packet with a sequence number
                    setVerificationStatus(BCVerificationStatus.BC_VERIFICATION_STATUS_VERIFIED_VIA_VALTENOR_SECURE_AD);
                    setVerifiedAt(new Date());
                }
                // Otherwise compare against the previous sequence number
                else if (oldSequenceNumber != null) {
                    if (newSequenceNumber.equals(oldSequenceNumber)) {
                        /*
                         * Identical sequence numbers are only a problem if the sequence number continues to be the same for a
                         * sufficiently long period of time (BC_SEQUENCE_NUMBER_MUST_CHANGE_BEFORE_MILLISECONDS).
                         */
                        Date date = new Date();
                        // Example: with the number stuck at 500 and the clock set 61001 ms ago,
                        // the next equal ad flags an attack; at 60000 ms nothing changes.
                        if ((date.getTime() - getSequenceNumberChangedAt().getTime()) > BC_SEQUENCE_NUMBER_MUST_CHANGE_BEFORE_MILLISECONDS) {
                            setVerificationStatus(BCVerificationStatus.BC_VERIFICATION_STATUS_DETECTED_ATTACK);
                            setVerifiedAt(null);
                        }
                    } else if (newSequenceNumber > oldSequenceNumber) {
                        setSequenceNumberChangedAt(new Date());
                        // Example: old 1000 and new 1032 give 32/32767 ≈ 0.00098, below 0.001, so
                        // verification stands; new 1033 gives ≈ 0.00101 and flags an attack.
                        float percentIncrease = (float) (newSequenceNumber - oldSequenceNumber) / Short.MAX_VALUE;
                        if (percentIncrease > BC_SEQUENCE_NUMBER_DIFFERENCE_LEEWAY) {
                            setVerificationStatus(BCVerificationStatus.BC_VERIFICATION_STATUS_DETECTED_ATTACK);
                            setVerifiedAt(null);
                        }
                    } else {
                        setSequenceNumberChangedAt(new Date());
                        // A drop passes only when it is nearly a full wrap: old 32760 and new 5
                        // give 1 − 32755/32767 ≈ 0.00037, which passes, while old 100 and new 90
                        // give ≈ 0.9997 and flag an attack.
                        double percentDecrease = (1.0 - (float) (oldSequenceNumber - newSequenceNumber) / Short.MAX_VALUE);
                        if (percentDecrease > BC_SEQUENCE_NUMBER_DIFFERENCE_LEEWAY) {
                            setVerificationStatus(BCVerificationStatus.BC_VERIFICATION_STATUS_DETECTED_ATTACK);
                            setVerifiedAt(null);
                        }

                    }
                }
            }
        }
    }

    /**
     * Ad type codes as read from the ValteNor ad's type field by AdDataParser.toAdType. The
     * declaration order does not follow the codes: SECURE_1 is 0x04 and IBEACON_4 is 0x05.
     */
    public enum BCBeaconAdType {
        BC_BEACON_AD_TYPE_UNKNOWN("Unknown", 0), BC_BEACON_AD_TYPE_SPHYNX_1("Sphynx 1", 0x01), BC_BEACON_AD_TYPE_IBEACON_2("iBeacon 2", 0x02), BC_BEACON_AD_TYPE_IBEACON_3("iBeacon 3", 0x03), BC_BEACON_AD_TYPE_SECURE_1("Secure 1", 0x04), BC_BEACON_AD_TYPE_IBEACON_4("iBeacon 4", 0x05), BC_BEACON_AD_TYPE_SECURE_2("Secure 2", 0x06);
        private String mDisplayName;
        private int mValue;

        public final String getDisplayName() {
            return mDisplayName;
        }

        public final int getValue() {
            return mValue;
        }

        BCBeaconAdType(String displayName, int value) {
            mDisplayName = displayName;
            mValue = value;
        }
    }

    public enum BCSyncStatus {
        /**
         * Only SYNCED opens the availability checks; RESTORED and the other values make them
         * report NOT_DETERMINED.
         */
        BC_SYNC_STATUS_NOT_SYNCED("Not synced", 0), BC_SYNC_STATUS_WILL_NOT_SYNC("Will not synced", 1), BC_SYNC_STATUS_SYNCED("Synced", 2), BC_SYNC_STATUS_RESTORED("Restored", 3);
        private String mDisplayName;
        private int mValue;

        public final String getDisplayName() {
            return mDisplayName;
        }

        public final int getValue() {
            return mValue;
        }

        BCSyncStatus(String displayName, int value) {
            mDisplayName = displayName;
            mValue = value;
        }

    }

    public enum BCVerificationStatus {
        /**
         * updatedToAdData moves NOT_VERIFIED to either verified state, and any state other than
         * DETECTED_ATTACK to DETECTED_ATTACK; needsToRediscoverPeripheral puts it back to
         * NOT_VERIFIED.
         */
        BC_VERIFICATION_STATUS_NOT_VERIFIED("Not verified", 0), BC_VERIFICATION_STATUS_DETECTED_ATTACK("Detected attack", 1), BC_VERIFICATION_STATUS_VERIFIED_VIA_VALTENOR_IBEACON_AD("Verified via valtenor iBeacon ad", 2), BC_VERIFICATION_STATUS_VERIFIED_VIA_VALTENOR_SECURE_AD("Verified via valtenor secure ad", 3);
        private String mDisplayName;
        private int mValue;

        public final String getDisplayName() {
            return mDisplayName;
        }

        public final int getValue() {
            return mValue;
        }

        BCVerificationStatus(String displayName, int value) {
            mDisplayName = displayName;
            mValue = value;
        }

    }

    public enum BCAvailabilityStatus {
        /**
         * Three-way result of the availability checks; the callers here treat anything other than
         * AVAILABLE as no.
         */
        BC_AVAILABILITY_STATUS_NOT_DETERMINED("Not determined", 0), BC_AVAILABILITY_STATUS_NOT_AVAILABLE("Not available", 1), BC_AVAILABILITY_STATUS_AVAILABLE("Available", 2);
        private String mDisplayName;
        private int mValue;

        public final String getDisplayName() {
            return mDisplayName;
        }

        public final int getValue() {
            return mValue;
        }

        BCAvailabilityStatus(String displayName, int value) {
            mDisplayName = displayName;
            mValue = value;
        }
    }

}
