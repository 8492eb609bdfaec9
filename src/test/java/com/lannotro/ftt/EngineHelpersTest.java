/*
 * Drives the engine's Java helpers inside a real MainActivity under Robolectric and checks what
 * they do to views, intents, files and the engine. Setup builds and resumes the activity with a
 * game rotation vector sensor present. Most helpers post their work to the main thread, so tests
 * run the main looper before asserting. Engine calls are checked through NativeEngine.told(), read
 * as lines of a method name followed by its arguments separated by spaces. Static helper state is
 * reset wherever a test depends on it.
 */
package com.lannotro.ftt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.lannotro.hero3.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import engine.NativeEngine;

/** Text fields, native dialog, sharing, clipboard, web pages, world orientation, boot file, APK checks. */
@RunWith(RobolectricTestRunner.class)
public class EngineHelpersTest {
    private ActivityController<MainActivity> game;
    private MainActivity activity;

    @Before
    public void startGame() {
        // These statics outlive a single test: safeMode would start SafeModeActivity from
        // onCreate, and bypassLifecycle would return before the render view is set, so both are
        // cleared first.
        FTTMainActivity.safeMode = false;
        FTTMainActivity.bypassLifecycle = false;
        MainActivity.loadNativeLibraries();
        NativeEngine.reset();
        // The device has a game rotation vector sensor, which onCreate picks up.
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_GAME_ROTATION_VECTOR));
        // setup() takes the activity through create, start and resume, so it is in the resumed
        // state that the sensor test later pauses.
        game = Robolectric.buildActivity(MainActivity.class).setup();
        activity = game.get();
    }

    private static void idle() {
        // Runs every task posted to the main looper so far; without it, posted view changes and
        // dialogs would not exist yet when asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(FTTKeyboard.TextFieldState field, String text) {
        // Commits through an InputConnection as a soft keyboard does, so the field's input filters
        // apply; a cursor position of 1 puts the cursor after the new text.
        field.editText.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
    }

    @Test
    public void textFieldsFollowTheEngine() {
        // The id counter and the field list are reset, so the first two fields get ids 0 and 1.
        FTTKeyboard.nextId = 0;
        FTTKeyboard.textFields = null;
        assertEquals(0, FTTKeyboard.AddTextfield(true, true));
        assertEquals(1, FTTKeyboard.AddTextfield(false, false));
        idle();
        FTTKeyboard.TextFieldState first = FTTKeyboard.findTextField(0);
        FTTKeyboard.TextFieldState second = FTTKeyboard.findTextField(1);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Both fields are added straight into the activity's content frame.
        assertTrue(content.indexOfChild(first.editText) >= 0 && content.indexOfChild(second.editText) >= 0);

        FTTKeyboard.SetText(0, "hello");
        idle();
        // The text read back is upper-cased, because the first field was made with true, true;
        // "hello" becomes "HELLO", with a length of 5.
        assertEquals("HELLO", FTTKeyboard.GetText(0));
        assertEquals(5, FTTKeyboard.GetTextLength(0));

        // Each field keeps its own flags: the second takes letters, digits and spaces only.
        type(second, "a-b 1!");
        // "a-b 1!" loses its hyphen and its exclamation mark and leaves "ab 1".
        assertEquals("ab 1", FTTKeyboard.GetText(1));
        FTTKeyboard.AddTextfield(true, true);
        idle();
        type(second, "-c");
        // Adding a third field with other flags leaves the second field's filter unchanged, so
        // "-c" still adds only c.
        assertEquals("ab 1c", FTTKeyboard.GetText(1));
        FTTKeyboard.SetMaximumCharacters(0, 4);
        FTTKeyboard.SetText(0, "");
        type(first, "x-y.z!");
        // With a limit of 4 and upper-casing, "x-y.z!" becomes "X-Y.": hyphen and dot pass in this
        // field, and input stops at four characters.
        assertEquals("X-Y.", first.editText.getText().toString());
        assertEquals("X-Y.", FTTKeyboard.GetText(0));

        FTTKeyboard.SetPlaceHolderText(0, "Name");
        idle();
        // The placeholder text becomes the EditText's hint.
        assertEquals("Name", first.editText.getHint().toString());

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        // The viewport is half the real screen, so engine coordinates are doubled on screen: a
        // position of 10, 20 and a size of 30, 40 land at x 20, y 40, width 60, height 80.
        FTTMainActivity.SetViewport(dm.widthPixels / 2, dm.heightPixels / 2);
        FTTKeyboard.SetTextFieldPosition(0, 10, 20, 30, 40);
        idle();
        assertEquals(20f, first.editText.getX(), 0.01f);
        assertEquals(40f, first.editText.getY(), 0.01f);
        assertEquals(60, first.editText.getLayoutParams().width);
        assertEquals(80, first.editText.getLayoutParams().height);

        FTTKeyboard.EnableTextfield(0, false, false);
        idle();
        // false, false hides the field as INVISIBLE, so it keeps its layout space.
        assertEquals(View.INVISIBLE, first.editText.getVisibility());
        FTTKeyboard.EnableTextfield(0, true, false);
        idle();
        assertEquals(View.VISIBLE, first.editText.getVisibility());
        FTTKeyboard.EnableTextfield(0, false, true);
        idle();
        // With the second flag true, the field is removed entirely, and findTextField returns
        // null.
        assertNull(FTTKeyboard.findTextField(0));

        FTTKeyboard.ShowKeyboard(1);
        idle();
        assertTrue(FTTKeyboard.keyboardShown);
        // ToggleKeyboard flips keyboardShown on each call, starting from the shown state that
        // ShowKeyboard left.
        FTTKeyboard.ToggleKeyboard(1);
        idle();
        assertFalse(FTTKeyboard.keyboardShown);
        FTTKeyboard.ToggleKeyboard(1);
        idle();
        assertTrue(FTTKeyboard.keyboardShown);
        // No keyboard covers the window here.
        assertFalse(FTTKeyboard.Visible());
        // Visible() checks the window rather than the flag, and when it finds no keyboard it also
        // clears keyboardShown.
        assertFalse(FTTKeyboard.keyboardShown);
    }

    @Test
    public void nativeDialogButtonsTellTheEngine() {
        int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
        // Each round shows a fresh dialog; positive, negative and neutral are expected to report
        // 0, 1 and 2, and each click also dismisses the dialog.
        for (int i = 0; i < 3; i++) {
            ((FTTNativeDialog) FTTMainActivity.GetNativeDialog()).ShowNativeDialog("Title", "Text", "Yes", "No", "Later");
            idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(buttons[i]).performClick();
            idle();
            assertFalse(dialog.isShowing());
            assertTrue(NativeEngine.told().contains("NativeDialogButton " + i + "\n"));
        }
        ((FTTNativeDialog) FTTMainActivity.GetNativeDialog()).ShowNativeDialog("Title", "Text", "Ok", null, null);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With null labels for the second and third buttons, those buttons are hidden as GONE and
        // only Ok shows.
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
    }

    private Intent chooserTarget(String title) {
        // Each call consumes one started activity, so the calls must follow the order in which the
        // shares were made.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void assertSharesFile(Intent send) {
        // The file in the files dir must go out as a content URI under the authority that
        // MainActivity.onCreate builds from the package name, and the receiver must get read
        // permission.
        assertEquals(Uri.parse("content://com.lannotro.hero3.fileprovider/files/shot.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void shareChoosersCarryTextOrContentUri() throws Exception {
        FTTShareManager share = (FTTShareManager) FTTMainActivity.GetShareManager();
        assertTrue(share.ShareText("high score"));
        // Text goes out in EXTRA_TEXT, in a chooser titled "Share using".
        assertEquals("high score", chooserTarget("Share using").getStringExtra(Intent.EXTRA_TEXT));

        File shot = new File(activity.getFilesDir(), "shot.png");
        // Writing the bytes creates the file, so the shares below find it.
        Files.write(shot.toPath(), new byte[] {1, 2, 3});
        assertTrue(share.ShareImage(shot.getPath()));
        Intent image = chooserTarget("Share image using");
        assertEquals("image/*", image.getType());
        assertSharesFile(image);
        assertTrue(share.ShareImageWithText(shot.getPath(), "look"));
        Intent imageWithText = chooserTarget("Share image using");
        assertEquals("look", imageWithText.getStringExtra(Intent.EXTRA_TEXT));
        assertSharesFile(imageWithText);
        assertTrue(share.ShareFile(shot.getPath()));
        assertSharesFile(chooserTarget("Share file using"));

        // A file that does not exist returns false and starts no chooser at all.
        assertFalse(share.ShareFile(new File(activity.getFilesDir(), "none.mp4").getPath()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void clipboardKeepsPlainText() {
        // An empty clipboard reads as null, not as an empty string.
        assertNull(FTTClipboardMngr.getText());
        FTTClipboardMngr.setText("code 42");
        assertEquals("code 42", FTTClipboardMngr.getText());
    }

    @Test
    public void webPageOpensOnlyWhenAnActivityHandlesIt() {
        String url = "http://localhost/news";
        FTTURLManager.OpenWebpage(url, false);
        idle();
        // With no activity to handle the VIEW intent, nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        // Registers a browser activity for exactly this VIEW intent, so the intent now resolves.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        FTTURLManager.OpenWebpage(url, false);
        idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(url), view.getData());
        // false opened the page directly with ACTION_VIEW, while true wraps the same intent in a
        // chooser.
        FTTURLManager.OpenWebpage(url, true);
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Uri.parse(url), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
    }

    @Test
    public void worldOrientationReachesTheEngineWhileResumed() {
        SensorManager sensors = FTTSensorManager.sensorManager;
        FTTSensorManager.enableWorldOri();
        // The listener is registered by enableWorldOri, dropped on pause and registered again on
        // resume, following the activity lifecycle.
        assertTrue(shadowOf(sensors).hasListener(FTTSensorManager.listener));
        game.pause();
        assertFalse(shadowOf(sensors).hasListener(FTTSensorManager.listener));
        game.resume();
        assertTrue(shadowOf(sensors).hasListener(FTTSensorManager.listener));

        // A quarter turn about z; the fifth value is left out of the rotation.
        float h = (float) Math.sqrt(0.5);
        // h is both sin 45° and cos 45°, so this vector turns 90°.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(FTTSensorManager.orientationSensor).setValues(new float[] {0, 0, h, h, 0}).build());
        String told = NativeEngine.told();
        // Only the last worldOriUpdated line is used, and its method name sits at args[0], hence
        // args[i + 1] below.
        String[] args = told.substring(told.lastIndexOf("worldOriUpdated ")).split("\n")[0].split(" ");
        // Row by row: 1 - 2h² = 0 in the first two diagonal places, -2h·h = -1 and 2h·h = 1 off
        // the diagonal, and 1 for z. The azimuth is atan2(-1, 0) = -π/2, as
        // SensorManager.getOrientation gives for this matrix, and pitch and roll are 0.
        float[] expected = {0, -1, 0, 1, 0, 0, 0, 0, 1, (float) (-Math.PI / 2), 0, 0};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], Float.parseFloat(args[i + 1]), 1e-5f);
        }
    }

    @Test
    public void bootNumberIsWrittenToBootAttempts() throws Exception {
        FTTBootManager.SetBootNumber(7);
        // The number is stored as its decimal text, with no newline.
        assertEquals("7", new String(Files.readAllBytes(new File(activity.getFilesDir(), "BootAttempts").toPath())));
    }

    @Test
    public void apkChecksReadTheInstalledApk() throws Exception {
        byte[] data = {5, 6, 7, 8};
        File apk = new File(activity.getFilesDir(), "base.apk");
        // Builds a zip at base.apk with two native libraries and one asset, each holding the same
        // four bytes.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String name : new String[] {"lib/x86_64/libftt.so", "assets/data.bin", "lib/arm64-v8a/libftt.so"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(data);
                zip.closeEntry();
            }
        }
        // Points the app's installed APK path at this zip.
        activity.getApplication().getApplicationInfo().sourceDir = apk.getPath();
        // The list is cleared first, so getLibraryList reads this zip instead of keeping a value
        // from before.
        ApkLibraries.libraryList = null;
        // Only lib/ entries are listed, in zip order, joined by commas with no trailing comma.
        assertEquals("lib/x86_64/libftt.so,lib/arm64-v8a/libftt.so", ApkLibraries.getLibraryList());

        CRC32 crc = new CRC32();
        crc.update(data);
        // A size of 4 with the right CRC passes, and a CRC of 0 skips the CRC check so the size
        // alone decides; a wrong size or a wrong nonzero CRC fails.
        assertTrue(ApkEntryVerifier.isEntryIntact("assets/data.bin", 4, crc.getValue()));
        assertTrue(ApkEntryVerifier.isEntryIntact("assets/data.bin", 4, 0));
        assertFalse(ApkEntryVerifier.isEntryIntact("assets/data.bin", 5, 0));
        assertFalse(ApkEntryVerifier.isEntryIntact("assets/data.bin", 4, crc.getValue() + 1));
        // size 0 demands absence; a missing entry fails unless it is a native library
        assertFalse(ApkEntryVerifier.isEntryIntact("assets/data.bin", 0, 0));
        assertFalse(ApkEntryVerifier.isEntryIntact("assets/gone.bin", 4, 0));
        assertTrue(ApkEntryVerifier.isEntryIntact("lib/x86/libgone.so", 4, 0));
        // Every check closes the APK again.
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            // Lists this process's open descriptors through /proc/self/fd and resolves each link;
            // none may point at the APK.
            for (Path fd : fds) {
                assertNotEquals(apk.getCanonicalPath(), fd.toFile().getCanonicalPath());
            }
        }
    }

    @Test
    public void installerChecksRejectAnotherInstaller() {
        // With no installer recorded, the check fails.
        assertFalse(InstallerCheck.isExpectedInstaller());
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "org.example.sideloader");
        // Confirms that the shadow package manager really recorded the installer before the checks
        // run again.
        assertNotEquals(null, activity.getPackageManager().getInstallerPackageName(activity.getPackageName()));
        assertFalse(InstallerCheck.isExpectedInstaller());
        // An installer other than the expected one fails both checks.
        assertFalse(InstallSourceCheck.isExpectedInstaller());
    }
}
