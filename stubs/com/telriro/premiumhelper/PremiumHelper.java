/*
 * Stand-in for the premium SDK's entry point (shrunk name kept as the caller writes it); the SDK
 * is not served and is not rebuilt. It keeps the configuration for the splash screen.
 */
package com.telriro.premiumhelper;

import android.app.Application;

import com.telriro.premiumhelper.configuration.appconfig.PremiumHelperConfiguration;

public final class PremiumHelper {

    private static PremiumHelperConfiguration configuration;

    private PremiumHelper() {
    }

    /** Initialises the SDK with the app's configuration. */
    public static void R(Application application, PremiumHelperConfiguration config) {
        configuration = config;
    }

    public static PremiumHelperConfiguration getConfiguration() {
        return configuration;
    }
}
