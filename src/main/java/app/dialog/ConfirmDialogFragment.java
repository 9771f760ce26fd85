package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A generic implementation of a dismissable alert dialog.
 */
public class ConfirmDialogFragment extends DialogFragment implements DialogInterface.OnShowListener,
    DialogInterface.OnClickListener, View.OnClickListener {

  /**
   * A callback interface for dialog click events.
   */
  public interface ClickCallback {

    /**
     * Triggered when a click event occurs on any button within the dialog.
     *
     * @param dialog The dialog itself.
     * @param view The View that was clicked. Could be null for onClick(DialogInterface) calls.
     * @param which The result constant, such as {@link DialogInterface#BUTTON_POSITIVE}.
     * @return If false, the dialog will be dismissed automatically.
     */
    boolean onDialogClick(DialogInterface dialog, View view, int which);
  }

  public interface ShowCallback {
    void onShow(DialogInterface dialog);
  }

  public Bundle args;
  public ClickCallback listener;
  public ShowCallback showCallback;

  @NonNull
  public Bundle getArgs() {
    // Never returns null. Without arguments an empty Bundle is cached, but it is not passed to
    // setArguments.
    if (args == null) {
      Bundle arguments = getArguments();
      args = arguments == null ? new Bundle() : arguments;
    }
    return args;
  }

  @Override
  public void onCancel(@NonNull DialogInterface dialog) {
    super.onCancel(dialog);
  }

  @Override
  public void onClick(View clicked) {
    // Clicks on a plain View are always reported as BUTTON_POSITIVE. A listener returning true
    // keeps the dialog open; with no listener it is dismissed.
    boolean handled = false;
    Dialog dialog = getDialog();
    if (listener != null) {
      handled = listener.onDialogClick(dialog, clicked, DialogInterface.BUTTON_POSITIVE);
    }
    if (!handled) {
      // The state-loss variant avoids an exception when a click arrives after state is saved.
      dismissAllowingStateLoss();
    }
  }

  @Override
  public void onDismiss(@NonNull DialogInterface dialog) {
    super.onDismiss(dialog);
  }

  @Override
  public void onShow(DialogInterface dialog) {
    Dialog alert = getDialog();
    // The callback only fires while the dialog is showing.
    if (alert != null && alert.isShowing()) {
      ShowCallback callback = showCallback;
      if (callback != null) {
        callback.onShow(dialog);
      }
    }
  }

  @Override
  public void show(@NonNull FragmentManager manager, String tag) {
    // Showing after state is saved throws IllegalStateException. It is only printed, so the dialog
    // silently does not appear.
    try {
      super.show(manager, tag);
    } catch (IllegalStateException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // which is passed through unchanged, and the view is null here.
    boolean handled = false;
    Dialog alert = getDialog();
    if (listener != null) {
      handled = listener.onDialogClick(alert, null, which);
    }
    if (!handled) {
      dismissAllowingStateLoss();
    }
  }
}
