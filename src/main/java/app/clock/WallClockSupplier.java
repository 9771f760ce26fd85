/*
 * Provider that returns a new wall-clock ClockImpl on every get call, with one shared supplier
 * kept in the nested holder.
 */
package app.clock;

import javax.inject.Provider;

/**
 * 包装了一个 {@link java.lang.System#currentTimeMillis()}
 */
public final class WallClockSupplier implements Provider {

    @Override
    public Object get() {
        return new ClockImpl(1);
    }

    public static final class Holder {
        public static final WallClockSupplier INSTANCE = new WallClockSupplier();
    }
}
