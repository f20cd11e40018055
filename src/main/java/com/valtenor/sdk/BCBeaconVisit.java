/*
 * Holds the record of one beacon visit. It stores the IDs of the beacon, device, session and site,
 * and the times and RSSI readings at the visit's start, at its end, at the closest approach and on
 * entering and leaving a proximity zone. It also keeps location, battery level and background
 * flags. getCProx and setCProx convert between the proximity enum and the stored cProxID integer.
 * The object is written to and rebuilt from an Android Parcel field by field, so writeToParcel and
 * the private Parcel constructor must keep the same order and types. equals and hashCode depend
 * only on beaconVisitID, and two static helpers read stored visits through the service locator's
 * scheduler.
 */
package com.valtenor.sdk;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.List;

public class BCBeaconVisit implements Parcelable {
    private String beaconVisitID;
    private String SDKVersion;
    private String firmwareVersion;
    private String proximityUUID;
    private String bluetoothAddress;
    private Integer major;
    private Integer minor;
    private String version;
    private String serialNumber;
    private String siteID;
    private String deviceUUID;
    private String sessionUUID;
    private Date beganAt;
    private Integer rssiWhenVisitBegan;
    private Date endedAt;
    private Integer rssiWhenVisitEnded;
    private Integer batteryLevel;
    /**
     * These are primitives, so they read 0.0 until setLatitude or setLocation assigns them. They
     * are parcelled with writeDouble rather than writeValue because they can never be null.
     */
    private double latitude;
    private double longitude;
    private Date deviceWasClosestAt;
    private Double cDist;
    private Integer rssiWhenDeviceWasClosest;
    private Date enteredCProxAt;
    private Integer rssiWhenCProxEntered;
    private Date exitedCProxAt;
    private Integer rssiWhenCProxExited;
    /**
     * Integer form of the proximity used by getCProx and setCProx: 0 is unknown, 1 immediate, 2
     * near and 3 far. It starts as null until something assigns it.
     */
    private Integer cProxID;
    private Integer verificationStatusID;
    private Date lastRangedAt;
    private Date lastPostedAt;
    private boolean beganInBackground;
    private boolean endedInBackground;
    private Integer beaconModeID;
    private boolean currentlyVisiting;

    public String getBeaconVisitID() {
        return beaconVisitID;
    }

    public void setBeaconVisitID(String beaconVisitID) {
        this.beaconVisitID = beaconVisitID;
    }

    public String getSDKVersion() {
        return SDKVersion;
    }

    public void setSDKVersion(String SDKVersion) {
        this.SDKVersion = SDKVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getProximityUUIDString() {
        return proximityUUID;
    }

    public void setProximityUUIDString(String proximityUUIDString) {
        this.proximityUUID = proximityUUIDString;
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    public void setBluetoothAddress(String bluetoothAddress) {
        this.bluetoothAddress = bluetoothAddress;
    }

    public Integer getMajor() {
        return major;
    }

    public void setMajor(Integer major) {
        this.major = major;
    }

    public Integer getMinor() {
        return minor;
    }

    public void setMinor(Integer minor) {
        this.minor = minor;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSiteID() {
        return siteID;
    }

    public void setSiteID(String siteID) {
        this.siteID = siteID;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public String getSessionUUID() {
        return sessionUUID;
    }

    public void setSessionUUID(String sessionUUID) {
        this.sessionUUID = sessionUUID;
    }

    public Date getBeganAt() {
        return beganAt;
    }

    public void setBeganAt(Date beganAt) {
        this.beganAt = beganAt;
    }

    public Integer getRSSIWhenVisitBegan() {
        return rssiWhenVisitBegan;
    }

    public void setRSSIWhenVisitBegan(Integer rssiWhenVisitBegan) {
        this.rssiWhenVisitBegan = rssiWhenVisitBegan;
    }

    public Date getEndedAt() {
        return endedAt;
    }

    public void setEndedAt(Date endedAt) {
        this.endedAt = endedAt;
    }

    public Integer getRSSIWhenVisitEnded() {
        return rssiWhenVisitEnded;
    }

    public void setRSSIWhenVisitEnded(Integer rssiWhenVisitEnded) {
        this.rssiWhenVisitEnded = rssiWhenVisitEnded;
    }

    public Integer getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(Integer batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Copies both coordinates only from a non-null Location. A null location leaves the earlier
     * latitude and longitude in place, or 0.0 if they were never set.
     */
    public void setLocation(Location location){
        if (location != null) {
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();
        }
    }

    public Date getDeviceWasClosestAt() {
        return deviceWasClosestAt;
    }

    public void setDeviceWasClosestAt(Date deviceWasClosestAt) {
        this.deviceWasClosestAt = deviceWasClosestAt;
    }

    public Double getCDist() {
        return cDist;
    }

    public void setCDist(Double cDist) {
        this.cDist = cDist;
    }

    public Integer getRSSIWhenDeviceWasClosest() {
        return rssiWhenDeviceWasClosest;
    }

    public void setRSSIWhenDeviceWasClosest(Integer rssiWhenDeviceWasClosest) {
        this.rssiWhenDeviceWasClosest = rssiWhenDeviceWasClosest;
    }

    public Date getEnteredCProxAt() {
        return enteredCProxAt;
    }

    public void setEnteredCProxAt(Date enteredCProxAt) {
        this.enteredCProxAt = enteredCProxAt;
    }

    public Integer getRSSIWhenCProxEntered() {
        return rssiWhenCProxEntered;
    }

    public void setRSSIWhenCProxEntered(Integer rssiWhenCProxEntered) {
        this.rssiWhenCProxEntered = rssiWhenCProxEntered;
    }

    public Date getExitedCProxAt() {
        return exitedCProxAt;
    }

    public void setExitedCProxAt(Date exitedCProxAt) {
        this.exitedCProxAt = exitedCProxAt;
    }

    public Integer getRSSIWhenCProxExited() {
        return rssiWhenCProxExited;
    }

    public void setRSSIWhenCProxExited(Integer rssiWhenCProxExited) {
        this.rssiWhenCProxExited = rssiWhenCProxExited;
    }

    /**
     * Starts from the unknown value and replaces it only on a match. 1 gives immediate, 2 near and
     * 3 far, so any other number, such as 0 or 7, returns unknown.
     */
    public BCBeacon.BCProximity getCProx() {
        BCBeacon.BCProximity proximity = BCBeacon.BCProximity.BC_PROXIMITY_UNKNOWN;
        if (cProxID == 1) {
            proximity = BCBeacon.BCProximity.BC_PROXIMITY_IMMEDIATE;
        } else if (cProxID == 2) {
            proximity = BCBeacon.BCProximity.BC_PROXIMITY_NEAR;
        } else if (cProxID == 3) {
            proximity = BCBeacon.BCProximity.BC_PROXIMITY_FAR;
        }
        return proximity;
    }

    /**
     * Reverses getCProx by storing 0 to 3 through setCProxID. For example, NEAR stores 2, and
     * getCProx maps 2 back to NEAR. A null argument matches no branch and leaves cProxID as it
     * was.
     */
    public void setCProx(BCBeacon.BCProximity cProx) {
        if (cProx == BCBeacon.BCProximity.BC_PROXIMITY_UNKNOWN) {
            setCProxID(0);
        } else if (cProx == BCBeacon.BCProximity.BC_PROXIMITY_IMMEDIATE) {
            setCProxID(1);
        } else if (cProx == BCBeacon.BCProximity.BC_PROXIMITY_NEAR) {
            setCProxID(2);
        } else if (cProx == BCBeacon.BCProximity.BC_PROXIMITY_FAR) {
            setCProxID(3);
        }
    }

    public Integer getCProxID() {
        return cProxID;
    }

    public void setCProxID(Integer cProxID) {
        this.cProxID = cProxID;
    }

    public Integer getVerificationStatusID() {
        return verificationStatusID;
    }

    public void setVerificationStatusID(Integer verificationStatusID) {
        this.verificationStatusID = verificationStatusID;
    }

    public Date getLastRangedAt() {
        return lastRangedAt;
    }

    public void setLastRangedAt(Date lastRangedAt) {
        this.lastRangedAt = lastRangedAt;
    }

    public Date getLastPostedAt() {
        return lastPostedAt;
    }

    public void setLastPostedAt(Date lastPostedAt) {
        this.lastPostedAt = lastPostedAt;
    }

    public boolean getBeganInBackground() {
        return beganInBackground;
    }

    public void setBeganInBackground(boolean beganInBackground) {
        this.beganInBackground = beganInBackground;
    }

    public boolean getEndedInBackground() {
        return endedInBackground;
    }

    public void setEndedInBackground(boolean endedInBackground) {
        this.endedInBackground = endedInBackground;
    }

    public Integer getBeaconModeID() {
        return beaconModeID;
    }

    public void setBeaconModeID(Integer beaconModeID) {
        this.beaconModeID = beaconModeID;
    }

    public boolean isCurrentlyVisiting() {
        return currentlyVisiting;
    }

    public void setIsCurrentlyVisiting(boolean isCurrentlyVisiting) {
        this.currentlyVisiting = isCurrentlyVisiting;
    }

    /**
     * No-argument constructor that leaves every object field null, the coordinates at 0.0 and the
     * flags false. The Parcel constructor is private, so callers build visits through this one and
     * the setters.
     */
    public BCBeaconVisit() {
    }

    /**
     * Gets the list of stored visits for a given selection.
     *
     * @param selection the selection string
     * @param selectionArgs the selectionArgs list
     * @return a list of visits
     */
    public static List<BCBeaconVisit> getStoredVisitsForSelection(String selection, String[] selectionArgs) {
        // Passes the selection and its arguments unchanged to the scheduler held by the service
        // locator's singleton and returns the list it gives back.
        return ServiceLocator.SingletonHolder.INSTANCE.getScheduler().getBeaconVisits(selection, selectionArgs);
    }

    /**
     * Returns the Number of visits for a given selection.
     *
     * @param selection the selection string
     * @param selectionArgs the selectionArgs list
     * @return the number of visits
     */
    public static int getNumberOfVisitsForSelection(String selection, String[] selectionArgs) {
        // Counts by loading the full list of matching visits and taking its size, so it runs the
        // same query as getStoredVisitsForSelection.
        return getStoredVisitsForSelection(selection, selectionArgs).size();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((beaconVisitID == null) ? 0 : beaconVisitID.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Compares exact classes rather than using instanceof, so an instance of a subclass never
        // equals a plain BCBeaconVisit, even when the IDs are the same.
        if (getClass() != obj.getClass()) {
            return false;
        }
        BCBeaconVisit other = (BCBeaconVisit) obj;
        if (beaconVisitID == null) {
            if (other.beaconVisitID != null) {
                return false;
            }
        } else if (!beaconVisitID.equals(other.beaconVisitID)) {
            return false;
        }
        return true;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.beaconVisitID);
        dest.writeString(this.SDKVersion);
        dest.writeString(this.firmwareVersion);
        dest.writeString(this.proximityUUID);
        dest.writeString(this.bluetoothAddress);
        // writeValue tags each value with its type, so a null Integer comes back as null instead
        // of being forced to a number.
        dest.writeValue(this.major);
        dest.writeValue(this.minor);
        dest.writeString(this.version);
        dest.writeString(this.serialNumber);
        dest.writeString(this.siteID);
        dest.writeString(this.deviceUUID);
        dest.writeString(this.sessionUUID);
        // Dates are written as epoch milliseconds boxed in a Long, or as a tagged null. For
        // example, a Date 1,000 ms after the epoch is written as the Long 1000.
        dest.writeValue(this.beganAt == null ? null : this.beganAt.getTime());
        dest.writeValue(this.rssiWhenVisitBegan);
        dest.writeValue(this.endedAt == null ? null : this.endedAt.getTime());
        dest.writeValue(this.rssiWhenVisitEnded);
        dest.writeValue(this.batteryLevel);
        // Coordinates are written with writeDouble and carry no type tag, which is why the reader
        // uses readDouble here and not readValue.
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeValue(this.deviceWasClosestAt == null ? null : this.deviceWasClosestAt.getTime());
        dest.writeValue(this.cDist);
        dest.writeValue(this.rssiWhenDeviceWasClosest);
        dest.writeValue(this.enteredCProxAt == null ? null : this.enteredCProxAt.getTime());
        dest.writeValue(this.rssiWhenCProxEntered);
        dest.writeValue(this.exitedCProxAt == null ? null : this.exitedCProxAt.getTime());
        dest.writeValue(this.rssiWhenCProxExited);
        dest.writeValue(this.cProxID);
        dest.writeValue(this.verificationStatusID);
        dest.writeValue(this.lastRangedAt == null ? null : this.lastRangedAt.getTime());
        dest.writeValue(this.lastPostedAt == null ? null : this.lastPostedAt.getTime());
        // Booleans are written as ints, 1 for true and 0 for false, to match the reader's
        // comparison with 1.
        dest.writeInt(this.beganInBackground ? 1 : 0);
        dest.writeInt(this.endedInBackground ? 1 : 0);
        dest.writeValue(this.beaconModeID);
        dest.writeInt(this.currentlyVisiting ? 1 : 0);
    }

    /**
     * Rebuilds a visit from a Parcel filled by writeToParcel, reading each field in exactly the
     * same order.
     */
    private BCBeaconVisit(Parcel in) {
        this.beaconVisitID = in.readString();
        this.SDKVersion = in.readString();
        this.firmwareVersion = in.readString();
        this.proximityUUID = in.readString();
        this.bluetoothAddress = in.readString();
        // readValue returns the boxed Integer, or null if null was written, and the cast matches
        // the type that writeValue stored.
        this.major = (Integer) in.readValue(Integer.class.getClassLoader());
        this.minor = (Integer) in.readValue(Integer.class.getClassLoader());
        this.version = in.readString();
        this.serialNumber = in.readString();
        this.siteID = in.readString();
        this.deviceUUID = in.readString();
        this.sessionUUID = in.readString();

        {
            // A null Long means the date was absent when written, so beganAt stays null. Otherwise
            // the millisecond count becomes a new Date, so 1000 gives one second after the epoch.
            Long tmpBeganAt = (Long) in.readValue(Long.class.getClassLoader());
            if (tmpBeganAt != null) {
                this.beganAt = new Date(tmpBeganAt);
            }
        }

        this.rssiWhenVisitBegan = (Integer) in.readValue(Integer.class.getClassLoader());

        {
            Long tmpEndedAt = (Long) in.readValue(Long.class.getClassLoader());
            if (tmpEndedAt != null) {
                this.endedAt = new Date(tmpEndedAt);
            }
        }

        this.rssiWhenVisitEnded = (Integer) in.readValue(Integer.class.getClassLoader());
        this.batteryLevel = (Integer) in.readValue(Integer.class.getClassLoader());
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();

        {
            Long tmpDeviceWasClosestAt = (Long) in.readValue(Long.class.getClassLoader());
            if (tmpDeviceWasClosestAt != null) {
                this.deviceWasClosestAt = new Date(tmpDeviceWasClosestAt);
            }
        }

        this.cDist = (Double) in.readValue(Double.class.getClassLoader());
        this.rssiWhenDeviceWasClosest = (Integer) in.readValue(Integer.class.getClassLoader());

        {
            Long tmpEnteredCProxAt = (Long) in.readValue(Long.class.getClassLoader());
            if (tmpEnteredCProxAt != null) {
                this.enteredCProxAt = new Date(tmpEnteredCProxAt);
            }
        }

        this.rssiWhenCProxEntered = (Integer) in.readValue(Integer.class.getClassLoader());

        {
            Long tmpExitedCProxAt = (Long) in.readValue(Long.class.getClassLoader());
            if (tmpExitedCProxAt != null) {
                this.exitedCProxAt = new Date(tmpExitedCProxAt);
            }
        }

        this.rssiWhenCProxExited = (Integer) in.readValue(Integer.class.getClassLoader());
        this.cProxID = (Integer) in.readValue(Integer.class.getClassLoader());
        this.verificationStatusID = (Integer) in.readValue(Integer.class.getClassLoader());

        {
            Long tmpLastRangedAt = (Long) in.readValue(Long.class.getClassLoader());
            if (tmpLastRangedAt != null) {
                this.lastRangedAt = new Date(tmpLastRangedAt);
            }
        }

        {
            Long tmpLastPostedAt = (Long) in.readValue(Long.class.getClassLoader());
            if (tmpLastPostedAt != null) {
                this.lastPostedAt = new Date(tmpLastPostedAt);
            }
        }

        // Any int other than 1 reads as false, which matches the 1 or 0 that writeToParcel writes.
        this.beganInBackground = in.readInt() == 1;
        this.endedInBackground = in.readInt() == 1;
        this.beaconModeID = (Integer) in.readValue(Integer.class.getClassLoader());
        this.currentlyVisiting = in.readInt() == 1;
    }

    /**
     * Android reads this static field to rebuild the class from a Parcel. createFromParcel calls
     * the private constructor, and newArray allocates an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<BCBeaconVisit> CREATOR = new Parcelable.Creator<BCBeaconVisit>() {
        public BCBeaconVisit createFromParcel(Parcel source) {
            return new BCBeaconVisit(source);
        }

        public BCBeaconVisit[] newArray(int size) {
            return new BCBeaconVisit[size];
        }
    };
}
