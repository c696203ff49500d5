/*
 * Immutable message holding a driver status code; the tests read it as a sticky event after
 * CoreService gets a profile.
 */
package com.dorsavia.android.driver.event;

/**
 * Driver status changed
 */
public class DriverStatusEvent {

    private final int state;

    public DriverStatusEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return this.state;
    }

}
