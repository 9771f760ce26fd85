/*
 * Holds the views of a refreshable list screen: a custom constraint-layout root, a
 * PatchedRecyclerView list, a NestedScrollView, a PatchedSwipeRefreshLayout and a toolbar. Callers
 * pass views already found to the constructor; nothing here inflates them or checks them.
 */
package layoutbinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import app.welvetor.ui.widget.PatchedRecyclerView;
import app.welvetor.ui.widget.PatchedSwipeRefreshLayout;
import app.welvetor.ui.widget.ThemeOverlayToolbar;
import app.welvetor.ui.widget.WindowsInsetsAlwaysUnconsumedConstraintLayout;

import com.google.android.material.appbar.AppBarLayout;

public final class SwipeListBinding implements ViewBinding {
  /**
   * Unlike the CoordinatorLayout-rooted bindings, the root here is the custom constraint layout,
   * and the coordinator arrives as a separate constructor argument.
   */
  @NonNull
  public final WindowsInsetsAlwaysUnconsumedConstraintLayout rootView;

  @NonNull
  public final PatchedRecyclerView list;

  /**
   * scroll and list are separate fields, each holding its own view.
   */
  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final PatchedSwipeRefreshLayout refresh;

  @NonNull
  public final ThemeOverlayToolbar toolbar;

  public SwipeListBinding(
      @NonNull WindowsInsetsAlwaysUnconsumedConstraintLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull CoordinatorLayout coordinator,
      @NonNull PatchedRecyclerView list, @NonNull NestedScrollView scroll,
      @NonNull PatchedSwipeRefreshLayout refresh, @NonNull ThemeOverlayToolbar toolbar) {
    this.rootView = rootView;
    this.list = list;
    this.scroll = scroll;
    this.refresh = refresh;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
