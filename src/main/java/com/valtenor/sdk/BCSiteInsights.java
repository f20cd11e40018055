package com.valtenor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <strong>BCSiteInsights</strong> is the insights for a site.
 */
public class BCSiteInsights extends BCInsights
{
    /**
     * The ID of the site that the insights are associated with.
     */
    private String siteID;

    /**
     * The name of the site that the insights are associated with.
     */
    private String siteName;

    /**
     * Gets the site ID of site that the insights are associated with.
     *
     * @return The ID of the site that the insights are associated with.
     */
    public String getSiteID()
    {
        return siteID;
    }

    /**
     * Sets the site ID of site that the insights are associated with.
     */
    public void setSiteID(String value)
    {
        this.siteID = value;
    }

    /**
     * Gets the name of site that the insights are associated with.
     *
     * @return The name of the site that the insights are associated with.
     */
    public String getSiteName()
    {
        return siteName;
    }

    /**
     * Sets the name of site that the insights are associated with.
     */
    public void setSiteName(String value)
    {
        siteName = value;
    }

    public BCSiteInsights() {
    }

    /**
     * The superclass fields are written first and the site fields after, so any reader must
     * consume them in that same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(this.siteID);
        dest.writeString(this.siteName);
    }

    /**
     * Reads the BCInsights fields through the parent constructor, then the two site strings in the
     * order writeToParcel writes them.
     */
    private BCSiteInsights(Parcel in)
    {
        super(in);
        this.siteID = in.readString();
        this.siteName = in.readString();
    }

    /**
     * Required by Parcelable; the ValteNorSDK_SITE_INSIGHTS bundle entry read by BCSiteApi is
     * rebuilt through this creator.
     */
    public static final Parcelable.Creator<BCSiteInsights> CREATOR = new Parcelable.Creator<BCSiteInsights>() {
        @Override
        public BCSiteInsights createFromParcel(Parcel source) {
            return new BCSiteInsights(source);
        }

        @Override
        public BCSiteInsights[] newArray(int size) {
            return new BCSiteInsights[size];
        }
    };
}
