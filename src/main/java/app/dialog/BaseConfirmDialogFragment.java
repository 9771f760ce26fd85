/*
 * Builds an AlertDialog whose title, message, icon and button labels come from getters that
 * subclasses can override, and only the message has to be supplied. A button is added only when
 * its label is non-empty, and every button click is routed back to this fragment's inherited click
 * handling. Once the dialog is on screen, onShow restyles its message view and then hands control
 * to the parent's show-callback logic.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.welvetor.R;

/**
 * A generic implementation of a dismissable alert dialog.
 */
public abstract class BaseConfirmDialogFragment extends ConfirmDialogFragment {

  /**
   * Read once, when onCreateDialog builds the dialog, so later changes do not reach a dialog that
   * is already open.
   */
  public abstract CharSequence getMessageText();

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
        .setTitle(getTitleText())
        .setIconAttribute(android.R.attr.alertDialogIcon)
        .setMessage(getMessageText());
    // If the platform alert drawable resolves, it is used directly; otherwise the resource id is
    // passed instead.
    Drawable icon = ContextCompat.getDrawable(requireContext(), android.R.drawable.ic_dialog_alert);
    if (icon != null) {
      builder.setIcon(icon);
    } else {
      builder.setIcon(android.R.drawable.ic_dialog_alert);
    }
    // A null or empty label leaves the button out; the getter is called twice here, so overrides
    // should return the same value each time.
    if (!TextUtils.isEmpty(getPositiveText())) {
      builder.setPositiveButton(getPositiveText(), this);
    }
    if (!TextUtils.isEmpty(getString(android.R.string.cancel))) {
      builder.setNegativeButton(getString(android.R.string.cancel), this);
    }
    // The default getNeutralText returns null, so there is no neutral button unless a subclass
    // overrides it.
    if (!TextUtils.isEmpty(getNeutralText())) {
      builder.setNeutralButton(getNeutralText(), this);
    }
    Dialog dlg = builder.create();
    // onShow runs after the dialog's views exist, which is what lets findViewById locate the
    // message view.
    dlg.setOnShowListener(this);
    setCancelable(true);
    return dlg;
  }

  public CharSequence getTitleText() {
    return getString(android.R.string.dialog_alert_title);
  }

  public CharSequence getNeutralText() {
    return null;
  }

  public CharSequence getPositiveText() {
    return getString(android.R.string.ok);
  }

  @Override
  public void onShow(DialogInterface dialog) {
    AlertDialog alert = (AlertDialog) dialog;
    TextView message = alert.findViewById(android.R.id.message);
    if (message != null) {
      message.setTextAppearance(requireContext(), R.style.TextAppearance_App_WindowBody);
      message.setTextIsSelectable(false);
      message.setLineSpacing(0f, 1f);
      message.setAutoLinkMask(0);
    }
    TextView title = alert.findViewById(androidx.appcompat.R.id.alertTitle);
    // The parent forwards to showCallback only while the dialog is still showing.
    super.onShow(dialog);
  }
}
