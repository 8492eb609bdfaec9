/*
 * Runnable whose mode, fixed at construction, picks one of two jobs on its target. Mode 0 clears a
 * billing client's connection state and service through the connection it holds, then reports the
 * shared empty result. Any other mode visits the pack directories from e() and creates a stale.tmp
 * marker for a version that differs from b.a().
 */
package app.billing;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public final class CleanupRunnable implements Runnable {
    public final Object target;
    public final int mode;

    /**
     * target must suit mode: a BillingServiceConnection for 0, otherwise the pack storage object.
     */
    public CleanupRunnable(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                // Drops the client's service and connection state, then reports the empty result.
                BillingServiceConnection connection = (BillingServiceConnection) this.target;
                connection.client.connectionState = 0;
                connection.client.service = null;
                connection.deliverResult(BillingResults.EMPTY_RESULT);
                return;
            default:
                com.google.android.play.core.assetpacks.x_2 packStorage = (com.google.android.play.core.assetpacks.x_2) this.target;
                // Writes a staleness marker for pack versions that differ from the current one.
                for (File packDir : (ArrayList<File>) packStorage.e()) {
                    // A null listing (not a directory, or unreadable) skips the directory
                    // entirely.
                    if (packDir.listFiles() != null) {
                        com.google.android.play.core.assetpacks.x_2.f(packDir);
                        long version = com.google.android.play.core.assetpacks.x_2.b(packDir, false);
                        if (packStorage.b.a() != version) {
                            File staleMarker = new File(new File(packDir, String.valueOf(version)), "stale.tmp");
                            try {
                                // An existing marker is left as it is; a failed write is reported
                                // and the loop carries on with the remaining directories.
                                staleMarker.createNewFile();
                            } catch (IOException e) {
                                com.google.android.play.core.assetpacks.x_2.c.b("Could not write staleness marker.", new Object[0]);
                            }
                        }
                        File[] entries = packDir.listFiles();
                        for (File f : entries) {
                            com.google.android.play.core.assetpacks.x_2.f(f);
                        }
                    }
                }
        }
    }
}
