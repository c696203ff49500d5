/*
 * Immutable message that pairs a booking key with a phase code; the tests post one with a
 * BookingPhases code before a fix.
 */
package com.dorsavia.android.driver.event;

/**
 * Booking in progress and its phase
 */
public class BookingStatusEvent {

    private final String bookingPk;
    private final int state;

    public BookingStatusEvent(String bookingPk, int state) {
        this.bookingPk = bookingPk;
        this.state = state;
    }

    public String getBookingPk() {
        return this.bookingPk;
    }

    public int getState() {
        return this.state;
    }

}
