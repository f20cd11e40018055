/*
 * Parcelable holder of a team invitation's ID and name. Identity for equals and hashCode rests on
 * the team ID alone.
 */
package com.valtenor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class BCTeamInvite implements Parcelable {

    private String mTeamID;
    private String mTeamName;

    public String getTeamID() {
        return mTeamID;
    }

    public void setTeamID(String teamID) {
        mTeamID = teamID;
    }

    public String getTeamName() {
        return mTeamName;
    }

    public void setTeamName(String teamName) {
        mTeamName = teamName;
    }

    /**
     * Only mTeamID feeds the hash, which matches equals; a null ID hashes to 31 * 1 + 0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mTeamID == null) ? 0 : mTeamID.hashCode());

        return result;
    }

    /**
     * Two invites with the same team ID are equal even if their names differ, and two with null
     * IDs are equal too. The getClass comparison means a subclass instance never equals a
     * BCTeamInvite.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        BCTeamInvite other = (BCTeamInvite) obj;
        if (mTeamID == null) {
            if (other.mTeamID != null) return false;
        } else if (!mTeamID.equals(other.mTeamID)) return false;

        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the ID, then the name. The private parcel constructor reads them back in that same
     * order, so both must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTeamID);
        dest.writeString(mTeamName);
    }

    public static final Creator<BCTeamInvite> CREATOR = new Creator() {
        public BCTeamInvite createFromParcel(Parcel in) {
            return new BCTeamInvite(in);
        }

        public BCTeamInvite[] newArray(int size) {
            return new BCTeamInvite[size];
        }
    };

    private BCTeamInvite(Parcel in) {
        mTeamID = in.readString();
        mTeamName = in.readString();
    }
}
