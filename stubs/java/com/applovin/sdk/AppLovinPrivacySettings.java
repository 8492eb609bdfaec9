package com.applovin.sdk;

import android.content.Context;

/**
 * Stand-in for AppLovin's privacy settings (not served): keeps the user consent it is given.
 */
public final class AppLovinPrivacySettings {
    /**
     * A public field, where AppLovin's class offers hasUserConsent(Context) to read it.
     */
    public static boolean hasUserConsent;

    private AppLovinPrivacySettings() {}

    public static void setHasUserConsent(boolean consent, Context context) {
        hasUserConsent = consent;
    }
}
