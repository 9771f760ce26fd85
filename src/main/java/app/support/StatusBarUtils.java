package app.support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.core.view.WindowCompat;

import com.google.android.material.snackbar.Snackbar;

import app.welvetor.R;

/**
 * Status bar colour and icon style, and opening a saved picture in a viewer app.
 */
public final class StatusBarUtils {

    private StatusBarUtils() {
    }

    /**
     * Colours the status bar; light means dark icons on a light bar.
     */
    public static void setLightStatusBar(Activity activity, boolean light, @ColorInt int color) {
        Window window = activity.getWindow();
        window.setStatusBarColor(color);
        // light = true gives dark icons, for a light colour.
        WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightStatusBars(light);
    }

    /**
     * Opens the content URI in an app that views images, then dismisses the snackbar whose action
     * started it.
     */
    public static void openFile(Context context, Uri contentUri, Snackbar snackbar, View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(contentUri, "image/*");
        // The viewer app is granted read access to this Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
            // The snackbar is dismissed only after a successful start. With no viewer app it stays
            // and a toast explains.
            snackbar.dismiss();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_handleable_app_message, Toast.LENGTH_SHORT).show();
        }
    }
}
