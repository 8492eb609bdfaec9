package com.vungle.warren;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Vungle SDK's ad loader (not served): b holds the pending load operations by
 * request, m(op) queues an operation to load.
 */
public final class d {
    public final Map<k_2, f_2> b = new ConcurrentHashMap<>();
    public final List<f_2> queued = new CopyOnWriteArrayList<>();

    public void m(f_2 operation) {
        queued.add(operation);
    }

    /** A pending load operation for a request, to run after a delay. */
    public static final class f_2 {
        public final k_2 request;
        public final long delay;

        public f_2(k_2 request, long delay) {
            this.request = request;
            this.delay = delay;
        }

        public f_2 a(long delay) {
            return new f_2(request, delay);
        }
    }
}
