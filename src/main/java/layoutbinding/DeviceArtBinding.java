/*
 * Holds the views of a screen built on a CoordinatorLayout root: a content container, the device
 * art view, make and share buttons, a progress bar and a toolbar. No inflate or bind method is
 * defined here, so callers pass in views they have already found and the binding only stores them
 * for field access.
 */
package layoutbinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import app.welvetor.welvetor.WelveTorView;
import app.welvetor.ui.widget.ThemeOverlayToolbar;
import app.welvetor.ui.widget.WindowsInsetsAlwaysUnconsumedConstraintLayout;

import com.google.android.material.button.MaterialButton;

public final class DeviceArtBinding implements ViewBinding {
  @NonNull
  public final CoordinatorLayout rootView;

  /**
   * The container is a separate view from rootView, which is what getRoot() returns.
   */
  @NonNull
  public final WindowsInsetsAlwaysUnconsumedConstraintLayout container;

  /**
   * Typed as the custom art view, so callers reach its own methods without a cast.
   */
  @NonNull
  public final WelveTorView deviceArt;

  @NonNull
  public final MaterialButton makeButton;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final MaterialButton shareButton;

  @NonNull
  public final ThemeOverlayToolbar toolbar;

  public DeviceArtBinding(@NonNull CoordinatorLayout rootView, @NonNull Barrier buttonBarrier,
      @NonNull WindowsInsetsAlwaysUnconsumedConstraintLayout container,
      @NonNull WelveTorView deviceArt, @NonNull MaterialButton makeButton,
      @NonNull ProgressBar progress, @NonNull MaterialButton shareButton,
      @NonNull ThemeOverlayToolbar toolbar) {
    this.rootView = rootView;
    this.container = container;
    this.deviceArt = deviceArt;
    this.makeButton = makeButton;
    this.progress = progress;
    this.shareButton = shareButton;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
