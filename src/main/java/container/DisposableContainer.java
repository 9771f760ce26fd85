package container;

import io.reactivex.disposables.Disposable;

/**
 * A container of disposables that can let one go without disposing it.
 */
public interface DisposableContainer {
    /**
     * Returns whether it was held. A removed disposable is not disposed.
     */
    boolean remove(Disposable disposable);
}
