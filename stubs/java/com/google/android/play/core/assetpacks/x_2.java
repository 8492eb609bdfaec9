package com.google.android.play.core.assetpacks;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for Play Core's asset pack storage (not served): e() the pack directories under its
 * root, b(pack, false) a pack's newest version, b.a() the app's current version, c its logger,
 * f(file) checks an entry.
 */
public final class x_2 {
    public static final Logger c = new Logger("AssetPackStorage");

    public final File root;
    public final CurrentVersion b;

    public x_2(File root, long currentVersion) {
        this.root = root;
        this.b = new CurrentVersion(currentVersion);
    }

    public ArrayList<File> e() {
        File[] packs = root.listFiles();
        return packs == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(packs));
    }

    /** Logs an entry that has gone missing. */
    public static void f(File file) {
        if (!file.exists()) {
            c.b("Missing entry %s.", file);
        }
    }

    /** The largest numeric version directory of a pack, -1 if none; skipStale leaves out marked ones. */
    public static long b(File pack, boolean skipStale) {
        long newest = -1;
        File[] versions = pack.listFiles();
        if (versions != null) {
            for (File version : versions) {
                if (version.isDirectory() && version.getName().matches("\\d+")
                        && !(skipStale && new File(version, "stale.tmp").exists())) {
                    newest = Math.max(newest, Long.parseLong(version.getName()));
                }
            }
        }
        return newest;
    }

    public static final class CurrentVersion {
        private final long version;

        CurrentVersion(long version) {
            this.version = version;
        }

        public long a() {
            return version;
        }
    }

    public static final class Logger {
        private final String tag;

        Logger(String tag) {
            this.tag = tag;
        }

        public void b(String format, Object... args) {
            Log.w(tag, String.format(format, args));
        }
    }
}
