/*
 * Gives fragments the RuntimePermissionModule callbacks. onRequestPermissionsResult describes its
 * own call as an AspectJ join point whose arguments are requestCode, permissions and grantResults,
 * the order PermissionHandler.onResponse reads, and passes it to PermissionsAspect. The denied,
 * satisfied and rationale callbacks go on to the host activity when it implements
 * RuntimePermissionModule. A confirmed explanation becomes onPermissionsChecked for subclasses.
 */
package app.welvetor.ui.fragment;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.welvetor.ui.activity.BaseActivity;

import magic.core.aspect.permission.PermissionHandler;
import magic.core.aspect.permission.PermissionsAspect;
import magic.core.module.RuntimePermissionModule;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Base for the app's fragments: hands permission results to PermissionsAspect and passes the
 * answers it does not handle itself on to its activity.
 */
public class BaseFragment extends Fragment implements RuntimePermissionModule, BaseActivity.PermissionRequestCallback {

	/**
	 * Built once per class, so each result call only needs makeJP with its own arguments.
	 */
	private static final JoinPoint.StaticPart permissionsResultJoinPoint;

	static {
		Factory factory = new Factory("BaseFragment.java", BaseFragment.class);
		// These signature strings must match the override below, including its name and its
		// parameter types and names; changing that method means changing them here.
		permissionsResultJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onRequestPermissionsResult", "app.welvetor.ui.fragment.BaseFragment", "int:[Ljava.lang.String;:[I", "requestCode:permissions:grantResults", "", "void"), 60);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// The Fragment's own handling runs before the aspect sees the result.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The aspect call may throw any Throwable, but this override cannot declare checked
		// exceptions, so the throwable is wrapped with itself as the cause.
		try {
			PermissionsAspect.aspectOf().onRequestPermissionsResult(Factory.makeJP(permissionsResultJoinPoint, this, this, new Object[]{requestCode, permissions, grantResults}));
		} catch (Throwable thrown) {
			throw new RuntimeException(thrown);
		}
	}

	/**
	 * Left empty: subclasses override it to act on a grant.
	 */
	@Override
	public void onRequestPermissionsGranted(int requestCode, @NonNull String[] grantedPermissions, @NonNull String[] deniedPermissions, Object[] syncThrowables) {
	}

	@Override
	public void onRequestPermissionsDenied(int requestCode, @NonNull String[] deniedPermissions, @NonNull String[] permanentlyDeniedPermissions, Object[] syncThrowables) {
		// When the fragment is detached, getActivity is null, the instanceof test fails and the
		// callback is dropped.
		if (getActivity() instanceof RuntimePermissionModule)
			((RuntimePermissionModule) getActivity()).onRequestPermissionsDenied(requestCode, deniedPermissions, permanentlyDeniedPermissions, syncThrowables);
	}

	@Override
	public void onRequestPermissionsSatisfied(@NonNull String[] permissions, Object[] syncThrowables) {
		if (getActivity() instanceof RuntimePermissionModule)
			((RuntimePermissionModule) getActivity()).onRequestPermissionsSatisfied(permissions, syncThrowables);
	}

	@Override
	public void showRequestPermissionsRationale(@NonNull String[] openedPermissions, PermissionHandler permissionHandler, Object[] syncThrowables) {
		if (getActivity() instanceof RuntimePermissionModule)
			((RuntimePermissionModule) getActivity()).showRequestPermissionsRationale(openedPermissions, permissionHandler, syncThrowables);
	}

	/**
	 * Called when the permission state has been checked again (the user confirmed the explanation);
	 * subclasses rerun the action of the request code.
	 */
	public void onPermissionsChecked(int requestCode, String[] deniedPermissions, Object[] args) {
	}

	@Override
	public void onPermissionRequestConfirmed(int requestCode, String[] deniedPermissions, Object[] syncThrowables) {
		// syncThrowables is what PermissionHandler passed as job.getArgs(), so subclasses get the
		// intercepted call's original arguments.
		onPermissionsChecked(requestCode, deniedPermissions, syncThrowables);
	}

	/**
	 * A cancelled request is ignored unless a subclass overrides this.
	 */
	@Override
	public void onPermissionRequestCancelled(int requestCode, Object[] syncThrowables) {
	}
}
