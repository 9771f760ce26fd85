/*
 * Hosts the device-art maker screen: it sets up an edge-to-edge window, inflates the layout that
 * holds the fragment container, obtains a DeviceArtViewModel and starts loading its config. Each
 * published config that did not come from an update triggers a server update check for its
 * version, and a local broadcast receiver hears config-updated messages for the same view model.
 * As a navigation host it adds fragments to a named back stack and pops them by name or predicate,
 * skipping any change once fragment state is saved. Action modes swap the status bar colour and
 * icon style.
 */
package app.welvetor.welvetor;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.ThemeUtils;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.AbstractSavedStateViewModelFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.welvetor.App;
import app.welvetor.R;
import app.welvetor.ui.activity.BaseActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import navigation.NavigationHost;
import app.support.PrefKeys;
import app.support.StatusBarUtils;
import app.welvetor.target.AppUtils;
import app.welvetor.target.ConfigProviderWrapper;
import app.welvetor.target.DeviceArtLocalSource;

import java.util.function.Predicate;

public class WelveTorActivity extends BaseActivity implements NavigationHost {
	
	public DeviceArtViewModel viewModel;
	public LocalBroadcastManager broadcastManager;
	public MessageReceiver messageReceiver;
	
	@NonNull
	public static DeviceArtViewModel obtainViewModel(FragmentActivity fragmentActivity) {
		
		var localDataSource = DeviceArtLocalSource.getInstance();
		var appUtils = AppUtils.getInstance();
		var configProvider = ConfigProviderWrapper.getInstance(localDataSource, appUtils);
		
		// Passing the activity as the saved-state owner gives the view model a SavedStateHandle
		// tied to this activity's saved state; null means no default arguments.
		var viewModelFactory = new AbstractSavedStateViewModelFactory(fragmentActivity, null) {
			
			@NonNull
			@Override
			public <T extends ViewModel> T create(@NonNull String key, @NonNull Class<T> modelClass, @NonNull SavedStateHandle handle) {
				
				try {
					// The view model is built through its (config provider, saved state handle) constructor
					var constructor = modelClass.getConstructor(configProvider.getClass(), handle.getClass());
					// getConstructor needs a public constructor whose parameter types equal the
					// runtime classes of both arguments exactly, not supertypes; any reflection
					// failure is rethrown as a RuntimeException naming the class.
					return constructor.newInstance(configProvider, handle);
				} catch(Exception e) {
					throw new RuntimeException("Cannot create an instance of " + modelClass, e);
				}
			}
		};
		
		// ViewModelProvider keeps one instance per activity store, so the factory runs only on the
		// first request and later calls, including after rotation, return the same view model.
		return new ViewModelProvider(fragmentActivity, viewModelFactory).get(DeviceArtViewModel.class);
	}
	
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		var window = getWindow();
		var typedValue = new TypedValue();
		// Resolves the theme's background colour so the window background matches it once content
		// is drawn behind the system bars.
		getTheme().resolveAttribute(android.R.attr.colorBackground, typedValue, true);
		
		window.setBackgroundDrawable(new ColorDrawable(typedValue.data));
		window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The layout flags let content extend under the status bar while keeping insets stable as
		// bars show or hide.
		var decorView = window.getDecorView();
		//noinspection deprecation
		decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		
		// Setting the status bar colour needs API 21, so older devices keep the theme's default.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			//noinspection deprecation
			window.setStatusBarColor(Color.TRANSPARENT);
		}
		
		// Inflated without a parent, so the root view's layout parameters come from
		// setContentView.
		var rootView = getLayoutInflater().inflate(R.layout.acti_device_art_maker, null, false);
		setContentView(rootView);
		
		viewModel = obtainViewModel(this);
		
		viewModel.configLiveData
				.observe(this, config -> {
					// Null configs and configs flagged as from an update are skipped, so
					// republishing an updated config starts no further check; the request runs on
					// an io thread and AppUtils handles its result on the main thread.
					if(config != null && !config.isFromUpdate()) {
						PrefKeys.deviceArtApi.updateConfig(config.getVersion())
								.subscribeOn(Schedulers.io())
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(new AppUtils());
					}
				});
		
		viewModel.loadConfig(false);
		
		// The receiver listens only for the config-updated action through the in-process
		// LocalBroadcastManager; registering here pairs with unregistering in onDestroy.
		messageReceiver = new MessageReceiver(viewModel);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		
		var messageFilter = new IntentFilter();
		
		messageFilter.addAction("app.welvetor.DEVICE_ART_CONFIG_UPDATED");
		
		broadcastManager.registerReceiver(messageReceiver, messageFilter);
	}
	
	@Override
	public void onDestroy() {
		broadcastManager.unregisterReceiver(messageReceiver);
		
		super.onDestroy();
	}
	
	@Override
	@SuppressLint("RestrictedApi")
	public void onSupportActionModeStarted(@NonNull androidx.appcompat.view.ActionMode mode) {
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// While an action mode is shown the status bar takes colorSecondary with the light
			// status bar style turned off.
			@ColorInt var statusBarColor = ThemeUtils.getThemeAttrColor(this, R.attr.colorSecondary);
			StatusBarUtils.setLightStatusBar(this, false, statusBarColor);
		}
		
		super.onSupportActionModeStarted(mode);
	}
	
	@Override
	@SuppressLint("RestrictedApi")
	public void onSupportActionModeFinished(@NonNull androidx.appcompat.view.ActionMode mode) {
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			@ColorInt var statusBarColor = ThemeUtils.getThemeAttrColor(this, R.attr.colorPrimary);
			@AppCompatDelegate.NightMode var nightMode = AppCompatDelegate.getDefaultNightMode();
			// Light status bar icons are restored only for explicit day mode, or when following
			// the system and App reports MODE_NIGHT_NO.
			StatusBarUtils.setLightStatusBar(this, nightMode == AppCompatDelegate.MODE_NIGHT_NO || (nightMode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM && App.instance.nightMode == AppCompatDelegate.MODE_NIGHT_NO), statusBarColor);
		}
		super.onSupportActionModeFinished(mode);
	}
	
	@Nullable
	@Override
	public androidx.appcompat.view.ActionMode onWindowStartingSupportActionMode(@NonNull androidx.appcompat.view.ActionMode.Callback callback) {
		return super.onWindowStartingSupportActionMode(callback);
	}
	
	@Nullable
	@Override
	public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
		return super.onWindowStartingActionMode(callback);
	}
	
	@Override
	public void onActionModeStarted(ActionMode mode) {
		super.onActionModeStarted(mode);
	}
	
	@Override
	public void onActionModeFinished(ActionMode mode) {
		super.onActionModeFinished(mode);
	}
	
	@Override
	public void onBackPressed() {
		
		// With an empty back stack the task moves to the background instead of finishing, so the
		// activity is not destroyed.
		if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
			moveTaskToBack(true);
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void navigateTo(@NonNull String targetFragment, @Nullable Bundle args) {
		
		var fragmentManager = getSupportFragmentManager();
		
		// Committing after state is saved throws IllegalStateException, so navigation is dropped
		// silently in that window.
		if(fragmentManager.isStateSaved()) {
			return;
		}
		
		var fragmentFactory = fragmentManager.getFragmentFactory();
		var classLoader = getClassLoader();
		var fragment = fragmentFactory.instantiate(classLoader, targetFragment);
		fragment.setArguments(args);
		var fragmentTransition = fragmentManager.beginTransaction();
		fragmentTransition.setCustomAnimations(R.animator.nav_default_enter_anim, R.animator.nav_default_exit_anim, R.animator.nav_default_pop_enter_anim, R.animator.nav_default_pop_exit_anim);
		// Fragments are added rather than replaced, so earlier ones stay beneath; the back stack
		// entry is named with targetFragment, which popBackStack matches by name.
		fragmentTransition.add(R.id.nav_host_fragment_container, fragment, fragment.getClass().getName());
		fragmentTransition.setPrimaryNavigationFragment(fragment);
		fragmentTransition.setReorderingAllowed(true);
		fragmentTransition.addToBackStack(targetFragment);
		fragmentTransition.commit();
	}
	
	@Override
	public boolean popBackStack(@Nullable String targetFragment) {
		
		var fragmentManager = getSupportFragmentManager();
		var entryCount = fragmentManager.getBackStackEntryCount();
		
		if(entryCount == 0) {
			return false;
		}
		
		// A null name with flag 0 pops only the top entry; a given name with
		// POP_BACK_STACK_INCLUSIVE pops that entry and every entry above it.
		var isFragmentNotSet = TextUtils.isEmpty(targetFragment);
		var isStateSaved = fragmentManager.isStateSaved();
		
		if(isStateSaved) {
			return false;
		}
		
		fragmentManager.popBackStack(targetFragment, isFragmentNotSet ? 0 : FragmentManager.POP_BACK_STACK_INCLUSIVE);
		
		// Returns true once the pop is requested; the pop itself runs asynchronously.
		return true;
	}
	
	@Override
	public boolean popBackStackUntil(@NonNull Predicate<FragmentManager.BackStackEntry> filter) {
		
		var fragmentManager = getSupportFragmentManager();
		var stackEntryCount = fragmentManager.getBackStackEntryCount();
		
		if(stackEntryCount == 0) {
			return false;
		}
		
		var isStateSaved = fragmentManager.isStateSaved();
		
		if(isStateSaved) {
			return false;
		}
		
		// popBackStack only queues each pop, so entries read by index still reflect the stack as
		// it was when the loop began. Walking down from the top, every entry above the first match
		// is popped and the match stays: for [A, B, C] with a filter matching A, two pops remove C
		// and B. With no match every entry is popped.
		for(var i = stackEntryCount - 1; i >= 0; i--) {
			var backStackEntry = fragmentManager.getBackStackEntryAt(i);
			
			if(filter.test(backStackEntry)) {
				break;
			}
			fragmentManager.popBackStack();
		}
		
		return true;
	}
}
