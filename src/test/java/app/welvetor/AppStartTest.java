/*
 * Stores dark theme, analytics off and crash reporting on, then builds App by hand.
 * attachBaseContext alone must already apply the night mode. onCreate must then set both
 * collection flags to match the stored consent.
 */
package app.welvetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatDelegate;

import app.support.PrefKeys;
import app.support.PreferenceManager2;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Start-up: the stored theme is applied before the first screen, the reporting services follow consent. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void forgetPreferences() {
        // Clears the preference singleton and resets the night mode, so that no state leaks into
        // other tests.
        ReflectionHelpers.setStaticField(PreferenceManager2.class, "instance", null);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void startAppliesStoredThemeAndConsent() {
        // Cleared first, so getInstance rebuilds against this test's context.
        ReflectionHelpers.setStaticField(PreferenceManager2.class, "instance", null);
        PreferenceManager2.getInstance().preferences.edit().putString(PrefKeys.themeKey, PrefKeys.themeDark)
                .putBoolean(PrefKeys.analyticsKey, false).putBoolean(PrefKeys.errorReportKey, true).commit();
        App app = new App();
        app.attachBaseContext(RuntimeEnvironment.getApplication().getBaseContext());
        // Checked before onCreate, so the theme must be applied in attachBaseContext.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        app.onCreate();
        assertFalse(FirebaseAnalytics.getInstance(app).isAnalyticsCollectionEnabled());
        assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
    }
}
