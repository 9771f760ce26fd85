/*
 * Holds a FrameLayout root with a toolbar and a progress bar; AppBarBinding keeps an instance of
 * it as its overlay field, so those two views can be reached through that outer binding.
 */
package layoutbinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import app.welvetor.ui.widget.ThemeOverlayToolbar;

public final class ProgressFrameBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ThemeOverlayToolbar toolbar;

  @NonNull
  public final ProgressBar progress;

  public ProgressFrameBinding(@NonNull FrameLayout rootView,
      @NonNull ThemeOverlayToolbar toolbar, @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.progress = progress;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
