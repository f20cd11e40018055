package com.valtenor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A beacon region, identified by a proximity UUID and optional major and
 * minor values.
 */

public class BCBeaconRegion implements Parcelable {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The beacon count is held as a string, not a number.
	 */
	private String beaconCount;

	public String getBeaconCount() {
		return beaconCount;
	}

	public void setBeaconCount(String beaconCount) {
		this.beaconCount = beaconCount;
	}

	private String teamID;

	public String getTeamID() {
		return teamID;
	}

	public void setTeamID(String teamID) {
		this.teamID = teamID;
	}

	/**
     * A user-displayable string that identifies the region.
     */
    private String name;

    /**
     * A user-displayable string that identifies the region.
     *
     * @return A user-displayable string that identifies the region.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Setter: A user-displayable string that identifies the region.
     *
     * @param value
     *              The value to set.
     */
    public void setName(final String value) {
        this.name = value;
    }

    /**
     * identifier
     */
    private String regionIdentifier;

    /**
     * Getter: identifier
     *
     * @return Regionidentifier
     */
    public String getIdentifier() {
        return this.regionIdentifier;
    }

    /**
     * Setter: A unique string associated with the region.
     *
     * @param value
     *              The value to set.
     */
    public void setIdentifier(final String value) {
        this.regionIdentifier = value;
    }

    /**
     * The proximity UUID of the region as a string.
     */
    private String proximityUUID;

    /**
     * The proximity UUID of the region as a string.
     *
     * @return The proximity UUID of the region as a string.
     */
    public String getProximityUUIDString() {
        return this.proximityUUID;
    }

    /**
     * Sets the proximity UUID.
     *
     * @param value
     *              The value to set.
     */
    public void setProximityUUIDString(final String value) {
        this.proximityUUID = value;
    }

    /**
     * A number used to uniquely identify the group of devices this region is
     * associated with.
     */
    private Integer major;

    /**
     * A number used to uniquely identify the group of devices this region is
     * associated with.
     *
     * @return major
     */
    public Integer getMajor() {
        return this.major;
    }

    /**
     * A number used to uniquely identify the group of devices this region is
     * associated with.
     *
     * @param value
     *              major
     */
    public void setMajor(final Integer value) {
        this.major = value;
    }

    /**
     * A number used to uniquely identify a device within a group
     */
    private Integer minor;

    /**
     * A number used to uniquely identify a device within a group
     *
     * @return minor
     */
    public Integer getMinor() {
        return this.minor;
    }

    /**
     * A number used to uniquely identify a device within a group
     *
     * @param value
     *              setMinor value
     */
    public void setMinor(final Integer value) {
        this.minor = value;
    }

    /**
     * A Date representing when the beacon region was cached.
     */
    private Date cachedAt;

    /**
     * Getter: A Date representing when the beacon region was cached.
     *
     * @return cachedAt date
     */
    public Date getCachedAt() {
        return this.cachedAt;
    }

    /**
     * A Date representing when the beacon region was cached.
     *
     * @param value
     *              Setter: A Date representing when the beacon region was cached.
     */
    public void setCachedAt(final Date value) {
        this.cachedAt = value;
    }

    /**
     * Whether entering the region is notified.
     */
    private boolean notifyOnEntry;

    /**
     * Getter: notifyOnEntry
     *
     * @return The beacon has entry state configured.
     */
    public boolean getNotifyOnEntry() {
        return this.notifyOnEntry;
    }

    /**
     * Setter: notifyOnEntry
     *
     * @param value
     *              Configure the beacon region's entry state.
     */
    public void setNotifyOnEntry(final boolean value) {
        this.notifyOnEntry = value;
    }

    /**
     * Whether leaving the region is notified.
     */
    private boolean notifyOnExit;

    /**
     * notifyOnExit
     *
     * @return Getter: notifyOnExit
     */
    public boolean getNotifyOnExit() {
        return this.notifyOnExit;
    }

    /**
     * Setter: notifyOnExit
     *
     * @param value
     *              Configure the beacon region's exit state.
     */
    public void setNotifyOnExit(final boolean value) {
        this.notifyOnExit = value;
    }

    /**
     * Whether the entry state is notified when the display turns on.
     */
    private boolean notifyEntryStateOnDisplay;

    /**
     * notifyEntryStateOnDisplay.
     *
     * @return notifyEntryStateOnDisplay
     */
    public boolean getNotifyEntryStateOnDisplay() {
        return this.notifyEntryStateOnDisplay;
    }

    /**
     * Setter: notifyEntryStateOnDisplay
     *
     * @param value
     *              The value to set.
     */
    public void setNotifyEntryStateOnDisplay(final boolean value) {
        this.notifyEntryStateOnDisplay = value;
    }

    /**
     * The access type of the proximity UUID.
     */
    private BCProximityUUIDAccessType proximityUUIDAccessType;

    /**
     * proximityUUIDAccessType
     *
     * @return BCProximityUUIDAccessType
     */
    public BCProximityUUIDAccessType getProximityUUIDAccessType() {
        return this.proximityUUIDAccessType;
    }

    /**
     * proximityUUIDAccessType
     *
     * @param proximityUUIDAccessType
     *                                The proximityUUIDAccessType to set.
     */
    public void setProximityUUIDAccessType(final BCProximityUUIDAccessType proximityUUIDAccessType) {
        this.proximityUUIDAccessType = proximityUUIDAccessType;
    }

    /**
     * BCBeaconRegion
     *
     * @param _proximityUUIDString
     *                             unique ID
     * @param _identifier
     *                             regionIdentifier
     */
    public BCBeaconRegion(final String _proximityUUIDString, final String _identifier) {
        this.proximityUUID = _proximityUUIDString;
        this.regionIdentifier = _identifier;
    }

    /**
     * BCBeaconRegion
     *
     * @param _proximityUUIDString
     *                             unique ID
     * @param _major
     *                             setMajor
     * @param _identifier
     *                             regionIdentifier
     */
    public BCBeaconRegion(final String _proximityUUIDString, final Integer _major,
                          final String _identifier) {
        this.proximityUUID = _proximityUUIDString;
        this.major = _major;
        this.regionIdentifier = _identifier;
    }

    /**
     * BCBeaconRegion
     *
     * @param _proximityUUIDString
     *                             unique ID
     * @param _major
     *                             setMajor
     * @param _minor
     *                             setMinor
     * @param _identifier
     *                             regionIdentifier
     */
    public BCBeaconRegion(final String _proximityUUIDString, final Integer _major,
                          final Integer _minor, final String _identifier) {
        this.proximityUUID = _proximityUUIDString;
        this.major = _major;
        this.minor = _minor;
        this.regionIdentifier = _identifier;
    }

    /**
     * Two regions are equal when major, minor and proximity UUID match, with null matching only
     * null. The identifier, name, team and notify flags play no part, so regions with different
     * identifiers can still be equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        BCBeaconRegion other = (BCBeaconRegion) obj;

        if (this.major == null) {
            if (other.major != null) {
                return false;
            }
        } else if (!this.major.equals(other.major)) {
            return false;
        }

        if (this.minor == null) {
            if (other.minor != null) {
                return false;
            }
        } else if (!this.minor.equals(other.minor)) {
            return false;
        }

        if (this.proximityUUID == null) {
            if (other.proximityUUID != null) {
                return false;
            }
        } else if (!this.proximityUUID.equals(other.proximityUUID)) {
            return false;
        }

        return true;
    }

    /**
     * Uses the same three fields as equals, so equal regions always hash alike. For example, with
     * all three null the result is 31 * (31 * (31 * 1 + 0) + 0) + 0 = 29791.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((major == null) ? 0 : major.hashCode());
        result = prime * result + ((minor == null) ? 0 : minor.hashCode());
        result = prime * result + ((proximityUUID == null) ? 0 : proximityUUID.hashCode());
        return result;
    }

    // Parcelable implementation
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only ID, beacon count, team ID, name, identifier, proximity UUID, access type, major and
     * minor are written. A region rebuilt from a parcel therefore has null cachedAt, and
     * false for every notify flag.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(id);
        dest.writeString(beaconCount);
        dest.writeString(teamID);
        dest.writeString(name);
        dest.writeString(this.regionIdentifier);
        dest.writeString(this.proximityUUID);
        // The access type is written as a nested Parcelable and may be null; the parcel
        // constructor must read it with a class loader that can find its class.
        dest.writeParcelable(this.proximityUUIDAccessType, flags);
        dest.writeValue(this.major);
        dest.writeValue(this.minor);
    }

    /**
     * Android uses this creator to rebuild regions from a parcel, so it must stay public, static
     * and named CREATOR.
     */
    public static final Parcelable.Creator<BCBeaconRegion> CREATOR = new Creator<BCBeaconRegion>() {
        @Override
        public BCBeaconRegion createFromParcel(final Parcel in) {
            return new BCBeaconRegion(in);
        }

        @Override
        public BCBeaconRegion[] newArray(final int size) {
            return new BCBeaconRegion[size];
        }
    };

    /**
     * Reads strings in the same order writeToParcel wrote them; adding a field means adding it at
     * the same position on both sides.
     */
    private BCBeaconRegion(final Parcel in) {
        id = in.readString();
        beaconCount = in.readString();
        teamID = in.readString();
        this.name = in.readString();
        this.regionIdentifier = in.readString();
        this.proximityUUID = in.readString();
        this.proximityUUIDAccessType = in.readParcelable(BCProximityUUIDAccessType.class.getClassLoader());
        this.major = (Integer) in.readValue(Integer.class.getClassLoader());
        this.minor = (Integer) in.readValue(Integer.class.getClassLoader());
    }
}
