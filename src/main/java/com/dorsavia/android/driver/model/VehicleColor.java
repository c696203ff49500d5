package com.dorsavia.android.driver.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorsavia.android.driver.R;

import java.util.HashMap;
import java.util.Locale;

/**
 * Vehicle Color model
 */
public final class VehicleColor implements Parcelable {

    /**
     * Shared by every instance. Each public constructor call refills it, and every entry is built
     * with the newest instance. Keys are lower case so that they match the name after setName
     * lowercases it.
     */
    protected static HashMap<String, VehicleColorEntry> colorsByName = new HashMap<String, VehicleColorEntry>();

    protected String name;
    protected VehicleColorEntry colorEntry = new VehicleColorEntry(this, 0, R.color.vehicleOther);

    /**
     * Constructor from string name
     *
     * @param name Color name
     */
    public VehicleColor(String name) {
        this.initColors();
        this.setName(name);
    }

    /**
     * Initialize available colors
     */
    protected void initColors() {

        // put replaces an existing key, so repeated calls keep exactly these 13 entries.
        colorsByName.put("other", new VehicleColorEntry(this, 0, R.color.vehicleOther));
        colorsByName.put("silver", new VehicleColorEntry(this, 1, R.color.vehicleSilver));
        colorsByName.put("black", new VehicleColorEntry(this, 2, R.color.vehicleBlack));
        colorsByName.put("white", new VehicleColorEntry(this, 3, R.color.vehicleWhite));
        colorsByName.put("gray", new VehicleColorEntry(this, 4, R.color.vehicleGray));
        colorsByName.put("red", new VehicleColorEntry(this, 5, R.color.vehicleRed));
        colorsByName.put("blue", new VehicleColorEntry(this, 6, R.color.vehicleBlue));
        colorsByName.put("beige", new VehicleColorEntry(this, 7, R.color.vehicleBeige));
        colorsByName.put("brown", new VehicleColorEntry(this, 8, R.color.vehicleBrown));
        colorsByName.put("yellow", new VehicleColorEntry(this, 9, R.color.vehicleYellow));
        colorsByName.put("gold", new VehicleColorEntry(this, 10, R.color.vehicleGold));
        colorsByName.put("green", new VehicleColorEntry(this, 11, R.color.vehicleGreen));
        colorsByName.put("orange", new VehicleColorEntry(this, 12, R.color.vehicleOrange));

    }

    /**
     * Get color name
     *
     * @return Returns name
     */
    public String getName() {
        return name;
    }

    /**
     * Set color name
     *
     * @param name Color name to set
     * @return self
     */
    public VehicleColor setName(String name) {

        // Lowercasing with Locale.US makes "Silver" and "SILVER" both hit "silver" on any device
        // locale. A null name throws here.
        this.name = name.toLowerCase(Locale.US);

        VehicleColorEntry tmpEntry = VehicleColor.colorsByName.get(this.name);
        // An unknown name is kept as given but shows the "other" colour.
        if (tmpEntry == null) {
            tmpEntry = new VehicleColorEntry(this, 0, R.color.vehicleOther);
        }
        this.colorEntry = tmpEntry;

        return this;
    }


    /**
     * Get color id
     *
     * @return Color res id
     */

    public int getColorRes() {
        return this.colorEntry.getResId();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Save into parcel
     *
     * @param out   Parcel to save to
     * @param flags Flags
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the name is written. The colour entry is looked up again when the parcel is read.
        out.writeString(this.getName());
    }

    /**
     * Constructor from parcel
     *
     * @param in Parcel to build model from
     */
    private VehicleColor(Parcel in) {
        // This path does not call initColors. The lookup uses whatever an earlier public
        // constructor left in the static map. If the map is empty, the colour falls back to the
        // "other" resource.
        this.setName(in.readString());
    }

    /**
     * Companion creator
     */
    public static final Parcelable.Creator<VehicleColor> CREATOR = new VehicleColorCreator();

    /**
     * Rebuilds a color from a parcel
     */
    public static final class VehicleColorCreator implements Parcelable.Creator<VehicleColor> {

        @Override
        public VehicleColor createFromParcel(Parcel in) {
            return new VehicleColor(in);
        }

        @Override
        public VehicleColor[] newArray(int size) {
            return new VehicleColor[size];
        }

    }

}
