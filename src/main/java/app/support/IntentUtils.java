/*
 * Builds and launches system intents: sharing images through a chooser, opening the document
 * picker for images, relaunching the app from its launch intent, and opening this app's system
 * settings page. Each method first checks that some activity can handle its intent. It returns
 * true only when it started that activity.
 */
package app.support;

import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;


import java.util.ArrayList;
import java.util.List;

public class IntentUtils {


    public static boolean shareImages(@NonNull Context context, @NonNull List<Uri> uris,
                                      CharSequence clipDataLabel, CharSequence chooserTitle) {

        // An empty list returns false before any intent is built. This also keeps uris.get(0)
        // below from failing.
        if (uris.isEmpty()) {
            return false;
        }

        // One URI uses ACTION_SEND with a single stream extra; two or more use
        // ACTION_SEND_MULTIPLE with a list extra.
        final boolean single = uris.size() == 1;

        final Intent sharingIntent = new Intent(single ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE)
                .setType("image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (single) {
            sharingIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(uris));
        }

        final ContentResolver contentResolver = context.getContentResolver();
        // The clip data carries every URI, so the read-permission flag covers all of them. The
        // first URI creates the clip and the rest are appended in list order.
        final ClipData clipData = ClipData.newUri(contentResolver, clipDataLabel, uris.get(0));

        uris.stream().skip(1).forEach(nextUri -> {
            final ClipData.Item item = new ClipData.Item(nextUri);
            // From API 26 the resolver-aware addItem is used, which also adds the item's MIME
            // types to the clip description; older versions use the plain addItem.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                clipData.addItem(contentResolver, item);
            } else {
                clipData.addItem(item);
            }
        });
        sharingIntent.setClipData(clipData);

        final Intent chooser = Intent.createChooser(sharingIntent, chooserTitle);
        // The chooser is started only if it resolves to an activity; otherwise the method returns
        // false.
        final boolean sharingIntentSafe = chooser.resolveActivity(context.getPackageManager()) != null;
        if (sharingIntentSafe) {
            context.startActivity(chooser);
            return true;
        }

        return false;
    }

    /**
     * Opens the system document picker for images, with
     * {@link android.content.Intent#CATEGORY_OPENABLE}.
     *
     * @return boolean
     */
    public static boolean openImagePicker(@NonNull Object contextOrFragment, boolean multiple,
                                          boolean localOnly,
                                          int requestCode) {

        // Any object that is not an Activity is cast to Fragment, so other types throw
        // ClassCastException. The activity is used only to resolve the intent.
        final boolean isActivity = contextOrFragment instanceof Activity;
        final Activity activity = isActivity ?
                (Activity) contextOrFragment : ((Fragment) contextOrFragment).requireActivity();

        // EXTRA_ALLOW_MULTIPLE lets the user pick several images, and EXTRA_LOCAL_ONLY asks for
        // images already on the device.
        final Intent imagePickerIntent =
                new Intent(Intent.ACTION_OPEN_DOCUMENT)
                        .addCategory(Intent.CATEGORY_OPENABLE)
                        .setType("image/*")
                        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple)
                        .putExtra(Intent.EXTRA_LOCAL_ONLY, localOnly)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        final ComponentName componentName = imagePickerIntent.resolveActivity(activity.getPackageManager());

        final boolean pickerIntentSafe = componentName != null;
        if (pickerIntentSafe) {
            // The request starts from whichever object was passed, so the result with requestCode
            // comes back to that activity or fragment.
            if (isActivity) {
                ((Activity) contextOrFragment).startActivityForResult(imagePickerIntent, requestCode);
            } else {
                ((Fragment) contextOrFragment).startActivityForResult(imagePickerIntent, requestCode);
            }
            return true;
        }
        return false;
    }


    /**
     * Restarts the app through its launch intent.
     *
     * @param activity current activity
     * @return boolean
     */
    public static boolean restartApp(@NonNull Activity activity) {
        final PackageManager packageManager = activity.getPackageManager();
        // Returns false when the package manager finds no launch intent for this package.
        final Intent launchIntent = packageManager.getLaunchIntentForPackage(activity.getPackageName());
        if (launchIntent != null) {
            // clear everything
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            // With CLEAR_TASK and NEW_TASK, the launch activity starts as the root of a cleared
            // task; the zero transition below removes the switch animation.
            activity.startActivity(launchIntent);
            activity.overridePendingTransition(0, 0);
            return true;
        }
        return false;
    }

    public static boolean openAppSettings(@NonNull Context context) {
        final Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package URI points the details screen at this app's own package. The NEW_TASK flag
        // above lets a context that is not an activity start it.
        final Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        appSettingsIntent.setData(uri);
        ComponentName componentName = appSettingsIntent.resolveActivity(context.getPackageManager());
        if (componentName != null) {
            context.startActivity(appSettingsIntent);
            return true;
        }
        return false;
    }
}
