/*
 * Checks one named entry of the installed app against an expected size and an optional CRC by
 * opening the base APK and each split APK as a zip file in turn. Every APK that holds the entry
 * must match, and the first mismatch returns false at once without looking at the remaining APKs.
 * An entry found nowhere fails only when a size was expected, every APK opened and the name has no
 * ".so". Paths come from FTTMainActivity.instance, which must already be set.
 */
package com.lannotro.ftt;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class ApkEntryVerifier {
    public static boolean isEntryIntact(final String entryName, final int size,
                                        final long crc)
    {
        final Context application = FTTMainActivity.instance.getApplication();

        // Search the main APK and all split APKs for existence checks.
        String[] sourceDirs =
                (application.getApplicationInfo().splitSourceDirs == null
                  || application.getApplicationInfo().splitSourceDirs.length == 0)
                 ? new String[] { application.getApplicationInfo().sourceDir }
                 : new String[application.getApplicationInfo().splitSourceDirs.length + 1];
        // With splits present the array above was only allocated, so the base path goes at index 0
        // and the splits follow in their listed order; two splits give a length of three.
        if (sourceDirs.length > 1)
        {
            sourceDirs[0] = application.getApplicationInfo().sourceDir;
            System.arraycopy(application.getApplicationInfo().splitSourceDirs, 0,
                             sourceDirs, 1, sourceDirs.length - 1);
        }

        boolean entryExists = false;
        // Set when any APK cannot be opened, which later stops an entry that was found nowhere
        // from counting as a failure.
        boolean dataLoadFailed = false;

        for (final String sourceDir : sourceDirs)
        {
            ZipFile zipFile = null;
            try
            {
                zipFile =
                        new ZipFile(new File(sourceDir), ZipFile.OPEN_READ);
            }
            catch (final IOException e)
            {
                zipFile = null;
                dataLoadFailed = true;
                e.toString();
            }

            if (zipFile != null)
            {
                // The entry is looked up before the archive is closed; only its size and CRC
                // fields are read after the close.
                final ZipEntry zipEntry = zipFile.getEntry(entryName);
                try
                {
                    zipFile.close();
                }
                catch (final IOException e)
                {
                    e.toString();
                }

                if (zipEntry != null)
                {
                    // A size of 0 fails any entry that is found, and a crc of 0 skips the CRC
                    // test. getSize gives -1 when the size is unknown, so such an entry fails
                    // every positive expected size. For example, size 4096 with crc 0 passes a
                    // 4096-byte entry whatever its CRC.
                    if (   (size == 0)
                            || (size != zipEntry.getSize())
                            || ((crc != 0) && (crc != zipEntry.getCrc())))
                    {
                        return false;
                    }

                    entryExists = true;
                }
            }
        }

        // An entry that was not found fails, unless no size was expected,
        // an APK could not be opened or the entry is a native library
        if (!entryExists && size!=0 && !dataLoadFailed && !entryName.contains(".so"))
        {
            return false;
        }

        return true;
    }
}
