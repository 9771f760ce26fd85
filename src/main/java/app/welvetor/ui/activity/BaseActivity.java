/*
 * Base activity that sets the status bar look when created and handles the runtime permission
 * module's callbacks. onCreate picks a translucent or light status bar from the OS version, the
 * default night mode and the theme's isPlainTheme attribute. When permissions are denied,
 * onRequestPermissionsDenied turns them into RequiredPermission entries and shows one
 * PermissionDialogFragment under the tag "PERMISSION_REQUEST_DIALOG". Its buttons notify fragments
 * that implement PermissionRequestCallback, or open the app settings.
 * onRequestPermissionsSatisfied looks up the same tag to dismiss that dialog, and system
 * permission results are passed on to PermissionsAspect.
 */
package app.welvetor.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.util.ObjectsCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.welvetor.R;
import app.welvetor.data.RequiredPermission;

import app.dialog.PermissionDialogFragment;

import app.support.IntentUtils;
import app.support.DisplayUtils;

import java.util.ArrayList;
import java.util.Objects;

import magic.core.aspect.permission.PermissionHandler;
import magic.core.aspect.permission.PermissionsAspect;
import magic.core.module.RuntimePermissionModule;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class BaseActivity extends AppCompatActivity implements RuntimePermissionModule
{
	@Override
	@SuppressLint("InlinedApi")
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Read again on each create, so a night mode changed elsewhere applies to the next
		// activity. Only an explicit MODE_NIGHT_NO counts as light mode; follow-system and other
		// modes skip both light-mode branches.
		int nightMode = AppCompatDelegate.getDefaultNightMode(); // 매 onCreate 시 불러옴.
		Window window = getWindow();

		// API 19, or API 21 in light mode, gets a translucent status bar. API 22 matches neither
		// branch, so its status bar stays unchanged.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT // OS버전이 4.4일때
				|| ((Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) && (nightMode == AppCompatDelegate.MODE_NIGHT_NO))) // 라이트모드에서 OS버전이 5.0일때
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) // OS버전이 6.0 이상일때
				&& (nightMode == AppCompatDelegate.MODE_NIGHT_NO)) // 라이트모드일 경우
		{
			Point screenSize = DisplayUtils.screenSize;
			final TypedValue val = new TypedValue();
			// A new TypedValue has data 0, so a theme without the attribute, or with it false,
			// leaves the status bar alone.
			getTheme().resolveAttribute(R.attr.isPlainTheme, val, true);
			if (val.data != 0)
			{
				View decorView = window.getDecorView(); // DecorView
				int systemUiVisibility = decorView.getSystemUiVisibility(); // 기존 decorView's system ui visibility
				int light_status_bar = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // 상태표시줄 밝게
				// The insets controller is preferred. The fallback ORs the light flag into the
				// existing visibility bits, so the flags already set are kept.
				WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(window, decorView);
				if (windowInsetsController != null)
					windowInsetsController.setAppearanceLightStatusBars(true);
				else
					decorView.setSystemUiVisibility(systemUiVisibility | light_status_bar); // 새로운 ui visibility 설정
			}
		}
	}

	@Override
	public boolean onSupportNavigateUp()
	{
		// When super cannot navigate up, such as when no parent activity is declared, this falls
		// back to back handling and still reports the event as handled.
		if (!super.onSupportNavigateUp()) onBackPressed();
		return true;
	}

	@Override
	public void onRequestPermissionsGranted(int requestCode, @NonNull String[] grantedPermissions, @NonNull String[] deniedPermissions, Object[] syncThrowables)
	{
	}

	/**
	 * Shows an explanation dialog for denied permissions that the app can describe; otherwise it
	 * does nothing.
	 */
	@Override
	public void onRequestPermissionsDenied(int requestCode, @NonNull String[] deniedPermissions, @NonNull String[] permanentlyDeniedPermissions, Object[] syncThrowables)
	{
		FragmentManager fm = getSupportFragmentManager();
		PermissionDialogFragment dialog = (PermissionDialogFragment) fm.findFragmentByTag("PERMISSION_REQUEST_DIALOG");
		// A dialog that is already showing is left as it is, so repeated denials never stack a
		// second dialog.
		if (dialog != null && (dialog.getDialog() != null) && (dialog.getDialog().isShowing())) return;

		if (deniedPermissions.length == 0) return;
		Context context = getApplicationContext();
		ArrayList<RequiredPermission> requiredPermissions = new ArrayList<>();
		// Only location, camera, storage and phone-state permissions get an entry. Coarse and fine
		// location map to the same entry, so denying both adds it twice.
		for (String deniedPermission : deniedPermissions)
		{
			if (ObjectsCompat.equals(Manifest.permission.ACCESS_COARSE_LOCATION, deniedPermission)
					|| ObjectsCompat.equals(Manifest.permission.ACCESS_FINE_LOCATION, deniedPermission))
				requiredPermissions.add(new RequiredPermission(R.drawable.ic_location_on, context.getString(R.string.permission_name_location), context.getString(R.string.permission_description_location)));

			else if (ObjectsCompat.equals(Manifest.permission.CAMERA, deniedPermission))
				requiredPermissions.add(new RequiredPermission(R.drawable.ic_camera, context.getString(R.string.permission_name_camera), context.getString(R.string.permission_description_camera)));

			else if (ObjectsCompat.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE, deniedPermission))
				requiredPermissions.add(new RequiredPermission(R.drawable.ic_folder, context.getString(R.string.permission_name_storage), context.getString(R.string.permission_description_storage)));

			else if (ObjectsCompat.equals(Manifest.permission.READ_PHONE_STATE, deniedPermission))
				requiredPermissions.add(new RequiredPermission(R.drawable.ic_phone, context.getString(R.string.permission_name_phone), context.getString(R.string.permission_description_phone)));
		}
		// Denials made up only of permissions outside those four show no dialog.
		if (requiredPermissions.size() == 0) return;

		int flags = PermissionDialogFragment.DEFAULT_FLAGS;
		Bundle bundle = new Bundle();
		// The entries go in through the fragment arguments rather than a field, so they travel
		// with the fragment's saved state.
		bundle.putParcelableArrayList("app.welvetor.required_permissions", requiredPermissions);
		PermissionDialogFragment fragment = new PermissionDialogFragment();
		fragment.setArguments(bundle);
		// Positive tells every callback fragment which permissions to request again, negative
		// tells them the request was cancelled, and neutral opens the app settings, showing a
		// toast if that fails.
		fragment.listener = (dialog1, view, which) -> {
			switch (which)
			{
				case DialogInterface.BUTTON_POSITIVE:
					// getFragments lists only fragments added directly to this manager; child
					// fragments nested inside them are not notified.
					for (Fragment f : getSupportFragmentManager().getFragments())
					{
						if (f instanceof PermissionRequestCallback)
							((PermissionRequestCallback) f).onPermissionRequestConfirmed(requestCode, deniedPermissions, syncThrowables);
					}
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					for (Fragment f : getSupportFragmentManager().getFragments())
					{
						if (f instanceof PermissionRequestCallback)
							((PermissionRequestCallback) f).onPermissionRequestCancelled(requestCode, syncThrowables);
					}
					break;
				case DialogInterface.BUTTON_NEUTRAL:
					boolean opened = IntentUtils.openAppSettings(BaseActivity.this);
					if (!opened)
						Toast.makeText(BaseActivity.this, R.string.operation_failed_message, Toast.LENGTH_SHORT).show();
					break;
			}
			return false;
		};

		// Runs once the dialog is shown, because only then does the neutral button exist to be
		// rewired.
		fragment.showCallback = dialogInterface -> setupNeutralButton(BaseActivity.this, fragment, true, dialogInterface);
		fragment.show(fm, "PERMISSION_REQUEST_DIALOG");
	}

	@Override
	public void onRequestPermissionsSatisfied(@NonNull String[] permissions, Object[] syncThrowables)
	{
		// Any leftover permission dialog is closed once every permission is granted. Allowing
		// state loss lets this run even after the activity state is saved.
		FragmentManager fm = getSupportFragmentManager();
		PermissionDialogFragment dialog = (PermissionDialogFragment) fm.findFragmentByTag("PERMISSION_REQUEST_DIALOG");
		if (dialog != null) dialog.dismissAllowingStateLoss();
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Hands the result to the permission aspect, after the fragments have had theirs.
		try
		{
			// The aspect receives a join point with this activity and the three arguments. Any
			// Throwable it raises is wrapped in a RuntimeException, because this override cannot
			// declare checked exceptions.
			PermissionsAspect.aspectOf().onRequestPermissionsResult(Factory.makeJP(permissionsResultJoinPoint, this, this, new Object[]{requestCode, permissions, grantResults}));
		}
		catch (Throwable thrown)
		{
			throw new RuntimeException(thrown);
		}
	}

	/**
	 * Describes this class's onRequestPermissionsResult for the aspect. It is built once in the
	 * static block and reused on every call.
	 */
	private static final JoinPoint.StaticPart permissionsResultJoinPoint;

	static
	{
		Factory factory = new Factory("BaseActivity.java", BaseActivity.class);
		// The signature strings give modifier 1 (public), JVM descriptors for the int, String[]
		// and int[] parameters, their names, and a void return.
		permissionsResultJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onRequestPermissionsResult", "app.welvetor.ui.activity.BaseActivity", "int:[Ljava.lang.String;:[I", "requestCode:permissions:grantResults", "", "void"), 191);
	}

	@Override
	public void showRequestPermissionsRationale(@NonNull String[] openedPermissions, PermissionHandler permissionHandler, Object[] syncThrowables)
	{
	}

	/**
	 * Does nothing when the theme has no action bar. Otherwise it shows the up arrow, whose clicks
	 * reach onSupportNavigateUp.
	 */
	public void setupActionBar()
	{
		ActionBar actionBar = getSupportActionBar();
		if (actionBar == null) return;
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
	}

	/**
	 * Rewires the neutral button so a click opens settings and skips AlertDialog's automatic
	 * dismiss. The dialog closes only when dismissAfterClick is true. getButton returns null until the
	 * dialog is shown, so this must be called after show.
	 */
	private void configureNeutralButton(PermissionDialogFragment dialog, boolean dismissAfterClick, DialogInterface dialogInterface)
	{
		AlertDialog alertDialog = (AlertDialog) dialog.getDialog();
		if (alertDialog == null) return;
		Button button = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		if (button == null) return;
		button.setOnClickListener(v -> {
			boolean opened = IntentUtils.openAppSettings(BaseActivity.this);
			if (!opened)
				Toast.makeText(BaseActivity.this, R.string.operation_failed_message, Toast.LENGTH_SHORT).show();
			if (dismissAfterClick) dialog.dismiss();
		});
	}

	/**
	 * Static entry point that lets the dialog's show callback reach the private
	 * configureNeutralButton for a given activity.
	 */
	public static void setupNeutralButton(BaseActivity activity, PermissionDialogFragment dialog, boolean dismissAfterClick, DialogInterface dialogInterface)
	{
		activity.configureNeutralButton(dialog, dismissAfterClick, dialogInterface);
	}

	/**
	 * Implemented by fragments hosted here to learn which button the user pressed in the
	 * permission dialog.
	 */
	public interface PermissionRequestCallback
	{
		/**
		 * Called when the negative button of the permission request dialog is pressed.
		 *
		 * @param requestCode    Request code of the denied permission request.
		 * @param syncThrowables Objects passed along with the permission request.
		 * @see #onPermissionRequestConfirmed(int, String[], Object[])
		 */
		void onPermissionRequestCancelled(int requestCode, Object[] syncThrowables);

		/**
		 * Called when the positive button of the permission request dialog is pressed.
		 *
		 * @param requestCode        Request code of the denied permission request.
		 * @param deniedPermissions  Permissions that were denied in the request.
		 * @param syncThrowables     Objects passed along with the permission request.
		 * @see #onPermissionRequestCancelled(int, Object[])
		 */
		void onPermissionRequestConfirmed(int requestCode, String[] deniedPermissions, Object[] syncThrowables);
	}
}
