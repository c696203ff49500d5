/*
 * Checks that VehicleColor lowercases its name, maps known names to their color resources and
 * unknown ones to vehicleOther, and comes back from a Parcel with the same name and resource.
 */
package com.dorsavia.android.driver.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.dorsavia.android.driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VehicleColorTest {

    @Test
    public void nameInAnyCaseMapsToItsColorAndUnknownToOther() {
        assertEquals(R.color.vehicleSilver, new VehicleColor("SILVER").getColorRes());
        assertEquals(R.color.vehicleOrange, new VehicleColor("orange").getColorRes());

        VehicleColor unknown = new VehicleColor("Purple");
        // An unknown name is still kept, lowercased, while its resource falls back to
        // vehicleOther.
        assertEquals("purple", unknown.getName());
        assertEquals(R.color.vehicleOther, unknown.getColorRes());
    }

    @Test
    public void comesBackWholeFromParcel() {
        Parcel parcel = Parcel.obtain();
        new VehicleColor("Gold").writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it must be reset to 0 before reading.
        parcel.setDataPosition(0);

        VehicleColor color = VehicleColor.CREATOR.createFromParcel(parcel);

        assertEquals("gold", color.getName());
        assertEquals(R.color.vehicleGold, color.getColorRes());
    }

}
