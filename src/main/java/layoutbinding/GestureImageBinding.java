/*
 * Inflates the item_image_viewer_page layout, whose ConstraintLayout root holds a GestureImageView
 * with the ID image, and exposes both views.
 */
package layoutbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.welvetor.R;

import com.alexvasilkov.gestures.views.GestureImageView;

/**
 * Binds item_image_viewer_page: a gesture-capable image view.
 */
public final class GestureImageBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final GestureImageView image;

  public GestureImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull GestureImageView image) {
    this.rootView = rootView;
    this.image = image;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static GestureImageBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Unlike the other inflate methods shown, this one takes a parent and an attach flag and hands
    // both to the inflater: the parent supplies LayoutParams for the root's layout_ attributes,
    // and attachToParent decides whether the inflater also adds the view to it.
    View root = inflater.inflate(R.layout.item_image_viewer_page, parent, attachToParent);
    return new GestureImageBinding((ConstraintLayout) root,
        ViewBindings.findChildViewById(root, R.id.image));
  }
}
