/*
 * Tests DisposableSet in both constructor modes: adding and removing children, disposing the set,
 * handling additions made after disposal, and carrying on past a child whose disposal throws. It
 * also checks that RunnableDisposable runs its action once.
 */
package disposables;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class DisposableSetTest {
    @Test
    public void bothModesDisposeKeepAndRemoveChildren() {
        for (int mode = 0; mode < 2; mode++) {
            DisposableSet set = new DisposableSet(mode);
            int[] runs = {0};
            List<RunnableDisposable> children = new ArrayList<>();
            for (int i = 0; i < 20; i++) {
                children.add(new RunnableDisposable(() -> runs[0]++));
                assertTrue(set.add(children.get(i)));
            }
            for (int i = 0; i < 20; i += 2) {
                assertTrue(set.remove(children.get(i)));
            }
            assertFalse(set.remove(children.get(0)));
            // removeAndDispose runs child 1 at once (runs = 1), which leaves the nine odd children
            // 3 to 19 in the set.
            assertTrue(set.removeAndDispose(children.get(1)));
            assertEquals(1, runs[0]);

            // Disposing the set runs only those nine, so 1 + 9 = 10. Child 0 was removed earlier
            // and stays undisposed.
            set.dispose();
            assertTrue(set.isDisposed());
            assertEquals("mode " + mode, 10, runs[0]);
            assertFalse(children.get(0).isDisposed());
            assertTrue(children.get(19).isDisposed());

            // A child added after the set is disposed is refused and disposed right away, which
            // takes runs to 11.
            RunnableDisposable late = new RunnableDisposable(() -> runs[0]++);
            assertFalse(set.add(late));
            assertTrue(late.isDisposed());
            assertEquals(11, runs[0]);
        }
    }

    @Test
    public void aFailingChildDoesNotStopTheOthers() {
        // Mode 1 only: the first child's exception still comes out of dispose, but only after the
        // second child has been disposed.
        DisposableSet set = new DisposableSet(1);
        RunnableDisposable after = new RunnableDisposable(() -> { });
        set.add(new RunnableDisposable(() -> { throw new IllegalStateException("boom"); }));
        set.add(after);
        try {
            set.dispose();
            fail();
        } catch (IllegalStateException expected) {
            assertEquals("boom", expected.getMessage());
        }
        assertTrue(after.isDisposed());
    }

    @Test
    public void runnableDisposableRunsOnce() {
        int[] runs = {0};
        RunnableDisposable d = new RunnableDisposable(() -> runs[0]++);
        assertFalse(d.isDisposed());
        d.dispose();
        // A second dispose does not run the action again.
        d.dispose();
        assertTrue(d.isDisposed());
        assertEquals(1, runs[0]);
    }
}
