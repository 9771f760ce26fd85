/*
 * Checks that two factories sharing one AtomicInteger name their threads in a single sequence
 * starting at 1, and that they make daemon threads.
 */
package app.util;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

public class CommonPoolThreadFactoryTest {
    @Test
    public void factoriesSharingACounterNumberDaemonWorkersOnce() {
        AtomicInteger counter = new AtomicInteger();
        Thread first = new CommonPoolThreadFactory(counter).newThread(() -> { });
        Thread second = new CommonPoolThreadFactory(counter).newThread(() -> { });
        // The counter starts at 0, so it is incremented before the first name is built.
        assertEquals("CommonPool-worker-1", first.getName());
        assertEquals("CommonPool-worker-2", second.getName());
        assertTrue(first.isDaemon());
    }
}
