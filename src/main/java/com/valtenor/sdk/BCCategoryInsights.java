/*
 * Extends the general insights with the category's ID, name, type ID and team ID. It writes to and
 * reads from an Android Parcel by letting BCInsights handle its own fields first and then
 * appending these four.
 */
package com.valtenor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class BCCategoryInsights extends BCInsights {

    private String categoryID;

    private String categoryName;

    private int categoryTypeID;

    private String teamID;

    public String getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(String categoryID) {
        this.categoryID = categoryID;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getCategoryTypeID() {
        return categoryTypeID;
    }

    public void setCategoryTypeID(int categoryTypeID) {
        this.categoryTypeID = categoryTypeID;
    }

    public String getTeamID() {
        return teamID;
    }

    public void setTeamID(String teamID) {
        this.teamID = teamID;
    }

    /**
     * No-argument constructor. The Parcel constructor is private and is reached only through
     * CREATOR.
     */
    public BCCategoryInsights() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields must be written first, because the private constructor calls
        // super(in) before it reads the category fields.
        super.writeToParcel(dest, flags);
        dest.writeString(this.categoryID);
        dest.writeString(this.categoryName);
        dest.writeInt(this.categoryTypeID);
        dest.writeString(this.teamID);
    }

    /**
     * Reads the BCInsights fields through the parent constructor, then the four category fields in
     * the order they were written here: ID, name, type ID, team ID.
     */
    private BCCategoryInsights(Parcel in) {
        super(in);
        this.categoryID = in.readString();
        this.categoryName = in.readString();
        this.categoryTypeID = in.readInt();
        this.teamID = in.readString();
    }

    /**
     * Creator for this subclass, so objects rebuilt from a Parcel come back as BCCategoryInsights
     * with all four category fields filled in.
     */
    public static final Parcelable.Creator<BCCategoryInsights> CREATOR = new Parcelable.Creator<BCCategoryInsights>() {
        public BCCategoryInsights createFromParcel(Parcel source) {
            return new BCCategoryInsights(source);
        }

        public BCCategoryInsights[] newArray(int size) {
            return new BCCategoryInsights[size];
        }
    };
}
