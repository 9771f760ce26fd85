// Stand-in for the view-binding runtime (androidx.databinding:viewbinding), which is not served here.
// Only what the app's binding classes use.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
