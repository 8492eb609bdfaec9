/*
 * Hosts the native game: onCreate wires up the FTTJNI bridge and the managers, applies window and
 * fullscreen settings, reads back stored graphics options, chooses safe mode, and sets up the
 * rotation sensor. Later lifecycle callbacks report pause, resume, stop, focus and destroy to the
 * native side. Pause and resume also hand off with the GL render thread by waiting on the
 * GlSurfaceView.threadManager monitor. The static instance field links the Get* accessors,
 * MakeCurrent and OpenDocsFile to the live activity. updateAdSupport moves the ad setup state
 * machine forward by at most one state and then steps the native game. When bypassLifecycle is
 * set, each lifecycle callback does only the super call.
 */
package com.lannotro.ftt;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.adjust.sdk.Adjust;
import com.lannotro.hero3.PushNotifications;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLDisplay;

import compat.Api28WindowHelper;
import compat.Api30WindowHelper;
import game.GooglePlusManager;
import game.StoreManager;

public class FTTMainActivity extends AppCompatActivity {
    public static int viewportWidth;
    public static int viewportHeight;
    /**
     * Static and not assigned in this class; while it is null or shut down, updateAdSupport skips
     * the state machine and only steps the native game.
     */
    public static FTTAdSupport adSupport;

    public static boolean appRunning;
    public static boolean appInForeground;
    /**
     * When true, onCreate, onStart, onResume, onPause, onStop, onDestroy and onWindowFocusChanged
     * run only their super call, and onBackPressed does nothing at all.
     */
    public static boolean bypassLifecycle;
    /**
     * Set only in onCreate and never cleared here; while set, onPause and onResume skip the render
     * thread and sensor work, and onStop calls FTTJNI.appPaused itself.
     */
    public static boolean safeMode;

    /**
     * Assigned in onCreate before the bypass check, and again in onResume outside safe mode; every
     * static helper below dereferences it.
     */
    public static FTTMainActivity instance;

    /**
     * Largest of the visible frame's width and bottom seen so far: onCreate sets it, and
     * applyFullscreenFlags only ever raises it.
     */
    public int maxDisplaySize;

    public PushNotifications pushNotifications = null;
    public GooglePlusManager googlePlusManager = null;
    public FTTHttpDownloadManager httpDownloadManager = null;

    public FTTAnalyticsManager analyticsManager = null;
    public FTTNativeDialog nativeDialog = null;
    public FTTBootManager bootManager = null;
    public FTTShareManager shareManager = null;
    public StoreManager storeManager = null;

    public GlSurfaceView renderer = null;
    public RenderSurfaceView lifecycleListener = null;

    /**
     * Each Get* accessor returns null until onCreate has set instance; after that it returns the
     * field, which may itself still be null because onCreate builds only the download and boot
     * managers.
     */
    public static Object GetNativeDialog() {
        if (instance == null)
            return null;
        return instance.nativeDialog;
    }

    /**
     * adSupport is static, but it is still hidden until an instance exists.
     */
    public static Object GetAdSupport() {
        if (instance == null)
            return null;
        return adSupport;
    }

    public static Object GetBootManager() {
        if (instance == null)
            return null;
        return instance.bootManager;
    }

    public static Object GetHttpDownloadManager() {
        if (instance == null)
            return null;
        return instance.httpDownloadManager;
    }

    public static Object GetPushNotifications() {
        if (instance == null)
            return null;
        return instance.pushNotifications;
    }

    public static Object GetShareManager() {
        if (instance == null)
            return null;
        return instance.shareManager;
    }

    public static Object GetAnalyticsManager() {
        if (instance == null)
            return null;
        return instance.analyticsManager;
    }

    public static Object GetFacebookManager() {
        if (instance == null)
            return null;
        return null;
    }

    public static Object GetGooglePlusManager() {
        if (instance == null)
            return null;
        return instance.googlePlusManager;
    }

    public static String GetApplicationName() {
        ApplicationInfo ai         = instance.getApplicationInfo();
        int             stringRef  = ai.labelRes;
        // A labelRes of 0 means the label is not a string resource, so the literal
        // nonLocalizedLabel is used instead. instance must already be set.
        return (stringRef == 0 ? ai.nonLocalizedLabel.toString() : instance.getString(stringRef));
    }

    public static String GetPackageName() {
        return instance.getPackageName();
    }

    public static String GetVersionNumber() {
        try {
            // If the package lookup fails, the fixed text "VersionNumberNotFound" is returned and
            // no exception escapes.
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.toString();
            return "VersionNumberNotFound";
        }
    }

    public static int GetVersionCode() {
        try {
            // Returns -1 if the package lookup fails.
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.toString();
            return -1;
        }
    }

    public static void SetViewport(int width, int height) {
        viewportWidth  = width;
        viewportHeight = height;
    }

    /**
     * Binds the EGL surface and context stored at screenIndex in the render thread's EglHelper to
     * the calling thread; -1 unbinds with EGL_NO_SURFACE and EGL_NO_CONTEXT. Any other index must
     * be within the eglSurfaces and eglContexts arrays, and renderer must be non-null.
     */
    public static void MakeCurrent(int screenIndex) {
        GlSurfaceView.EglHelper renderThreadEGL = instance.renderer.renderThread.eglHelper;
        if (screenIndex != -1) {
            EGL10 egl         = renderThreadEGL.egl;
            EGLDisplay display = renderThreadEGL.eglDisplay;
            egl.eglMakeCurrent(display, renderThreadEGL.eglSurfaces[screenIndex],
                    renderThreadEGL.eglSurfaces[screenIndex], renderThreadEGL.eglContexts[screenIndex]);
        } else {
            EGL10 egl = renderThreadEGL.egl;
            EGLDisplay display = renderThreadEGL.eglDisplay;
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_CONTEXT);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // getData is null when the intent carries no URI; whatever it returns is passed on to
        // Adjust as it is.
        Uri uri = intent.getData();
        Adjust.appWillOpenUrl(uri);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before the bypass check, so the static accessors see this activity even in bypass
        // mode.
        instance = this;

        if (bypassLifecycle) {
            super.onCreate(savedInstanceState);
            return;
        }

        FTTJNI.getJNIEnv(getApplicationContext());
        FTTDeviceManager.GetCPUCores();

        super.onCreate(savedInstanceState);

        // Only these two managers are created here; the other manager fields keep their null
        // defaults unless assigned elsewhere.
        httpDownloadManager = new FTTHttpDownloadManager();
        bootManager  = new FTTBootManager();

        FTTJNI.setupCallbacks();

        FTTDeviceManager.initialize(this);

        // setAllowedCapturePolicy exists from API 29, hence the Q guard; ALLOW_CAPTURE_BY_ALL lets
        // other apps capture this app's audio playback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            AudioManager audioManager =
                    (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null)
                audioManager.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_ALL);
        }

        FTTJNI.setIsAmazon();
        FTTJNI.onCreate();


        FTTIAP.listener = new FTTIAP();
        FTTIAP.startConnection(this);

        final Window window = getWindow();
        // The helper is picked by SDK level (R and up, or P to Q) and edits a copy of the layout
        // params, which only takes effect once setAttributes writes it back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Api30WindowHelper.apply(layoutParams);
            } else {
                Api28WindowHelper.apply(layoutParams);
            }
            window.setAttributes(layoutParams);
        }

        applyFullscreenFlags();

        Rect           frame = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(frame);

        // Example: a visible frame of left 0, right 1080, bottom 2340 gives maxDisplaySize 2340.
        // This assignment replaces any value applyFullscreenFlags set just above.
        maxDisplaySize = Math.max((frame.right - frame.left), frame.bottom);
        int widthPixels = frame.right - frame.left;
        int minDisplaySize = Math.min(widthPixels, frame.bottom);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        double widthInches    = (double) dm.widthPixels / dm.xdpi;
        double heightInches   = (double) dm.heightPixels / dm.ydpi;
        // Example: 1080 px at an xdpi of 400 is 2.7 in, and 2340 px at a ydpi of 400 is 5.85 in;
        // sqrt(7.29 + 34.2225) gives about 6.44 in, which is passed to native as a float.
        double diagonalInches = Math.sqrt(widthInches * widthInches + heightInches * heightInches);
        FTTJNI.SetScreenSize((float) diagonalInches);

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);

        // restore the saved graphics options
        Context context = FTTGraphicsOptions.context = getApplicationContext();
        int option0 = 0;
        int option1 = 0;
        int option2 = 0;
        // Layout: an int version (only 0 to 3 is accepted), then three option ints, then more
        // fields from version 1 and 2. Option values are clamped to 0..3, 0..5 and 0..4, so a
        // stored 9 for option1 becomes 5 and a -2 becomes 0. A missing file or a short read is
        // caught below, and anything read before the failure is kept.
        try (FileInputStream fileStream = context.openFileInput("GraphicsOptions.bin")) {
            if (fileStream != null) {
                DataInputStream stream = new DataInputStream(fileStream);
                int version = stream.readInt();
                if (version >= 0 && version <= 3) {
                    option0 = Math.max(0, Math.min(stream.readInt(), 3));
                    option1 = Math.max(0, Math.min(stream.readInt(), 5));
                    option2 = Math.max(0, Math.min(stream.readInt(), 4));
                    if (version >= 1) {
                        FTTGraphicsOptions.savedSetting0 = stream.readInt();
                        FTTGraphicsOptions.savedSetting1 = stream.readInt();
                        FTTGraphicsOptions.savedSetting2 = stream.readInt();
                        // files older than version 3 carry an extra value that is skipped
                        if (version < 3) {
                            stream.readInt();
                        }
                    }
                    if (version >= 2) {
                        FTTGraphicsOptions.savedSetting3 = stream.readInt();
                        FTTGraphicsOptions.savedLongSetting = stream.readLong();
                    }
                }
                stream.close();
            }
        } catch (Exception e) {
            e.toString();
            e.printStackTrace();
        }
        // Applied on every path, so an absent or rejected file leaves all three options at 0.
        FTTGraphicsOptions.SetGraphicsOption(0, 0, option0);
        FTTGraphicsOptions.SetGraphicsOption(1, 0, option1);
        FTTGraphicsOptions.SetGraphicsOption(2, 0, option2);

        // count boot attempts to decide whether to start in safe mode
        boolean enterSafeMode;
        // A device flagged safeModeDevice, with no override, always enters safe mode and skips the
        // boot count. Otherwise the text file BootAttempts is parsed as an integer and increased
        // by one: a missing file leaves 0, and text that does not parse gives 1.
        if (!FTTDeviceManager.safeModeDevice || FTTDeviceManager.isSafeModeOverridden()) {
            Integer bootAttempts = 0;

            StringBuffer countText = new StringBuffer("");
            try (FileInputStream fIn = instance.getApplicationContext().openFileInput("BootAttempts")) {

                if (fIn != null) {
                    int character;
                    while ((character = fIn.read()) != -1) {
                        countText.append((char) character);
                    }

                    bootAttempts = Integer.parseInt(new String(countText));
                    bootAttempts++;
                    fIn.close();
                }
            } catch (FileNotFoundException e) {
                e.toString();
                e.printStackTrace();
            } catch (IOException xe) {
                xe.toString();
                xe.printStackTrace();
            } catch (NumberFormatException nfe) {
                nfe.toString();
                nfe.printStackTrace();
                bootAttempts = 1;
            }

            // Example: the file holds "2", so bootAttempts is 3: bootCountSet becomes true and
            // threadedShaderLoadingDisabled stays false. "3" gives 4 and sets both.
            FTTBootManager.SetBootNumber(bootAttempts);
            FTTBootManager.bootCountSet = (bootAttempts >= 3);
            FTTBootManager.threadedShaderLoadingDisabled = (bootAttempts >= 4);
            try {
                // With launcher shortcut support (N_MR1 and up), safe mode depends only on the
                // launch action ending in ".SAFEMODE", and the boot count does not force it.
                // Otherwise 4 or more attempts do. Any exception, such as a null getAction()
                // reaching endsWith, falls back to the count rule.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 &&
                    instance.getApplicationContext().getSystemService(ShortcutManager.class).getMaxShortcutCountPerActivity() > 0) {
                    String action = instance.getIntent().getAction();
                    enterSafeMode = action.endsWith(".SAFEMODE");
                } else {
                    enterSafeMode = (bootAttempts >= 4);
                }
            } catch (Exception e) {
                e.printStackTrace();
                e.getMessage();
                enterSafeMode = (bootAttempts >= 4);
            }
        } else {
            enterSafeMode = true;
        }
        if (enterSafeMode)
            safeMode = true;

        FTTClipboardMngr.clipboardManager = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        FTTSensorManager.listener = new RotationSensorListener();
        FTTSensorManager.sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The game rotation vector is tried first and the plain rotation vector is used if it is
        // absent; on a device with neither, orientationSensor stays null.
        FTTSensorManager.orientationSensor = FTTSensorManager.sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
        if (FTTSensorManager.orientationSensor == null) {
            FTTSensorManager.orientationSensor =
                    FTTSensorManager.sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        }

        // The sensor starts paused and unregistered; onResume clears paused and calls
        // updateRegistration.
        FTTSensorManager.paused = true;
        FTTSensorManager.worldOriEnabled = false;
        FTTSensorManager.registered = false;
    }

    /**
     * Sets immersive-sticky fullscreen flags on the decor view, then raises maxDisplaySize if the
     * visible frame is now larger. Example: a frame of 1080 by 2400 against a stored 2340 sets it
     * to 2400. onWindowFocusChanged calls this again each time focus is gained.
     */
    public final void applyFullscreenFlags() {
        final Window window = getWindow();

        View v = window.getDecorView();
        if (v != null) {
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

            Rect dimensions = new Rect();
            window.getDecorView().getWindowVisibleDisplayFrame(dimensions);
            int currentPixels = Math.max((dimensions.right - dimensions.left), dimensions.bottom);
            if (currentPixels > maxDisplaySize) {
                maxDisplaySize = currentPixels;
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is read as the Google sign-in result, and only when a googlePlusManager
        // exists. Native is told true or false, and signingIn is cleared on both paths.
        if (googlePlusManager != null && requestCode == 0) {
            GoogleSignInAccount signedInAccount = null;
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                signedInAccount = task.getResult(ApiException.class);
                FTTJNI.areConnectedToGoogle(true);
            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.
                // Please refer to the GoogleSignInStatusCodes class reference for more information.
                e.getStatusCode();
                FTTJNI.areConnectedToGoogle(false);
            }
            googlePlusManager.signingIn = false;
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        int orientation = config.orientation;
    }

    @Override
    public final void onPause() {
        super.onPause();

        // super.onPause runs before this check, so the framework is told in bypass mode too.
        if (bypassLifecycle) {
            return;
        }

        appInForeground = false;

        FTTAnalyticsManager analytics = analyticsManager;
        // The analytics pause runs only once installSource has been set.
        if (analytics.installSource != null) {
            analytics.onPause();
        }

        // Removes the callback that onResume registered and nulls the field, so each resume
        // registers a fresh one.
        if (FTTDeviceManager.networkCallback != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.unregisterNetworkCallback(FTTDeviceManager.networkCallback);
            FTTDeviceManager.networkCallback = null;
        }

        if (!safeMode) {
            if (renderer != null) {
                // ask the render thread to pause and wait until it has
                GlSurfaceView.GlThread renderThread = renderer.renderThread;
                GlSurfaceView.GlThreadManager threadManager = GlSurfaceView.threadManager;
                // Handshake: set requestPaused, wake the render thread with notifyAll, then wait
                // on the same monitor until it reports paused or exited. An interrupt sets the
                // thread's interrupt flag again, and the loop keeps checking those two conditions.
                synchronized (threadManager) {
                    renderThread.requestPaused = true;
                    threadManager.notifyAll();

                    while (!renderThread.exited && !renderThread.paused) {
                        try {
                            GlSurfaceView.threadManager.wait();
                        } catch (InterruptedException e) {
                            e.toString();
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            } else if (lifecycleListener != null) {
                // Without a GlSurfaceView, a RenderSurfaceView, if one is set, is paused instead.
                lifecycleListener.pauseRendering();
            }
            FTTJNI.appPaused();
            FTTSensorManager.paused = true;
            FTTSensorManager.updateRegistration();
        }
    }

    @Override
    public final void onRestart() {
        super.onRestart();

        FTTAnalyticsManager analytics = analyticsManager;
        // The native resume time is recorded only when the analytics manager exists and has an
        // installSource.
        if (analytics != null && analytics.installSource != null) {
            FTTJNI.SetAppResumedTime();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (bypassLifecycle) {
            return;
        }

        appInForeground = true;

        AnalyticsRecorder installSource = this.analyticsManager.installSource;

        // The status is reset and reachability is reported at once from the current connectivity
        // type, where any value above 0 counts as reachable, before the callback reports later
        // changes.
        FTTDeviceManager.networkStatus = 0;
        FTTJNI.setReachability(FTTDeviceManager.GetInternetConnectivityType() > 0);

        FTTDeviceManager.networkCallback = new NetworkMonitor();

        ConnectivityManager connectivityManager = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A default NetworkRequest asks for trusted and non-VPN networks; removing those two
        // capabilities lets any network with internet capability match.
        connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().removeCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), FTTDeviceManager.networkCallback);

        if (!safeMode) {
            instance = this;

            FTTPushNotifications notifications = pushNotifications;
            if (notifications != null) {
                // Pending timed notifications are cancelled when the app returns to the
                // foreground; onStop sends them again.
                notifications.cancelAllTimed(this, 0);
            }

            // The sensor is unpaused and the native side resumed before the render thread is
            // woken.
            FTTSensorManager.paused = false;
            FTTSensorManager.updateRegistration();
            FTTJNI.appResumed();
            if (renderer != null) {
                // ask the render thread to resume and wait until it has rendered
                GlSurfaceView.GlThread renderThread = renderer.renderThread;
                GlSurfaceView.GlThreadManager threadManager = GlSurfaceView.threadManager;
                // Clears the pause request, asks for a render and clears renderComplete, then
                // waits until the thread has exited, is no longer paused, or has completed a
                // frame.
                synchronized (threadManager) {
                    renderThread.requestPaused = false;
                    renderThread.requestRender = true;
                    renderThread.renderComplete = false;
                    threadManager.notifyAll();

                    while (!renderThread.exited && renderThread.paused && !renderThread.renderComplete) {
                        try {
                            GlSurfaceView.threadManager.wait();
                        } catch (InterruptedException e) {
                            e.toString();
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            } else if (lifecycleListener != null) {
                lifecycleListener.resumeRendering();
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();

        if (bypassLifecycle) {
            return;
        }
        AnalyticsRecorder installSource = this.analyticsManager.installSource;
        // Outside safe mode, native queues its repeat and time notifications, and then all timed
        // notifications are sent. In safe mode onPause skips FTTJNI.appPaused, so it is called
        // here instead.
        if (!safeMode) {
            FTTJNI.AddRepeatAndTimeNotifications();
            FTTPushNotifications notifications = pushNotifications;
            if (notifications != null) {
                notifications.SendAllTimedNotifications();
            }
        } else {
            FTTJNI.appPaused();
        }
    }

    @Override
    public void onStart() {
        if (bypassLifecycle) {
            super.onStart();
            return;
        }

        // The JNI environment is fetched before super.onStart, and the asset manager and save
        // directory are handed over before FTTJNI.onStart.
        FTTJNI.getJNIEnv(getApplicationContext());
        super.onStart();
        AnalyticsRecorder installSource = this.analyticsManager.installSource;

        FTTJNI.getAssetManager(getAssets());

        FTTJNI.setSaveFilesDir(FTTFileManager.getSaveDirectory(getApplication()).getAbsolutePath());

        FTTJNI.onStart();

        try{
            // AdvertisingIdClient blocks, so the lookup runs on the thread pool. Any exception
            // from starting the task is swallowed, and the id is then not set here.
            new AdvertisingIdTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Returns the default string idStr starts with when Play Services returns no info or
     * limit-ad-tracking is on. An IOException gets exactly one retry, and any failure of that
     * retry also returns the default. If Play Services is unavailable or repairable, adInfo stays
     * null and the result is null. Otherwise the real id is returned.
     */
    public final class AdvertisingIdTask extends AsyncTask<String, Void, String> {
        @Override
        public final String doInBackground(String... params) {
            String idStr = "00000000-0000-0000-0000-000000000000";
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(FTTMainActivity.instance);
                if (adInfo == null) {
                    return idStr;
                }
                if (adInfo.isLimitAdTrackingEnabled()) {
                    return idStr;
                }
            } catch (IOException e) {
                e.toString();
                e.printStackTrace();
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(FTTMainActivity.instance);
                    if (adInfo == null) {
                        return idStr;
                    }
                    if (adInfo.isLimitAdTrackingEnabled()) {
                        return idStr;
                    }
                } catch (Exception later) {
                    later.toString();
                    return idStr;
                }
            } catch (GooglePlayServicesNotAvailableException e) {
                e.toString();
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.toString();
                e.printStackTrace();
            }

            idStr = adInfo != null ? adInfo.getId() : null;
            return idStr;
        }

        @Override
        public final void onPostExecute(String adId) {
            FTTDeviceManager.setAdvertisingId(adId);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (bypassLifecycle) {
            return;
        }

        // Gaining focus marks native active and applies the immersive flags again; losing focus
        // marks it inactive.
        if (hasFocus) {
            FTTJNI.appBecomeActive();
            applyFullscreenFlags();
        } else {
            FTTJNI.appResignActive();
        }
    }

    @Override
    public void onDestroy() {
        if (bypassLifecycle) {
            super.onDestroy();
            return;
        }

        FTTJNI.appDestroyed();

        appRunning = false;

        // After native is told and appRunning is cleared, super.onDestroy runs, then the process
        // kills itself, so the next launch starts with fresh static state.
        super.onDestroy();

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // advances the ad initialisation state machine, then steps the native game
    public static void updateAdSupport() {
        // Each call moves at most one state forward. UNINITIALIZED waits for the first ad slot
        // that is not NONE and stays put until retryIntervalMs has passed since consentRevokedAt.
        // Example: revoked at 10000 with a 5000 ms interval, at 12000 the gap is 2000 and nothing
        // changes. CLEARINGLOCK, WEBVIEW_INITIALIZING and ADMOB_INITIALIZING fall to default and
        // are not changed by this method.
        if (adSupport != null && !adSupport.shutdown) {
            switch (adSupport.initState) {
                case UNINITIALIZED: {
                    for (int i = 0; i < 3; i++) {
                        if (adSupport.adStates[i] != FTTAdSupport.AdLoadState.NONE) {
                            if (System.currentTimeMillis() - adSupport.consentRevokedAt <
                                    adSupport.retryIntervalMs)
                                break;

                            adSupport.initState = FTTAdSupport.AdInitState.WEBVIEW_CLEARINGLOCK;
                            // With ads disabled, lock clearing is skipped by jumping straight to
                            // CLEARLOCKDONE.
                            if (adSupport.adsEnabled) {
                                FTTJNI.OnAdMobInitEvent("Clearing WebView Lock");
                                Thread t = new Thread(new WebViewLockClearTask(adSupport));
                                t.start();
                            } else {
                                adSupport.initState = FTTAdSupport.AdInitState.WEBVIEW_CLEARLOCKDONE;
                            }
                            break;
                        }
                    }
                    break;
                }
                case WEBVIEW_CLEARLOCKDONE: {
                    adSupport.initState = FTTAdSupport.AdInitState.WEBVIEW_INITIALIZING;
                    // Without consentFlag, WebView setup is skipped and the machine goes straight
                    // to WEBVIEW_DONE.
                    if (adSupport.consentFlag) {
                        FTTJNI.OnAdMobInitEvent("Initializing WebView");
                        instance.runOnUiThread(new WebViewInitTask(adSupport));
                    } else {
                        adSupport.initState = FTTAdSupport.AdInitState.WEBVIEW_DONE;
                    }
                    break;
                }
                case WEBVIEW_DONE: {
                    adSupport.initState = FTTAdSupport.AdInitState.ADMOB_INITIALIZING;
                    // Without pendingStart, AdMob setup is skipped and the machine goes to
                    // INITIALIZED.
                    if (adSupport.pendingStart) {
                        FTTJNI.OnAdMobInitEvent("Initializing AdMob");
                        instance.runOnUiThread(new AdMobInitTask(adSupport));
                    } else {
                        adSupport.initState = FTTAdSupport.AdInitState.INITIALIZED;
                    }
                    break;
                }
                case INITIALIZED: {
                    long now = System.currentTimeMillis();
                    for (int i = 0; i < 3; i++) {
                        // The first slot that has been REQUESTED for more than 60 s is moved to
                        // CACHING and its load is posted to the UI thread; at most one slot per
                        // call. Example: requested at 100000, now 161000, gap 61000 > 60000.
                        if (adSupport.adStates[i] == FTTAdSupport.AdLoadState.REQUESTED &&
                                now - adSupport.timestamps[i] > 60 * 1000L) {
                            adSupport.adStates[i] = FTTAdSupport.AdLoadState.CACHING;
                            instance.runOnUiThread(new AdLoadTask(adSupport, i));
                            break;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

        // Runs on every call, whatever the ad state, including when adSupport is null.
        FTTJNI.step();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true stops the menu key from reaching the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // consume the menu key
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onBackPressed() {
        if (bypassLifecycle) {
            return;
        }

        // The back press goes only to native; super is never called, so the system default back
        // action does not run.
        FTTJNI.backButtonPressed();
    }

    // Opens a file from the save directory in an external viewer through a FileProvider uri.
    public static void OpenDocsFile(String fileName, String authority) {
        Application application = FTTMainActivity.instance.getApplication();
        File saveDir = FTTFileManager.getSaveDirectory(application);
        // With no save directory the call does nothing.
        if (saveDir == null)
            return;
        File file = new File(saveDir, fileName);
        // getUriForFile throws IllegalArgumentException if the file is outside the provider's
        // configured paths. That, and any failure of startActivity, reaches the caller.
        Uri fileUri = FileProvider.getUriForFile(application, authority, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(fileUri);
        // Gives the receiving viewer temporary read access to the content URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        FTTMainActivity.instance.startActivity(intent);
    }


    public static void TerminateApp() {
        try {
            // Removes the task from recents and then exits the VM; any exception along the way is
            // swallowed.
            FTTMainActivity.instance.finishAndRemoveTask();
            Runtime.getRuntime().exit(0);
        } catch (Exception e) {
            e.toString();
        }
    }
}
