/*
 * Carries one alert (its ids, severity, type, message and time) and moves it between Android
 * components as a Parcelable. writeToParcel and the private parcel constructor form a pair that
 * must write and read the same six values in the same order and with the same types.
 */
package com.valtenor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class BCAlert implements Parcelable {

    // Instance variables
    private String id;
    private String teamID;
    private BCAlertSeverity alertSeverity;
    private BCAlertType alertType;
    private String message;
    private Date occurredAt;

    public String getAlertID() {
        return this.id;
    }

    public void setAlertID(String alertID) {
        this.id = alertID;
    }

    public String getTeamID() {
        return this.teamID;
    }

    public void setTeamID(String teamId) {
        this.teamID = teamId;
    }

    public BCAlertSeverity getAlertSeverity() {
        return this.alertSeverity;
    }

    public void setAlertSeverity(BCAlertSeverity alertSeverity) {
        this.alertSeverity = alertSeverity;
    }

    public BCAlertType getAlertType() {
        return this.alertType;
    }

    public void setAlertType(BCAlertType alertType) {
        this.alertType = alertType;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getOccurredAt() {
        return this.occurredAt;
    }

    public void setOccurredAt(Date occurredAt) {
        this.occurredAt = occurredAt;
    }

    public static final Parcelable.Creator<BCAlert> CREATOR = new Parcelable.Creator<BCAlert>() {
        public BCAlert createFromParcel(Parcel in) {
            return new BCAlert(in);
        }

        public BCAlert[] newArray(int size) {
            return new BCAlert[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.teamID);
        // Severity and type are written as nested Parcelables, so their own classes must implement
        // Parcelable. A null is written as a marker and read back as null.
        dest.writeParcelable(this.alertSeverity, flags);
        dest.writeParcelable(this.alertType, flags);
        dest.writeString(this.message);
        // The Date goes through Java serialization, which keeps its millisecond value; a null date
        // is read back as null.
        dest.writeSerializable(this.occurredAt);
    }

    private BCAlert(Parcel in) {
        this.id = in.readString();
        this.teamID = in.readString();
        // The class loaders of the severity and type classes are passed so that the nested
        // Parcelables can be resolved while reading.
        this.alertSeverity = in.readParcelable(BCAlertSeverity.class.getClassLoader());
        this.alertType = in.readParcelable(BCAlertType.class.getClassLoader());
        this.message = in.readString();
        this.occurredAt = (Date) in.readSerializable();
    }
}
