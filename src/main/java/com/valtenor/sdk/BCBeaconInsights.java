/*
 * Extends BCInsights with a beacon ID and name and carries them through an Android Parcel. The
 * superclass writes and reads its own fields first, then this class handles the two strings in the
 * same order on both sides.
 */
package com.valtenor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class BCBeaconInsights extends BCInsights {

    private String beaconID;

    public String getBeaconID() {
        return beaconID;
    }

    public void setBeaconID(String value) {
        beaconID = value;
    }

    private String beaconName;

    public String getBeaconName() {
        return beaconName;
    }

    public void setBeaconName(String value) {
        beaconName = value;
    }

    public BCBeaconInsights() {
    }

    /**********************************************************************
     * Parcelable Implementation
     **********************************************************************/
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The superclass fields must come first, because the Parcel constructor reads them first
        // through super(in).
        super.writeToParcel(out, flags);

        out.writeString(beaconID);
        out.writeString(beaconName);

    }

    /**
     * Android looks up this static CREATOR to rebuild instances, which goes through the private
     * Parcel constructor.
     */
    public static final Parcelable.Creator<BCBeaconInsights> CREATOR = new Parcelable.Creator<BCBeaconInsights>() {
        public BCBeaconInsights createFromParcel(Parcel in) {
            return new BCBeaconInsights(in);
        }
        public BCBeaconInsights[] newArray(int size) {
            return new BCBeaconInsights[size];
        }
    };

    private BCBeaconInsights(Parcel in) {
        super(in);
        beaconID = in.readString();
        beaconName = in.readString();
    }
}
