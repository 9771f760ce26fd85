/*
 * Tracks one permission request at a time. requestPermissions makes a PermissionHandler for the
 * intercepted call, runs its request step and returns the second element of its result.
 * onRequestPermissionsResult passes a later response to that same handler. The handler field is
 * the state the two share: it is dropped when the request step reports true, or after an
 * Activity's response arrives while no request step is running.
 */
package magic.core.aspect.permission;

import android.app.Activity;

import java.util.Arrays;

import magic.core.util.Logger;

import org.aspectj.lang.NoAspectBoundException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

public class PermissionsAspect {

    private static final String TAG = "PermissionsAspect";
    public static PermissionsAspect ajc$perSingletonInstance;
    private static Throwable ajc$initFailureCause;
    /**
     * Handler for the current request, or null when none is awaiting a response.
     */
    private PermissionHandler permissionHandler;
    /**
     * True only while requestPermissions is running, so a response that arrives during it does not
     * clear the handler.
     */
    private boolean isInRequest;
    /**
     * Number of requests made so far; it is used only in log output.
     */
    private int count;

    static {
        try {
            ajc$postClinit();
        } catch (Throwable e) {
            ajc$initFailureCause = e;
        }
    }

    private PermissionsAspect() {}

    /**
     * These static methods read and write the private fields from outside an instance.
     */
    public static String ajc$inlineAccessFieldGet$magic_core_aspect_permission_PermissionsAspect$magic_core_aspect_permission_PermissionsAspect$TAG() {
        return TAG;
    }

    public static int ajc$inlineAccessFieldGet$magic_core_aspect_permission_PermissionsAspect$magic_core_aspect_permission_PermissionsAspect$count(PermissionsAspect aspect) {
        return aspect.count;
    }

    public static void ajc$inlineAccessFieldSet$magic_core_aspect_permission_PermissionsAspect$magic_core_aspect_permission_PermissionsAspect$count(PermissionsAspect aspect,
            int count) {
        aspect.count = count;
    }

    public static void ajc$inlineAccessFieldSet$magic_core_aspect_permission_PermissionsAspect$magic_core_aspect_permission_PermissionsAspect$isInRequest(PermissionsAspect aspect,
            boolean isInRequest) {
        aspect.isInRequest = isInRequest;
    }

    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new PermissionsAspect();
    }

    public static PermissionsAspect aspectOf() {
        PermissionsAspect aspect = ajc$perSingletonInstance;
        if (aspect == null) {
            throw new NoAspectBoundException("magic.core.aspect.permission.PermissionsAspect", ajc$initFailureCause);
        }
        return aspect;
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    public void requestMethod(PermissionRequest request) {}

    public void responseMethod() {}

    public void onRequestPermissionsResult(JoinPoint job) throws Throwable {
        Logger.d(TAG, "onRequestPermissionsResult: " + job.getThis().getClass().getSimpleName()
                + ", count=" + count
                + ", permissionHandler=" + permissionHandler
        );
        if (permissionHandler != null) {
            permissionHandler.onResponse(job);
        }
        // Responses from an object that is not an Activity leave the handler in place.
        if (job.getThis() instanceof Activity && !isInRequest) {
            Logger.d(TAG, "onRequestPermissionsResult: clear");
            permissionHandler = null;
        }
    }

    public Object requestPermissions(ProceedingJoinPoint job, PermissionRequest request) throws Throwable {
        Logger.d(TAG, "requestPermissions: " + job.getThis().getClass().getSimpleName()
                + ", count=" + count++
        );
        isInRequest = true;
        permissionHandler = new PermissionHandler(job, request);
        Object[] result = permissionHandler.onRequest();
        Logger.d(TAG, "requestPermissions result: " + Arrays.toString(result));
        // A true first element drops the handler right away; otherwise it stays for
        // onRequestPermissionsResult.
        if ((boolean) result[0]) {
            permissionHandler = null;
        }
        isInRequest = false;
        // The result needs at least two elements; the second is what this advice returns.
        return result[1];
    }

}
