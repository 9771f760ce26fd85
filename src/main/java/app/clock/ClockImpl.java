/*
 * Supplies the current time in milliseconds from one of two sources fixed at construction: time
 * since boot (including deep sleep) for 0, wall-clock time for any other value.
 */
package app.clock;

import android.os.SystemClock;

public class ClockImpl implements Clock {

    /*
     * `0`: SystemClock.elapsedRealtime
     * `1`: System.currentTimeMillis
     * */
    public final int clockType;

    public ClockImpl(int clockType) {
        this.clockType = clockType;
    }

    @Override
    public long now() {
        return (clockType == 0) ? SystemClock.elapsedRealtime() : System.currentTimeMillis();
    }
}
