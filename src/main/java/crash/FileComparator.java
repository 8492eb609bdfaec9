/*
 * Orders files by lastModified and then by name, so equal times still give a fixed order; for
 * example, c2 at 1,000,000 comes before c1 at 2,000,000.
 */
package crash;

import java.io.File;
import java.util.Comparator;

/** Oldest file first; files of the same age by name. */
public final class FileComparator implements Comparator<File> {
    @Override
    public int compare(File a, File b) {
        int byAge = Long.compare(a.lastModified(), b.lastModified());
        return byAge != 0 ? byAge : a.getName().compareTo(b.getName());
    }
}
