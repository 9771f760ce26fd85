/*
 * Drives SettingsActivity's denial callback under Robolectric and inspects the dialog fragment it
 * shows. A storage denial lists one named row. Its neutral button opens the app-details settings
 * screen and closes the dialog. A denial of audio recording alone shows no dialog at all.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.welvetor.R;
import app.welvetor.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogFragmentTest {

    private final SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

    private PermissionDialogFragment deny(String... permissions) {
        // This reports request code 1024 with no permanently denied permissions.
        activity.onRequestPermissionsDenied(1024, permissions, new String[0], new Object[0]);
        // The fragment commit is posted to the main looper, so the lookup below finds nothing
        // until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return (PermissionDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PERMISSION_REQUEST_DIALOG");
    }

    @Test
    public void deniedStorageIsExplainedAndSettingsOpen() {
        // a settings app that shows app details
        ResolveInfo settingsApp = new ResolveInfo();
        settingsApp.activityInfo = new ActivityInfo();
        settingsApp.activityInfo.name = "AppDetails";
        settingsApp.activityInfo.packageName = "com.android.settings";
        settingsApp.activityInfo.applicationInfo = new ApplicationInfo();
        settingsApp.activityInfo.applicationInfo.packageName = "com.android.settings";
        // Gives the sandbox package manager an activity that matches the exact action and package
        // URI the neutral button fires, so that intent resolves.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)), settingsApp);

        PermissionDialogFragment dialog = deny(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // One denied permission gives exactly one row.
        assertEquals(1, dialog.binding.permissionList.getAdapter().getItemCount());
        TextView title = dialog.binding.permissionList.getChildAt(0).findViewById(R.id.title);
        assertEquals(activity.getString(R.string.permission_name_storage), title.getText().toString());

        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        // The data is "package:" followed by the application id.
        assertEquals("package:app.welvetor", next.getDataString());
        // The click also dismisses the dialog.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void unmappedPermissionsShowNoDialog() {
        // Null means no fragment was added under the dialog's tag.
        assertNull(deny(Manifest.permission.RECORD_AUDIO));
    }
}
