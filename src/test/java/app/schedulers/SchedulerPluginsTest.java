/*
 * Checks SchedulerPlugins.onError by collecting whatever reaches the current thread's
 * uncaught-exception handler. The old handler is restored afterwards.
 */
package app.schedulers;

import static org.junit.Assert.*;

import io.reactivex.exceptions.UndeliverableException;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SchedulerPluginsTest {
    @Test
    public void onErrorWrapsUnknownErrorsForTheThreadsHandler() {
        List<Throwable> caught = new ArrayList<>();
        Thread thread = Thread.currentThread();
        Thread.UncaughtExceptionHandler old = thread.getUncaughtExceptionHandler();
        thread.setUncaughtExceptionHandler((t, e) -> caught.add(e));
        IOException io = new IOException();
        IllegalStateException known = new IllegalStateException();
        try {
            SchedulerPlugins.onError(io);
            SchedulerPlugins.onError(known);
            // Even a null error reaches the handler.
            SchedulerPlugins.onError(null);
        } finally {
            thread.setUncaughtExceptionHandler(old);
        }
        // The IOException arrives wrapped in UndeliverableException with its cause kept.
        // IllegalStateException passes unwrapped, and null becomes a NullPointerException.
        assertTrue(caught.get(0) instanceof UndeliverableException);
        assertSame(io, caught.get(0).getCause());
        assertSame(known, caught.get(1));
        assertTrue(caught.get(2) instanceof NullPointerException);
    }
}
