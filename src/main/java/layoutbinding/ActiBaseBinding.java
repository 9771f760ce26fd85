/*
 * Wraps the acti_base layout: inflate turns the XML into views, checks that the app bar and
 * toolbar children exist, and returns a binding holding the CoordinatorLayout root and the
 * toolbar. If either checked view is absent, inflate throws instead of returning a partial
 * binding.
 */
package layoutbinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.welvetor.R;
import app.welvetor.ui.widget.ThemeOverlayToolbar;

import com.google.android.material.appbar.AppBarLayout;

public final class ActiBaseBinding implements ViewBinding {
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final ThemeOverlayToolbar toolbar;

  public ActiBaseBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull CoordinatorLayout coordinator, @NonNull ThemeOverlayToolbar toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActiBaseBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated with no parent and without attaching, so the caller decides where getRoot() goes;
    // the root element's layout_ attributes are not turned into LayoutParams here.
    View root = inflater.inflate(R.layout.acti_base, null, false);
    int id;
    // Labeled block: a missing view records its ID and breaks out to the error path below, so
    // reaching the return means both lookups found a view. The app bar is checked first, so when
    // both are absent the error names the app bar.
    missingId: {
      AppBarLayout appbar = ViewBindings.findChildViewById(root, R.id.appbar);
      if (appbar == null) {
        id = R.id.appbar;
        break missingId;
      }
      // The inflated root itself serves as the coordinator, so rootView and coordinator are the
      // same object.
      CoordinatorLayout coordinator = (CoordinatorLayout) root;
      ThemeOverlayToolbar toolbar = ViewBindings.findChildViewById(root, R.id.toolbar);
      if (toolbar == null) {
        id = R.id.toolbar;
        break missingId;
      }
      return new ActiBaseBinding((CoordinatorLayout) root, appbar, coordinator, toolbar);
    }
    // getResourceName gives the package:type/entry form, so a missing toolbar yields a message
    // ending in id/toolbar.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
