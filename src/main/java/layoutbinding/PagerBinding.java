package layoutbinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.MaterialToolbar;

import app.welvetor.R;

/**
 * Holds every view it is given: a divider, a ViewPager, an inner layout and a MaterialToolbar
 * under the root.
 */
public final class PagerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final ViewPager pager;

  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * layout is a separate ConstraintLayout from rootView.
   */
  public PagerBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull ViewPager pager, @NonNull ConstraintLayout layout,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.divider = divider;
    this.pager = pager;
    this.layout = layout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PagerBinding inflate(@NonNull LayoutInflater inflater) {
    View root = inflater.inflate(R.layout.acti_image_viewer, null, false);
    return new PagerBinding((ConstraintLayout) root,
        ViewBindings.findChildViewById(root, R.id.viewer_background),
        ViewBindings.findChildViewById(root, R.id.pager),
        ViewBindings.findChildViewById(root, R.id.viewer_content),
        ViewBindings.findChildViewById(root, R.id.toolbar));
  }
}
