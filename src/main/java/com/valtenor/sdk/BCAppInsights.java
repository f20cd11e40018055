/*
 * Adds the app id and name to the insights data of BCInsights and parcels them after the parent's
 * fields. It needs its own CREATOR because Android looks up CREATOR on the concrete class, and
 * using the parent's would rebuild a plain BCInsights without the app fields.
 */
package com.valtenor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class BCAppInsights extends BCInsights {

    /*
     * Instance properties
     */

    // Instance variables
    private String appID;
    private String appName;

    public String getAppID() {
        return this.appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getAppName() {
        return this.appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /*
     * Constructors
     */
    public BCAppInsights() {
        super();
    }

    public static final Parcelable.Creator<BCAppInsights> CREATOR = new Parcelable.Creator<BCAppInsights>() {
        public BCAppInsights createFromParcel(Parcel in) {
            return new BCAppInsights(in);
        }

        public BCAppInsights[] newArray(int size) {
            return new BCAppInsights[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first. The private constructor reads them through super(in) before the
        // two strings, so both sides must keep this order.
        super.writeToParcel(dest, flags);

        dest.writeString(this.appID);
        dest.writeString(this.appName);
    }

    /**
     * Reads the base class fields through the parent constructor, then the app id and name.
     */
    private BCAppInsights(Parcel in) {
        super(in);
        this.appID = in.readString();
        this.appName = in.readString();
    }
}
