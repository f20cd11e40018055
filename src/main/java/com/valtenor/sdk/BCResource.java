package com.valtenor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * represents a file in offsite cloud storage.
 *
 */
public class BCResource implements Parcelable {
    private String id;
    private String url;
    private String secureUrl;
    private String publicID;

    /**
     * returns the id of the resource.
     *
     * @return   String    the id of the resource.
     */
    public String getResourceID() {
        return id;
    }

    /**
     * sets the id of the resource.
     *
     * @param value the value of the resource's id.
     */
    public void setResourceID(String value) {
        this.id = value;
    }

    /**
     * returns the url to the resource.
     *
     * @return the resource's url.
     */
    public String getURL() {
        return url;
    }

    /**
     * sets the url of the resource.
     *
     * @param value the value of the resource's URL.
     */
    public void setURL(String value) {
        this.url = value;
    }

    /**
     * returns the secure url to the resource.
     *
     * @return the resource's secure url.
     */
    public String getSecureURL() {
        return secureUrl;
    }

    /**
     * sets the secure url of the resource.
     *
     * @param value the value of the resource's secure URL.
     */
    public void setSecureURL(String value) {
        this.secureUrl = value;
    }

    private String version;
    private String format;
    private String resourceType;
    private Date createdAt;
    private String createdBy;

    /**
     * returns the public id of the resource.
     *
     * @return   String    the public id of the resource.
     */
    public String getPublicID() {
        return publicID;
    }

    /**
     * sets the public id of the resource.
     *
     * @param value the public id of the resource.
     */
    public void setPublicID(String value) {
        this.publicID = value;
    }

    /**
     * the version of the resource.
     *
     * @return   String    the version of the resource.
     */
    public String getVersion() {
        return version;
    }

    /**
     * sets the version of the resource.
     *
     * @param value the new version of the resource.
     */
    public void setVersion(String value) {
        this.version = value;
    }

    /**
     * returns the format of the resource eg jpg, png etc
     *
     * @return   String    the format of the resource
     */
    public String getFormat() {
        return format;
    }

    /**
     * sets the format of the resource eg jpg, png etc
     *
     * @param value the new format of the resource
     */
    public void setFormat(String value) {
        this.format = value;
    }

    /**
     * returns the resource type.
     *
     * @return   String    the resource type
     */
    public String getResourceType() {
        return resourceType;
    }

    /**
     * sets the resource type for the resource.
     *
     * @param value the new resource type
     */
    public void setResourceType(String value) {
        this.resourceType = value;
    }

    /**
     * returns the date and time at which the resource was created.
     *
     * @return   Date    the date and time a resource was created.
     */
    public Date getCreatedAt() {
        return createdAt;
    }

    /**
     * sets the date and time at which the resource was created.
     *
     * @param value the new date a resource was created
     */
    public void setCreatedAt(Date value) {
        this.createdAt = value;
    }

    /**
     * returns who created the resource.
     *
     * @return the creator
     */
    public String getCreatedBy() {
        return createdBy;
    }

    /**
     * sets who created the resource.
     *
     * @param value the new creator
     */
    public void setCreatedBy(String value) {
        this.createdBy = value;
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
        BCResource other = (BCResource) obj;
        // Only the resource id decides equality; url, version and the other fields are ignored,
        // and two resources with null ids are equal.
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
        int prime = 31;
        int result = 1;
        // A null id hashes as 31, the same as any other resource without an id.
        result = prime * result + (id == null ? 0 : id.hashCode());
        return result;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // Fields are written in a fixed order that the Parcel constructor reads back one for one;
        // adding a field means changing both in the same place.
        out.writeString(id);
        out.writeString(url);
        out.writeString(secureUrl);
        out.writeString(publicID);
        out.writeString(version);
        out.writeString(format);
        out.writeString(resourceType);
        // The date is written as a nullable Long of epoch milliseconds so that a missing date
        // survives the parcel as null.
        out.writeValue(createdAt == null ? null : createdAt.getTime());
        out.writeString(createdBy);
    }

    private BCResource(Parcel in) {
        id = in.readString();
        url = in.readString();
        secureUrl = in.readString();
        publicID = in.readString();
        version = in.readString();
        format = in.readString();
        resourceType = in.readString();
        // The read must match the writeValue above in position; when the Long is null, createdAt
        // stays null.
        Long date = (Long) in.readValue(Long.class.getClassLoader());
        if (date != null) {
            createdAt = new Date(date);
        }
        createdBy = in.readString();
    }

    public static final Parcelable.Creator<BCResource> CREATOR
            = new Parcelable.Creator<BCResource>() {
        public BCResource createFromParcel(Parcel in) {
            return new BCResource(in);
        }

        public BCResource[] newArray(int size) {
            return new BCResource[size];
        }
    };
}
