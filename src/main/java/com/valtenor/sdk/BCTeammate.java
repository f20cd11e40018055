package com.valtenor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class that specifies a Teammate.
 */
public class BCTeammate implements Parcelable {
    private BCPerson person;
    private BCTeam team;
    private BCTeamRole teamRole;
    private String id;

    /**
     * Returns the team mates person
     * @return the {@see BCPerson} object from which the person is from
     */
    public BCPerson getPerson() {
        return person;
    }

    /**
     * Sets the person from which the person is from
     * @param p the specified {@see BCPerson}
     */
    public void setPerson(BCPerson p) {
        person = p;
    }

    /**
     * Returns the identifier for the team mate
     * @return the {@see String} representation of the team mate ID
     */
    public String getTeammateID() {
        return id;
    }

    /**
     * Sets the identifier for the team mate
     * @param uuid the {@see String} representation of the team mate ID
     */
    public void setTeammateID(String uuid) {
        id = uuid;
    }

    /**
     * Returns the role of a team member
     * @return the {@see BCTeamRole} representation of the team mate's role
     */
    public BCTeamRole getTeamRole() {
        return teamRole;
    }

    /**
     * Sets the role of a team member
     * @param teamRole the {@see BCTeamRole} representation of the team mate's role
     */
    public void setTeamRole(BCTeamRole teamRole) {
        this.teamRole = teamRole;
    }

    /**
     * Returns the team for the team mate
     * @return the {@see BCTeam} object that represents the team that the team mate belongs to
     */
    public BCTeam getTeam() {
        return team;
    }

    /**
     * Sets the team for the team mate
     * @param team the {@see BCTeam} object that represents the team that the team mate belongs to
     */
    public void setTeam(BCTeam team) {
        this.team = team;
    }

    /**
     * Only the teammate ID takes part, matching equals, so person, team and role changes do not
     * move a teammate between hash buckets.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        BCTeammate other = (BCTeammate) obj;
        if (id == null) {
            if (other.id != null) return false;
        } else if (!id.equals(other.id)) return false;
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each nested object is written with its class name, so a null field comes back as null;
        // the write order must match the private parcel constructor.
        dest.writeParcelable(person, flags);
        dest.writeParcelable(team, flags);
        dest.writeParcelable(teamRole, flags);
        dest.writeString(id);
    }

    public static final Creator<BCTeammate> CREATOR = new Creator() {
        public BCTeammate createFromParcel(Parcel in) {
            return new BCTeammate(in);
        }

        public BCTeammate[] newArray(int size) {
            return new BCTeammate[size];
        }
    };

    /**
     * Reads in the same order as writeToParcel: person, team, role, then ID. Each read uses that
     * type's class loader so the nested class can be found when the parcel is read in another
     * context.
     */
    private BCTeammate(Parcel in) {
        person = in.readParcelable(BCPerson.class.getClassLoader());
        team = in.readParcelable(BCTeam.class.getClassLoader());
        teamRole = in.readParcelable(BCTeamRole.class.getClassLoader());
        id = in.readString();
    }
}
