/*
 * Holds a target speed as an integer ID, a name, a display name and a millisecond count, and
 * passes it between Android components as a Parcelable. writeToParcel writes the four fields, and
 * CREATOR rebuilds an object by reading them back in the same order. The nested BCSpeed enum pairs
 * five display labels with fixed numbers.
 */
package com.valtenor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class BCTargetSpeed implements Parcelable {

    private int id;

    /**
     * Gets the target speed ID
     */
    public int getTargetSpeedID() {
        return id;
    }
    public void setTargetSpeedID(int targetSpeedId) {
        id = targetSpeedId;
    }

    private String name;
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    private String displayName;
    public String getDisplayName() {
        return displayName;
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    private int milliseconds;
    public int getMilliseconds() {
        return milliseconds;
    }
    public void setMilliseconds(int milliseconds) {
        this.milliseconds = milliseconds;
    }

    public BCTargetSpeed() {

    }

    public static final Creator<BCTargetSpeed> CREATOR = new Creator() {
        public BCTargetSpeed createFromParcel(Parcel parcel) {
            // The byte argument is ignored; it only selects the package-visible constructor that
            // reads the parcel.
            return new BCTargetSpeed(parcel, (byte)0);
        }

        public BCTargetSpeed[] newArray(int size) {
            return new BCTargetSpeed[size];
        }
    };

    public int describeContents() {
        // Returns 0 because only ints and strings are written, with no file descriptors.
        return 0;
    }

    /**
     * The order here (int, string, string, int) must match the reads in the parcel constructor, or
     * fields come back shifted.
     */
    public void writeToParcel(Parcel target, int flag) {
        target.writeInt(this.id);
        target.writeString(this.name);
        target.writeString(this.displayName);
        target.writeInt(this.milliseconds);
    }

    private BCTargetSpeed(Parcel source) {
        this.id = source.readInt();
        this.name = source.readString();
        this.displayName = source.readString();
        this.milliseconds = source.readInt();
    }

    BCTargetSpeed(Parcel in, byte b) {
        this(in);
    }

    /**
     * getValue returns the number given with each constant, for example BC_SPEED_JOG yields 4 and
     * the label "Jog".
     */
    public static enum BCSpeed {
        BC_SPEED_SIT("Sit",      1),
        BC_SPEED_STROLL("Stroll", 2),
        BC_SPEED_WALK("Walk",    3),
        BC_SPEED_JOG("Jog",     4),
        BC_SPEED_RUN("Run",     5);

        private String mDisplayName;
        private int mValue;

        public final String getDisplayName() {
            return mDisplayName;
        }

        public final int getValue() {
            return mValue;
        }

        private BCSpeed(String displayName, int value) {
            mDisplayName = displayName;
            mValue = value;
        }
    }
}
