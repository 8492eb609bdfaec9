/*
 * Decides whether the device looks rooted from the build tags and from a fixed list of su and
 * Superuser paths.
 */
package com.lannotro.ftt;

import android.os.Build;

import java.io.File;

public class FTTRootUtil {
    /**
     * True on a build signed with test keys or where an su binary is present.
     */
    public static boolean DeviceRooted() {
        String tags = Build.TAGS;
        // When the tags are null, the method goes straight on to the file checks.
        if (tags != null && tags.contains("test-keys"))
            return true;
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};
        for (String path : paths) {
            if (new File(path).exists())
                return true;
        }
        return false;
    }
}
