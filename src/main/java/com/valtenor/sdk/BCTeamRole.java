package com.valtenor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The role of a teammate in a team. Gson fills it from the server's JSON (keys id, name and
 * displayName), like {@link BCBeaconMode} and {@link BCPlatformType}.
 */
public class BCTeamRole implements Parcelable {

    /**
     * An id missing from the JSON reads as 0.
     */
    private int id;
    private String name;
    private String displayName;

    public BCTeamRole() {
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
        // The read order must match this order: int first, then the two strings. A null name or
        // displayName survives as null.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.displayName);
    }

    private BCTeamRole(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.displayName = in.readString();
    }

    /**
     * The platform finds this field by the name CREATOR, so it must stay public, static and final.
     */
    public static final Parcelable.Creator<BCTeamRole> CREATOR = new Parcelable.Creator<BCTeamRole>() {
        public BCTeamRole createFromParcel(Parcel in) {
            return new BCTeamRole(in);
        }

        public BCTeamRole[] newArray(int size) {
            return new BCTeamRole[size];
        }
    };
}
