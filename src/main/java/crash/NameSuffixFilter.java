/*
 * Matches names with a case-sensitive endsWith and ignores the directory; an empty suffix accepts
 * every name.
 */
package crash;

import java.io.File;
import java.io.FilenameFilter;

/** Accepts the file names ending with a suffix. */
public final class NameSuffixFilter implements FilenameFilter {
    private final String suffix;

    public NameSuffixFilter(String suffix) {
        this.suffix = suffix;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(suffix);
    }
}
