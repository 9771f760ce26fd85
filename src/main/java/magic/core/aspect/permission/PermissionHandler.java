/*
 * Wraps one intercepted call and its PermissionRequest. onRequest checks each permission against
 * the requester's context and runs the call when all are held. Otherwise it shows the requester's
 * rationale, passing itself so the request can be resumed, or asks the platform for the missing
 * ones. onResponse takes the matching result, sorts it into granted, denied and permanently
 * denied, and reports to the requester. The requester must be an Activity or Fragment implementing
 * RuntimePermissionModule, or the casts throw.
 */
package magic.core.aspect.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import magic.core.module.RuntimePermissionModule;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

/**
 * Runs one @PermissionRequest call: proceeds when every permission is granted, otherwise asks the
 * requester (an Activity or Fragment) for them and later tells it the answer.
 */
public class PermissionHandler {

    private final ProceedingJoinPoint job;
    private final PermissionRequest request;

    public PermissionHandler(ProceedingJoinPoint job, PermissionRequest request) {
        this.job = job;
        this.request = request;
    }

    /**
     * @return {true, result of the call} when it ran; {false, null} when permissions were asked for
     */
    public Object[] onRequest() throws Throwable {
        Object target = job.getThis();
        // requireContext throws when the fragment is detached; any other target is cast to Context
        // directly.
        Context context = target instanceof Fragment ? ((Fragment) target).requireContext() : (Context) target;
        List<String> denied = new ArrayList<>();
        for (String permission : request.value()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) denied.add(permission);
        }
        // Only reached when the denied list is empty; the call runs right away and its result is
        // the second element.
        if (denied.isEmpty()) return new Object[]{true, job.proceed()};
        String[] permissions = denied.toArray(new String[0]);
        // The rationale is shown only if the annotation asks for explanations and at least one
        // missing permission would show one; otherwise the platform is asked directly.
        if (request.explain() && shouldShowRationale(target, permissions)) {
            ((RuntimePermissionModule) target).showRequestPermissionsRationale(permissions, this, job.getArgs());
        } else if (target instanceof Fragment) {
            ((Fragment) target).requestPermissions(permissions, request.requestCode());
        } else {
            ActivityCompat.requestPermissions((Activity) target, permissions, request.requestCode());
        }
        return new Object[]{false, null};
    }

    /**
     * @param result the join point of onRequestPermissionsResult(int, String[], int[])
     */
    public void onResponse(JoinPoint result) throws Throwable {
        Object[] args = result.getArgs();
        int requestCode = (Integer) args[0];
        // Results for other request codes are ignored, so this handler reacts only to its own
        // request code.
        if (requestCode != request.requestCode()) return;
        String[] permissions = (String[]) args[1];
        int[] grantResults = (int[]) args[2];
        Object target = job.getThis();
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        List<String> permanentlyDenied = new ArrayList<>();
        // The platform gives grantResults in the same order and length as permissions.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
                // Once a permission is denied, a false rationale means the system will not ask
                // again, e.g. after the user picked "don't ask again", so it is listed in both
                // lists.
                if (!shouldShowRationale(target, permissions[i])) permanentlyDenied.add(permissions[i]);
            }
        }
        RuntimePermissionModule module = (RuntimePermissionModule) target;
        // A cancelled request comes back with empty arrays: granted is then empty, so it takes the
        // denied branch with empty lists.
        if (denied.isEmpty() && !granted.isEmpty()) {
            // job.getArgs() hands the intercepted call's arguments through to the callbacks.
            module.onRequestPermissionsGranted(requestCode, granted.toArray(new String[0]), new String[0], job.getArgs());
        } else {
            module.onRequestPermissionsDenied(requestCode, denied.toArray(new String[0]), permanentlyDenied.toArray(new String[0]), job.getArgs());
        }
    }

    /**
     * True as soon as any one of the permissions would show a rationale; false for an empty list.
     */
    private static boolean shouldShowRationale(Object target, String... permissions) {
        for (String permission : permissions) {
            if (target instanceof Fragment ? ((Fragment) target).shouldShowRequestPermissionRationale(permission)
                    : ActivityCompat.shouldShowRequestPermissionRationale((Activity) target, permission)) return true;
        }
        return false;
    }
}
