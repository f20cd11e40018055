package com.valtenor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The severity of an alert. Gson fills it from the server's JSON (keys id, name and displayName),
 * like {@link BCBeaconMode} and {@link BCPlatformType}.
 */
public class BCAlertSeverity implements Parcelable {

    /**
     * There are no getters, so these values travel only through Gson and the parcel.
     */
    private int id;
    private String name;
    private String displayName;

    public BCAlertSeverity() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    /**
     * The write order must match the read order of the parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.displayName);
    }

    /**
     * Reads id, then name, then displayName, the order writeToParcel writes them. Reordering
     * either side shifts every value.
     */
    private BCAlertSeverity(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.displayName = in.readString();
    }

    public static final Parcelable.Creator<BCAlertSeverity> CREATOR = new Parcelable.Creator<BCAlertSeverity>() {
        public BCAlertSeverity createFromParcel(Parcel in) {
            return new BCAlertSeverity(in);
        }

        public BCAlertSeverity[] newArray(int size) {
            return new BCAlertSeverity[size];
        }
    };
}
