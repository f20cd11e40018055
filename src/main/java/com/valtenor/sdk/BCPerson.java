/*
 * A person account (id, user name, email, first and last name, creation time) that also carries
 * the team caches inherited from BCPersonApi. Parceling writes the person's own fields and then
 * the inherited cache: the teams-cached time, the invite array with its cached time, and a Bundle
 * of teams keyed by team id. The private Parcel constructor reads back in the same order. The
 * person callback and the operation listener are not parceled, so a rebuilt person has no callback
 * until one of the team methods stores one. Equality and hashing use the id alone.
 */
package com.valtenor.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public class BCPerson extends BCPersonApi implements Parcelable {

    private String id;
    private String userName;
    private String email;
    private String firstName;
    private String lastName;
    private Date createdAt;

    public String getPersonID() {
        return id;
    }

    public void setPersonID(String val) {
        id = val;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String val) {
        userName = val;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String val) {
        email = val;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String val) {
        firstName = val;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String val) {
        lastName = val;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date val) {
        createdAt = val;
    }

    public BCPerson() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.userName);
        dest.writeString(this.email);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        // The three dates are written as nullable Longs, so a null date comes back as null instead
        // of a zero time.
        dest.writeValue(this.createdAt == null ? null : this.createdAt.getTime());
        dest.writeValue(this.mCachedTeamsAt == null ? null : this.mCachedTeamsAt.getTime());
        // writeTypedArray accepts a null array, and createTypedArray in the constructor returns
        // null for it, so a person with no invite cache keeps a null invite array after the round
        // trip.
        dest.writeTypedArray(this.mCachedTeamInvites, flags);
        dest.writeValue(this.mCachedTeamInvitesAt == null ? null : this.mCachedTeamInvitesAt.getTime());
        // Teams are copied into a Bundle under their map keys, because the map itself cannot be
        // written directly; each BCTeam must be Parcelable.
        Bundle bundle = new Bundle();
        for(String key: this.mTeamForKey.keySet())
            bundle.putParcelable(key, this.mTeamForKey.get(key));
        dest.writeBundle(bundle);
    }

    private BCPerson(Parcel in) {
        this.id = in.readString();
        this.userName = in.readString();
        this.email = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();

        Long tmpCreatedAt = (Long) in.readValue(Long.class.getClassLoader());
        if (tmpCreatedAt != null) {
            this.createdAt = new Date(tmpCreatedAt);
        }
        Long tmpCachedTeamsAt = (Long) in.readValue(Long.class.getClassLoader());
        if (tmpCachedTeamsAt != null) {
            this.mCachedTeamsAt = new Date(tmpCachedTeamsAt);
        }
        this.mCachedTeamInvites = in.createTypedArray(BCTeamInvite.CREATOR);
        Long tmpCachedTeamInvitesAt = (Long) in.readValue(Long.class.getClassLoader());
        if (tmpCachedTeamInvitesAt != null) {
            this.mCachedTeamInvitesAt = new Date(tmpCachedTeamInvitesAt);
        }
        // super() has already created an empty map, and it is replaced here by a fresh map that is
        // then filled from the Bundle.
        this.mTeamForKey = new ConcurrentHashMap<String, BCTeam>();
        // The BCTeam class loader is passed so that getParcelable can rebuild BCTeam objects from
        // the Bundle.
        Bundle bundle = in.readBundle(BCTeam.class.getClassLoader());
        for(String key: bundle.keySet())
            this.mTeamForKey.put(key, (BCTeam) bundle.getParcelable(key));
    }

    public static final Parcelable.Creator<BCPerson> CREATOR = new Parcelable.Creator<BCPerson>() {
        public BCPerson createFromParcel(Parcel source) {
            return new BCPerson(source);
        }

        public BCPerson[] newArray(int size) {
            return new BCPerson[size];
        }
    };

    /**
     * Java string concatenation prints a null part as "null": a first name of "A" and a last name
     * of "B" give "A B", while a null last name gives "A null".
     */
    public String getName() {
        return this.firstName + " " + this.lastName;
    }

    // Identity is based on the person ID only.
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null id hashes to 31 (31 * 1 + 0), so every person without an id lands in the same
        // bucket, matching equals, which treats two null ids as equal.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing exact classes means a BCPerson never equals an instance of a subclass, even
        // when the ids match.
        if (getClass() != obj.getClass())
            return false;
        BCPerson other = (BCPerson) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }
}
