/*
 * Holds one vehicle color with its position in a color list and its color resource id; only the
 * resource id is read back.
 */
package com.dorsavia.android.driver.model;

/**
 * One available vehicle color: its place in the list and its color resource
 */
public class VehicleColorEntry {

    protected VehicleColor color;
    protected int index;
    protected int resId;

    /**
     * Constructor
     *
     * @param color Color this entry was built with
     * @param index Place in the list of colors
     * @param resId Color res id
     */
    public VehicleColorEntry(VehicleColor color, int index, int resId) {
        // The color reference is stored as given, with no copy and no null check.
        this.color = color;
        this.index = index;
        this.resId = resId;
    }

    /**
     * Get color res id
     *
     * @return Color res id
     */
    public int getResId() {
        return this.resId;
    }

}
