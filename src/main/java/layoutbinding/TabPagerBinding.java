/*
 * Holds a tabbed screen's views under a custom constraint-layout root: a list, a TabLayout, a
 * ViewPager2 pager and a toolbar, all given to the constructor. No inflate or bind method is
 * defined here, so the caller finds every view.
 */
package layoutbinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import app.welvetor.ui.widget.PatchedRecyclerView;
import app.welvetor.ui.widget.ThemeOverlayToolbar;
import app.welvetor.ui.widget.WindowsInsetsAlwaysUnconsumedConstraintLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

public final class TabPagerBinding implements ViewBinding {
  @NonNull
  public final WindowsInsetsAlwaysUnconsumedConstraintLayout rootView;

  @NonNull
  public final PatchedRecyclerView list;

  @NonNull
  public final TabLayout tabs;

  /**
   * The pager is a ViewPager2, not the older ViewPager used in PagerBinding, so the adapter and
   * page-change APIs differ between the two bindings.
   */
  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final ThemeOverlayToolbar toolbar;

  public TabPagerBinding(@NonNull WindowsInsetsAlwaysUnconsumedConstraintLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull CoordinatorLayout coordinator,
      @NonNull PatchedRecyclerView list, @NonNull TabLayout tabs, @NonNull ViewPager2 pager,
      @NonNull ThemeOverlayToolbar toolbar) {
    this.rootView = rootView;
    this.list = list;
    this.tabs = tabs;
    this.pager = pager;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
