/*
 * Wraps one directory; clear deletes its plain files and leaves subdirectories in place.
 */
package util;

import java.io.File;

/** A directory holding report files. */
public final class ReportStore {
    public final File directory;

    public ReportStore(File directory) {
        this.directory = directory;
    }

    /** Deletes the stored report files; answers how many were deleted. */
    public int clear() {
        int deleted = 0;
        File[] files = directory.listFiles();
        // listFiles returns null when the directory is missing or unreadable, and clear then
        // returns 0.
        if (files != null) {
            for (File file : files) {
                // A file that fails to delete is not counted.
                if (file.isFile() && file.delete()) {
                    deleted++;
                }
            }
        }
        return deleted;
    }
}
