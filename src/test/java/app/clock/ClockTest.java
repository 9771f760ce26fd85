/*
 * Checks, under Robolectric, that the elapsed-clock supplier gives SystemClock.elapsedRealtime and
 * that the wall-clock supplier gives a time between two currentTimeMillis readings.
 */
package app.clock;

import static org.junit.Assert.*;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClockTest {
    @Test
    public void suppliersGiveElapsedAndWallTime() {
        // Exact equality holds because Robolectric's SystemClock advances only when the test moves
        // it.
        assertEquals(SystemClock.elapsedRealtime(), ((Clock) ElapsedClockSupplier.Holder.INSTANCE.get()).now());
        long before = System.currentTimeMillis();
        long wall = ((Clock) WallClockSupplier.Holder.INSTANCE.get()).now();
        assertTrue(wall >= before && wall <= System.currentTimeMillis());
    }
}
