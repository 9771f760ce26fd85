/*
 * Shows a bottom-anchored progress dialog during deletion that the user cannot dismiss by tapping
 * outside or pressing back. onCreate reads the item count from the arguments and observes
 * deleteEvents on the parent fragment's view model through a SwitchObserver. onShow resets the
 * count label, percent label and bar to zero of the count. onDeleteEvent moves them forward for
 * event types 1 and 2 and dismisses the dialog on type 5.
 */
package app.welvetor.deviceartgallery;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import app.welvetor.R;

import app.dialog.ConfirmDialogFragment;
import app.welvetor.ui.SwitchObserver;

import layoutbinding.ProgressTextBinding;

import java.util.Locale;

public class FileDeletionDialog extends ConfirmDialogFragment {
    public ProgressTextBinding binding;
    public int itemCount;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        itemCount = getArgs().getInt("app.welvetor.Count");
        // Taken from the parent fragment so the dialog shares the gallery's view model;
        // requireParentFragment throws IllegalStateException when there is no parent fragment.
        var vm = DeviceArtGalleryFragment.obtainViewModel(requireParentFragment());
        // With the dialog as lifecycle owner, updates stop when the dialog is destroyed.
        vm.deleteEvents.observe(this, new SwitchObserver(this, 0));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        var inflater = getLayoutInflater();
        var view = inflater.inflate(R.layout.dialog_file_deletion, null, false);
        binding = ProgressTextBinding.bind(view);
        var builder = new AlertDialog.Builder(requireContext(), R.style.ThemeOverlay_App_Dialog_BottomSlide)
                .setView(binding.getRoot())
                .setTitle(R.string.deleting_msg)
                .setNegativeButton(android.R.string.cancel, this);
        var dialog = builder.create();
        // Back presses and outside touches do nothing; the cancel button or a type 5 event closes
        // the dialog.
        setCancelable(false);
        dialog.setOnShowListener(this);
        var window = dialog.getWindow();
        // getWindow can return null, and the gravity is then left as it is.
        if (window != null) window.setGravity(Gravity.BOTTOM);
        return dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        super.onShow(dialog);
        // A count of 0 makes the percent label and bar divide by zero.
        updateCountLabel(0, itemCount);
        updatePercentLabel(0, itemCount);
        updateProgressBar(0, itemCount);
    }

    public void onDeleteEvent(DeviceArtGalleryViewModel.DeleteEvent event) {
        if (event.type == 1) {
            updateCountLabel(0, event.total);
            updatePercentLabel(0, event.total);
            updateProgressBar(0, event.total);
        } else if (event.type == 2) {
            updateCountLabel(event.progress, event.total);
            updatePercentLabel(event.progress, event.total);
            updateProgressBar(event.progress, event.total);
        } else if (event.type == 5) {
            dismiss();
        }
    }

    public final void updateProgressBar(int current, int max) {
        // Percent on the 0 to 100 bar. A max of 0 throws ArithmeticException.
        int progress = current * 100 / max;
        binding.progress.setProgress(progress);
    }

    public final void updateCountLabel(int current, int max) {
        String s = String.format(Locale.getDefault(), "%1$d/%2$d", current, max);
        binding.title.setText(s);
    }

    public final void updatePercentLabel(int current, int max) {
        // Integer division rounds down: 1 of 3 shows 33%.
        int p = current * 100 / max;
        String s = String.format(Locale.getDefault(), "%1$d%%", p);
        binding.message.setText(s);
    }
}
