/*
 * Robolectric tests that drive MainActivity and the safe mode screen through their lifecycles and
 * check what reaches NativeEngine, which keeps a text log of its calls (read with told()) and can
 * be given answers with answer(). reset runs before each test and clears static state that would
 * otherwise carry from one test to the next: FileProvider's root cache, the safe mode and device
 * flags, and the engine's log. launch stores its controller in game, so safeScreen can read the
 * next activity the game started and open SafeModeActivity into safe, which text and click then
 * use. Files such as BootAttempts and GraphicsOptions.bin are prepared with write before a launch
 * and checked with read after it.
 */
package com.lannotro.hero3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.lannotro.ftt.FTTBootManager;
import com.lannotro.ftt.FTTDeviceManager;
import com.lannotro.ftt.FTTGraphicsOptions;
import com.lannotro.ftt.FTTMainActivity;
import com.lannotro.ftt.RenderSurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipFile;

import engine.NativeEngine;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    /**
     * The application whose files directory holds BootAttempts and GraphicsOptions.bin, the same
     * files the game reads at launch.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by launch and by some tests directly; safeScreen reads the game's started activities
     * through it, so it must name the game launched last.
     */
    private ActivityController<MainActivity> game;
    /**
     * Set only by safeScreen; text and click look up views on it, so they need an earlier
     * safeScreen call that returned non-null.
     */
    private SafeModeActivity safe;

    /**
     * Also called in the middle of bootAttemptsAndSafeModeActionChooseSafeMode, so the next launch
     * starts with the safe mode flags off. The flags are static, so a value set by one test would
     * otherwise reach the next.
     */
    @Before
    public void reset() throws Exception {
        // FileProvider keeps each authority's roots in a static cache, which here outlives the
        // test whose directories they name.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection is needed; once it is cleared, the next FileProvider
        // lookup builds its roots from the current test's directories.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        FTTMainActivity.safeMode = false;
        FTTMainActivity.bypassLifecycle = false;
        FTTDeviceManager.gles3Required = false;
        FTTDeviceManager.safeModeDevice = false;
        MainActivity.loadNativeLibraries();
        NativeEngine.reset();
    }

    private void write(String name, String text) throws Exception {
        // Mode 0 is Context.MODE_PRIVATE, which replaces the file rather than appending, so the
        // file ends up holding only text.
        try (FileOutputStream out = app.openFileOutput(name, 0)) {
            out.write(text.getBytes());
        }
    }

    private String read(String name) throws Exception {
        // getFileStreamPath resolves to the same directory openFileOutput writes to, and the
        // default charset matches getBytes in write.
        return new String(Files.readAllBytes(app.getFileStreamPath(name).toPath()));
    }

    /** Lets background tasks finish and runs what they posted to the main thread. */
    private static void settle() throws Exception {
        // Ten rounds of a 30 ms sleep followed by an idle, about 300 ms in all. Background work
        // gets time to post to the main thread, and each idle runs whatever has been posted so
        // far; work taking longer than this is not waited for.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ActivityController<MainActivity> launch(String action) {
        // A null action yields an intent with no action, which the boot-count tests treat
        // differently from ACTION_MAIN. setup runs create, start, postCreate, resume and visible.
        Intent intent = new Intent(action).setClass(app, MainActivity.class);
        return game = Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** The intent of MainActivity's launcher shortcut with this id, read as a launcher reads it. */
    private Intent shortcut(String id) throws Exception {
        // Finds the shortcuts XML through the activity's android.app.shortcuts meta-data and walks
        // its start tags. The first intent tag after a shortcut with a matching shortcutId gives
        // the action and target class. The method returns null when no shortcut has the id.
        ActivityInfo info = app.getPackageManager().getActivityInfo(
                new ComponentName(app, MainActivity.class), PackageManager.GET_META_DATA);
        XmlResourceParser xml = app.getResources().getXml(info.metaData.getInt("android.app.shortcuts"));
        String android = "http://schemas.android.com/apk/res/android";
        boolean found = false;
        for (int event = xml.next(); event != XmlResourceParser.END_DOCUMENT; event = xml.next()) {
            if (event != XmlResourceParser.START_TAG) continue;
            // found is set again on every shortcut tag, so an intent under a later shortcut with
            // another id is never taken for the matching one.
            if (xml.getName().equals("shortcut"))
                found = id.equals(xml.getAttributeValue(android, "shortcutId"));
            else if (found && xml.getName().equals("intent"))
                return new Intent(xml.getAttributeValue(android, "action")).setClassName(
                        xml.getAttributeValue(android, "targetPackage"), xml.getAttributeValue(android, "targetClass"));
        }
        return null;
    }

    /** The safe mode screen the game opened, if it opened one. */
    private SafeModeActivity safeScreen() throws Exception {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call sees
        // only activities started after it.
        Intent next = shadowOf(game.get()).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(SafeModeActivity.class.getName()))
            return null;
        // The game is paused and stopped as it would be when the new screen covers it;
        // exitSafeModeResumesTheGame later restarts it from this state.
        game.pause().stop();
        safe = Robolectric.buildActivity(SafeModeActivity.class, next).setup().get();
        // Lets any background work the screen started post its results before its views are read.
        settle();
        return safe;
    }

    private String text(int id) {
        return ((TextView) safe.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        safe.findViewById(id).performClick();
    }

    @Test
    public void lifecycleAndRenderLoopTellTheEngine() throws Exception {
        // Built step by step rather than with setup, so the surface can be given after resume and
        // before pause.
        game = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        RenderSurfaceView view = game.get().lifecycleListener;
        GameStart.giveSurface(view, 640, 480);
        // The render loop runs on its own thread; 100 ms gives it time to take at least one step.
        Thread.sleep(100);
        assertTrue(NativeEngine.steps() > 0);
        game.pause().stop().destroy();
        String told = NativeEngine.told();
        String[] order = {"getJNIEnv set", "setupCallbacks", "onCreate", "getAssetManager set",
                "setSaveFilesDir " + app.getFilesDir().getAbsolutePath(), "onStart", "appResumed",
                "onSurfaceAcquired", "appPaused", "appDestroyed"};
        // Each search starts at the previous match, so a line that appears only before its
        // predecessor fails the check.
        int at = 0;
        for (String line : order) {
            at = told.indexOf(line, at);
            assertTrue(line, at >= 0);
        }
        // Destroying the activity must also kill the app's process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void graphicsOptionsAreRestoredClamped() throws Exception {
        // Read in this order: 3 is the version; -2, 7 and 4 are options 0 to 2 and come back
        // clamped as 0, 5 and 4; 11 and 12 are read but not checked; 13 and 14 are the two saved
        // settings; 15 is the long.
        try (DataOutputStream out = new DataOutputStream(app.openFileOutput("GraphicsOptions.bin", 0))) {
            for (int v : new int[] {3, -2, 7, 4, 11, 12, 13, 14})
                out.writeInt(v);
            out.writeLong(15L);
        }
        launch(null);
        assertArrayEquals(new int[] {0, 5, 4}, new int[] {FTTGraphicsOptions.options[0][0],
                FTTGraphicsOptions.options[1][0], FTTGraphicsOptions.options[2][0]});
        assertEquals(13, FTTGraphicsOptions.savedSetting2);
        assertEquals(14, FTTGraphicsOptions.savedSetting3);
        assertEquals(15L, FTTGraphicsOptions.savedLongSetting);
    }

    @Test
    public void olderGraphicsFileSkipsItsExtraValueAndUnknownVersionsAreIgnored() throws Exception {
        try (DataOutputStream out = new DataOutputStream(app.openFileOutput("GraphicsOptions.bin", 0))) {
            // A version 2 file has one more int before the last setting: reading past the 99 puts
            // 7 in savedSetting3 and 8 in the long, while option 1 takes the 2.
            for (int v : new int[] {2, 1, 2, 3, 4, 5, 6, 99, 7})
                out.writeInt(v);
            out.writeLong(8L);
        }
        launch(null);
        assertEquals(7, FTTGraphicsOptions.savedSetting3);
        assertEquals(8L, FTTGraphicsOptions.savedLongSetting);
        assertEquals(2, FTTGraphicsOptions.options[1][0]);

        try (DataOutputStream out = new DataOutputStream(app.openFileOutput("GraphicsOptions.bin", 0))) {
            // Version 4 is not known, so the file is ignored and option 1 reads 0 after this
            // launch, where the last launch had set it to 2.
            for (int v : new int[] {4, 1, 2, 3})
                out.writeInt(v);
        }
        launch(null);
        assertEquals(0, FTTGraphicsOptions.options[1][0]);
    }

    @Test
    public void bootAttemptsAndSafeModeActionChooseSafeMode() throws Exception {
        // A stored count of 1 becomes 2, and the game boots normally. A count of 3 instead turns
        // off threaded shader loading, opens the safe screen and sets the count back to 0.
        write("BootAttempts", "1");
        launch(null);
        assertEquals("2", read("BootAttempts"));
        assertNull(safeScreen());
        assertFalse(FTTMainActivity.safeMode);

        write("BootAttempts", "3");
        launch(null);
        assertTrue(FTTBootManager.PreventThreadedShaderLoading());
        assertNotNull(safeScreen());
        assertEquals("0", read("BootAttempts"));

        reset();
        write("BootAttempts", "3");
        // With ACTION_MAIN the same count of 3 does not open safe mode.
        launch(Intent.ACTION_MAIN);
        assertNull(safeScreen());

        // Takes the intent as declared in the shortcuts XML, so the check covers both the declared
        // target and that its action alone opens safe mode.
        Intent safeMode = shortcut("safemode");
        assertEquals(new ComponentName(app, MainActivity.class), safeMode.getComponent());
        game = Robolectric.buildActivity(MainActivity.class, safeMode).setup();
        assertNotNull(safeScreen());
    }

    @Test
    public void unreadableCountOrSafeModeDeviceDecide() throws Exception {
        // A count that does not parse counts as 0, so after this boot the file reads 1.
        write("BootAttempts", "x");
        launch(null);
        assertEquals("1", read("BootAttempts"));
        assertFalse(FTTMainActivity.safeMode);

        // A safe mode device enters safe mode even on ACTION_MAIN, and the render thread is asked
        // to pause.
        FTTDeviceManager.safeModeDevice = true;
        launch(Intent.ACTION_MAIN);
        assertTrue(FTTMainActivity.safeMode);
        assertTrue(game.get().lifecycleListener.renderThread.pauseRequested);
    }

    @Test
    public void inputReachesTheEngine() throws Exception {
        MainActivity activity = launch(null).get();
        RenderSurfaceView view = activity.lifecycleListener;
        // With the view laid out 800 x 400, a touch at (200, 300) reaches the engine as 0.25 and
        // 0.75, fractions of width and height. Its event time of 1500 ms arrives as 1500000.
        view.layout(0, 0, 800, 400);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_DOWN, 200, 300, 0));
        activity.onBackPressed();
        // MENU must be reported as handled. Back goes out as backButtonPressed, and losing window
        // focus goes out as appResignActive.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        activity.onWindowFocusChanged(false);
        String told = NativeEngine.told();
        assertTrue(told, told.contains("AddTouch 0.25 0.75 0 0 1500000\n"));
        assertTrue(told.contains("backButtonPressed\n"));
        assertTrue(told.contains("appResignActive\n"));
    }

    @Test
    public void signInResultTellsTheEngine() throws Exception {
        MainActivity activity = launch(null).get();
        // Google Sign-In's result intent carries the account under this extra.
        Intent signedIn = new Intent().putExtra("googleSignInAccount",
                GoogleSignInAccount.fromAccount(new Account("player@example.com", "com.google")));
        // Each result must clear signingIn. The endsWith check makes sure the report of 1 or 0 is
        // the last thing the engine was told.
        activity.googlePlusManager.signingIn = true;
        activity.onActivityResult(0, Activity.RESULT_OK, signedIn);
        assertFalse(activity.googlePlusManager.signingIn);
        assertTrue(NativeEngine.told().endsWith("areConnectedToGoogle 1\n"));

        activity.googlePlusManager.signingIn = true;
        activity.onActivityResult(0, Activity.RESULT_CANCELED, null);
        assertFalse(activity.googlePlusManager.signingIn);
        assertTrue(NativeEngine.told().endsWith("areConnectedToGoogle 0\n"));
    }

    @Test
    public void engineQueriesAnswerFromTheApp() throws Exception {
        MainActivity activity = launch(null).get();
        // The name, package and version come from the app's resources and manifest as Robolectric
        // loads them.
        assertEquals("Hero 3", FTTMainActivity.GetApplicationName());
        assertEquals("com.lannotro.hero3", FTTMainActivity.GetPackageName());
        assertEquals("1.0", FTTMainActivity.GetVersionNumber());
        assertEquals(1, FTTMainActivity.GetVersionCode());
        assertSame(activity.shareManager, FTTMainActivity.GetShareManager());

        // The file name and authority become a content URI under the provider's files path, which
        // the activity then starts a view intent with. The match depends on reset having cleared
        // FileProvider's cache.
        FTTMainActivity.OpenDocsFile("terms.html", "com.lannotro.hero3.fileprovider");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("content://com.lannotro.hero3.fileprovider/files/terms.html"), view.getData());
    }

    @Test
    public void networkChangesReachTheEngine() throws Exception {
        launch(null);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The callback registered at launch is kept on FTTDeviceManager, so the test can call it
        // as the platform would.
        assertTrue(shadowOf(cm).getNetworkCallbacks().contains(FTTDeviceManager.networkCallback));
        // Losing the active network sets networkStatus to 0 and tells the engine setReachability
        // 0.
        FTTDeviceManager.networkCallback.onLost(cm.getActiveNetwork());
        assertEquals(0, FTTDeviceManager.networkStatus);
        assertTrue(NativeEngine.told().endsWith("setReachability 0\n"));
    }

    private SafeModeActivity openSafeMode() throws Exception {
        // Reaches safe mode through the boot count: a stored 3 and a launch with no action. The
        // result is null if safe mode did not open.
        write("BootAttempts", "3");
        launch(null);
        return safeScreen();
    }

    @Test
    public void safeModeScreenShowsIds() throws Exception {
        // ANDROID_ID and the engine's answer to GetUserStringID fill the labels. The GA ID cannot
        // be set here, so only its prefix is checked.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
        NativeEngine.answer("GetUserStringID", "user-7");
        openSafeMode();
        assertEquals("Device ID: dev-1", text(R.id.txtSafeDevice));
        assertTrue(text(R.id.txtSafeGAID).startsWith("GA ID: "));
        assertEquals("User ID: user-7", text(R.id.txtSafeUser));
        assertEquals("0", read("BootAttempts"));
    }

    @Test
    public void questionsAskThenConfirmOrCancel() throws Exception {
        openSafeMode();
        File external = app.getExternalFilesDir(null);
        new File(external, "pack.dat").createNewFile();
        new File(external, "remoteprofile.dat").createNewFile();
        File cached = new File(app.getCacheDir(), "c.tmp");
        cached.createNewFile();

        // Each button first puts its question in confirmText. Cancel leaves the files in place and
        // the result empty, and Confirm carries out the action and reports it.
        click(R.id.btnDeleteCache);
        assertEquals("Are you sure you want to delete your cache?", text(R.id.confirmText));
        click(R.id.btnCancel);
        assertTrue(cached.exists());
        assertEquals("", text(R.id.textResult));

        click(R.id.btnDeleteCache);
        click(R.id.btnConfirm);
        assertFalse(cached.exists());
        assertEquals("Cache Deleted", text(R.id.textResult));

        click(R.id.btnForceReDownloads);
        click(R.id.btnConfirm);
        // The re-download deletion posts its result from the background, so settle must run before
        // checking. It removes pack.dat, keeps remoteprofile.dat and lists what it did in a toast.
        settle();
        assertFalse(new File(external, "pack.dat").exists());
        assertTrue(new File(external, "remoteprofile.dat").exists());
        assertEquals("Forced re-download", text(R.id.textResult));
        assertEquals("Deleted pack.dat  Failed to Delete ", ShadowToast.getTextOfLatestToast());

        write("GraphicsOptions.bin", "....");
        // Option 1 is moved to 3, so the reset has a visible change to undo: after it the file is
        // gone and the option reads 0.
        FTTGraphicsOptions.SetGraphicsOption(1, 0, 3);
        click(R.id.btnResetGfxOpt);
        assertEquals("Are you sure you want to reset the graphics options?", text(R.id.confirmText));
        click(R.id.btnConfirm);
        assertFalse(app.getFileStreamPath("GraphicsOptions.bin").exists());
        assertEquals(0, FTTGraphicsOptions.options[1][0]);
        assertEquals("Graphics options reset", text(R.id.textResult));
    }

    @Test
    public void sendProfileLogsZipsThemForAnEmail() throws Exception {
        openSafeMode();
        click(R.id.btnSendProfileLogs);
        // No profilesf_ file yet, so no email is made.
        assertEquals("No profile logs Found", text(R.id.textResult));

        File external = app.getExternalFilesDir(null);
        Files.write(new File(external, "profilesf_log1.dat").toPath(), "log".getBytes());
        // other.dat does not match the profile log name, so the zip must hold only the one log.
        new File(external, "other.dat").createNewFile();
        click(R.id.btnSendProfileLogs);
        assertEquals("Profile logs email generated", text(R.id.textResult));
        Intent chooser = shadowOf(safe).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The zip is written to Attachments/profile_logs.dat in the external files directory and
        // shared through the licencefileprovider authority in an email intent wrapped in a
        // chooser.
        assertEquals(Uri.parse("content://com.lannotro.hero3.licencefileprovider/external/Attachments/profile_logs.dat"),
                email.getParcelableExtra(Intent.EXTRA_STREAM));
        try (ZipFile zip = new ZipFile(new File(external, "Attachments/profile_logs.dat"))) {
            assertEquals(1, zip.size());
            assertNotNull(zip.getEntry("profilesf_log1.dat"));
        }
    }

    @Test
    public void exitSafeModeResumesTheGame() throws Exception {
        openSafeMode();
        RenderSurfaceView view = game.get().lifecycleListener;
        // Safe mode keeps the render thread paused until the player leaves it.
        assertTrue(view.renderThread.pausedState);
        click(R.id.btnExitSafeMode);
        assertTrue(safe.isFinishing());
        assertFalse(FTTMainActivity.safeMode);
        // Only after the game restarts and resumes does the thread run again. The engine must hear
        // SafeModeExitSafeMode before appResumed.
        game.restart().resume();
        assertFalse(view.renderThread.pausedState);
        String told = NativeEngine.told();
        assertTrue(told.indexOf("appResumed") > told.indexOf("SafeModeExitSafeMode"));
    }

    @Test
    public void missingGles3ShowsOnlyTheError() throws Exception {
        // When GLES 3 is required, the safe screen shows only the gles3_required message, and the
        // ID views are not in its layout.
        FTTDeviceManager.gles3Required = true;
        openSafeMode();
        assertEquals(app.getString(R.string.gles3_required), text(R.id.textResult));
        assertNull(safe.findViewById(R.id.txtSafeDevice));
    }
}
