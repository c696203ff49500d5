/*
 * Reads the signed-in driver's access token from the application's default shared preferences. A
 * session keeps nothing but the application it reads through, so every getToken call sees the
 * value stored at that moment.
 */
package com.dorsavia.android.driver.auth;

import android.preference.PreferenceManager;

import com.dorsavia.android.driver.core.WebnetApplication;

/**
 * Signed-in driver's session. Sign-in stores the access token in the default shared preferences
 * under TOKEN_KEY.
 */
public class AuthSession {

    public static final String TOKEN_KEY = "access_token";

    private final WebnetApplication application;

    private AuthSession(WebnetApplication application) {
        this.application = application;
    }

    /**
     * Get the session
     *
     * @param application Application, or null for the running one
     * @return Returns the session
     */
    public static AuthSession getInstance(WebnetApplication application) {
        // A new session is built on every call, so no instance is shared; null falls back to
        // WebnetApplication.getInstance(), which stays null until that application's onCreate has
        // run.
        return new AuthSession(application != null ? application : WebnetApplication.getInstance());
    }

    /**
     * Get access token
     *
     * @return Returns the token, or null when nobody is signed in
     */
    public String getToken() {
        // A missing key gives null, so a caller treats null as signed out.
        return PreferenceManager.getDefaultSharedPreferences(this.application).getString(TOKEN_KEY, null);
    }

}
