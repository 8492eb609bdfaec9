/*
 * Recovery screen that loads the native libraries and shows the device ID, advertising ID and user
 * ID, then offers maintenance actions. Each question handler records an action and switches to a
 * confirm layout. Confirm runs the recorded action and returns to the main layout, while Cancel
 * returns without running it. SendProfileLogs zips the matching log files and opens a chooser to
 * send them as an email attachment. The static instance points to the activity most recently
 * created.
 */
package com.lannotro.hero3;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.lannotro.ftt.AdIdActivity;
import com.lannotro.ftt.FTTBootManager;
import com.lannotro.ftt.FTTDeviceManager;
import com.lannotro.ftt.FTTFileManager;
import com.lannotro.ftt.FTTGraphicsOptions;
import com.lannotro.ftt.FTTJNI;
import com.lannotro.ftt.FTTMainActivity;
import com.lannotro.ftt.ToastRunnable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.zip.ZipOutputStream;

public class SafeModeActivity extends AdIdActivity {
    public enum SafeModeAction {
        ACTION_NONE,
        ACTION_FORCE_REDOWNLOADS,
        ACTION_DELETE_CACHE,
        ACTION_RESET_GFX_OPT,
        ACTION_SEND_PROFILE_LOGS
    };
    /**
     * Set by the question handlers and read by Confirm; onCreate resets it to ACTION_NONE.
     */
    public SafeModeAction action;
    /**
     * Assigned at the end of onCreate; SendProfileLogs uses it to reach the application and start
     * the chooser.
     */
    static public SafeModeActivity instance;

    /**
     * Stops at the first child that fails and returns false, so the remaining children and the
     * directory itself stay. Otherwise it returns the result of deleting file.
     */
    public static boolean deleteRecursively(File file) {
        boolean retval = true;
        if (file.isDirectory()) {
            String[] children = file.list();
            for (int i=0; i<children.length; i++) {
                boolean success = deleteRecursively(new File(file, children[i]));
                if (!success) {
                    retval = false;
                    break;
                }
            }
        }
        // The directory is now empty so delete it
        if (retval) {
            return file.delete();
        }
        return false;
    }

    /**
     * setContentView recreates the views, so onAdIdReady runs again to refill the ID labels. The
     * recorded action is left as it was.
     */
    public void Cancel(View view) {
        setContentView(R.layout.safe_mode);

        onAdIdReady();
    }

    /**
     * Switches back to the main layout first, so textResult is looked up in that layout and the
     * result message appears there.
     */
    public void Confirm(View v) {
        setContentView(R.layout.safe_mode);

        onAdIdReady();

        TextView textResult = (TextView) findViewById(R.id.textResult);

        switch(action) {
        case ACTION_NONE:
            break;
        case ACTION_FORCE_REDOWNLOADS:
            File externalDir = FTTFileManager.getExternalDir(getApplication());
            if (externalDir != null) {
                File [] files = externalDir.listFiles();
                if (files != null) {
                    String failed = "";
                    String deleted = "";
                    for (int i = 0; i < files.length; ++i) {
                        File f = files[i];

                        // Only top-level entries are deleted, and remoteprofile.dat is kept. A
                        // non-empty subdirectory fails delete and is listed as failed: with a.pak
                        // and a full directory x, the toast reads "Deleted a.pak  Failed to Delete
                        // x ".
                        if (!f.getName().equals("remoteprofile.dat")) {
                            if (!f.delete()) {
                                failed = failed.concat(f.getName()).concat(" ");
                            } else {
                                deleted = deleted.concat(f.getName()).concat(" ");
                            }
                        }
                    }

                    final String text =  "Deleted " + deleted + " Failed to Delete " + failed;
                    // The Thread is used only as a Runnable. runOnUiThread calls its run method,
                    // which runs the ToastRunnable on the UI thread without starting a new thread.
                    FTTMainActivity.instance.runOnUiThread(new Thread(new ToastRunnable(text)));
                }
            }

            // Set whether or not the external directory or its listing was available.
            textResult.setText("Forced re-download");
            break;
        case ACTION_DELETE_CACHE: {
            textResult.setText("Cache Deleted");
            try {
                File cache = getApplicationContext().getCacheDir();
                if (cache != null && cache.isDirectory()) {
                    // deleteRecursively removes the cache directory itself as well as its
                    // contents.
                    deleteRecursively(cache);
                }
            } catch (Exception e) {
                break;
            }
            break;
        }
        case ACTION_RESET_GFX_OPT: {
            textResult.setText("Graphics options reset");
            Context ctx = FTTGraphicsOptions.context;
            if (ctx != null) {
                // Removes the saved options file, then sets options 0, 1 and 2 to zero through
                // FTTGraphicsOptions.
                ctx.deleteFile("GraphicsOptions.bin");
            }
            FTTGraphicsOptions.SetGraphicsOption(0, 0, 0);
            FTTGraphicsOptions.SetGraphicsOption(1, 0, 0);
            FTTGraphicsOptions.SetGraphicsOption(2, 0, 0);
            break;
        }
        case ACTION_SEND_PROFILE_LOGS:
            break;
        }
    }

    /**
     * Records the action and shows the confirm layout with a matching prompt; DeleteCacheQuestion
     * and ResetGfxOptQuestion below follow the same pattern.
     */
    public void ForceReDownloadsQuestion(View v) {
        action = SafeModeAction.ACTION_FORCE_REDOWNLOADS;

        setContentView(R.layout.safe_mode_confirm);
        TextView confirmText = (TextView) findViewById(R.id.confirmText);
        confirmText.setText("Are you sure you want to re-download all files?");
    }

    public void DeleteCacheQuestion(View v) {
        action = SafeModeAction.ACTION_DELETE_CACHE;

        setContentView(R.layout.safe_mode_confirm);
        TextView confirmText = (TextView) findViewById(R.id.confirmText);
        confirmText.setText("Are you sure you want to delete your cache?");
    }

    public void ResetGfxOptQuestion(View v) {
        action = SafeModeAction.ACTION_RESET_GFX_OPT;

        setContentView(R.layout.safe_mode_confirm);
        TextView confirmText = (TextView) findViewById(R.id.confirmText);
        confirmText.setText("Are you sure you want to reset the graphics options?");
    }

    public static final class ProfileLogFilter implements FilenameFilter {
        @Override
        public final boolean accept(File dir, String name) {
            // Accepts names such as profilesf_log1.dat: they must start with profilesf_log and end
            // with .dat.
            return name.startsWith("profilesf_log") && name.endsWith(".dat");
        }
    }

    public void SendProfileLogs(View v) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        String[] to = { "logs@support.example" };
        // This type is replaced by application/zip once the archive has been written.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Score! Hero 23 Android Profile Logs");

        String emailText = "User ID: " + userID + "\n\n";
        emailText += "Device ID: " + FTTDeviceManager.GetDeviceID() + ", Device Type: " + FTTDeviceManager.GetDeviceType() +
                ", OS: " + Build.VERSION.RELEASE + ", Board: " + Build.BOARD + ", Display: " + Build.DISPLAY +
                ", Hardware: " + Build.HARDWARE;
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);

        File externalDir = FTTFileManager.getExternalDir(instance.getApplication());
        // The attachment goes in an Attachments subfolder of the external directory, which is
        // created when missing.
        String attachmentsDirStr = externalDir + "/Attachments/";
        File attachmentsDir = new File(attachmentsDirStr);
        if (!attachmentsDir.exists()) {
            attachmentsDir.mkdirs();
        }

        File attachment = new File(attachmentsDirStr, "profile_logs.dat");
        TextView textResult = (TextView) findViewById(R.id.textResult);
        // try-with-resources closes the zip stream on every exit, including the early return when
        // no logs are found.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(attachment.toString()))) {

            String [] profileLogFiles = externalDir.list(new ProfileLogFilter());
            if (profileLogFiles.length == 0) {
                textResult.setText("No profile logs Found");
                return;
            }

            for (int i = 0; i < profileLogFiles.length; ++i) {
                File fileToZip = new File(externalDir, profileLogFiles[i]);

                if (fileToZip.exists()) {
                    FileInputStream logInput = new FileInputStream(fileToZip.toString());
                    // Each log is added to the archive under its own file name.
                    instance.addFileToZip(out, logInput, profileLogFiles[i]);
                }
            }

            out.close();

            emailIntent.setType("application/zip");
            // FileProvider needs the authority package name plus ".licencefileprovider" to match a
            // provider the app declares, and the attachment's path must fall under that provider's
            // configured paths.
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".licencefileprovider", new File(attachment.toString()));
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

            pendingFile = attachment;

            Intent chooser = Intent.createChooser(emailIntent, null);

            instance.startActivity(chooser);

            textResult.setText("Profile logs email generated");
        } catch (Exception e) {
            e.printStackTrace();
            textResult.setText("Error generating profile logs email");
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    public final void onAdIdReady() {
        TextView deviceId = (TextView) findViewById(R.id.txtSafeDevice);
        if (deviceId != null) {
            deviceId.setText("Device ID: " + FTTDeviceManager.GetDeviceID());
        }
        TextView gaId = (TextView) findViewById(R.id.txtSafeGAID);
        if (gaId != null) {
            gaId.setText("GA ID: " + FTTDeviceManager.GetGAID());
        }
        if (!userIDLoaded) {
            userID = FTTJNI.GetUserStringID();
            userIDLoaded = true;
        }
        TextView userId = (TextView) findViewById(R.id.txtSafeUser);
        if (userId != null) {
            userId.setText("User ID: " + userID);
        }
    }

    @Override
    public final void onPermissionGranted() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        MainActivity.loadNativeLibraries();

        super.onCreate(savedInstanceState);

        if (FTTDeviceManager.gles3Required && !FTTDeviceManager.isGLES3Supported()) {
            setContentView(R.layout.safe_mode_error);
            TextView textResult = (TextView) findViewById(R.id.textResult);
            textResult.setText(R.string.gles3_required);
        } else {
            setContentView(R.layout.safe_mode);
            FTTBootManager.SetBootNumber(0);

            onAdIdReady();
        }

        action = SafeModeAction.ACTION_NONE;
        instance = this;
    }

    /**
     * Cached user ID, filled once by onAdIdReady as userIDLoaded records.
     */
    public String userID;
    public boolean userIDLoaded = false;
}
