/*
 * Holds a ConstraintLayout root and a PatchedRecyclerView list taken through its constructor; no
 * inflate or bind method is defined here, so callers find the views themselves and getRoot()
 * returns the root.
 */
package layoutbinding;

import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import app.welvetor.ui.widget.PatchedRecyclerView;

public final class RecyclerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final PatchedRecyclerView list;

  public RecyclerBinding(@NonNull ConstraintLayout rootView,
      @NonNull PatchedRecyclerView list, @NonNull Space space, @NonNull TextView emptyText) {
    this.rootView = rootView;
    this.list = list;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
