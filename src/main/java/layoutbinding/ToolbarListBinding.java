/*
 * Holds a custom constraint-layout root with a PatchedRecyclerView list and a toolbar, the same
 * shape as TabPagerBinding without tabs or pager. The constructor also takes an app bar and a
 * coordinator, and callers supply every view because no inflate method is defined.
 */
package layoutbinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import app.welvetor.ui.widget.PatchedRecyclerView;
import app.welvetor.ui.widget.ThemeOverlayToolbar;
import app.welvetor.ui.widget.WindowsInsetsAlwaysUnconsumedConstraintLayout;

import com.google.android.material.appbar.AppBarLayout;

public final class ToolbarListBinding implements ViewBinding {
  @NonNull
  public final WindowsInsetsAlwaysUnconsumedConstraintLayout rootView;

  @NonNull
  public final PatchedRecyclerView list;

  @NonNull
  public final ThemeOverlayToolbar toolbar;

  public ToolbarListBinding(@NonNull WindowsInsetsAlwaysUnconsumedConstraintLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull CoordinatorLayout coordinator,
      @NonNull PatchedRecyclerView list, @NonNull ThemeOverlayToolbar toolbar) {
    this.rootView = rootView;
    this.list = list;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
