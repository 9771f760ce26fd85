/*
 * Pairs a ConstraintLayout root with a single PatchedRecyclerView list; callers build it through
 * the constructor with views already found, and getRoot() returns the root for attaching.
 */
package layoutbinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import app.welvetor.ui.widget.PatchedRecyclerView;

public final class ListBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final PatchedRecyclerView list;

  public ListBinding(@NonNull ConstraintLayout rootView,
      @NonNull PatchedRecyclerView list) {
    this.rootView = rootView;
    this.list = list;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
