/*
 * Static device facts read by the game and its native side. Every member is static, so there is
 * one shared state for the process. Until initialize or init stores a context, methods that read
 * context throw NullPointerException. The advertising id starts empty and stays so until setGAID
 * or setAdvertisingId supplies it. The safe-mode and network fields are plain statics that are not
 * written in this class.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

/**
 * Device facts for the game and its native side. initialize (game activity) or init (safe mode
 * screen) must run first; the ids come from that context and the advertising id from its lookup.
 */
public class FTTDeviceManager {
    /**
     * Always the application context, so it outlives the activity that set it.
     */
    public static Context context;
    public static String gaid = "";

    /** Devices known to need safe mode start in it, unless isSafeModeOverridden says otherwise. */
    public static boolean safeModeDevice;
    public static boolean safeModeOverridden;
    /** The game renders through GLES3, so the safe mode screen refuses devices without it. */
    public static boolean gles3Required;

    /** 0 until the network callback reports; 1 while a network with internet is available. */
    public static int networkStatus;
    public static ConnectivityManager.NetworkCallback networkCallback;

    public static int GetCPUCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static void initialize(Activity activity) {
        // initialize and init do the same thing, so either entry point prepares the context.
        context = activity.getApplicationContext();
    }

    public static void init(Activity activity) {
        context = activity.getApplicationContext();
    }

    public static boolean isSafeModeOverridden() {
        return safeModeOverridden;
    }

    public static boolean isGLES3Supported() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The value packs the major version in its high 16 bits, so 0x30000 is 3.0 and a 3.1
        // device passes.
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x30000;
    }

    public static String GetDeviceID() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** "tablet" for a smallest width of 600dp or more, else "phone". */
    public static String GetDeviceType() {
        Configuration config = context.getResources().getConfiguration();
        // A 600dp device reports "tablet", while a 411dp phone reports "phone".
        return config.smallestScreenWidthDp >= 600 ? "tablet" : "phone";
    }

    public static String GetGAID() {
        return gaid;
    }

    public static void setGAID(String id) {
        gaid = id;
    }

    public static void setAdvertisingId(String id) {
        setGAID(id);
    }

    public static String GetMake() {
        return Build.MANUFACTURER;
    }

    public static String GetModel() {
        return Build.MODEL;
    }

    public static String GetLanguage() {
        // Two-letter code such as "en". It follows the default locale at call time.
        return Locale.getDefault().getLanguage();
    }

    public static String GetDefaultLanguageISO3() {
        // Three-letter form such as "eng". Locale throws MissingResourceException when no
        // three-letter code exists.
        return Locale.getDefault().getISO3Language();
    }

    public static String GetCountryCode() {
        // May be empty when the locale has no country.
        return Locale.getDefault().getCountry();
    }

    /** 0 when not connected, 1 on wifi, 2 on mobile data, 3 on any other connected network. */
    public static int GetInternetConnectivityType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo answers null when there is no default network, and the check below
        // then returns 0.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return 0;
        if (info.getType() == ConnectivityManager.TYPE_WIFI)
            return 1;
        if (info.getType() == ConnectivityManager.TYPE_MOBILE)
            return 2;
        // Covers connected networks that are neither wifi nor mobile, such as ethernet.
        return 3;
    }
}
