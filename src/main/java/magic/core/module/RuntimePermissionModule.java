/*
 * Callbacks that PermissionHandler sends to the screen that asked for runtime permissions:
 * granted, denied, already satisfied, or a rationale to show. The rationale callback is handed the
 * handler itself, and every callback carries a syncThrowables array.
 */
package magic.core.module;

import androidx.annotation.NonNull;

import magic.core.aspect.permission.PermissionHandler;

/**
 * What PermissionHandler calls on the activity or fragment that asked for permissions.
 */
public interface RuntimePermissionModule {

    void onRequestPermissionsGranted(int requestCode, @NonNull String[] grantedPermissions, @NonNull String[] deniedPermissions, Object[] syncThrowables);

    void onRequestPermissionsDenied(int requestCode, @NonNull String[] deniedPermissions, @NonNull String[] permanentlyDeniedPermissions, Object[] syncThrowables);

    void onRequestPermissionsSatisfied(@NonNull String[] permissions, Object[] syncThrowables);

    void showRequestPermissionsRationale(@NonNull String[] openedPermissions, PermissionHandler permissionHandler, Object[] syncThrowables);
}
