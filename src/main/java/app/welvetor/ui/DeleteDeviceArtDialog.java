/*
 * Confirmation dialog for deleting device art images. The title and delete button come from fixed
 * strings. The message is pluralized by a count read from the arguments in onCreate. A trash
 * button is offered only on Android 11 (API R) and later.
 */
package app.welvetor.ui;

import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;

import app.welvetor.R;

import app.dialog.BaseConfirmDialogFragment;

public class DeleteDeviceArtDialog extends BaseConfirmDialogFragment {
    public static final int DEFAULT_COUNT = 0;

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.delete_confirmation);
    }

    @Override
    public CharSequence getMessageText() {
        // count is both the plural selector and the format argument. In English, count 3 picks the
        // "other" form and fills in 3.
        return getResources().getQuantityString(
                R.plurals.delete_confirmation_msg_device_art_image, count, count);
    }

    @Override
    public CharSequence getNeutralText() {
        // Below API R this returns null, so no trash choice is supplied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return getString(R.string.delete_trash);
        }
        return null;
    }

    @Override
    public CharSequence getPositiveText() {
        return getString(R.string.delete);
    }

    /**
     * Set in onCreate, so the message text is only correct once onCreate has run.
     */
    public int count;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArgs();
        // A missing count argument reads as 0.
        count = args.getInt("app.welvetor.Count");
    }
}
