/*
 * Blocks on the future with no timeout and turns every failure into a null result.
 */
package util;

import android.util.Log;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/** The result of a Future, or null when the task failed or the wait was interrupted. */
public final class FutureResult<T> {
    private final Future<T> future;

    public FutureResult(Future<T> future) {
        this.future = future;
    }

    public T get() {
        try {
            return future.get();
        } catch (InterruptedException e) {
            // Catching InterruptedException cleared the interrupt flag, so it is set again for the
            // callers to see.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            // Logs the task's own exception rather than the ExecutionException that wraps it.
            Log.e("FutureResult", "Task failed", e.getCause());
        }
        return null;
    }
}
