/*
 * Holds visit statistics for a site over one reporting period and lets the object move between
 * Android components as a Parcelable. A Parcel carries no field names, so writeToParcel and the
 * Parcel constructor must handle the fields in the same order and with matching types. Android
 * calls CREATOR to rebuild instances. The nested period enum pairs each period with a label and an
 * order number, and getPeriodAsInt maps a period to a count of hours.
 */
package com.valtenor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Represents Site Insights.
 */
public class BCInsights implements Parcelable
{
    /**
     * BCInsights period.
     */
    public enum BCInsightsPeriod
    {
        /**
         * Each constant carries a display label and an order value equal to its declaration
         * position, from 0 for a day to 3 for a year.
         */
        BC_INSIGHTS_PERIOD_DAY("Day", 0),

        BC_INSIGHTS_PERIOD_WEEK("Week", 1),

        BC_INSIGHTS_PERIOD_MONTH("Month", 2),

        BC_INSIGHTS_PERIOD_YEAR("Year", 3);

        private String mDisplayName;
        private int mValue;

        public final String getDisplayName()
        {
            return mDisplayName;
        }

        public final int getOrder()
        {
            return mValue;
        }

        BCInsightsPeriod(String displayName, int value)
        {
            this.mDisplayName = displayName;
            this.mValue = value;
        }
    }

    /**
     * May be null; the parcel code carries it as a nullable Long of epoch milliseconds.
     */
    private Date endDate;

    public Date getEndDate()
    {
        return endDate;
    }

    public void setEndDate(Date value)
    {
        endDate = value;
    }

    private BCInsightsPeriod period;

    public BCInsightsPeriod getPeriod()
    {
        return period;
    }

    public void setPeriod(BCInsightsPeriod value)
    {
        period = value;
    }

    private long duration;

    public long getDuration()
    {
        return duration;
    }

    public void setDuration(long value)
    {
        duration = value;
    }

    private int totalNumOfVisits;

    public int getTotalNumOfVisits()
    {
        return totalNumOfVisits;
    }

    public void setTotalNumOfVisits(int value)
    {
        totalNumOfVisits = value;
    }

    private int totalNumOfVisitors;

    public int getTotalNumOfVisitors()
    {
        return totalNumOfVisitors;
    }

    public void setTotalNumOfVisitors(int value)
    {
        totalNumOfVisitors = value;
    }

    private int totalNumOfNewVisitors;

    public int getTotalNumOfNewVisitors()
    {
        return totalNumOfNewVisitors;
    }

    public void setTotalNumOfNewVisitors(int value)
    {
        totalNumOfNewVisitors = value;
    }

    private int totalNumOfReturningVisitors;

    public int getTotalNumOfReturningVisitors()
    {
        return totalNumOfReturningVisitors;
    }

    public void setTotalNumOfReturningVisitors(int value)
    {
        totalNumOfReturningVisitors = value;
    }

    private double totalDurationOfVisits;

    public double getTotalDurationOfVisits()
    {
        return totalDurationOfVisits;
    }

    public void setTotalDurationOfVisits(double value)
    {
        totalDurationOfVisits = value;
    }

    private double averageDurationOfVisits;

    public double getAverageDurationOfVisits()
    {
        return averageDurationOfVisits;
    }

    public void setAverageDurationOfVisits(double value)
    {
        averageDurationOfVisits = value;
    }

    /**
     * May be null; writeTypedArray writes a null array as a marker and createTypedArray reads that
     * marker back as null.
     */
    private BCPeriodicInsights[] insights;

    public BCPeriodicInsights[] getPeriodicInsights()
    {
        return insights;
    }

    public void setPeriodicInsights(BCPeriodicInsights[] value)
    {
        insights = value;
    }


    /**
     * Leaves every field at its default: null for the date, period and array, and zero for the
     * numbers.
     */
    public BCInsights() {

    }



    /**
     * Returns a number of hours: 1 for a day, 24 for a week and 24*30 = 720 for a month.
     */
    public static long getPeriodAsInt(BCInsightsPeriod period)
    {
        // Only week and month are matched below, so a day, a null period and the year period all
        // return 1. A month gives 24 * 30 = 720.
        long slicingHours = 1;

        if (period != BCInsightsPeriod.BC_INSIGHTS_PERIOD_DAY)
        {
            if (period == BCInsightsPeriod.BC_INSIGHTS_PERIOD_WEEK)
            {
                slicingHours = 24;
            }
            else if (period == BCInsightsPeriod.BC_INSIGHTS_PERIOD_MONTH)
            {
                slicingHours = 24 * 30;
            }
        }

        return slicingHours;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Boxed through writeValue so that a null date survives; the constructor turns the Long
        // back into a Date.
        dest.writeValue(endDate == null ? null : endDate.getTime());
        dest.writeSerializable(period);
        dest.writeLong(duration);
        dest.writeInt(totalNumOfVisits);
        dest.writeInt(totalNumOfVisitors);
        dest.writeInt(totalNumOfNewVisitors);
        dest.writeInt(totalNumOfReturningVisitors);
        dest.writeDouble(totalDurationOfVisits);
        dest.writeDouble(averageDurationOfVisits);
        dest.writeTypedArray(insights, flags);
    }

    /**
     * createFromParcel rebuilds one instance and newArray sizes arrays when typed arrays of this
     * class are read.
     */
    public static final Parcelable.Creator<BCInsights> CREATOR = new Parcelable.Creator()
    {
        @Override
        public BCInsights createFromParcel(Parcel in)
        {
            return new BCInsights(in);
        }

        @Override
        public BCInsights[] newArray(int size)
        {
            return new BCInsights[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; adding or reordering a field
     * on one side without the other shifts every later read.
     */
    protected BCInsights(Parcel src)
    {
        Long tmpDate = (Long) src.readValue(Long.class.getClassLoader());
        endDate =  tmpDate == null ? null : new Date(tmpDate);
        // The enum is restored through Java serialization, which records the constant by its name.
        period = (BCInsightsPeriod) src.readSerializable();
        duration = src.readLong();
        totalNumOfVisits = src.readInt();
        totalNumOfVisitors = src.readInt();
        totalNumOfNewVisitors = src.readInt();
        totalNumOfReturningVisitors = src.readInt();
        totalDurationOfVisits = src.readDouble();
        averageDurationOfVisits = src.readDouble();
        // The element CREATOR must match the type that writeTypedArray wrote above.
        insights = src.createTypedArray(BCPeriodicInsights.CREATOR);
    }
}
