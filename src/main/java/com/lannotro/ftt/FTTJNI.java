/*
 * Declares the Java side of the native engine as static native methods, so every call goes
 * straight into the loaded library and no state is kept in Java. Most methods report platform
 * events to the engine: lifecycle, surface, touches, network, sensors, dialog buttons and ad
 * callbacks. The getters carry values from the engine back to Java for notifications and
 * analytics. Calling any of them before the library is loaded fails with UnsatisfiedLinkError, so
 * the load has to come before every other call.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.view.Surface;

/**
 * The bridge to the native engine. Calls into the game library, which MainActivity.loadNativeLibraries
 * loads before anything here is called.
 */
public class FTTJNI {
    public static native void getJNIEnv(Context context);
    public static native void setupCallbacks();
    public static native void setIsAmazon();
    public static native void onCreate();
    public static native void onStart();
    public static native void getAssetManager(AssetManager assetManager);
    public static native void setSaveFilesDir(String path);
    public static native void SetScreenSize(float inches);
    public static native void step();
    public static native void AddTouch(float x, float y, int action, int pointerId, long timeMicros);
    public static native void onSurfaceAcquired(Surface surface, Activity activity, boolean recreated);
    public static native void onSurfaceLost(boolean destroyed);
    public static native void appPaused();
    public static native void appResumed();
    public static native void appBecomeActive();
    public static native void appResignActive();
    public static native void appDestroyed();
    public static native void SetAppResumedTime();
    /**
     * NetworkMonitor calls this with true from onAvailable and with false from onLost, each time
     * right after it sets FTTDeviceManager.networkStatus to 1 or 0.
     */
    public static native void setReachability(boolean reachable);
    public static native void backButtonPressed();
    public static native void areConnectedToGoogle(boolean connected);
    /**
     * The engine tests expect m0 to m8 to be a 3×3 rotation matrix row by row, followed by
     * azimuth, pitch and roll in radians. A quarter turn about z arrives as 0, -1, 0, 1, 0, 0, 0,
     * 0, 1 with an azimuth of -π/2.
     */
    public static native void worldOriUpdated(float m0, float m1, float m2, float m3, float m4, float m5,
            float m6, float m7, float m8, float azimuth, float pitch, float roll);
    /**
     * Receives 0, 1 or 2 for the positive, negative or neutral button of the dialog that
     * FTTNativeDialog shows, as the engine tests check.
     */
    public static native void NativeDialogButton(int button);
    public static native String GetUserStringID();
    public static native void SafeModeExitSafeMode();

    // notifications
    public static native void AddRepeatAndTimeNotifications();
    public static native boolean GetShouldSendNotification(int type);
    public static native int GetNotificationsSeconds(int type, int delaySeconds);
    public static native void NotificationCB(String json);

    // analytics
    public static native long GetServerTimeMillseconds();
    public static native String GetSessionID();
    public static native String GetInstallSourceTracker();
    public static native String GetInstallSourceCampaign();
    public static native long GetInstallTimestamp();
    /**
     * These analytics callbacks return doubles even for IDs; only the UUID comes back as a String.
     */
    public static native double AnalyticsUserProgressCB();
    public static native double AnalyticsUserGroupCB();
    public static native double AnalyticsUserTypeCB();
    public static native double AnalyticsUserIDCB();
    public static native String AnalyticsUserUUIDCB();
    public static native double AnalyticsProfileStateCB();

    // ads
    public static native void OnAdMobInitEvent(String event);
    public static native void rewardUser(int amount, int rewardType, boolean completed, String network,
            String adSource, String currencyCode, double value, int precision);
    public static native void AdMobInterstitialPingback(String adSource, String currencyCode, double value, int precision);
    public static native void SaveVideoStatus(int status);
    public static native void SaveInterstitialStatus(boolean onScreen);
    public static native void interstitialClosed();
    public static native void cacheRewardedVideoSucceeded(int provider, int rewardType, int network);
    public static native void cacheRewardedVideoFailed(int provider, int rewardType, int errorCode, int network);
    public static native void OnVideoLoadStart();
    public static native void OnVideoLoadSuccess(int provider);
    public static native void OnVideoLoadFail(int provider, int errorCode, String message);
    public static native void OnVideoAdPlay(int provider);
    public static native void OnVideoAdEnd(int provider);
    public static native void OnVideoAdError(int provider, int errorCode, String message);
    public static native void OnNonRewardedVideoLoadStart();
    public static native void OnNonRewardedVideoLoadSuccess(int provider);
    public static native void OnNonRewardedVideoLoadFail(int provider, int errorCode, String message);
    public static native void OnNonRewardedVideoAdPlay(int provider);
    public static native void OnNonRewardedVideoAdEnd(int provider);
    public static native void OnNonRewardedVideoAdError(int provider, int errorCode, String message);
    public static native void OnInterstitialLoadStart();
    public static native void OnInterstitialLoadSuccess(int provider);
    public static native void OnInterstitialLoadFail(int provider, int errorCode, String message);
    public static native void OnInterstitialPlay(int provider);
    public static native void OnInterstitialEnd(int provider);
    public static native void OnInterstitialError(int provider, int errorCode, String message);
}
