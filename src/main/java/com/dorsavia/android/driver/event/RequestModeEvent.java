/*
 * Immutable message holding a mode code; the tests post it on the default event bus.
 */
package com.dorsavia.android.driver.event;

/**
 * Request to the location service: 99 shuts it down, 2 forces an upload
 */
public class RequestModeEvent {

    private final int mode;

    public RequestModeEvent(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return this.mode;
    }

}
