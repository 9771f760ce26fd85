package app.pool;

/**
 * Records whether a pooled object is in the pool.
 */
public abstract class StateHolder {

    public static final class DefaultStateHolder extends StateHolder {
        /**
         * Volatile, so a release on one thread is seen on the others.
         */
        public volatile boolean released;
    }
}
