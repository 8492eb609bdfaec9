/*
 * Builds a comma-separated list of every zip entry name under "lib/" in the base APK and any split
 * APKs, and caches it in a static field so later calls skip the scan. The base APK is scanned
 * first, then the splits in the order the platform lists them, and names keep each archive's own
 * entry order. An APK that fails to open is skipped, so the list can be partial or empty.
 * FTTMainActivity.instance must be set before the first call.
 */
package com.lannotro.ftt;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class ApkLibraries {
    /**
     * Null means the list has not been built yet; assigning null from outside makes the next call
     * rescan.
     */
    public static String libraryList = null;

    public static String getLibraryList()
    {
        if (libraryList == null)
        {
            // Set before scanning, so a run that finds nothing still caches "" and is not
            // repeated.
            libraryList = "";
            final Context application = FTTMainActivity.instance.getApplication();

            String[] sourceDirs =
                    (application.getApplicationInfo().splitSourceDirs == null
                            || application.getApplicationInfo().splitSourceDirs.length == 0)
                            ? new String[] { application.getApplicationInfo().sourceDir }
                            : new String[application.getApplicationInfo().splitSourceDirs.length + 1];
            if (sourceDirs.length > 1)
            {
                sourceDirs[0] = application.getApplicationInfo().sourceDir;
                System.arraycopy(application.getApplicationInfo().splitSourceDirs, 0,
                        sourceDirs, 1, sourceDirs.length - 1);
            }

            for (final String sourceDir : sourceDirs)
            {
                ZipFile zipFile;
                try
                {
                    zipFile =
                            new ZipFile(new File(sourceDir), ZipFile.OPEN_READ);
                }
                catch (final IOException e)
                {
                    // A failed open only skips this APK; the loop goes on with the rest.
                    zipFile = null;
                    e.toString();
                }

                if (zipFile != null)
                {

                    Enumeration < ? extends ZipEntry > entries = zipFile.entries();
                    while (entries.hasMoreElements())
                    {
                        final String entry = entries.nextElement().getName();
                        // Directory entries and files of every ABI folder both match, and a name
                        // present in two APKs is added twice.
                        if (entry.startsWith("lib/"))
                        {
                            // Every added name starts with "lib/", so after the first one the
                            // length is at least 4 and each later name gets a comma first:
                            // "lib/a/x.so" then "lib/b/y.so" give "lib/a/x.so,lib/b/y.so".
                            if(libraryList.length() > 1)
                            {
                                libraryList = libraryList + ",";
                            }
                            libraryList = libraryList + entry;
                        }
                    }
                    try
                    {
                        zipFile.close();
                    }
                    catch (final IOException e)
                    {
                        e.toString();
                    }
                }
            }
        }
        return libraryList;
    }


}
