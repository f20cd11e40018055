/*
 * Holds one period's visit statistics (a date, visit and visitor counts, and average, minimum,
 * maximum and cumulative visit durations) and carries them across Android Parcels. writeToParcel
 * and the private Parcel constructor must write and read the fields in exactly the same order and
 * with the same types, because a Parcel has no field names. CREATOR is the entry point Android
 * uses to rebuild instances, which it does through that constructor.
 */
package com.valtenor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class BCPeriodicInsights implements Parcelable {

    /**
     * A null date is allowed and survives a parcel round trip as null, because it is written as a
     * nullable Long rather than as a primitive.
     */
    private Date date;
    private int numberOfVisits;
    private int numberOfVisitors;
    private int numberOfNewVisitors;
    private int numberOfReturningVisitors;
    private double averageDurationOfVisits;
    private double minDurationOfVisits;
    private double maxDurationOfVisits;
    private double cumulativeDurationOfVisits;

    public Date getDate() {
        return date;
    }

    public void setDate(Date val) {
        date = val;
    }

    public int getNumberOfVisits() {
        return numberOfVisits;
    }

    public void setNumberOfVisits(int val) {
        numberOfVisits = val;
    }

    public int getNumberOfVisitors() {
        return numberOfVisitors;
    }

    public void setNumberOfVisitors(int val) {
        numberOfVisitors = val;
    }

    public int getNumberOfNewVisitors() {
        return numberOfNewVisitors;
    }

    public void setNumberOfNewVisitors(int val) {
        numberOfNewVisitors = val;
    }

    public int getNumberOfReturningVisitors() {
        return numberOfReturningVisitors;
    }

    public void setNumberOfReturningVisitors(int val) {
        numberOfReturningVisitors = val;
    }

    public double getAverageDurationOfVisits() {
        return averageDurationOfVisits;
    }

    public void setAverageDurationOfVisits(double val) {
        averageDurationOfVisits = val;
    }

    public double getMinDurationOfVisits() {
        return minDurationOfVisits;
    }

    public void setMinDurationOfVisits(double val) {
        minDurationOfVisits = val;
    }

    public double getMaxDurationOfVisits() {
        return maxDurationOfVisits;
    }

    public void setMaxDurationOfVisits(double val) {
        maxDurationOfVisits = val;
    }

    public double getCumulativeDurationOfVisits() {
        return cumulativeDurationOfVisits;
    }

    public void setCumulativeDurationOfVisits(double val) {
        cumulativeDurationOfVisits = val;
    }

    public BCPeriodicInsights() {
        super();
    }
    @Override
    public int describeContents() {
        // A return of 0 declares that no file descriptors are included in the parcelled data.
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue boxes the epoch milliseconds, or writes null, so the reader can tell "no
        // date" apart from a real time of 0.
        dest.writeValue(this.date == null ? null : this.date.getTime());
        dest.writeInt(this.numberOfVisits);
        dest.writeInt(this.numberOfVisitors);
        dest.writeInt(this.numberOfNewVisitors);
        dest.writeInt(this.numberOfReturningVisitors);
        dest.writeDouble(this.averageDurationOfVisits);
        dest.writeDouble(this.minDurationOfVisits);
        dest.writeDouble(this.maxDurationOfVisits);
        dest.writeDouble(this.cumulativeDurationOfVisits);
    }
    private BCPeriodicInsights(Parcel in) {
        // This must stay the first read, matching the first write; moving any read shifts every
        // later field, so for example the visit count would be read from the date's bytes.
        Long tmpDate = (Long) in.readValue(Long.class.getClassLoader());
        if (tmpDate != null) {
            this.date = new Date(tmpDate);
        }
        this.numberOfVisits = in.readInt();
        this.numberOfVisitors = in.readInt();
        this.numberOfNewVisitors = in.readInt();
        this.numberOfReturningVisitors = in.readInt();
        this.averageDurationOfVisits = in.readDouble();
        this.minDurationOfVisits = in.readDouble();
        this.maxDurationOfVisits = in.readDouble();
        this.cumulativeDurationOfVisits = in.readDouble();
    }

    public static final Parcelable.Creator<BCPeriodicInsights> CREATOR = new Parcelable.Creator<BCPeriodicInsights>() {
        public BCPeriodicInsights createFromParcel(Parcel source) {
            return new BCPeriodicInsights(source);
        }
        // newArray only allocates the array; its slots stay null until the framework fills them.
        public BCPeriodicInsights[] newArray(int size) {
            return new BCPeriodicInsights[size];
        }
    };
}
