package com.valtenor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A team. Its id and siteCount fields live in BCTeamApi, which sends the team's requests; Gson
 * fills both from the server's team JSON (keys id, name, owner, siteCount and beaconCount).
 */
public class BCTeam extends BCTeamApi implements Parcelable {

    private String name;
    private BCPerson owner;
    /**
     * This is an Integer, not an int, so a count missing from the JSON stays null instead of
     * turning into 0.
     */
    private Integer beaconCount;

    public BCTeam() {
        super();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BCPerson getOwner() {
        return owner;
    }

    public Integer getBeaconCount() {
        return beaconCount;
    }

    public void setBeaconCount(Integer beaconCount) {
        this.beaconCount = beaconCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The inherited id and siteCount go first; the parcel constructor reads in the same order.
     * The caches and the callback of the base class are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // writeValue keeps a null siteCount, which writeInt cannot. readValue in the parcel
        // constructor turns it back into null.
        dest.writeValue(this.siteCount);
        dest.writeString(this.name);
        // owner may be null; writeParcelable then writes a null marker, and readParcelable returns
        // null for it.
        dest.writeParcelable(this.owner, flags);
        dest.writeValue(this.beaconCount);
    }

    private BCTeam(Parcel in) {
        this.id = in.readString();
        this.siteCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.name = in.readString();
        // BCPerson's class loader lets the parcel find BCPerson's CREATOR. This matters when the
        // parcel is read in another process.
        this.owner = in.readParcelable(BCPerson.class.getClassLoader());
        // beaconCount must be read last, just as it is written last.
        this.beaconCount = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<BCTeam> CREATOR = new Parcelable.Creator<BCTeam>() {
        public BCTeam createFromParcel(Parcel in) {
            return new BCTeam(in);
        }

        public BCTeam[] newArray(int size) {
            return new BCTeam[size];
        }
    };
}
