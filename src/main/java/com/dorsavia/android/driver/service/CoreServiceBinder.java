/*
 * Lets a client in the same process that binds to CoreService get the service object and call it
 * directly.
 */
package com.dorsavia.android.driver.service;

import android.os.Binder;

/**
 * Binder given to CoreService's clients
 */
public class CoreServiceBinder extends Binder {

    private final CoreService service;

    public CoreServiceBinder(CoreService service) {
        this.service = service;
    }

    public CoreService getService() {
        return this.service;
    }

}
