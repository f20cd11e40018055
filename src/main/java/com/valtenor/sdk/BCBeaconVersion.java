/*
 * Holds one versioned set of beacon settings: ID, version number, proximity UUID, major, minor,
 * loudness, target speed, firmware version, region, mode and two timestamps. It can be passed
 * through an Android Parcel. writeToParcel and the private Parcel constructor are a pair that must
 * write and read the fields in exactly the same order. The private constructor is the only one
 * declared, so outside code can get an instance only through CREATOR. Every other member is a
 * plain getter or setter with no checks, so any field may be null.
 */
package com.valtenor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A versioned snapshot of a beacon's settings.
 */
public class BCBeaconVersion implements Parcelable {
    private String beaconID;
    private Integer version;
    private String proximityUUID;
    private Integer major;
    private Integer minor;
    private BCBeaconLoudness beaconLoudness;
    private BCTargetSpeed targetSpeed;
    private String firmwareVersion;
    private BCBeaconRegion beaconRegion;
    private BCBeaconMode beaconMode;
    private Date createdAt;
    private Date confirmedAt;

    // Parcelable implementation
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Boxed numbers go through writeValue rather than writeInt, so a null major, minor or version
     * is written as null and read back as null instead of becoming zero.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.beaconID);
        dest.writeValue(this.version);
        dest.writeString(this.proximityUUID);
        dest.writeValue(this.major);
        dest.writeValue(this.minor);
        dest.writeParcelable(this.beaconLoudness, flags);
        dest.writeParcelable(this.targetSpeed, flags);
        dest.writeString(this.firmwareVersion);
        dest.writeParcelable(this.beaconRegion, flags);
        dest.writeParcelable(this.beaconMode, flags);
        // Dates are stored as epoch milliseconds in a Long, or as null when they are unset. A Date
        // of 1000 ms is written as the Long 1000 and rebuilt as the same instant.
        dest.writeValue((this.createdAt == null) ? null : this.createdAt.getTime());
        dest.writeValue((this.confirmedAt == null) ? null : this.confirmedAt.getTime());
    }

    public static final Parcelable.Creator<BCBeaconVersion> CREATOR = new Creator<BCBeaconVersion>() {
        @Override
        public BCBeaconVersion createFromParcel(final Parcel in) {
            return new BCBeaconVersion(in);
        }

        @Override
        public BCBeaconVersion[] newArray(final int size) {
            return new BCBeaconVersion[size];
        }
    };

    /**
     * Reads the fields in the same order writeToParcel writes them. Adding, removing or reordering
     * a field on only one side shifts every later read.
     */
    private BCBeaconVersion(final Parcel in) {
        this.beaconID = in.readString();
        this.version = (Integer) in.readValue(Integer.class.getClassLoader());
        this.proximityUUID = in.readString();
        this.major = (Integer) in.readValue(Integer.class.getClassLoader());
        this.minor = (Integer) in.readValue(Integer.class.getClassLoader());
        // Each nested Parcelable is read with its own class loader. A null written by
        // writeParcelable comes back as null.
        this.beaconLoudness = in.readParcelable(BCBeaconLoudness.class.getClassLoader());
        this.targetSpeed = in.readParcelable(BCTargetSpeed.class.getClassLoader());
        this.firmwareVersion = in.readString();
        this.beaconRegion = in.readParcelable(BCBeaconRegion.class.getClassLoader());
        this.beaconMode = in.readParcelable(BCBeaconMode.class.getClassLoader());

        // A null Long leaves the field null, so an unset timestamp stays unset after the round
        // trip.
        Long tmpCreatedAt = (Long) in.readValue(Long.class.getClassLoader());
        if (tmpCreatedAt != null) {
            this.createdAt = new Date(tmpCreatedAt);
        }

        Long tmpConfirmedAt = (Long) in.readValue(Long.class.getClassLoader());
        if (tmpConfirmedAt != null) {
            this.confirmedAt = new Date(tmpConfirmedAt);
        }
    }

    public String getBeaconID() {
        return beaconID;
    }

    public void setBeaconID(String beaconID) {
        this.beaconID = beaconID;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public String getProximityUUID() {
        return proximityUUID;
    }

    public void setProximityUUID(String proximityUUID) {
        this.proximityUUID = proximityUUID;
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

    public BCBeaconLoudness getBeaconLoudness() {
        return beaconLoudness;
    }

    public void setBeaconLoudness(BCBeaconLoudness beaconLoudness) {
        this.beaconLoudness = beaconLoudness;
    }

    public BCTargetSpeed getTargetSpeed() {
        return targetSpeed;
    }

    public void setTargetSpeed(BCTargetSpeed targetSpeed) {
        this.targetSpeed = targetSpeed;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public BCBeaconRegion getBeaconRegion() {
        return beaconRegion;
    }

    public void setBeaconRegion(BCBeaconRegion beaconRegion) {
        this.beaconRegion = beaconRegion;
    }

    public BCBeaconMode getBeaconMode() {
        return beaconMode;
    }

    public void setBeaconMode(BCBeaconMode beaconMode) {
        this.beaconMode = beaconMode;
    }

    /**
     * Returns the stored Date object itself. Changing it through a caller's reference, or through
     * the Date passed to setCreatedAt, changes this version's timestamp too, and the same holds
     * for confirmedAt.
     */
    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getConfirmedAt() {
        return confirmedAt;
    }

    public void setConfirmedAt(Date confirmedAt) {
        this.confirmedAt = confirmedAt;
    }
}
