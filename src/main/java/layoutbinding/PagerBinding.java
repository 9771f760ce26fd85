/*
 * Inflates the acti_image_viewer layout and binds a background view, a ViewPager, a content layout
 * and a toolbar under a ConstraintLayout root. inflate feeds each lookup straight into the
 * constructor in the order the constructor declares them.
 */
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
 * Holds every view it is given: a background view, a ViewPager, the content layout and a
 * MaterialToolbar under the root.
 */
public final class PagerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final View viewerBackground;

  @NonNull
  public final ViewPager pager;

  @NonNull
  public final ConstraintLayout viewerContent;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * viewerContent is a separate ConstraintLayout from rootView.
   */
  public PagerBinding(@NonNull ConstraintLayout rootView, @NonNull View viewerBackground,
      @NonNull ViewPager pager, @NonNull ConstraintLayout viewerContent,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.viewerBackground = viewerBackground;
    this.pager = pager;
    this.viewerContent = viewerContent;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PagerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment: the root comes back detached, and its layout_ attributes are
    // not applied as LayoutParams until it gets a parent.
    View root = inflater.inflate(R.layout.acti_image_viewer, null, false);
    // Argument order must match the constructor: background, pager, content, toolbar. Each
    // lookup's type is inferred from the matching parameter, so a view of another type under that
    // ID throws ClassCastException, as does a root that is not a ConstraintLayout.
    return new PagerBinding((ConstraintLayout) root,
        ViewBindings.findChildViewById(root, R.id.viewer_background),
        ViewBindings.findChildViewById(root, R.id.pager),
        ViewBindings.findChildViewById(root, R.id.viewer_content),
        ViewBindings.findChildViewById(root, R.id.toolbar));
  }
}
