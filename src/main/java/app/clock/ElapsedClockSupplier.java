/*
 * Provider that returns a new boot-relative ClockImpl on every get call; the nested holder keeps
 * one shared supplier.
 */
package app.clock;

import javax.inject.Provider;

/**
 * 包装了一个 {@link android.os.SystemClock#elapsedRealtime()}
 */
public final class ElapsedClockSupplier implements Provider {

    @Override
    public Object get() {
        return new ClockImpl(0);
    }

    public static final class Holder {
        public static final ElapsedClockSupplier INSTANCE = new ElapsedClockSupplier();
    }
}
