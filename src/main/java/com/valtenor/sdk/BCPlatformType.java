package com.valtenor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Objects of this class hold the device platform types.
 *
 */
public class BCPlatformType implements Parcelable {
    /**
     * lists the device platform types.
     *
     */
    public enum BCPlatform {
        /**
         * indicates the Android platform type.
         */
        BC_PLATFORM_ANDROID("Android", 2),
        /**
         * indicates the iOS platform type.
         */
        BC_PLATFORM_IOS("iOS", 1);

        private String mDisplayName;
        private int mValue;

        /**
         * returns the platform type as a human readable string.
         *
         * @return   String    the platform as human readable string.
         */
        public final String getDisplayName() {
            return mDisplayName;
        }

        /**
         * returns the platform type as a raw integer for use internally by the software.
         *
         * @return   Integer    the platform value as an integer.
         */
        public final int getValue() {
            return mValue;
        }

        private BCPlatform(String displayName, int value) {
            this.mDisplayName = displayName;
            this.mValue = value;
        }

        /**
         * convenience method to return the BCPlatformType form of the BCPlatform.
         * <p>
         * will return null if the BCPlaform param is null.
         *
         * @param  platform     the platform type enum value
         * @return BCPlatformType   the BCPlatformType object based on the enum value
         */
        public final BCPlatformType getIntFromEnum(BCPlatform platform) {
            // The platform argument is used instead of the enum constant this is called on, so
            // BC_PLATFORM_IOS.getIntFromEnum(BC_PLATFORM_ANDROID) yields an Android type.
            if (platform == null) {
                return null;
            } else {
                return new BCPlatformType(platform.getValue());
            }
        }
    }

    private int id;
    private String name;
    private String displayName;

    /**
     * convenience method to get the current platform type; either android or ios.
     *
     * @return the current platform type.
     */
    public int getPlatformTypeID() {
        return id;
    }

    /**
     * sets the value of the current platform type.
     *
     * @param value the new value for the platform type.
     */
    public void setPlatformTypeID(int value) {
        this.id = value;
    }

    /**
     * convenience method that returns the friendly name of the platform.
     *
     * @return the name of the platform.
     */
    public String getName() {
        return name;
    }

    /**
     * sets the value of the friendly name of the platform.
     *
     * @param value the new friendly name of the platform.
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * convenience method that returns the display name of the platform.
     *
     * @return the display name of the platform.
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * sets the value of the display name of the platform.
     *
     * @param value the new display name of the platform.
     */
    public void setDisplayName(String value) {
        this.displayName = value;
    }

    /**
     * default constructor.
     *
     * @param platformID the enumerated value of the platform type.
     */
    public BCPlatformType(int platformID) {
        // Any id other than the iOS value falls back to Android, so an unknown id such as 0 or 7
        // becomes Android with id 2; the stored id is always 1 or 2, never the raw argument.
        BCPlatform myPlatform = BCPlatform.BC_PLATFORM_ANDROID;
        if (platformID == BCPlatform.BC_PLATFORM_IOS.getValue()) {
            myPlatform = BCPlatform.BC_PLATFORM_IOS;
        }
        this.id = myPlatform.getValue();
        this.name = myPlatform.getDisplayName();
        // The display name starts equal to the name and only differs once setDisplayName is
        // called.
        this.displayName = name;
    }

    @Override
    public int hashCode() {
        int prime = 31;
        int result = 1;
        // Hashes only the id to match equals; for id 2 the result is 31 * 1 + 2 = 33.
        result = prime * result + id;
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
        BCPlatformType other = (BCPlatformType) obj;
        // Equality rests on the id alone, so two types with different names but the same id are
        // equal.
        if (id != other.id) {
            return false;
        }
        return true;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the order read back in the Parcel constructor.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(name);
        out.writeString(displayName);
    }

    /**
     * Builds from the parcel directly and skips the id normalisation of the public constructor, so
     * the id keeps whatever value was written.
     */
    private BCPlatformType(Parcel in) {
        id = in.readInt();
        name = in.readString();
        displayName = in.readString();
    }

    public static final Parcelable.Creator<BCPlatformType> CREATOR
            = new Parcelable.Creator<BCPlatformType>() {
        public BCPlatformType createFromParcel(Parcel in) {
            return new BCPlatformType(in);
        }

        public BCPlatformType[] newArray(int size) {
            return new BCPlatformType[size];
        }
    };
}
