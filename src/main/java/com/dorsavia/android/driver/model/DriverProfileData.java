/*
 * Carries a driver's status code and display name between components by writing them to a Parcel
 * and reading them back. writeToParcel and the private Parcel constructor must keep the same
 * order, int then string, or the reading side gets mismatched values. Android rebuilds instances
 * through CREATOR.
 */
package com.dorsavia.android.driver.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Driver profile, handed to CoreService in an intent
 */
public class DriverProfileData implements Parcelable {

    protected int status;
    protected String displayName;

    /**
     * Constructor
     *
     * @param status      Driver status
     * @param displayName Driver name to display
     */
    public DriverProfileData(int status, String displayName) {
        this.status = status;
        this.displayName = displayName;
    }

    /**
     * Constructor from parcel
     *
     * @param in Parcel to build model from
     */
    private DriverProfileData(Parcel in) {
        // Reads in exactly the order writeToParcel writes, so a new field must be added at the
        // same place in both.
        this.status = in.readInt();
        this.displayName = in.readString();
    }

    public int getStatus() {
        return this.status;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.status);
        // writeString accepts null, so a missing name comes back as null.
        out.writeString(this.displayName);
    }

    /**
     * Companion creator
     */
    public static final Parcelable.Creator<DriverProfileData> CREATOR = new Parcelable.Creator<DriverProfileData>() {

        @Override
        public DriverProfileData createFromParcel(Parcel in) {
            return new DriverProfileData(in);
        }

        @Override
        public DriverProfileData[] newArray(int size) {
            // Called by Android to size arrays of this type; every slot starts null.
            return new DriverProfileData[size];
        }

    };

}
