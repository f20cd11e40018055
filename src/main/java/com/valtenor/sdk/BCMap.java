package com.valtenor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A map of a site. Gson fills it from the site's "maps" array; {@link BCMapPoint#getMapID()}
 * names a map by this id.
 */
public class BCMap implements Parcelable {

    /**
     * There is no getter, so the ID reaches other code only through Gson and the parcel.
     */
    private String id;

    public BCMap() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null ID survives writeString and readString.
        dest.writeString(this.id);
    }

    private BCMap(Parcel in) {
        this.id = in.readString();
    }

    public static final Parcelable.Creator<BCMap> CREATOR = new Parcelable.Creator<BCMap>() {
        public BCMap createFromParcel(Parcel in) {
            return new BCMap(in);
        }

        public BCMap[] newArray(int size) {
            return new BCMap[size];
        }
    };
}
