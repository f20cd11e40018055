/*
 * Holds a postal address with optional coordinates, passes it between Android components as a
 * Parcelable, and turns the coordinates into a Location. Identity rests on the id alone: equals
 * and hashCode ignore every other field, so two addresses with the same id compare equal even when
 * their streets differ. The parcel writer and the private parcel constructor must list the fields
 * in the same order and with the same types, because a Parcel carries no field names.
 */
package com.valtenor.sdk;

import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.Parcelable;

public class BCAddress implements Parcelable {

    // Instance variables
    private String id;
    private String streetLine1;
    private String streetLine2;
    private String cityName;
    private String stateAbbrev;
    private String postalCode;
    private String countryName;
    /**
     * Doubles default to 0.0, not NaN, so an address whose coordinates were never set still yields
     * a Location at 0,0 from getLocation.
     */
    private double latitude;
    private double longitude;
    /**
     * Carried through the parcel as a single byte; getLocation does not read it.
     */
    private boolean useLatLong;

    public String getAddressID() {
        return this.id;
    }

    public void setAddressID(String addressID) {
        this.id = addressID;
    }

    public String getStreetLine1() {
        return this.streetLine1;
    }

    public void setStreetLine1(String streetLine1) {
        this.streetLine1 = streetLine1;
    }

    public String getStreetLine2() {
        return this.streetLine2;
    }

    public void setStreetLine2(String streetLine2) {
        this.streetLine2 = streetLine2;
    }

    public String getCityName() {
        return this.cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getStateAbbrev() {
        return this.stateAbbrev;
    }

    public void setStateAbbrev(String stateAbbrev) {
        this.stateAbbrev = stateAbbrev;
    }

    public String getPostalCode() {
        return this.postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCountryName() {
        return this.countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean getUseLatLong() {
        return this.useLatLong;
    }

    public void setUseLatLong(boolean useLatLong) {
        this.useLatLong = useLatLong;
    }

    /*
     * Constructors
     */
    public BCAddress() {

    }

    // Helper Methods

    public Location getLocation() {
        // Stays null when either coordinate is NaN. For example, latitude 51.5 with longitude NaN
        // gives null, while 51.5 and -0.1 give a Location tagged with the network provider name.
        Location location = null;
        // Give null if latlong is NaN
        if (!Double.isNaN(latitude) && !Double.isNaN(longitude)) {
            location = new Location(LocationManager.NETWORK_PROVIDER);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
        }

        return location;
    }

    @Override
    public int hashCode() {
        // Only id feeds the hash, which keeps it consistent with equals. A null id hashes to 31;
        // otherwise the result is 31 plus the id's hash, with int overflow wrapping around.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // This needs an exact class match, so an instance of a subclass never equals a BCAddress,
        // even with the same id.
        if (getClass() != obj.getClass())
            return false;
        BCAddress other = (BCAddress) obj;
        // Two null ids count as equal.
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    /**
     * Android finds this static field by name to rebuild addresses, and arrays of them, from a
     * Parcel.
     */
    public static final Parcelable.Creator<BCAddress> CREATOR = new Parcelable.Creator<BCAddress>() {
        public BCAddress createFromParcel(Parcel in) {
            return new BCAddress(in);
        }

        public BCAddress[] newArray(int size) {
            return new BCAddress[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.streetLine1);
        dest.writeString(this.streetLine2);
        dest.writeString(this.cityName);
        dest.writeString(this.stateAbbrev);
        dest.writeString(this.postalCode);
        dest.writeString(this.countryName);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        // Stored as 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte((byte) (useLatLong ? 1 : 0));
    }

    /**
     * Reads in exactly the order writeToParcel writes. A new field must be added at the same
     * position in both.
     */
    private BCAddress(Parcel in) {
        this.id = in.readString();
        this.streetLine1 = in.readString();
        this.streetLine2 = in.readString();
        this.cityName = in.readString();
        this.stateAbbrev = in.readString();
        this.postalCode = in.readString();
        this.countryName = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.useLatLong = in.readByte() != 0;
    }

}
