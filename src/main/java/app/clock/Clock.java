package app.clock;

import java.util.function.LongSupplier;

/**
 * A time source in milliseconds; as a LongSupplier it is the clock the alarm scheduler reads.
 */
public interface Clock extends LongSupplier {
    long now();

    @Override
    default long getAsLong() {
        // The scheduler reads getAsLong, so only now() needs implementing.
        return now();
    }
}
