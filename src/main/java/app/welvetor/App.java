/*
 * Sets the app-wide night mode before any activity exists, switches Crashlytics and Analytics
 * collection on or off from stored preferences, installs a crash-report handler, and connects
 * start and stop listeners to AppStateTracker. Android calls attachBaseContext before onCreate, so
 * the static instance and nightMode are set before startup code in onCreate runs.
 * onConfigurationChanged keeps nightMode in step with the system. It reapplies that mode only when
 * the stored theme preference is the system value, and refreshes Glide images when the mode
 * actually changes.
 */
package app.welvetor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import app.welvetor.common.CrashReportHandler;
import app.welvetor.service.WelveTorGlideModule;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;


import listeners.StartListener;
import listeners.StopListener;
import app.support.DisplayUtils;
import app.support.PrefKeys;
import app.support.PreferenceManager2;
import tracking.AppStateTracker;

public class App extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

    /**
     * Assigned in attachBaseContext, so it is set from before onCreate onward;
     * onConfigurationChanged passes it to the Glide refresh.
     */
    @SuppressLint("StaticFieldLeak")
    public static App instance;
    /**
     * The system's current night mode, converted for use with AppCompatDelegate; it is updated on
     * every configuration change, whatever the stored preference says.
     */
    public int nightMode;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Assigned here, not in onCreate, because attachBaseContext is the earlier of the two
        // callbacks.
        instance = this;
        // System default UI mode
        nightMode = DisplayUtils.toNightMode(newBase.getResources().getConfiguration().uiMode);
        String val = PreferenceManager2.getInstance().getThemeMode();
        int mode = DisplayUtils.parseNightMode(val);
        // MODE_NIGHT_FOLLOW_SYSTEM means the stored value named no fixed mode; the system's current
        // mode is used instead.
        if (mode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) mode = nightMode;
        // Set before any activity is created, so the first activity already inflates with the
        // chosen mode.
        AppCompatDelegate.setDefaultNightMode(mode);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Activity lifecycle callbacks
        registerActivityLifecycleCallbacks(this);
        // Enable Crashlytics only if user allowed
        boolean errorReport = PreferenceManager2.getInstance().prefs.getBoolean(PrefKeys.errorReportKey, true);
        // A missing key reads as true, so collection stays on until the preference is stored as
        // false.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(errorReport);
        // Enable Firebase Analytics only if user allowed
        boolean analytics = PreferenceManager2.getInstance().prefs.getBoolean(PrefKeys.analyticsKey, true);
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(analytics);
        // An uncaught exception writes a report and opens the crash screen
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));
        // Both listeners are installed on the tracker before this application is registered with
        // it; the stop listener also receives the tracker itself.
        var bus = AppStateTracker.getInstance();
        bus.setStartListener(new StartListener(this));
        bus.setStopListener(new StopListener(this, bus));
        bus.register(this);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Stored even when the preference fixes a light or dark mode, so a later switch to the
        // system setting can use the current value.
        int mode = DisplayUtils.toNightMode(newConfig.uiMode);
        nightMode = mode;
        String modePref = PreferenceManager2.getInstance().getThemeMode();
        // A fixed light or dark preference ignores system changes; only the system-following value
        // copies the new mode.
        if (PrefKeys.themeSystemValue.equals(modePref)) {
            // The old mode is captured first so Glide is refreshed only on a real switch; a change
            // that leaves uiMode the same produces equal modes and no refresh.
            int oldMode = AppCompatDelegate.getDefaultNightMode();
            AppCompatDelegate.setDefaultNightMode(mode);
            if (oldMode != mode) {
                WelveTorGlideModule.refreshForNightMode(instance);
            }
        }
    }
}
