/*
 * Creates daemon threads named "CommonPool-worker-N", where N is the supplied counter after
 * incrementing, so a counter at 0 names the first thread worker-1. Daemon threads don't keep the
 * JVM alive, and sharing one counter between factories keeps numbers unique.
 */
package app.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class CommonPoolThreadFactory implements ThreadFactory {
    public final AtomicInteger counter;

    public CommonPoolThreadFactory(AtomicInteger atomicInteger) {
        this.counter = atomicInteger;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "CommonPool-worker-" + this.counter.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
