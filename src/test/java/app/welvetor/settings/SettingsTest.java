/*
 * Opens the settings and privacy screens as activities and works their preferences, checking the
 * effects on night mode, on the default shared preferences, on the maker's colours after it
 * resumes, and on the intents the privacy entries start. open() stores the built activity in a
 * field that prefs() and getString() read, so both refer to the screen opened last. There are two
 * ways to choose a list entry: choose() taps through the real dialog, while pick() repeats only
 * the listener check and the store.
 */
package app.welvetor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import app.support.PrefKeys;
import app.welvetor.R;
import app.welvetor.welvetor.WelveTorActivity;
import app.welvetor.welvetor.WelveTorFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private AppCompatActivity activity;

    private PreferenceFragmentCompat open(Class<? extends AppCompatActivity> screen) {
        activity = Robolectric.buildActivity(screen).setup().get();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Picks an entry in the list dialog, as the user does. */
    private static void choose(ListPreference list, String value) {
        list.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The item index is found from the value, so callers name values rather than positions.
        shadowOf(dialog.getListView()).performItemClick(list.findIndexOfValue(value));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the list dialog does with the chosen entry. */
    private static void pick(ListPreference list, String value) {
        // setValue runs only if the change listener accepts the value. Effects that the listener
        // applies, such as the night mode the theme test checks, happen inside callChangeListener.
        if (list.callChangeListener(value)) list.setValue(value);
    }

    @Test
    public void themeFollowsAtOnce() {
        ListPreference theme = open(SettingsActivity.class).findPreference(PrefKeys.themeKey);
        pick(theme, PrefKeys.themeDark);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(PrefKeys.themeDark, prefs().getString(PrefKeys.themeKey, null));
        pick(theme, PrefKeys.themeLight);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void coloursReachTheMaker() {
        // The user leaves the maker for the settings and comes back.
        ActivityController<WelveTorActivity> maker = Robolectric.buildActivity(WelveTorActivity.class).setup().pause().stop();
        PreferenceFragmentCompat settings = open(SettingsActivity.class);
        choose(settings.findPreference(PrefKeys.canvasBackgroundColorKey), String.valueOf(Color.WHITE));
        choose(settings.findPreference(PrefKeys.screenBackgroundColorKey), String.valueOf(Color.TRANSPARENT));
        maker.restart().resume();
        WelveTorFragment fragment = (WelveTorFragment) maker.get().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_container);
        assertEquals(Color.WHITE, (int) fragment.model.canvasBackgroundColorLiveData.getValue());
        // The transparent choice reaches the device-art view as a ColorDrawable screen background.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) fragment.binding.deviceArt.screenBackground).getColor());
    }

    @Test
    public void consentSwitchOffIsStored() {
        // One click must store false. With true as the default below, a value that was never
        // stored would fail the check.
        open(SettingsActivity.class).findPreference(PrefKeys.errorReportKey).performClick();
        // App reads it from the default preferences at the next start
        assertFalse(prefs().getBoolean(PrefKeys.errorReportKey, true));
    }

    @Test
    public void privacyPages() {
        open(SettingsActivity.class).findPreference(getString(R.string.pref_privacy_screen_key)).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());

        PreferenceFragmentCompat page = open(PrivacyActivity.class);
        page.findPreference(PrefKeys.permissionKey).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        // Opens the system's app-details screen for this app's own package.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:app.welvetor", details.getDataString());

        page.findPreference(PrefKeys.privacyKey).performClick();
        assertEquals(getString(R.string.app_privacy_url), shadowOf(activity).getNextStartedActivity().getDataString());
        page.findPreference(PrefKeys.termsKey).performClick();
        assertEquals(getString(R.string.app_terms_url), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    private String getString(int id) {
        // Resolves against the activity opened last.
        return activity.getString(id);
    }
}
