/*
 * Describes one app (name, platform, store link, package and icon) on top of BCAppApi, which
 * supplies the id, the team id and the network calls. Equality and hashing use only the inherited
 * id. Parcelling covers the inherited id and teamID plus the fields here, but not the callback or
 * insight state kept in BCAppApi. An app rebuilt from a Parcel therefore starts with no callback.
 */
package com.valtenor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class represents an app
 */
public class BCApp extends BCAppApi implements Parcelable {

    // Instance variables
    private String name;
    private BCPlatformType platformType;
    private String mPlayStoreURL;
    private String mPackageName;
    private String mAppIconURL;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BCPlatformType getPlatformType() {
        return this.platformType;
    }

    public void setPlatformType(BCPlatformType platformType) {
        this.platformType = platformType;
    }

    public String getPlayStoreURL() {
        return this.mPlayStoreURL;
    }

    public void setPlayStoreURL(String playStoreURL) {
        this.mPlayStoreURL = playStoreURL;
    }

    public String getPackageName() {
        return this.mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public String getAppIconURL() {
        return this.mAppIconURL;
    }

    public void setAppIconURL(String appIconURL) {
        this.mAppIconURL = appIconURL;
    }

    /*
     * Constructors
     */
    public BCApp() {
        // Runs the constructor of BCAppApi, whose field initializer also builds the operation
        // listener that the request methods depend on.
        super();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // This needs an exact class match, so a BCAppApi or another subclass with the same id is
        // not equal.
        if (getClass() != obj.getClass())
            return false;
        BCApp other = (BCApp) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    public static final Parcelable.Creator<BCApp> CREATOR = new Parcelable.Creator<BCApp>() {
        public BCApp createFromParcel(Parcel in) {
            return new BCApp(in);
        }

        public BCApp[] newArray(int size) {
            return new BCApp[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id and teamID are the protected fields of BCAppApi. They lead the parcel, and the
        // private constructor reads them first, so the two orders must stay matched.
        dest.writeString(this.id);
        dest.writeString(this.teamID);
        dest.writeString(this.name);
        dest.writeParcelable(this.platformType, flags);
        dest.writeString(this.mPlayStoreURL);
        dest.writeString(this.mPackageName);
        dest.writeString(this.mAppIconURL);
    }

    /**
     * Implicitly calls the no-argument constructor of BCAppApi before reading, so apps rebuilt
     * from a Parcel get the operation listener too.
     */
    private BCApp(Parcel in) {
        this.id = in.readString();
        this.teamID = in.readString();
        this.name = in.readString();
        this.platformType = in.readParcelable(BCPlatformType.class.getClassLoader());
        this.mPlayStoreURL = in.readString();
        this.mPackageName = in.readString();
        this.mAppIconURL = in.readString();
    }
}
