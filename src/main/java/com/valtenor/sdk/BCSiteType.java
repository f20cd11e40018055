package com.valtenor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The type of a site. Gson fills it from the server's JSON (keys id, name and displayName), like
 * {@link BCBeaconMode} and {@link BCPlatformType}.
 */
public class BCSiteType implements Parcelable {

    /**
     * An id missing from the JSON reads as 0, because an int has no null.
     */
    private int id;
    private String name;
    private String displayName;

    public BCSiteType() {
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
        // Parcel keeps null strings, so a missing name survives the round trip as null.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.displayName);
    }

    private BCSiteType(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.displayName = in.readString();
    }

    /**
     * Android finds this field by the name CREATOR, so it must keep that name and stay public
     * static final.
     */
    public static final Parcelable.Creator<BCSiteType> CREATOR = new Parcelable.Creator<BCSiteType>() {
        public BCSiteType createFromParcel(Parcel in) {
            return new BCSiteType(in);
        }

        public BCSiteType[] newArray(int size) {
            return new BCSiteType[size];
        }
    };
}
