/*
 * Builds the privacy settings list from an XML resource and wires three rows. One opens this app's
 * page in the system settings; the other two open the privacy policy or terms URL through
 * CustomTabsHelper.
 */
package app.welvetor.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.Keep;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.welvetor.R;

import browser.CustomTabsHelper;

import app.support.PrefKeys;

/**
 * Kept from code shrinking, since the fragment manager recreates fragments by class name.
 */
@Keep
public class PrivacyFragment extends PreferenceFragmentCompat {

	/**
	 * Each handler returns true, so the preference treats the click as handled.
	 */
	private boolean openAppSettings(Preference preference) {
		// A package URI naming this app makes the settings intent open its details page. NEW_TASK
		// lets that page start in its own task.
		final Uri uri = Uri.fromParts("package", requireContext().getPackageName(), null);
		final Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
		appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(appSettingsIntent);
		return true;
	}

	private boolean openPrivacyPolicy(Preference preference) {
		final String url = getString(R.string.app_privacy_url);
		final CustomTabsHelper customTabsIntentHelper = CustomTabsHelper.getInstance();
		customTabsIntentHelper.openUrl(requireContext(), Uri.parse(url));
		return true;
	}

	private boolean openTerms(Preference preference) {
		final String url = getString(R.string.app_terms_url);
		final CustomTabsHelper customTabsIntentHelper = CustomTabsHelper.getInstance();
		customTabsIntentHelper.openUrl(requireContext(), Uri.parse(url));
		return true;
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		setPreferencesFromResource(R.xml.privacy_prefs, rootKey);

		// findPreference returns null for a key that is absent from privacy_prefs, so each
		// PrefKeys value must match the XML or this line throws.
		findPreference(PrefKeys.permissionKey).setOnPreferenceClickListener(this::openAppSettings);
		findPreference(PrefKeys.privacyKey).setOnPreferenceClickListener(this::openPrivacyPolicy);
		findPreference(PrefKeys.termsKey).setOnPreferenceClickListener(this::openTerms);
	}

	public CharSequence getPageTitle() {
		return getString(R.string.pref_privacy_title);
	}
}
