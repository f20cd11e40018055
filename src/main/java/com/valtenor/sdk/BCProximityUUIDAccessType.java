package com.valtenor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The access type of a beacon region's proximity UUID. Gson fills it from the server's JSON (keys
 * id, name and displayName), like {@link BCBeaconMode} and {@link BCPlatformType}.
 */
public class BCProximityUUIDAccessType implements Parcelable {

    /**
     * This is a primitive, so an id missing from the JSON reads as 0, never as null.
     */
    private int id;
    private String name;
    private String displayName;

    public BCProximityUUIDAccessType() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order of the parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString keeps a null, so a name left out of the JSON comes back null after
        // unparcelling, not empty.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.displayName);
    }

    private BCProximityUUIDAccessType(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.displayName = in.readString();
    }

    /**
     * Android looks this field up by the exact name CREATOR when it unparcels the type, so it must
     * stay public, static and final.
     */
    public static final Parcelable.Creator<BCProximityUUIDAccessType> CREATOR = new Parcelable.Creator<BCProximityUUIDAccessType>() {
        public BCProximityUUIDAccessType createFromParcel(Parcel in) {
            return new BCProximityUUIDAccessType(in);
        }

        public BCProximityUUIDAccessType[] newArray(int size) {
            return new BCProximityUUIDAccessType[size];
        }
    };
}
