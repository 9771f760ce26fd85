/*
 * Holds the root ConstraintLayout and the permission list of the required-permissions dialog;
 * getRoot hands that root to whoever shows the dialog.
 */
package layoutbinding;

import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import app.welvetor.ui.widget.PatchedRecyclerView;

/**
 * Binds dialog_required_permissions; the spacer and note are looked up but not kept.
 */
public final class DialogRequiredPermissionsBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final PatchedRecyclerView permissionList;

  /**
   * All four views must be non-null, although titleSpacer and note are only accepted, not stored.
   */
  public DialogRequiredPermissionsBinding(@NonNull ConstraintLayout root,
      @NonNull PatchedRecyclerView permissionList, @NonNull Space titleSpacer,
      @NonNull TextView note) {
    this.root = root;
    this.permissionList = permissionList;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }
}
