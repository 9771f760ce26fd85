/*
 * Binds views under an existing root instead of inflating: bind looks up a title, a progress bar,
 * a message and a space by ID, and the binding exposes the title, progress bar and message
 * alongside the ConstraintLayout root.
 */
package layoutbinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.welvetor.R;

public final class ProgressTextBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView message;

  public ProgressTextBinding(@NonNull ConstraintLayout rootView, @NonNull TextView title,
      @NonNull ProgressBar progress, @NonNull TextView message, @NonNull Space space) {
    this.rootView = rootView;
    this.title = title;
    this.progress = progress;
    this.message = message;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Works on a view that is already inflated; the root must be a ConstraintLayout or the cast
   * throws, and each lookup's type comes from the matching constructor parameter, so a view of
   * another type under that ID throws ClassCastException.
   */
  @NonNull
  public static ProgressTextBinding bind(@NonNull View root) {
    return new ProgressTextBinding((ConstraintLayout) root,
        ViewBindings.findChildViewById(root, R.id.title),
        ViewBindings.findChildViewById(root, R.id.progress),
        ViewBindings.findChildViewById(root, R.id.message),
        ViewBindings.findChildViewById(root, R.id.space));
  }
}
