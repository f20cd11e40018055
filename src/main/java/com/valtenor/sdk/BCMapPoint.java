package com.valtenor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The place of a beacon on a map: the map's ID and a point in map units. Gson fills it from a
 * beacon's "mapPoint" object (keys mapID and point).
 */
public class BCMapPoint implements Parcelable {

    private String mapID;
    private BCPoint point;

    public BCMapPoint() {
    }

    public String getMapID() {
        return mapID;
    }

    public void setMapID(String mapID) {
        this.mapID = mapID;
    }

    public BCPoint getPoint() {
        return point;
    }

    public void setPoint(BCPoint point) {
        this.point = point;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mapID);
        // The point is written as a nested Parcelable together with its class name, so it may be
        // null. readParcelable needs BCPoint's class loader to rebuild it.
        dest.writeParcelable(this.point, flags);
    }

    private BCMapPoint(Parcel in) {
        this.mapID = in.readString();
        this.point = in.readParcelable(BCPoint.class.getClassLoader());
    }

    public static final Parcelable.Creator<BCMapPoint> CREATOR = new Parcelable.Creator<BCMapPoint>() {
        public BCMapPoint createFromParcel(Parcel in) {
            return new BCMapPoint(in);
        }

        public BCMapPoint[] newArray(int size) {
            return new BCMapPoint[size];
        }
    };
}
