package disposables;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicReference;

/**
 * An {@link java.util.concurrent.atomic.AtomicReference} which holds a Runnable and implements Disposable;
 * disposing runs the Runnable once.
 */
public final class RunnableDisposable extends AtomicReference<Runnable> implements Disposable {

    /**
     * Install a lambda or Runnable instance into this container.
     *
     * @param run the Runnable instance to use as the container's initial value
     */
    public RunnableDisposable(Runnable run) {
        super(run);
    }

    @Override
    public final boolean isDisposed() {
        // A null reference means the Runnable has already been taken, so this is disposed.
        return get() == null;
    }

    @Override
    public final void dispose() {
        if (get() != null) {
            // getAndSet makes the Runnable run at most once, even when several threads race to
            // dispose.
            Runnable r = getAndSet(null);
            if (r != null) {
                r.run();
            }
        }
    }

    @Override
    public String toString() {
        return "RunnableDisposable(disposed=" + isDisposed() + ", " + get() + ")";
    }
}
