package com.valtenor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Describes a beacon mode by its ID, internal name and display name.
 */
public class BCBeaconMode implements Parcelable {
    /**
     * Mode IDs stored by setBeaconModeID and compared by callers; a mode may hold any int, since
     * nothing here checks the value against these constants.
     */
    public static final int BC_BEACON_MODE_ID_SECURE = 1;
    public static final int BC_BEACON_MODE_ID_IBEACON = 2;
    public static final int BC_BEACON_MODE_ID_IBEACON_PLUS_SECURE = 3;
    public static final int BC_BEACON_MODE_ID_Sphynx = 4;

    /**
     * The beacon Mode ID.
     */
    private int id;

    /**
     * The beacon mode ID.
     *
     * @return the beacon mode ID (BC_BEACON_MODE_ID_*)
     */
    public int getBeaconModeID() {
        return id;
    }

    /**
     * Sets the beacon mode ID.
     *
     * @param value
     *              beacon mode ID (BC_BEACON_MODE_ID_*)
     */
    public void setBeaconModeID(final int value) {
        this.id = value;
    }

    /**
     * The beacon mode internal name.
     */
    private String name;

    /**
     * The beacon mode internal name.
     *
     * @return The beacon mode internal name.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Sets the beacon mode internal name.
     *
     * @param value
     *              The beacon mode internal name.
     */
    public void setName(final String value) {
        this.name = value;
    }

    /**
     * The beacon mode external name, for UI display.
     */
    private String displayName;

    /**
     * The beacon mode external name, for UI display.
     */
    public String getDisplayName() {
        return this.displayName;
    }

    /**
     * Sets the beacon mode external name, for UI display.
     *
     * @param value
     *              The beacon mode external name, for UI display.
     */
    public void setDisplayName(final String value) {
        this.displayName = value;
    }

    /**
     * Initializes an instance with a beacon mode ID.
     *
     * @param aBeaconModeID
     *                      The beacon mode ID.
     */
    public BCBeaconMode(final int aBeaconModeID) {
        this.id = aBeaconModeID;
    }

    /**
     * Leaves the ID at 0, which matches none of the mode constants, and both names null.
     */
    public BCBeaconMode() {

    }

    /**
     * Get beacon mode description
     *
     * @return the display name, or the internal name when the display name is blank
     */
    public String getDescription() {
        // Falls back to the internal name when the display name is blank; if both are blank, the
        // internal name is returned as it is, possibly null.
        return AdDataParser.isBlank(this.displayName) ? this.name : this.displayName;
    }

    // Parcelable implementation
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in the parcel constructor: ID first, then
     * internal name, then display name.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.displayName);
    }

    /**
     * Android uses this creator to rebuild instances from a parcel, so it must stay public, static
     * and named CREATOR.
     */
    public static final Creator<BCBeaconMode> CREATOR = new Creator<BCBeaconMode>() {
        @Override
        public BCBeaconMode createFromParcel(final Parcel in) {
            return new BCBeaconMode(in);
        }

        @Override
        public BCBeaconMode[] newArray(final int size) {
            return new BCBeaconMode[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them; changing one side without the
     * other mixes up the two names.
     */
    private BCBeaconMode(final Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.displayName = in.readString();
    }
}
