/*
 * Helpers for creating RxJava schedulers and reporting errors. createScheduler runs a callable and
 * rejects a null result. onError normalizes a throwable and sends it to the current thread's
 * uncaught exception handler.
 */
package app.schedulers;

import io.reactivex.Scheduler;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.MissingBackpressureException;
import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.exceptions.UndeliverableException;

import java.util.Objects;
import java.util.concurrent.Callable;

import io.reactivex.internal.util.ExceptionHelper;

public final class SchedulerPlugins {

    public static Scheduler createScheduler(Callable<Scheduler> callable) {
        try {
            Scheduler call = callable.call();
            Objects.requireNonNull(call, "Scheduler Callable result can't be null");
            return call;
        } catch (Throwable th) {
            // wrapOrThrow rethrows Errors, returns RuntimeExceptions such as the
            // NullPointerException from requireNonNull unchanged, and wraps checked exceptions in
            // a RuntimeException.
            throw ExceptionHelper.wrapOrThrow(th);
        }
    }

    public static void onError(Throwable th) {
        boolean isKnownError;
        // A null argument is replaced by a NullPointerException, so the handler always receives a
        // throwable.
        if (th == null) {
            th = new NullPointerException(
                    "onError called with null. Null values are generally not allowed in 2.x operators and sources.");
        } else {
            // These types are passed on unchanged; any other type is wrapped, so an IOException,
            // for example, arrives as an UndeliverableException with the IOException as its cause.
            if ((th instanceof OnErrorNotImplementedException) || (th instanceof MissingBackpressureException) || (th instanceof IllegalStateException) ||
                    (th instanceof NullPointerException) || (th instanceof IllegalArgumentException) || (th instanceof CompositeException)) {
                isKnownError = true;
            } else {
                isKnownError = false;
            }
            if (!isKnownError) {
                th = new UndeliverableException(th);
            }
        }
        th.printStackTrace();
        Thread currentThread = Thread.currentThread();
        // Uses the thread's own handler, or its ThreadGroup's handler if none is set.
        currentThread.getUncaughtExceptionHandler().uncaughtException(currentThread, th);
    }
}
