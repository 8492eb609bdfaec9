package com.unity3d.ads;

/**
 * Stand-in for the Unity Ads SDK entry point (not served): keeps the debug mode it is given.
 */
public final class UnityAds {
    public static boolean debugMode;

    private UnityAds() {}

    /**
     * Only stores the flag, with no change to SDK logging.
     */
    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }
}
