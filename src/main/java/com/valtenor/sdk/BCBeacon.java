/*
 * Defines a beacon record that can be handed between Android components as a Parcel and holds the
 * fields and nested enums used by the rest of the SDK. Each field declared here is volatile and
 * guarded by its own static lock object, and its getter and setter both synchronize on that lock.
 * Fields not declared here, such as id, teamID, mAdData and syncStatus, are inherited from
 * BCBeaconUpdates. writeToParcel and the private Parcel constructor must process fields in exactly
 * the same order, because a Parcel has no field names and is read back strictly in sequence.
 */
package com.valtenor.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The Class BCBeacon. Represents the beacon object in our data model.
 */
public class BCBeacon extends BCBeaconUpdates implements Parcelable
{
    private static final String TAG = "BCBeacon";
    
    /**
     * Every lock is static, so it is shared by all BCBeacon instances. Setting the name on one
     * beacon therefore briefly blocks name access on every other beacon, while access to different
     * fields never contends.
     */
    private final static Object mNameLock = new Object();
    private final static Object mMessageLock = new Object();
    private final static Object mBluetoothAddressLock = new Object();
    private final static Object mMeasuredPowerAt1MeterLock = new Object();
    private final static Object mSerialNumberLock = new Object();    
    private final static Object mCreatedAtLock = new Object();
    private final static Object mModifiedAtLock = new Object();
    private final static Object mBeaconRegionLock = new Object();
    private final static Object mBeaconModeLock = new Object();
    private final static Object mBatteryStatusLock = new Object();
    private final static Object mMapPointLock = new Object();

    /**
     * These fields are written to the Parcel and also copied by copy(). Most of them are also
     * filled from another beacon by copyApiPropertiesFromBeacon.
     */
    private volatile String name;
    private volatile String message;
    private volatile String bluetoothAddress;
    private volatile Integer measuredPowerAt1Meter;
    private volatile String serialNumber;
    private volatile Date createdAt;
    private volatile Date modifiedAt;
    private volatile BCBeaconRegion beaconRegion;
    private volatile BCBeaconMode beaconMode;
    private volatile BCBatteryStatus batteryStatus;
    private volatile BCMapPoint mapPoint;
    
    /**
     * Marked transient, so default Java serialization skips these ranging and caching times.
     * writeToParcel still writes them, so they survive a Parcel round trip.
     */
    private transient volatile Date lastRangedAt;
    private transient volatile Date firstRangedAt;
    private transient volatile Date cachedAt;
    private transient volatile Date syncedAt;
    
    /**
     * Ranging readings that change on each scan. A null rssi means no reading has been set.
     */
    private transient volatile Double accuracy;
    private transient volatile Integer rssi;
    
    private transient volatile BCProximity proximity;
    
    /**
     * These locks, like the ones above, are static and shared across all instances, one per
     * transient field.
     */
    private final static Object mLastRangedAtLock = new Object();
    private final static Object mFirstRangedAtLock = new Object();
    private final static Object mCachedAtLock = new Object();
    private final static Object mSyncedAtLock = new Object();
    
    private final static Object mAccuracyLock = new Object();
    private final static Object mRSSILock = new Object();
    
    private final static Object mProximityLock = new Object();
    
    /**
     * Instantiates a new BC beacon.
     */
    public BCBeacon()
    {
        // The public constructor starts ad data empty, not synced and not verified. The private
        // Parcel constructor does not call it, so a beacon rebuilt from a Parcel takes these
        // values from the Parcel instead.
        mAdData = new HashMap<String, Map<String, String>>();
        
        syncStatus = BCSyncStatus.BC_SYNC_STATUS_NOT_SYNCED;
		verificationStatus = BCVerificationStatus.BC_VERIFICATION_STATUS_NOT_VERIFIED;
        // Accuracy starts at -1.0 rather than null, so getAccuracy returns a number before the
        // first setAccuracy call.
        accuracy = -1.0;
        
        // Starts as an empty list, so a new beacon reports no reassembled blocks rather than null.
        reassembledBlockData = new ArrayList<Map<String, String>>();
    }
    
    /**
     * Gets the name.
     *
     * @return the name
     */
    public String getName()
    {
        // Every getter and setter in this class follows this pattern. The lock gives mutual
        // exclusion with writers of the same field, and volatile makes each write visible to later
        // reads on other threads.
        synchronized(mNameLock)
        {
            return name;
        }
    }

    /**
     * Sets the name.
     *
     * @param Value the new name
     */
    public void setName(String Value)
    {
        synchronized(mNameLock)
        {
            name = Value;
        }
    }
    
    /**
     * Gets the message.
     *
     * @return the message
     */
    public String getMessage()
    {
        synchronized(mMessageLock)
        {
            return message;
        }
    }

    /**
     * Sets the message.
     *
     * @param Value the new message
     */
    public void setMessage(String Value)
    {
        synchronized(mMessageLock)
        {
            message = Value;
        }
    }
    
    /**
     * Gets the bluetooth address.
     *
     * @return the bluetooth address
     */
    public String getBluetoothAddress()
    {
        synchronized(mBluetoothAddressLock)
        {
            return bluetoothAddress;
        }
    }

    /**
     * Sets the bluetooth address.
     *
     * @param Value the new bluetooth address
     */
    public void setBluetoothAddress(String Value)
    {
        synchronized(mBluetoothAddressLock)
        {
            bluetoothAddress = Value;
        }
    }
    
    /**
     * Normalises the stored address in place. A null address is left null, and the read and the
     * write happen under one lock, so no setter can interleave between them.
     */
    public void setBluetoothAddressUpperCase()
    {
        synchronized(mBluetoothAddressLock)
        {
            if(bluetoothAddress != null)
            {
                // Locale.US keeps the result the same on every device, whatever its default
                // locale's case rules.
                bluetoothAddress = bluetoothAddress.toUpperCase(Locale.US);
            }
        }
    }
    
    /**
     * Gets the measured power at1 meter.
     *
     * @return the measured power at1 meter
     */
    public Integer getMeasuredPowerAt1Meter()
    {
        synchronized(mMeasuredPowerAt1MeterLock)
        {
            return measuredPowerAt1Meter;
        }
    }

    /**
     * Sets the measured power at1 meter.
     *
     * @param Value the new measured power at1 meter
     */
    public void setMeasuredPowerAt1Meter(Integer Value)
    {
        synchronized(mMeasuredPowerAt1MeterLock)
        {
            measuredPowerAt1Meter = Value;
        }
    }
    
    /**
     * Gets the serial number.
     *
     * @return the serial number
     */
    public String getSerialNumber()
    {
        synchronized(mSerialNumberLock)
        {
            return serialNumber;
        }
    }

    /**
     * Sets the serial number.
     *
     * @param Value the new serial number
     */
    public void setSerialNumber(String Value)
    {
        synchronized(mSerialNumberLock)
        {
            serialNumber = Value;
        }
    }
    
    /**
     * Gets the created at.
     *
     * @return the created at
     */
    public Date getCreatedAt()
    {
        synchronized(mCreatedAtLock)
        {
            return createdAt;
        }
    }

    /**
     * Sets the created at.
     *
     * @param Value the new created at
     */
    public void setCreatedAt(Date Value)
    {
        synchronized(mCreatedAtLock)
        {
            createdAt = Value;
        }
    }
    
    /**
     * Gets the modified at.
     *
     * @return the modified at
     */
    public Date getModifiedAt()
    {
        synchronized(mModifiedAtLock)
        {
            return modifiedAt;
        }
    }

    /**
     * Sets the modified at.
     *
     * @param Value the new modified at
     */
    public void setModifiedAt(Date Value)
    {
        synchronized(mModifiedAtLock)
        {
            modifiedAt = Value;
        }
    }
    
    public BCBeaconRegion getBeaconRegion()
    {
        synchronized(mBeaconRegionLock)
        {
            return beaconRegion;
        }
    }
    
    public void setBeaconRegion(BCBeaconRegion beaconRegion)
    {
        synchronized(mBeaconRegionLock)
        {
            this.beaconRegion = beaconRegion;
        }
    }
    
    public BCBeaconMode getBeaconMode()
    {
        synchronized(mBeaconModeLock)
        {
            return beaconMode;
        }
    }
    
    public void setBeaconMode(BCBeaconMode beaconMode)
    {
        synchronized(mBeaconModeLock)
        {
            this.beaconMode = beaconMode;
        }
    }
    
    public BCBatteryStatus getBatteryStatus()
    {
        synchronized(mBatteryStatusLock)
        {
            return batteryStatus;
        }
    }
    
    public void setBatteryStatus(BCBatteryStatus batteryStatus)
    {
        synchronized(mBatteryStatusLock)
        {
            this.batteryStatus = batteryStatus;
        }
    }
    
    public BCMapPoint getMapPoint()
    {
        synchronized(mMapPointLock)
        {
            return mapPoint;
        }
    }
    
    public void setMapPoint(BCMapPoint mapPoint)
    {
        synchronized(mMapPointLock)
        {
            this.mapPoint = mapPoint;
        }
    }
    
    /**
     * Gets the last ranged at.
     *
     * @return the last ranged at
     */
    public Date getLastRangedAt()
    {
        synchronized(mLastRangedAtLock)
        {
            return lastRangedAt;
        }
    }

    /**
     * Sets the last ranged at.
     *
     * @param Value the new last ranged at
     */
    public void setLastRangedAt(Date Value)
    {
        synchronized(mLastRangedAtLock)
        {
            lastRangedAt = Value;
        }
    }
    
    /**
     * Gets the first ranged at.
     *
     * @return the first ranged at
     */
    public Date getFirstRangedAt()
    {
        synchronized(mFirstRangedAtLock)
        {
            return firstRangedAt;
        }
    }

    /**
     * Sets the first ranged at.
     *
     * @param Value the new first ranged at
     */
    public void setFirstRangedAt(Date Value)
    {
        synchronized(mFirstRangedAtLock)
        {
            firstRangedAt = Value;
        }
    }
    
    /**
     * Gets the cached at.
     *
     * @return the cached at
     */
    public Date getCachedAt()
    {
        synchronized(mCachedAtLock)
        {
            return cachedAt;
        }
    }

    /**
     * Sets the cached at.
     *
     * @param Value the new cached at
     */
    public void setCachedAt(Date Value)
    {
        synchronized(mCachedAtLock)
        {
            cachedAt = Value;
        }
    }
    
    /**
     * Gets the synced at.
     *
     * @return the synced at
     */
    public Date getSyncedAt()
    {
        synchronized(mSyncedAtLock)
        {
            return syncedAt;
        }
    }

    /**
     * Sets the synced at.
     *
     * @param Value the new synced at
     */
    public void setSyncedAt(Date Value)
    {
        synchronized(mSyncedAtLock)
        {
            syncedAt = Value;
        }
    }
    
    /**
     * Gets the accuracy.
     *
     * @return the accuracy
     */
    public Double getAccuracy()
    {
        synchronized(mAccuracyLock)
        {
            return accuracy;
        }
    }

    /**
     * Sets the accuracy.
     *
     * @param Value the new accuracy
     */
    public void setAccuracy(Double Value)
    {
        synchronized(mAccuracyLock)
        {
            accuracy = Value;
        }
    }
    
    /**
     * Gets the rSSI.
     *
     * @return the rSSI
     */
    public Integer getRSSI()
    {
        synchronized(mRSSILock)
        {
            return rssi;
        }
    }

    /**
     * Sets the rSSI.
     *
     * @param Value the new rSSI
     */
    public void setRSSI(Integer Value)
    {
        synchronized(mRSSILock)
        {
            rssi = Value;
        }
    }
    
    /**
     * Gets the proximity.
     *
     * @return the proximity
     */
    public BCProximity getProximity()
    {
        synchronized(mProximityLock)
        {
            return proximity;
        }
    }

    /**
     * Sets the proximity.
     *
     * @param Value the new proximity
     */
    public void setProximity(BCProximity Value)
    {
        synchronized(mProximityLock)
        {
            proximity = Value;
        }
    }
    
    /**
     * Lists where a data request is sent. Only one endpoint exists, with numeric value 0.
     */
    public enum BCBeaconEndpoint
    {
        BC_BEACON_ENDPOINT_USB_HOST(0);

        private int mValue;

        public final int getValue()
        {
            return mValue;
        }

        BCBeaconEndpoint(int Value)
        {
            this.mValue = Value;
        }
    }
    
    /**
     * Request data from beacon.
     *
     * @param Endpoint the endpoint
     * @param DataRequests the data requests
     * @param Callback the callback
     */
    public void requestDataArrayFromBeaconEndpoint(BCBeaconEndpoint Endpoint, List<String> DataRequests, BCBeaconCommandCallback Callback)
    {
        // Hands this beacon, the request strings and the callback to the beacon manager from the
        // ServiceLocator singleton, and returns without waiting. Results arrive through Callback.
        ServiceLocator.SingletonHolder.INSTANCE.getBeaconManager().requestBeaconData(this, DataRequests, Callback);
    }
    
    /**
     * Builds a new beacon with the same field values. Objects such as the region, mode, battery
     * status and map point are shared by reference, not duplicated. The two arrays are cloned, and
     * ad data goes through copyAdData.
     */
    public BCBeacon copy()
    {
        BCBeacon Dest = new BCBeacon();
        
        // The ID is copied first, and equals and hashCode depend only on it, so the copy equals
        // this beacon.
        Dest.setBeaconID(this.getBeaconID());
        
        Dest.setName(this.getName());
        Dest.setMessage(this.getMessage());
        Dest.setTeamID(this.getTeamID());
        Dest.setSiteID(this.getSiteID());
        Dest.setSiteName(this.getSiteName());
        Dest.setBluetoothAddress(this.getBluetoothAddress());
        Dest.setMeasuredPowerAt1Meter(this.getMeasuredPowerAt1Meter());
        Dest.setFirmwareVersion(this.getFirmwareVersion());
        Dest.setLatestFirmwareVersion(this.getLatestFirmwareVersion());
        Dest.setModelNumber(this.getModelNumber());
        Dest.setSerialNumber(this.getSerialNumber());
        Dest.setUpgradableOTA(this.getUpgradableOTA());
        Dest.setVersion(this.getVersion());
        Dest.setPendingVersion(this.getPendingVersion());
        Dest.setCreatedAt(this.getCreatedAt());
        Dest.setModifiedAt(this.getModifiedAt());
        Dest.setBeaconRegion(this.getBeaconRegion());
        Dest.setBeaconMode(this.getBeaconMode());
        Dest.setBatteryStatus(this.getBatteryStatus());
        Dest.setBeaconLoudness(this.getBeaconLoudness());
        Dest.setTargetSpeed(this.getTargetSpeed());
        Dest.setMapPoint(this.getMapPoint());
        // The null check is needed because clone() on a null array would throw. Array clone makes
        // a new array whose elements still refer to the same BCCategory objects.
        if(this.getCategories() != null)
        {
            Dest.setCategories(this.getCategories().clone());
        }
        if(this.getCustomValues() != null)
        {
            Dest.setCustomValues(this.getCustomValues().clone());
        }
        Dest.setPeripheralIdentifier(this.getPeripheralIdentifier());
        Dest.setFirstDiscoveredAt(this.getFirstDiscoveredAt());
        Dest.setLastDiscoveredAt(this.getLastDiscoveredAt());
        
        // copyAdData receives the source's ad data map. By contrast, the reassembled block data
        // list is passed straight to the setter on the next line.
        Dest.copyAdData(this.getAdData());
        Dest.setReassembledBlockData(this.getReassembledBlockData());
        
        Dest.setProximityUUIDString(this.getProximityUUIDString());
        Dest.setMajor(this.getMajor());
        Dest.setMinor(this.getMinor());
        
        // Unlike copyApiPropertiesFromBeacon, copy() also carries over ranging times, sync state,
        // accuracy, RSSI, proximity and verification data.
        Dest.setLastRangedAt(this.getLastRangedAt());
        Dest.setFirstRangedAt(this.getFirstRangedAt());
        Dest.setCachedAt(this.getCachedAt());
        Dest.setSyncedAt(this.getSyncedAt());
        
        Dest.setSyncStatus(this.getSyncStatus());
        
        Dest.setAccuracy(this.getAccuracy());
        Dest.setRSSI(this.getRSSI());
        
        Dest.setProximity(this.getProximity());

		Dest.setVerifiedAt(this.getVerifiedAt());
		Dest.setVerificationStatus(this.getVerificationStatus());

        return Dest;
    }
    
    /**
     * Overwrites this beacon's server-side properties with those of beacon. Local readings stay
     * untouched: ranging times, RSSI, accuracy, proximity, ad data, peripheral identifier,
     * discovery times and verification data are not copied. A null beacon argument throws
     * NullPointerException on the first call.
     */
    public void copyApiPropertiesFromBeacon(BCBeacon beacon)
    {
        this.setBeaconID(beacon.getBeaconID());
        // This check reads the ID just copied in, so it must follow setBeaconID. When
        // AdDataParser.isBlank reports a non-blank ID, the beacon is stamped as synced with the
        // current time. A blank ID leaves the previous sync time and status in place.
        if(AdDataParser.isBlank(this.getBeaconID()) == false)
        {
            this.setSyncedAt(new Date());
            this.setSyncStatus(BCSyncStatus.BC_SYNC_STATUS_SYNCED);
        }
        
        this.setName(beacon.getName());
        this.setMessage(beacon.getMessage());
        this.setSiteID(beacon.getSiteID());
        this.setTeamID(beacon.getTeamID());
        this.setSiteName(beacon.getSiteName());
        this.setCreatedAt(beacon.getCreatedAt());
        this.setModifiedAt(beacon.getModifiedAt());
        this.setBatteryStatus(beacon.getBatteryStatus());
        this.setBeaconLoudness(beacon.getBeaconLoudness());
        this.setTargetSpeed(beacon.getTargetSpeed());
        this.setBeaconMode(beacon.getBeaconMode());
        this.setBeaconRegion(beacon.getBeaconRegion());
        // Unlike copy(), the categories and custom values arrays are assigned directly, so both
        // beacons then refer to the same array objects.
        this.setCategories(beacon.getCategories());
        this.setCustomValues(beacon.getCustomValues());
        this.setMapPoint(beacon.getMapPoint());
        this.setBluetoothAddress(beacon.getBluetoothAddress());
        this.setVersion(beacon.getVersion());
        this.setPendingVersion(beacon.getPendingVersion());
        this.setMeasuredPowerAt1Meter(beacon.getMeasuredPowerAt1Meter());
        
        this.setFirmwareVersion(beacon.getFirmwareVersion());
        this.setLatestFirmwareVersion(beacon.getLatestFirmwareVersion());
        this.setModelNumber(beacon.getModelNumber());
        this.setSerialNumber(beacon.getSerialNumber());
        this.setUpgradableOTA(beacon.getUpgradableOTA());
        
        this.setProximityUUIDString(beacon.getProximityUUIDString());
        this.setMajor(beacon.getMajor());
        this.setMinor(beacon.getMinor());
    }
    
    /**
     * Get the proximity enum from its string representation.
     *
     * @param ProximityString the proximity string representation
     * @return the proximity as enum
     */
    public static BCProximity getProximityFromString(String ProximityString)
    {
        // Matches only the full constant names, case-sensitively. For example, "BC_PROXIMITY_NEAR"
        // gives NEAR, while "NEAR" or "near" falls through to UNKNOWN. A null argument throws
        // NullPointerException from equals.
        return (ProximityString.equals("BC_PROXIMITY_IMMEDIATE")) ? BCProximity.BC_PROXIMITY_IMMEDIATE :
               (ProximityString.equals("BC_PROXIMITY_NEAR")) ? BCProximity.BC_PROXIMITY_NEAR :
               (ProximityString.equals("BC_PROXIMITY_FAR")) ? BCProximity.BC_PROXIMITY_FAR : BCProximity.BC_PROXIMITY_UNKNOWN;
    }
    
    /**
     * Returns whether this beacon is synced.
     *
     * @return whether this beacon is synced
     */
    public boolean isSynced()
    {
        // Any status other than BC_SYNC_STATUS_SYNCED, including null, counts as not synced.
        return (getSyncStatus() == BCSyncStatus.BC_SYNC_STATUS_SYNCED);
    }
    
    public String getIBeaconKey()
    {
        // Reads the inherited proximityUUID, major and minor fields directly, without the field
        // locks. AdDataParser builds the key from those three values.
        return AdDataParser.buildBeaconKey(proximityUUID, major, minor);
    }

    /**
     * Proximity bands, each with a full and an abbreviated display name. The numeric values run 0
     * to 3 in declaration order, from IMMEDIATE to UNKNOWN.
     */
    public enum BCProximity
    {
        BC_PROXIMITY_IMMEDIATE("Immediate", "IMD", 0),
        BC_PROXIMITY_NEAR("Near", "NEAR", 1),
        BC_PROXIMITY_FAR("Far", "FAR", 2),
        BC_PROXIMITY_UNKNOWN("Unknown", "UNK", 3);

        private String mDisplayName;
        private String mDisplayNameAbbreviated;
        private int mValue;

        /**
         * Passing true returns the short form. For example, BC_PROXIMITY_NEAR gives "NEAR" instead
         * of "Near".
         */
        public final String getDisplayName(boolean Abbreviated)
        {
            return (Abbreviated) ? mDisplayNameAbbreviated : mDisplayName;
        }

        public final int getVaue()
        {
            return mValue;
        }

        BCProximity(String DisplayName, String DisplayNameAbbreviated, int Value)
        {
            mDisplayName = DisplayName;
            mDisplayNameAbbreviated = DisplayNameAbbreviated;
            mValue = Value;
        }
    }
    
    /**
     * Identity is the inherited id alone. Two beacons with the same id are equal even if every
     * other field differs, and two beacons whose ids are both null are also equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        
        if (obj == null)
        {
            return false;
        }
        
        // Uses getClass() rather than instanceof, so an instance of a subclass is never equal to a
        // plain BCBeacon, even with the same id.
        if (getClass() != obj.getClass())
        {
        	return false;
        }
        
        BCBeacon other = (BCBeacon) obj;
        
        if (id == null)
        {
            if (other.id != null)
            {
                return false;
            }
        }
        else if (!id.equals(other.id))
        {
            return false;
        }
        
        return true;
    }
    
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Hashes only id, matching equals. A null id gives 31 * 1 + 0 = 31; otherwise the result
        // is 31 plus id.hashCode().
        result = prime * result + (((id == null) ? 0 : id.hashCode()));
        return result;
    }

    /**
     * Android uses this creator to rebuild beacons from a Parcel, by calling the private
     * constructor, and to size arrays of them.
     */
    public static final Parcelable.Creator<BCBeacon> CREATOR = new Parcelable.Creator<BCBeacon>()
    {
        public BCBeacon createFromParcel(Parcel in)
        {
            return new BCBeacon(in);
        }

        public BCBeacon[] newArray(int size)
        {
            return new BCBeacon[size];
        }
    };
    
    @Override
    public int describeContents()
    {
        // Returns 0 because the Parcel carries no file descriptors.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order here is the read order of the private constructor. Adding, removing or
        // reordering a field on one side only misaligns every later read.
        dest.writeString(this.id);

        dest.writeString(this.name);
        dest.writeString(this.message);
        dest.writeString(this.teamID);
        dest.writeString(this.siteID);
        dest.writeString(this.siteName);
        dest.writeString(this.bluetoothAddress);
        // writeValue records a type tag and therefore allows null. That is why nullable Integer,
        // Long and Double values use it rather than writeInt or writeLong.
        dest.writeValue(this.measuredPowerAt1Meter);
        dest.writeString(this.firmwareVersion);
        dest.writeString(this.latestFirmwareVersion);
        dest.writeString(this.modelNumber);
        dest.writeString(this.serialNumber);
        // The boolean is stored as 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(this.upgradableOTA ? 1 : 0);
        dest.writeValue(this.lastKnownBatteryLevel);
        dest.writeString(this.version);
        dest.writeString(this.pendingVersion);
        // Dates are stored as epoch milliseconds, or as null when unset. For example, a createdAt
        // of 1000 ms is written as Long 1000 and rebuilt as new Date(1000).
        dest.writeValue((this.createdAt == null) ? null : this.createdAt.getTime());
        dest.writeValue((this.modifiedAt == null) ? null : this.modifiedAt.getTime());
        // writeParcelable records null objects as well, so an unset region or mode comes back as
        // null.
        dest.writeParcelable(this.beaconRegion, flags);
        dest.writeParcelable(this.beaconMode, flags);
        dest.writeParcelable(this.batteryStatus, flags);
        dest.writeParcelable(this.beaconLoudness, flags);
        dest.writeParcelable(this.targetSpeed, flags);
        dest.writeParcelable(this.mapPoint, flags);
        // Typed arrays are rebuilt on read through the element CREATORs, BCCategory.CREATOR and
        // BCCustomValue.CREATOR.
        dest.writeTypedArray(this.categories, flags);
        dest.writeTypedArray(this.customValues, flags);
        dest.writeString(this.peripheralIdentifier);
        dest.writeValue((this.firstDiscoveredAt == null) ? null : this.firstDiscoveredAt.getTime());
        dest.writeValue((this.lastDiscoveredAt == null) ? null : this.lastDiscoveredAt.getTime());
        
        // Only the first ad data source is written
        Iterator<String> AdSourceIterator = mAdData.keySet().iterator();
        // mAdData is a HashMap, so which source comes first depends on hash iteration order. Every
        // other source is lost in the Parcel.
        if(AdSourceIterator.hasNext())
        {
            String AdSourceKey = AdSourceIterator.next();
            // The source key is written before its bundle, matching the read order of a string
            // followed by a bundle.
            dest.writeString(AdSourceKey);
            
            Map<String, String> AdData = mAdData.get(AdSourceKey);
            if(AdData != null)
            {
                // The inner map is flattened into a Bundle of string values, so the reader can
                // rebuild it key by key.
                Bundle AdDataBundle = new Bundle();
                for(String AdDataKey : AdData.keySet())
                {
                    AdDataBundle.putString(AdDataKey, AdData.get(AdDataKey));
                }
                
                dest.writeBundle(AdDataBundle);
            }
            else
            {
                dest.writeBundle(null);
            }
        }
        else
        {
            // With no ad data, a null key and a null bundle are still written, keeping the two
            // slots that the reader always consumes.
            dest.writeString(null);
            dest.writeBundle(null);
        }
        
        dest.writeString(this.proximityUUID);
        dest.writeValue(this.major);
        dest.writeValue(this.minor);
        
        dest.writeValue((this.lastRangedAt == null) ? null : this.lastRangedAt.getTime());
        dest.writeValue((this.firstRangedAt == null) ? null : this.firstRangedAt.getTime());
        dest.writeValue((this.cachedAt == null) ? null : this.cachedAt.getTime());
        dest.writeValue((this.syncedAt == null) ? null : this.syncedAt.getTime());

        // The enums go through writeSerializable, which stores them by name. The reader casts them
        // back, and a null is preserved.
        dest.writeSerializable(syncStatus);
        dest.writeValue(accuracy);
        dest.writeValue(rssi);
        dest.writeSerializable(proximity);

		// Verification data is written last, so the constructor must read it last.
		dest.writeValue((this.verifiedAt == null) ? null : this.verifiedAt.getTime());
		dest.writeSerializable(verificationStatus);
    }

    /**
     * Rebuilds a beacon strictly in writeToParcel's order. It writes fields directly, except for
     * the address normalisation, and does not run the public constructor's defaults.
     */
    private BCBeacon(Parcel in)
    {
        this.id = in.readString();
        
        this.name = in.readString();
        this.message = in.readString();
        this.teamID = in.readString();
        this.siteID = in.readString();
        this.siteName = in.readString();
        this.bluetoothAddress = in.readString();
        // The address is upper-cased right after it is read, so a beacon from a Parcel always
        // stores its address in upper case, whatever was written.
        setBluetoothAddressUpperCase();
        // The cast matches the Integer or null written by writeValue. A mismatched type at this
        // position would throw ClassCastException.
        this.measuredPowerAt1Meter = (Integer) in.readValue(Integer.class.getClassLoader());
        this.firmwareVersion = in.readString();
        this.latestFirmwareVersion = in.readString();
        this.modelNumber = in.readString();
        this.serialNumber = in.readString();
        // Any value other than 1 reads back as false.
        this.upgradableOTA = (in.readInt() == 1);
        this.lastKnownBatteryLevel = (Integer) in.readValue(Integer.class.getClassLoader());
        this.version = in.readString();
        this.pendingVersion = in.readString();
        // A null here means the date was unset when written, and the field is then left null.
        Long tempCreatedAt = (Long) in.readValue(Long.class.getClassLoader());
        if(tempCreatedAt != null)
        {
            this.createdAt = new Date(tempCreatedAt);
        }
        Long tempModifiedAt = (Long) in.readValue(Long.class.getClassLoader());
        if(tempModifiedAt != null)
        {
            this.modifiedAt = new Date(tempModifiedAt);
        }
        this.beaconRegion = in.readParcelable(BCBeaconRegion.class.getClassLoader());
        this.beaconMode = in.readParcelable(BCBeaconMode.class.getClassLoader());
        this.batteryStatus = in.readParcelable(BCBatteryStatus.class.getClassLoader());
        this.beaconLoudness = in.readParcelable(BCBeaconLoudness.class.getClassLoader());
        this.targetSpeed = in.readParcelable(BCTargetSpeed.class.getClassLoader());
        this.mapPoint = in.readParcelable(BCMapPoint.class.getClassLoader());
        this.categories = in.createTypedArray(BCCategory.CREATOR);
        this.customValues = in.createTypedArray(BCCustomValue.CREATOR);
		this.peripheralIdentifier = in.readString();
        Long tempFirstDiscoveredAt = (Long) in.readValue(Long.class.getClassLoader());
        if(tempFirstDiscoveredAt != null)
        {
            this.firstDiscoveredAt = new Date(tempFirstDiscoveredAt);
        }
        Long tempLastDiscoveredAt = (Long) in.readValue(Long.class.getClassLoader());
        if(tempLastDiscoveredAt != null)
        {
            this.lastDiscoveredAt = new Date(tempLastDiscoveredAt);
        }
        
        // The key is read before the bundle, and both slots are always consumed so the fields that
        // follow stay aligned.
        String AdSourceKey = in.readString();
        Map<String, String> AdData = new HashMap<String, String>();
        // mAdData is always created, so a rebuilt beacon never has a null ad data map.
        this.mAdData = new HashMap<String, Map<String, String>>();
        
        // A null bundle leaves AdData empty. A non-null key with a null bundle therefore stores an
        // empty map under that key.
        Bundle AdDataBundle = in.readBundle();
        if(AdDataBundle != null)
        {
            for(String AdDataKey : AdDataBundle.keySet())
            {
                AdData.put(AdDataKey, AdDataBundle.getString(AdDataKey));
            }
        }
        // With a null key, any bundle contents are dropped and mAdData stays empty.
        if(AdSourceKey != null)
        {
            this.mAdData.put(AdSourceKey, AdData);
        }
        
        this.proximityUUID = in.readString();
        this.major = (Integer) in.readValue(Integer.class.getClassLoader());
        this.minor = (Integer) in.readValue(Integer.class.getClassLoader());
        
        Long tempLastRangedAt = (Long) in.readValue(Long.class.getClassLoader());
        if(tempLastRangedAt != null)
        {
            this.lastRangedAt = new Date(tempLastRangedAt);
        }
        
        Long tempFirstRangedAt = (Long) in.readValue(Long.class.getClassLoader());
        if(tempFirstRangedAt != null)
        {
            this.firstRangedAt = new Date(tempFirstRangedAt);
        }
        
        Long tempCachedAt = (Long) in.readValue(Long.class.getClassLoader());
        if(tempCachedAt != null)
        {
            this.cachedAt = new Date(tempCachedAt);
        }
        
        Long tempSyncedAt = (Long) in.readValue(Long.class.getClassLoader());
        if(tempSyncedAt != null)
        {
            this.syncedAt = new Date(tempSyncedAt);
        }

        // A null written status comes back as null, because the public constructor's default does
        // not apply here.
        this.syncStatus = (BCSyncStatus) in.readSerializable();
        // Accuracy is restored exactly as written, including the -1.0 starting value or null.
        this.accuracy = (Double) in.readValue(Double.class.getClassLoader());
        this.rssi = (Integer) in.readValue(Integer.class.getClassLoader());
        this.proximity = (BCProximity) in.readSerializable();

		Long tempVerifiedAt = (Long) in.readValue(Long.class.getClassLoader());
		if(tempVerifiedAt != null)
		{
			this.verifiedAt = new Date(tempVerifiedAt);
		}

		// Last read, mirroring the last write in writeToParcel.
		this.verificationStatus = (BCVerificationStatus) in.readSerializable();
    }
}
