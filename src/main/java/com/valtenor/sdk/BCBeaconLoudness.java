/*
 * Parcelable holder for one loudness setting: an ID, a name, a display name, a level and a
 * measured power at one meter, each with a plain getter and setter. Instances cross Android
 * components through writeToParcel and the CREATOR, whose private constructor reads the fields
 * back in the order they were written.
 */
package com.valtenor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class BCBeaconLoudness implements Parcelable
{
    /**
     * Five named levels numbered 1 to 5, each with a display name. Nothing in this class links the
     * int level field to these constants.
     */
    public enum BCLoudness
    {
        BC_LOUDNESS_WHISPER("Whisper", 1),
        BC_LOUDNESS_MUTTER("Mutter", 2),
        BC_LOUDNESS_TALK("Talk", 3),
        BC_LOUDNESS_SHOUT("Shout", 4),
        BC_LOUDNESS_SCREAM("Scream", 5);

        private String mDisplayName;

        public final String getDisplayName()
        {
            return mDisplayName;
        }

        private int mValue;

        public final int getValue()
        {
            return mValue;
        }

        BCLoudness(String displayName, int value)
        {
            mDisplayName = displayName;
            mValue = value;
        }
    }

    private int id;

    public int getBeaconLoudnessID()
    {
        return id;
    }

    public void setBeaconLoudnessID(int value)
    {
        id = value;
    }

    private String name;

    public String getName()
    {
        return name;
    }

    public void setName(String value)
    {
        name = value;
    }

    private String displayName;

    public String getDisplayName()
    {
        return displayName;
    }
    public void setDisplayName(String value)
    {
        displayName = value;
    }

    private int level;

    public int getLevel()
    {
        return level;
    }

    public void setLevel(int value)
    {
        level = value;
    }

    private int measuredPowerAt1Meter;

    public int getMeasuredPowerAt1Meter()
    {
        return measuredPowerAt1Meter;
    }

    public void setMeasuredPowerAt1Meter(int value)
    {
        measuredPowerAt1Meter = value;
    }

    public BCBeaconLoudness()
    {

    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // The write order is the parcel layout: int, string, string, int, int. The Parcel
        // constructor must read fields in this same order, or they shift.
        out.writeInt(id);
        out.writeString(name);
        out.writeString(displayName);
        out.writeInt(level);
        out.writeInt(measuredPowerAt1Meter);
    }

    /**
     * Android finds this static CREATOR by name to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<BCBeaconLoudness> CREATOR = new Creator<BCBeaconLoudness>()
    {
        @Override
        public BCBeaconLoudness createFromParcel(Parcel in)
        {
            return new BCBeaconLoudness(in);
        }

        @Override
        public BCBeaconLoudness[] newArray(int size)
        {
            return new BCBeaconLoudness[size];
        }
    };

    private BCBeaconLoudness(Parcel in)
    {
        id = in.readInt();
        name = in.readString();
        displayName = in.readString();
        level = in.readInt();
        measuredPowerAt1Meter = in.readInt();
    }
}
