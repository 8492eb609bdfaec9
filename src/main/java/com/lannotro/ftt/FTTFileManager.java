/*
 * Resolves the game's storage directories from the application.
 */
package com.lannotro.ftt;

import android.app.Application;

import java.io.File;

/** The game's directories: saves in internal storage, downloads and logs in external storage. */
public class FTTFileManager {
    public static File getSaveDirectory(Application application) {
        return application.getFilesDir();
    }

    public static File getExternalDir(Application application) {
        // getExternalFilesDir answers null when shared storage is not available, so callers must
        // handle null.
        return application.getExternalFilesDir(null);
    }
}
