/*
 * Provides single shared do-nothing callbacks for plain Java and RxJava code, so a caller needing
 * a callback can pass one without allocating it; each toString returns a fixed readable name.
 */
package app.welvetor.common;

import io.reactivex.functions.Action;

/**
 * Shared no-op {@link Runnable} and {@link Action} instances.
 */
public final class EmptyCallbacks {
    public static final Runnable EMPTY_RUNNABLE = new EmptyRunnable();

    public static final class EmptyRunnable implements Runnable {
        @Override
        public void run() {
        }

        @Override
        public String toString() {
            return "EmptyRunnable";
        }
    }


    public static final Action EMPTY_ACTION = new EmptyAction();

    public static final class EmptyAction implements Action {
        @Override
        public void run() {
        }

        @Override
        public String toString() {
            return "EmptyAction";
        }
    }
}
