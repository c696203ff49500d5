/*
 * Integer codes for booking phases, with one check that counts the three codes 1 to 3 as an active
 * booking.
 */
package com.dorsavia.android.driver.booking;

/**
 * Phases of a booking
 */
public final class BookingPhases {

    public static final int ACCEPTED = 1;
    public static final int ARRIVED = 2;
    public static final int PASSENGER_ON_BOARD = 3;

    /**
     * Check if the driver is on a booking in this phase
     *
     * @param phase Booking phase
     * @return Returns true from acceptance until the passenger leaves
     */
    public static boolean isActive(int phase) {
        // Any other value, including 0 or a negative, is inactive; for example isActive(3) is true
        // and isActive(4) is false.
        return phase == ACCEPTED || phase == ARRIVED || phase == PASSENGER_ON_BOARD;
    }

}
