/*
 * Holds a CoordinatorLayout root and a nested ProgressFrameBinding as overlay, which reaches that
 * inner binding's toolbar and progress bar. There is no factory method, so callers pass in views
 * already looked up.
 */
package layoutbinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;

public final class AppBarBinding implements ViewBinding {
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final ProgressFrameBinding overlay;

  public AppBarBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull CoordinatorLayout coordinator, @NonNull ProgressFrameBinding overlay) {
    this.rootView = rootView;
    this.overlay = overlay;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
