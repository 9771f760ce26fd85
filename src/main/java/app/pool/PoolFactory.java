package app.pool;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

/**
 * Factory pools backed by a synchronized pool, which create
 * new items on demand and track the pool state of each item.
 */

public final class PoolFactory {
    /**
     * Creates a {@link Pools.SynchronizedPool} based pool that marks the {@link StateHolder} of each item
     * as released when it is put back into the pool and as in use when it is acquired.
     *
     * @param size the pool size
     * @param factory the item factory
     * @param <T>  The pooled type.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public static <T extends Poolable> Pools.Pool<T> create(int size, @NonNull Factory<T> factory) {
        // The raw pool and the cast let any Poolable type share one construction path; the pool
        // holds at most size released items.
        return (Pools.Pool<T>) new ManagedPool(new Pools.SynchronizedPool(size), factory, EMPTY_RESETTER);
    }
    /**
     * An interface to allow creation of new instances
     * for a factory pool.
     *
     * @param <T> The type of object being pooled.
     */
    public interface Factory<T> {
        /**
         * Returns a new instance of the pooled type.
         */
        T create();
    }

    /**
     * An interface to allow objects to be reset
     * before being returned into a factory pool.
     *
     * @param <T> The type of object being pooled.
     */
    public interface Resetter<T> {
        /**
         * Resets the given instance before it is returned into the factory pool.
         *
         * @param object The object being returned to the factory pool.
         */
        void reset(@NonNull T object);
    }
    /**
     * Shared no-op resetter, so items go back into the pool unchanged.
     */
    public static final Resetter<Object> EMPTY_RESETTER =
            new Resetter<Object>() {
                @Override
                public void reset(@NonNull Object object) {
                    // Do nothing.
                }
            };

    /**
     * Implemented by pooled objects whose {@link StateHolder} records
     * whether the object is currently "in" the pool or "not in" the pool.
     */
    public interface Poolable {
        /**
         * Returns the {@link StateHolder} representing the pooled objects state.
         */
        @NonNull
        StateHolder getStateHolder();
    }
    /**
     * Wraps a pool so that an empty pool falls back to the factory instead of returning null.
     */
    public static final class ManagedPool<T> implements Pools.Pool<T> {
        public final Pools.Pool<T> pool;
        public final Factory<T> factory;
        public final Resetter<T> resetter;

        public ManagedPool(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            // Null here means the pool has no released item, so a new one is created; acquire
            // never returns null unless the factory does.
            T object = pool.acquire();
            if (object == null) {
                object = factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + object.getClass());
                }
            }
            // Marking happens for both reused and newly created items; the cast fails if the
            // holder is not a DefaultStateHolder.
            if (object instanceof Poolable) {
                ((StateHolder.DefaultStateHolder) ((Poolable) object).getStateHolder()).released = false;
            }
            return object;
        }

        @Override
        public boolean release(@NonNull T o) {
            // The item is marked released and reset before it is offered back; if the pool is
            // full, release returns false but the flag stays set.
            if (o instanceof Poolable) {
                ((StateHolder.DefaultStateHolder) ((Poolable) o).getStateHolder()).released = true;
            }
            resetter.reset(o);
            return pool.release(o);
        }
    }
}
