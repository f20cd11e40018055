package com.valtenor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Describes a team's insights statistics
 */
public class BCTeamInsights extends BCInsights {
    private String teamID;
    private String teamName;

    public String getTeamID() {
        return teamID;
    }
    public void setTeamID(String value) {
        this.teamID = value;
    }
    public String getTeamName() {
    return teamName;
    }

    public void setTeamName(String value) {
        this.teamName = value;
    }

    public BCTeamInsights() { }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields are written first, so the parcel layout is the BCInsights fields
        // followed by teamID then teamName.
        super.writeToParcel(dest, flags);

        dest.writeString(teamID);
        dest.writeString(teamName);
    }

    public static final Parcelable.Creator<BCTeamInsights> CREATOR = new Parcelable.Creator() {
        public BCTeamInsights createFromParcel(Parcel in) {
            return new BCTeamInsights(in);
        }

        public BCTeamInsights[] newArray(int size) {
            return new BCTeamInsights[size];
        }
    };

    /**
     * Reads the BCInsights fields through the parent constructor taking the parcel, then
     * teamID and teamName, matching the order used by writeToParcel.
     */
    private BCTeamInsights(Parcel in) {
        super(in);
        teamID = in.readString();
        teamName = in.readString();
    }
}
