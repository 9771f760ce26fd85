package disposables;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.internal.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Container of disposables allowing add/remove and dispose all operations.
 * <b>Any call to add with a disposed container will immediately dispose the added disposable!</b>
 */
public final class DisposableSet implements Disposable, container.DisposableContainer {

    /**
     * Selects the storage strategy once: 0 keeps children in an open-addressing hash set, any
     * other value in a linked list. Every method switches on it.
     */
    public final int mode;

    /**
     * The container of the resources: an open-addressing hash set in mode 0, a linked list otherwise.
     */
    public Object resources;

    /**
     * Indicate if this container is disposed.
     */
    public volatile boolean disposed;

    public DisposableSet(final int mode) {
        this.mode = mode;
    }

    /**
     * Returns true once {@link #dispose()} has been invoked.
     */
    @Override
    public boolean isDisposed() {
        switch (mode) {
            case 0:
                return disposed;
            default: {
                return disposed;
            }
        }

    }

    /**
     * Dispose all children of this container.
     * <p>
     * In case any of children fails during disposal, all children are disposed
     * before throwing combined error ( {@link io.reactivex.exceptions.CompositeException}).
     */
    @Override
    public void dispose() {
        switch (mode) {
            case 0: {
                // Unsynchronized fast path; the volatile read lets repeat calls return without
                // taking the lock.
                if (disposed) {
                    return;
                }

                util.OpenHashSet set;
                synchronized (this) {
                    // Rechecked under the lock so only one caller wins the transition and takes
                    // ownership of the resources.
                    if (disposed) {
                        return;
                    }
                    disposed = true;
                    set = (util.OpenHashSet) resources;
                    // Resources are detached inside the lock and disposed outside it, so a child's
                    // dispose callback cannot deadlock by calling back into this container.
                    resources = null;
                }

                if (set != null) {
                    Object[] array = set.keys;
                    List errors = null;
                    // The key table has empty slots, so only non-null Disposable entries are
                    // disposed.
                    for (Object entry : array) {
                        if (entry instanceof Disposable) {
                            try {
                                ((Disposable) entry).dispose();
                            } catch (Throwable err) {
                                // A fatal error is rethrown; others are collected, and the loop keeps
                                // going so a throwing child never stops the remaining ones from
                                // being disposed.
                                exceptions.ErrorReporter.throwIfFatal(err);
                                if (errors == null) {
                                    errors = new ArrayList();
                                }
                                errors.add(err);
                            }
                        }
                    }

                    if (errors != null) {
                        // One failure is rethrown on its own; two or more are combined in a
                        // CompositeException.
                        if (errors.size() == 1) {
                            throw ExceptionHelper.wrapOrThrow((Throwable) errors.get(0));
                        }

                        throw new CompositeException(errors);
                    }
                }
                break;
            }
            default: {
                if (disposed) {
                    return;
                }

                List disposables;
                synchronized (this) {
                    if (disposed) {
                        return;
                    }

                    disposed = true;
                    // Same detach-then-dispose pattern as mode 0, over a list in insertion order.
                    disposables = (List) resources;
                    resources = null;
                }

                if (disposables != null) {
                    List errors = null;
                    for (Object disposable : disposables) {

                        try {
                            ((Disposable) disposable).dispose();
                        } catch (Throwable err) {
                            exceptions.ErrorReporter.throwIfFatal(err);
                            if (errors == null) {
                                errors = new ArrayList();
                            }
                            errors.add(err);
                        }
                    }

                    if (errors != null) {
                        if (errors.size() == 1) {
                            throw ExceptionHelper.wrapOrThrow((Throwable) errors.get(0));
                        }

                        throw new CompositeException(errors);
                    }
                }

                break;
            }
        }

    }

    /**
     * register disposable in container.
     * If {@link #dispose()} has been already invoked, passed disposable will be disposed immediately.
     *
     * @param disposable disposable to register
     * @return true if resource is registered, false if container is disposed
     */
    public boolean add(Disposable disposable) {
        switch (mode) {
            case 0: {
                // A child added after dispose is disposed at once and not stored, so nothing can
                // outlive the container.
                if (!disposed) {
                    synchronized (this) {
                        if (!disposed) {
                            util.OpenHashSet set = (util.OpenHashSet) resources;
                            // Storage is created lazily on the first add; a container that never
                            // holds anything allocates nothing.
                            if (set == null) {
                                set = new util.OpenHashSet();
                                resources = set;
                            }
                            set.add(disposable);
                            return true;
                        }
                    }
                }
                // Disposed!
                disposable.dispose();
                return false;
            }
            default: {
                if (!disposed) {
                    synchronized (this) {
                        if (!disposed) {
                            List disposables = (List) resources;
                            if (disposables == null) {
                                // Duplicates are kept in a list, so the same disposable added
                                // twice is disposed twice and needs two removes.
                                disposables = new LinkedList();
                                resources = disposables;
                            }
                            disposables.add(disposable);
                            return true;
                        }
                    }
                }

                disposable.dispose();
                return false;
            }
        }
    }

    /**
     * Remove disposable from the container without disposing it.
     *
     * @param disposable disposable to remove
     * @return {@code true} if the disposable was found and removed, {@code false} otherwise or if the container is disposed.
     */
    @Override
    public boolean remove(Disposable disposable) {
        switch (mode) {
            case 0: {
                // Null is rejected before the disposed check, so a null argument throws even on a
                // disposed container.
                Objects.requireNonNull(disposable, "disposables is null");
                if (disposed) {
                    return false;
                }

                synchronized (this) {
                    if (disposed) {
                        return false;
                    }

                    util.OpenHashSet set = (util.OpenHashSet) resources;
                    if (set != null) {
                        Object[] array = set.keys;
                        int mask = set.mask;

                        // Uses the set's own hash mixing and mask so the probe starts at the slot
                        // add would have chosen.
                        int index = util.OpenHashSet.mix(disposable.hashCode()) & mask;

                        Object o = array[index];
                        boolean found = false;

                        if (o == null) {
                            found = false;
                        } else
                        if (o.equals(disposable)) {
                            found = true;
                            // Removal goes through the set so later entries in the same probe
                            // chain stay reachable.
                            set.removeEntry(index, array, mask);
                        } else {
                            // linear probing until an empty slot or a match
                            for (;;) {
                                // Wraps around the table; with a mask of 15, index 15 goes to 0.
                                // It stops at the first empty slot, which marks the end of the
                                // probe chain.
                                index = index + 1 & mask;
                                o = array[index];
                                if (o == null) {
                                    break;
                                } else
                                if (o.equals(disposable)) {
                                    set.removeEntry(index, array, mask);
                                    found = true;
                                    break;
                                }
                            }
                        }

                        if (found) {
                            return true;
                        }
                    }
                }
                break;
            }
            default: {
                Objects.requireNonNull(disposable, "Disposable item is null");
                if (disposed) {
                    return false;
                }
                synchronized (this) {
                    if (disposed) {
                        return false;
                    }

                    List disposables = (List) resources;
                    if (disposables != null && disposables.remove(disposable)) {
                        return true;
                    }
                }
                break;
            }
        }


        return false;
    }

    /**
     * Remove disposable from the container and dispose it.
     * <p>
     * If disposable is successfully removed then it will be also disposed.
     *
     * @param disposable disposable to remove
     * @return true if the disposable was removed and disposed, false otherwise.
     */
    public boolean removeAndDispose(Disposable disposable) {
        switch (mode) {
            case 0: {
                // The child is disposed only when it was actually found and removed; otherwise it
                // is left untouched.
                if (remove(disposable)) {
                    disposable.dispose();
                    return true;
                }
                return false;
            }
            default: {
                if (remove(disposable)) {
                    disposable.dispose();
                    return true;
                }
                return false;
            }
        }
    }
}
