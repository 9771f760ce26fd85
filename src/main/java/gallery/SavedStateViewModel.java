/*
 * ViewModel that keeps the SavedStateHandle it was built with, so its users can keep state across
 * process recreation.
 */
package gallery;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

public class SavedStateViewModel extends ViewModel {

    @NonNull
    public final SavedStateHandle savedStateHandle;

    public SavedStateViewModel(@NonNull SavedStateHandle savedStateHandle) {
        this.savedStateHandle = savedStateHandle;
    }
}
