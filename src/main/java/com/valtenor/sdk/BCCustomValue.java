/*
 * Holds one key and value as strings, which Gson reads through the fields and which Android
 * components can pass as a Parcelable.
 */
package com.valtenor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A key and value that a team attaches to a beacon, site or category. Gson fills it from their
 * "customValues" arrays (keys id, key and value).
 */
public class BCCustomValue implements Parcelable {

    /**
     * The field must stay named id to match the JSON key, while its accessors use the name
     * customValueID.
     */
    private String id;
    private String key;
    private String value;

    public BCCustomValue() {
    }

    public String getCustomValueID() {
        return id;
    }

    public void setCustomValueID(String customValueID) {
        this.id = customValueID;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three strings go out in this order, and the parcel constructor reads them back in
        // the same order; null strings survive the trip.
        dest.writeString(this.id);
        dest.writeString(this.key);
        dest.writeString(this.value);
    }

    private BCCustomValue(Parcel in) {
        this.id = in.readString();
        this.key = in.readString();
        this.value = in.readString();
    }

    /**
     * Android looks up this public static field to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<BCCustomValue> CREATOR = new Parcelable.Creator<BCCustomValue>() {
        public BCCustomValue createFromParcel(Parcel in) {
            return new BCCustomValue(in);
        }

        public BCCustomValue[] newArray(int size) {
            return new BCCustomValue[size];
        }
    };
}
