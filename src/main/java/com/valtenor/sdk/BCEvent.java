/*
 * Carries one event's identifiers, map position, signal readings, time span and device
 * identifiers, all as nullable objects so an unset value stays distinct from zero. Setters fill
 * it, and Gson then reads the fields as JSON keys. writeToParcel and the private parcel
 * constructor copy it across Android components field by field in one fixed order. deviceUUID and
 * sessionUUID have setters but no getters, so their values leave the object only through Gson and
 * the parcel.
 */
package com.valtenor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * An event that a trigger fired or the app logged, posted to the server in the "events" body.
 * Gson writes and reads it, so the field names are the JSON keys. Unset fields are null.
 */
public class BCEvent implements Parcelable {

    private String eventIdentifier;
    private String siteID;
    private String beaconID;
    private String categoryID;
    private String mapID;
    /**
     * Boxed types let an event leave a coordinate null instead of reporting position 0.
     */
    private Double mapX;
    private Double mapY;
    /**
     * The signal strength is an Integer so it too can be null.
     */
    private Integer rssi;
    private Double accuracy;
    /**
     * Begin and end times are optional, and nothing checks that the end follows the begin.
     */
    private Date beganAt;
    private Date endedAt;
    private String deviceUUID;
    private String sessionUUID;
    private String customDeviceIdentifier;

    /**
     * Starts with every field null.
     */
    public BCEvent() {
    }

    public String getEventIdentifier() {
        return eventIdentifier;
    }

    public void setEventIdentifier(String eventIdentifier) {
        this.eventIdentifier = eventIdentifier;
    }

    public String getSiteID() {
        return siteID;
    }

    public void setSiteID(String siteID) {
        this.siteID = siteID;
    }

    public String getBeaconID() {
        return beaconID;
    }

    public void setBeaconID(String beaconID) {
        this.beaconID = beaconID;
    }

    public String getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(String categoryID) {
        this.categoryID = categoryID;
    }

    public String getMapID() {
        return mapID;
    }

    public void setMapID(String mapID) {
        this.mapID = mapID;
    }

    public Double getMapX() {
        return mapX;
    }

    public void setMapX(Double mapX) {
        this.mapX = mapX;
    }

    public Double getMapY() {
        return mapY;
    }

    public void setMapY(Double mapY) {
        this.mapY = mapY;
    }

    public Integer getRSSI() {
        return rssi;
    }

    public void setRSSI(Integer rssi) {
        this.rssi = rssi;
    }

    public Double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(Double accuracy) {
        this.accuracy = accuracy;
    }

    public Date getBeganAt() {
        return beganAt;
    }

    public void setBeganAt(Date beganAt) {
        this.beganAt = beganAt;
    }

    public Date getEndedAt() {
        return endedAt;
    }

    public void setEndedAt(Date endedAt) {
        this.endedAt = endedAt;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public void setSessionUUID(String sessionUUID) {
        this.sessionUUID = sessionUUID;
    }

    public String getCustomDeviceIdentifier() {
        return customDeviceIdentifier;
    }

    public void setCustomDeviceIdentifier(String customDeviceIdentifier) {
        this.customDeviceIdentifier = customDeviceIdentifier;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Boxed values and dates (as epoch milliseconds) go through writeValue so that null survives;
     * the parcel constructor reads in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.eventIdentifier);
        dest.writeString(this.siteID);
        dest.writeString(this.beaconID);
        dest.writeString(this.categoryID);
        dest.writeString(this.mapID);
        // writeValue records a type tag with each value, so a null Double is read back as null
        // rather than 0.
        dest.writeValue(this.mapX);
        dest.writeValue(this.mapY);
        dest.writeValue(this.rssi);
        dest.writeValue(this.accuracy);
        // Dates are written as their epoch-millisecond Long: a Date at 1500 ms goes out as 1500,
        // and the constructor rebuilds new Date(1500). A null date goes out as a null value.
        dest.writeValue(this.beganAt == null ? null : this.beganAt.getTime());
        dest.writeValue(this.endedAt == null ? null : this.endedAt.getTime());
        dest.writeString(this.deviceUUID);
        dest.writeString(this.sessionUUID);
        dest.writeString(this.customDeviceIdentifier);
    }

    private BCEvent(Parcel in) {
        this.eventIdentifier = in.readString();
        this.siteID = in.readString();
        this.beaconID = in.readString();
        this.categoryID = in.readString();
        this.mapID = in.readString();
        // Each readValue result is cast to the type written at the same position, so reordering
        // the reads or writes makes these casts fail or mixes fields up.
        this.mapX = (Double) in.readValue(Double.class.getClassLoader());
        this.mapY = (Double) in.readValue(Double.class.getClassLoader());
        this.rssi = (Integer) in.readValue(Integer.class.getClassLoader());
        this.accuracy = (Double) in.readValue(Double.class.getClassLoader());
        Long tmpBeganAt = (Long) in.readValue(Long.class.getClassLoader());
        // Without this check a null Long would be unboxed for new Date and throw; skipping it
        // leaves the date null.
        if (tmpBeganAt != null) {
            this.beganAt = new Date(tmpBeganAt);
        }
        Long tmpEndedAt = (Long) in.readValue(Long.class.getClassLoader());
        if (tmpEndedAt != null) {
            this.endedAt = new Date(tmpEndedAt);
        }
        // The three device strings come last, matching their write order.
        this.deviceUUID = in.readString();
        this.sessionUUID = in.readString();
        this.customDeviceIdentifier = in.readString();
    }

    public static final Parcelable.Creator<BCEvent> CREATOR = new Parcelable.Creator<BCEvent>() {
        public BCEvent createFromParcel(Parcel in) {
            return new BCEvent(in);
        }

        public BCEvent[] newArray(int size) {
            return new BCEvent[size];
        }
    };
}
