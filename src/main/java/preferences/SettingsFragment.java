/*
 * Builds the settings screen from an XML resource and attaches change listeners, so the theme and
 * two background colours take effect as soon as they are picked. Colour values arrive as strings,
 * are parsed to ints and are published through SharedModel's LiveData, which is where the screens
 * read them.
 */
package preferences;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.support.PrefKeys;
import app.welvetor.App;
import app.welvetor.R;
import app.welvetor.service.WelveTorGlideModule;

import shared.SharedModel;
import app.support.DisplayUtils;

/**
 * The app's settings: theme, the maker's colours, consent switches and the way to the privacy page.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // This must run first, because findPreference returns nothing until the hierarchy is
        // inflated, and the listener calls below would then throw.
        setPreferencesFromResource(R.xml.settings_prefs, rootKey);

        findPreference(PrefKeys.themeKey).setOnPreferenceChangeListener(this::applyTheme);
        findPreference(PrefKeys.canvasBackgroundColorKey).setOnPreferenceChangeListener((p, v) -> {
            // The list value is a decimal string, so a non-numeric entry would make parseInt
            // throw. Returning true lets the preference store the new value.
            SharedModel.getInstance().canvasBackgroundColor.setValue(Integer.parseInt((String) v));
            return true;
        });
        findPreference(PrefKeys.screenBackgroundColorKey).setOnPreferenceChangeListener((p, v) -> {
            SharedModel.getInstance().screenBackgroundColor.setValue(Integer.parseInt((String) v));
            return true;
        });
    }

    /**
     * Applies the chosen theme at once, the way App applies the stored one at start.
     */
    private boolean applyTheme(Preference preference, Object newValue) {
        int mode = DisplayUtils.parseNightMode((String) newValue);
        // Follow-system is not passed on as it is; it is replaced by the mode App keeps in
        // nightMode.
        if (mode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) mode = App.instance.nightMode;
        AppCompatDelegate.setDefaultNightMode(mode);
        // Glide is refreshed after the mode changes, so the images it loads match the new theme.
        WelveTorGlideModule.refreshForNightMode(requireContext());
        return true;
    }
}
