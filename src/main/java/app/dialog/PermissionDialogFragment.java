/*
 * Shows a dialog that cannot be cancelled and that lists required permissions taken from the
 * fragment arguments. It has authorize, settings and cancel buttons, and all three go through the
 * inherited click handling. onCreate loads the list and dismisses the fragment when the list is
 * missing or empty, and onCreateDialog inflates the layout and binds its three child views by
 * hand. onShow then fills the list through an adapter, so the list loaded in onCreate and the
 * binding set in onCreateDialog must both exist before the dialog is shown.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import app.welvetor.R;
import app.welvetor.data.RequiredPermission;
import app.welvetor.ui.widget.PatchedRecyclerView;

import layoutbinding.DialogRequiredPermissionsBinding;

import adapter.PermissionAdapter;

import java.util.ArrayList;

public class PermissionDialogFragment extends ConfirmDialogFragment {

  public static final int DEFAULT_FLAGS = 0;

  public DialogRequiredPermissionsBinding binding;
  /**
   * Null until onCreate runs, and it stays null when the argument key is absent.
   */
  public ArrayList<RequiredPermission> permissions;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getArgs falls back to an empty Bundle when there are no arguments, so a missing key gives
    // null instead of failing.
    permissions =
        getArgs().getParcelableArrayList("app.welvetor.required_permissions");
    // A missing or empty list dismisses the fragment, so no empty permission dialog is left on
    // screen.
    if (permissions == null || permissions.size() == 0) {
      dismiss();
    }
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    View view = getLayoutInflater().inflate(R.layout.dialog_required_permissions, null, false);
    // id of the view being looked up, reported if it is missing
    int id = R.id.permission_list;
    // id is updated before each lookup so that it names the first missing view; for example, if
    // titleSpacer is absent, id holds R.id.titleSpacer when the throw below is reached.
    PatchedRecyclerView permissionList = ViewBindings.findChildViewById(view, R.id.permission_list);
    if (permissionList != null) {
      id = R.id.titleSpacer;
      Space titleSpacer = ViewBindings.findChildViewById(view, R.id.titleSpacer);
      if (titleSpacer != null) {
        id = R.id.tv_note;
        TextView note = ViewBindings.findChildViewById(view, R.id.tv_note);
        if (note != null) {
          // The cast assumes the inflated root of the layout is a ConstraintLayout.
          binding = new DialogRequiredPermissionsBinding((ConstraintLayout) view, permissionList, titleSpacer, note);
          Dialog dlg = new AlertDialog.Builder(requireContext())
              .setView(binding.root)
              .setTitle(R.string.permission_request)
              .setPositiveButton(R.string.authorize, this)
              .setNeutralButton(R.string.settings, this)
              .setNegativeButton(android.R.string.cancel, this).create();
          // don't allow cancelling/back button/etc.
          setCancelable(false);
          // Registering the show listener makes onShow populate the list once the dialog is
          // visible.
          dlg.setOnShowListener(this);
          return dlg;
        }
      }
    }
    // Reached only when one of the nested lookups returned null.
    String resourceName = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  @Override
  public void onShow(DialogInterface dialog) {
    // The binding was set in onCreateDialog, so the list is filled only when a dialog exists.
    if (getDialog() != null) {
      PermissionAdapter adapter = new PermissionAdapter();
      binding.permissionList.setAdapter(adapter);
      // Receives the list read in onCreate.
      adapter.submitList(permissions);
    }
    super.onShow(dialog);
  }
}
