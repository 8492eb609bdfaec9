/*
 * Wraps the platform default thread factory and only changes the name of each thread it creates,
 * giving pool threads a shared prefix and a number.
 */
package app.billing;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class BillingThreadFactory implements ThreadFactory {
    public final ThreadFactory defaultFactory;
    public final AtomicInteger threadCounter;

    public BillingThreadFactory() {
        this.defaultFactory = Executors.defaultThreadFactory();
        this.threadCounter = new AtomicInteger(1);
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        Thread thread = this.defaultFactory.newThread(runnable);
        // getAndIncrement hands concurrent callers distinct numbers: 1, 2, 3 and so on.
        thread.setName("PlayBillingLibrary-" + this.threadCounter.getAndIncrement());
        return thread;
    }
}
