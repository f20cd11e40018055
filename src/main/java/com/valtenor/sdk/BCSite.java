package com.valtenor.sdk;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * represents a physical place where beacons can be deployed.
 *
 */
public class BCSite extends BCSiteApi implements Parcelable {
    /**
     * defines the states of a site.
     *
     */
    public enum BCSiteState {
        /**
         * used when the site state is not known
         */
        BC_SITE_STATE_UNKNOWN("Unknown"),
        /**
         * used when inside the site
         */
        BC_SITE_STATE_INSIDE("Inside"),
        /**
         * used when outside the site
         */
        BC_SITE_STATE_OUTSIDE("Outside");

        private String mDisplayName;

        /**
         * returns the site state as a human readable string.
         *
         * @param abbreviate currently ignored
         * @return   String    the site as human readable string.
         */
        public final String getDisplayName(boolean abbreviate) {
            return mDisplayName;
        }

        private BCSiteState(String displayName) {
            this.mDisplayName = displayName;
        }
    }

    /**
     * The lock is static, so every site shares it and a name read on one site waits for a name
     * write on any other site.
     */
    private final static Object mNameLock = new Object();

    private volatile String name;

    /**
     * returns the site's name.
     *
     * @return the site's name
     */
    public String getName() {
        synchronized (mNameLock) {
            return name;
        }
    }

    /**
     * sets the site's name.
     *
     * @param value the site's new name
     */
    public void setName(String value) {
        synchronized (mNameLock) {
            this.name = value;
        }
    }

    private final static Object mTeamNameLock = new Object();

    private volatile String teamName;

    /**
     * returns the team's name.
     *
     * @return   String    the team's name
     */
    public String getTeamName() {
        synchronized (mTeamNameLock) {
            return teamName;
        }
    }

    /**
     * sets the team's name.
     *
     * @param value the team's name
     */
    public void setTeamName(String value) {
        synchronized (mTeamNameLock) {
            this.teamName = value;
        }
    }

    private final static Object mBeaconCountLock = new Object();

    private volatile int beaconCount;

    /**
     * returns the count of beacons associated with the site.
     *
     * @return   Integer    the number of beacons
     */
    public int getBeaconCount() {
        synchronized (mBeaconCountLock) {
            return beaconCount;
        }
    }

    /**
     * sets the count of beacons associated with the site.
     *
     * @param value the number of beacons
     */
    public void setBeaconCount(int value) {
        synchronized (mBeaconCountLock) {
            this.beaconCount = value;
        }
    }

    private final static Object mSiteAccessTypeLock = new Object();

    private volatile BCSiteAccessType siteAccessType;

    /**
     * returns the site access type.
     *
     * @return BCSiteAccessType    enum type of the site's access.
     */
    public BCSiteAccessType getSiteAccessType() {
        synchronized (mSiteAccessTypeLock) {
            return this.siteAccessType;
        }
    }

    /**
     * sets the site's access type.
     *
     * @param value new site access type
     */
    public void setSiteAccessType(BCSiteAccessType value) {
        synchronized (mSiteAccessTypeLock) {
            this.siteAccessType = value;
        }
    }

    private final static Object mSiteTypeLock = new Object();

    private volatile BCSiteType siteType;

    /**
     * returns the site type.
     *
     * @return site type
     */
    public BCSiteType getSiteType() {
        synchronized (mSiteTypeLock) {
            return this.siteType;
        }
    }

    /**
     * sets the site's type.
     *
     * @param value new site type
     */
    public void setSiteType(BCSiteType value) {
        synchronized (mSiteTypeLock) {
            this.siteType = value;
        }
    }

    private final static Object mCreatedAtLock = new Object();

    private volatile Date createdAt;

    /**
     * returns the date the site was created.
     *
     * @return the date and time of the site's creation.
     */
    public Date getCreatedAt() {
        synchronized (mCreatedAtLock) {
            return this.createdAt;
        }
    }

    /**
     * sets the date the site was created.
     *
     * @param value new date and time for site creation
     */
    public void setCreatedAt(Date value) {
        synchronized (mCreatedAtLock) {
            this.createdAt = value;
        }
    }

    private final static Object mModifiedAtLock = new Object();

    private volatile Date modifiedAt;

    /**
     * returns the date the site was last modified.
     *
     * @return the date and time of the site's last modification.
     */
    public Date getModifiedAt() {
        synchronized (mModifiedAtLock) {
            return this.modifiedAt;
        }
    }

    /**
     * sets the date the site was last modified.
     *
     * @param value new date and time for site modification
     */
    public void setModifiedAt(Date value) {
        synchronized (mModifiedAtLock) {
            this.modifiedAt = value;
        }
    }

    private final static Object mSyncedAtLock = new Object();

    private transient volatile Date syncedAt;

    /**
     * returns the date the local site was last synched with the server.
     *
     * @return  the date and time the site was last synched with the server
     */
    public Date getSyncedAt() {
        synchronized (mSyncedAtLock) {
            return this.syncedAt;
        }
    }

    /**
     * sets the date and time when the local site was last synched with the server.
     *
     * @param value new date and time for site synched
     */
    public void setSyncedAt(Date value) {
        synchronized (mSyncedAtLock) {
            this.syncedAt = value;
        }
    }

    private final static Object mCachedAtLock = new Object();

    private transient volatile Date cachedAt;

    /**
     * returns the date the site was last cached.
     *
     * @return the date and time of the local site's last caching
     */
    public Date getCachedAt() {
        synchronized (mCachedAtLock) {
            return this.cachedAt;
        }
    }

    /**
     * sets the date and time that the site was last cached.
     *
     * @param value new date and time for site caching
     */
    public void setCachedAt(Date value) {
        synchronized (mCachedAtLock) {
            this.cachedAt = value;
        }
    }

    private final static Object mGreetingLock = new Object();

    private volatile String greeting;

    /**
     * returns the site's greeting.
     *
     * @return site's greeting
     */
    public String getGreeting() {
        synchronized (mGreetingLock) {
            return this.greeting;
        }
    }

    /**
     * sets the site's greeting.
     *
     * @param value new site greeting
     */
    public void setGreeting(String value) {
        synchronized (mGreetingLock) {
            this.greeting = value;
        }
    }

    private final static Object mAddressLock = new Object();

    private volatile BCAddress address;

    /**
     * returns the site's address; used for the site's location.
     *
     * @return the site's address
     */
    public BCAddress getAddress() {
        synchronized (mAddressLock) {
            return this.address;
        }
    }

    /**
     * sets the site's address.
     *
     * @param value the new site address
     */
    public void setAddress(BCAddress value) {
        synchronized (mAddressLock) {
            this.address = value;
        }
    }

    private final static Object mMapsLock = new Object();

    /**
     * The getter and setter hand out this array itself, so callers that change its elements change
     * the site's maps.
     */
    private volatile BCMap[] maps;

    /**
     * returns an array of maps associated with the site.
     *
     * @return array of maps
     */
    public BCMap[] getMaps() {
        synchronized (mMapsLock) {
            return this.maps;
        }
    }

    /**
     * sets the site's associated maps.
     *
     * @param value the new array of maps
     */
    public void setMaps(BCMap[] value) {
        synchronized (mMapsLock) {
            this.maps = value;
        }
    }

    /**
     * default constructor.
     *
     */
    public BCSite() {
        // Both counts start at zero so that a new site reports no beacons and none cached until
        // they are set.
        beaconCount = 0;
        mNumberOfBeaconsCached = 0;
    }

    //create a copy of this site; maps and categories are cloned arrays, beacons are not copied
    public BCSite copy() {
        BCSite siteCopy = new BCSite();
        siteCopy.setSiteID(this.getSiteID());
        siteCopy.setName(this.getName());
        siteCopy.setTeamID(this.getTeamID());
        siteCopy.setTeamName(this.getTeamName());
        siteCopy.setBeaconCount(this.getBeaconCount());
        siteCopy.setSiteAccessType(this.getSiteAccessType());
        siteCopy.setSiteType(this.getSiteType());
        siteCopy.setCreatedAt(this.getCreatedAt());
        siteCopy.setModifiedAt(this.getModifiedAt());
        siteCopy.setSyncedAt(this.getSyncedAt());
        siteCopy.setCachedAt(this.getCachedAt());
        siteCopy.setGreeting(this.getGreeting());
        siteCopy.setAddress(this.getAddress());
        // The maps array is cloned but its BCMap elements and the address are shared with the
        // copy; a null array stays null in the copy.
        if (this.getMaps() != null) {
            siteCopy.setMaps(this.getMaps().clone());
        }
        siteCopy.setCachedCategoriesAt(this.getCachedCategoriesAt());
        if (this.getCachedCategories() != null) {
            // The cached categories become a new array, so later changes to the source list do not
            // reach the copy; the category objects themselves are shared.
            siteCopy.setCachedCategories(this.getCachedCategories().toArray(new BCCategory[getCachedCategories().size()]).clone());
        }
        if (this.getCustomValues() != null) {
            siteCopy.setCustomValues(this.getCustomValues().clone());
        }
        siteCopy.setCachedBeaconsAt(this.getCachedBeaconsAt());
        siteCopy.setNumberOfBeaconsCached(this.getNumberOfBeaconsCached());
        return siteCopy;
    }

    /**
     * copies a subset of server properties from the given site; the site is marked
     * as synced when it has a site id.
     */
    public void copyApiPropertiesFromSite(BCSite responseSite) {
        this.setSiteID(responseSite.getSiteID());
        // syncedAt is set only when the new site id is not blank, and it is assigned directly
        // instead of going through setSyncedAt and its lock.
        if (!AdDataParser.isBlank(this.getSiteID())) {
            this.syncedAt = new Date();
        }
        // Team name, site type and cache fields are not copied here, so they keep their local
        // values after a server response.
        this.setName(responseSite.getName());
        this.setTeamID(responseSite.getTeamID());
        this.setBeaconCount(responseSite.getBeaconCount());
        this.setCreatedAt(responseSite.getCreatedAt());
        this.setModifiedAt(responseSite.getModifiedAt());
        this.setAddress(responseSite.getAddress());
        this.setSiteAccessType(responseSite.getSiteAccessType());
        this.setGreeting(responseSite.getGreeting());
        this.setMaps(responseSite.getMaps());
        this.setCustomValues(responseSite.getCustomValues());
    }

    /**
     * convenience method to return whether the site has been synced to the server or not.
     *
     * @return true if we have a syncedAt date and false otherwise
     */
    public boolean isSynced() {
        // A site counts as synced only while syncedAt is non-null; clearing that date marks it
        // unsynced again.
        return (this.getSyncedAt() != null ? true : false);
    }

    /**
     * convenience method to return a location for the site.
     *
     * @return the location of the site's address, or null if it has no address
     */
    public Location getLocation() {
        // Returns null when there is no address; otherwise whatever the address gives back.
        return (this.getAddress() != null ? this.getAddress().getLocation() : null);
    }

    /**
     * convenience method to return a description of the site.
     *
     * @return the site's name
     */
    public String description() {
        return this.getName();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        BCSite other = (BCSite) obj;
        // Site equality rests on the id alone, so two unsaved sites with null ids are equal to
        // each other.
        if (id == null) {
            return other.id == null;
        } else {
            return id.equals(other.id);
        }
    }

    @Override
    public int hashCode() {
        int prime = 31;
        int result = 1;
        result = prime * result + (id == null ? 0 : id.hashCode());
        return result;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written directly, without the locks, and the order must stay exactly in step with
     * the Parcel constructor.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
        out.writeString(teamID);
        out.writeString(teamName);
        out.writeInt(beaconCount);
        out.writeParcelable(siteAccessType, flags);
        out.writeParcelable(siteType, flags);
        // Each date goes out as a nullable Long so that a missing date comes back as null, not as
        // the epoch.
        out.writeValue(createdAt == null ? null : createdAt.getTime());
        out.writeValue(modifiedAt == null ? null : modifiedAt.getTime());
        out.writeValue(syncedAt == null ? null : syncedAt.getTime());
        out.writeValue(cachedAt == null ? null : cachedAt.getTime());
        out.writeString(greeting);
        out.writeParcelable(address, flags);
        // writeTypedArray handles a null array, and createTypedArray reads it back as null.
        out.writeTypedArray(maps, flags);
        out.writeInt(mNumberOfBeaconsCached);
        out.writeValue(cachedBeaconsAt == null ? null : cachedBeaconsAt.getTime());
        out.writeTypedArray(cachedCategories, flags);
        out.writeValue(cachedCategoriesAt == null ? null : cachedCategoriesAt.getTime());
        out.writeTypedArray(customValues, flags);
    }

    private BCSite(Parcel in) {
        id = in.readString();
        name = in.readString();
        teamID = in.readString();
        teamName = in.readString();
        beaconCount = in.readInt();
        siteAccessType = in.readParcelable(BCSiteAccessType.class.getClassLoader());
        siteType = in.readParcelable(BCSiteType.class.getClassLoader());
        // One Long variable is reused for each date read; each read must stay in the same position
        // as its matching write.
        Long date = (Long) in.readValue(Long.class.getClassLoader());
        if (date != null) {
            createdAt = new Date(date);
        }
        date = (Long) in.readValue(Long.class.getClassLoader());
        if (date != null) {
            modifiedAt = new Date(date);
        }
        date = (Long) in.readValue(Long.class.getClassLoader());
        if (date != null) {
            syncedAt = new Date(date);
        }
        date = (Long) in.readValue(Long.class.getClassLoader());
        if (date != null) {
            cachedAt = new Date(date);
        }
        greeting = in.readString();
        address = in.readParcelable(BCAddress.class.getClassLoader());
        maps = in.createTypedArray(BCMap.CREATOR);
        mNumberOfBeaconsCached = in.readInt();
        date = (Long) in.readValue(Long.class.getClassLoader());
        if (date != null) {
            cachedBeaconsAt = new Date(date);
        }
        cachedCategories = in.createTypedArray(BCCategory.CREATOR);
        date = (Long) in.readValue(Long.class.getClassLoader());
        if (date != null) {
            cachedCategoriesAt = new Date(date);
        }
        customValues = in.createTypedArray(BCCustomValue.CREATOR);
    }

    public static final Parcelable.Creator<BCSite> CREATOR
            = new Parcelable.Creator<BCSite>() {
        public BCSite createFromParcel(Parcel in) {
            return new BCSite(in);
        }

        public BCSite[] newArray(int size) {
            return new BCSite[size];
        }
    };
}
