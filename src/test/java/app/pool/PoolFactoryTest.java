/*
 * Checks that a PoolFactory pool marks items through their state holder: marked released on
 * release, cleared on acquire. A one-slot pool refuses a second item.
 */
package app.pool;

import static org.junit.Assert.*;

import androidx.core.util.Pools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PoolFactoryTest {
    static class Item implements PoolFactory.Poolable {
        final StateHolder.DefaultStateHolder state = new StateHolder.DefaultStateHolder();

        @Override
        public StateHolder getStateHolder() {
            return state;
        }
    }

    @Test
    public void acquireAndReleaseMarkTheItem() {
        // Holds at most one item and builds new ones with Item::new when the pool is empty.
        Pools.Pool<Item> pool = PoolFactory.create(1, Item::new);
        Item a = pool.acquire();
        assertFalse(a.state.released);
        assertTrue(pool.release(a));
        assertTrue(a.state.released);
        // The pooled instance is handed back, not a new one.
        assertSame(a, pool.acquire());
        assertFalse(a.state.released);

        Item b = pool.acquire();
        assertNotSame(a, b);
        assertTrue(pool.release(b));
        // The single slot already holds b, so a is refused, yet a stays marked released.
        assertFalse(pool.release(a));
        assertTrue(a.state.released);
    }
}
