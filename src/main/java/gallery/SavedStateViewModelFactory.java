package gallery;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.AbstractSavedStateViewModelFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.savedstate.SavedStateRegistryOwner;

/**
 * Builds a ViewModel by reflection, passing the SavedStateHandle to its constructor.
 */
public class SavedStateViewModelFactory extends AbstractSavedStateViewModelFactory {
    /**
     * Creates a factory that passes a {@link SavedStateHandle} to the {@link ViewModel}'s constructor.
     *
     * @param owner       {@link SavedStateRegistryOwner} which allows to provide {@link SavedStateHandle}
     *                    to {@link ViewModel}.
     * @param defaultArgs not used; no default arguments are passed on
     */
    public SavedStateViewModelFactory(SavedStateRegistryOwner owner, Bundle defaultArgs) {
        // defaultArgs is dropped; null is always passed, so the handle starts with no defaults.
        super(owner, null);
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull String key, @NonNull Class<T> modelClass,
                                          @NonNull SavedStateHandle handle) {
        try {
            // Looks up a public constructor whose parameter type is exactly the handle's runtime
            // class, so a ViewModel without such a constructor fails here.
            return modelClass.getConstructor(handle.getClass()).newInstance(handle);
        } catch (Exception e) {
            // Reflection failures are rethrown unchecked with the class name so the cause stays
            // visible.
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        }
    }
}
