/*
 * Checks that suppressWith attaches another throwable as suppressed and skips attaching a
 * throwable to itself.
 */
package app.error;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Robolectric: Kotlin's addSuppressed reads android.os.Build, which only the sandbox can initialise.
@RunWith(RobolectricTestRunner.class)
public class SuppressionHandlerTest {
    @Test
    public void attachesTheSuppressedErrorButNotItself() {
        Exception main = new Exception();
        Exception other = new Exception();
        new SuppressionHandler().suppressWith(main, other);
        // Throwable.addSuppressed rejects self-suppression, so this passes only if that case is
        // skipped without throwing.
        new SuppressionHandler().suppressWith(main, main);
        assertArrayEquals(new Throwable[]{other}, main.getSuppressed());
    }
}
