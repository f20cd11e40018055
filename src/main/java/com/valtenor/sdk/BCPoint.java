package com.valtenor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <b>BCPoint</b> represents a point on a 2D map.
 *   The values for x and y represent map units on the x-axis and the y-axis respectively.
 *
 */
public class BCPoint implements Parcelable {
    private Double x;
    private Double y;

    /**
     * gets the x value of the BCPoint.
     *
     * @return the value of x
     */
    public Double getX() {
        return x;
    }

    /**
     * sets the x value of a BCPoint.
     *
     * @param value the new x value
     */
    public void setX(Double value) {
        this.x = value;
    }

    /**
     * gets the y value of the BCPoint.
     *
     * @return the value of y
     */
    public Double getY() {
        return y;
    }

    /**
     * sets the y value of a BCPoint.
     *
     * @param value the new y value
     */
    public void setY(Double value) {
        this.y = value;
    }

    /**
     * default constructor.
     *
     */
    public BCPoint() {
    }

    /**
     * copy constructor.
     *
     */
    public BCPoint(BCPoint other) {
        // Both Double values are shared with the other point; other must not be null.
        this.x = other.getX();
        this.y = other.getY();
    }

    /**
     * constructor with parameters.
     *
     * @param x double value for x
     * @param y double value for y
     */
    public BCPoint(Double x, Double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public int hashCode() {
        int prime = 31;
        int result = 1;
        // A null coordinate adds 0, which keeps the hash consistent with equals treating two nulls
        // as equal.
        result = prime * result + ((x == null) ? 0 : x.hashCode());
        result = prime * result + ((y == null) ? 0 : y.hashCode());
        return result;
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
        BCPoint other = (BCPoint) obj;
        // Two null x values count as equal; a null and a non-null value do not.
        if (x == null) {
            if (other.x != null) {
                return false;
            }
        } else if (!x.equals(other.x)) {
            return false;
        }
        if (y == null) {
            if (other.y != null) {
                return false;
            }
        } else if (!y.equals(other.y)) {
            return false;
        }
        return true;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // writeDouble takes a primitive, so a null x or y is unboxed and throws
        // NullPointerException; both coordinates must be set before parcelling.
        out.writeDouble(x);
        out.writeDouble(y);
    }

    private BCPoint(Parcel in) {
        // Reads always give non-null values, so a point that goes through a parcel never has null
        // coordinates.
        x = in.readDouble();
        y = in.readDouble();
    }

    public static final Parcelable.Creator<BCPoint> CREATOR
            = new Parcelable.Creator<BCPoint>() {
        public BCPoint createFromParcel(Parcel in) {
            return new BCPoint(in);
        }

        public BCPoint[] newArray(int size) {
            return new BCPoint[size];
        }
    };
}
