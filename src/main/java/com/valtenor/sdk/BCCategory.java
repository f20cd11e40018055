/*
 * Describes a category by its name, a numeric type ID and an array of custom values, on top of the
 * ID and team ID it inherits from BCCategoryApi, which also supplies the update and insights
 * calls. The object is written to and read from an Android Parcel as five fields in one shared
 * order. Its equality depends only on the inherited ID. The nested enum turns the stored type ID
 * into a named category type.
 */
package com.valtenor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class BCCategory extends BCCategoryApi implements Parcelable {

    private String name;

    /**
     * Stored as the raw number. getCategoryType translates it, mapping 1 and 2 to named types and
     * every other value to unknown.
     */
    private int categoryTypeID;

    protected BCCustomValue[] customValues;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCategoryTypeID() {
        return categoryTypeID;
    }

    public void setCategoryTypeID(int categoryTypeID) {
        this.categoryTypeID = categoryTypeID;
    }

    public BCCustomValue[] getCustomValues() {
        return customValues;
    }

    public void setCustomValues(BCCustomValue[] customValues) {
        this.customValues = customValues;
    }

    public BCCategory() {
    }

    /**
     * The category type.
     *
     * @return the category type
     */
    public BCCategoryType getCategoryType() {
        return BCCategoryType.getCategoryType(categoryTypeID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        BCCategory other = (BCCategory) o;
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.teamID);
        dest.writeInt(this.categoryTypeID);
        // writeTypedArray writes each element through its own writeToParcel, and the constructor
        // rebuilds the elements through BCCustomValue.CREATOR.
        dest.writeTypedArray(this.customValues, flags);
    }

    private BCCategory(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.teamID = in.readString();
        this.categoryTypeID = in.readInt();
        this.customValues = in.createTypedArray(BCCustomValue.CREATOR);
    }

    public static final Parcelable.Creator<BCCategory> CREATOR = new Parcelable.Creator<BCCategory>() {
        public BCCategory createFromParcel(Parcel source) {
            return new BCCategory(source);
        }

        public BCCategory[] newArray(int size) {
            return new BCCategory[size];
        }
    };

    public enum BCCategoryType {
        BC_CATEGORY_TYPE_UNKNOWN("Unknown", 0),
        BC_CATEGORY_TYPE_VALTENOR("Valtenor", 1),
        BC_CATEGORY_TYPE_TEAM("Team", 2);

        public final String getDisplayName() {
            return mDisplayName;
        }

        public final int getValue() {
            return mValue;
        }

        private String mDisplayName;
        private int mValue;

        BCCategoryType(String displayName, int value) {
            mDisplayName = displayName;
            mValue = value;
        }

        /**
         * Switches on the raw number. 1 and 2 return the two named types whose getValue equals
         * that number, while 0 and anything else, such as -1 or 5, return the unknown type.
         */
        public static BCCategoryType getCategoryType(int value) {
            switch (value) {
                case 1:
                    return BC_CATEGORY_TYPE_VALTENOR;
                case 2:
                    return BC_CATEGORY_TYPE_TEAM;
                case 0:
                default:
                    return BC_CATEGORY_TYPE_UNKNOWN;
            }
        }
    }
}
