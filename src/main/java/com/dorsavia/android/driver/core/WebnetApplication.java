/*
 * Keeps the one running Application object in a static field so that code without a Context can
 * reach it.
 */
package com.dorsavia.android.driver.core;

import android.app.Application;

/**
 * The application, reachable from anywhere once created
 */
public class WebnetApplication extends Application {

    /**
     * Null until onCreate runs, then set once and never cleared.
     */
    private static WebnetApplication instance;

    /**
     * Get the running application
     *
     * @return Returns the application
     */
    public static WebnetApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

}
