/*
 * Hosts the main settings screen in the shared base layout, adding SettingsFragment only when the
 * activity is first created.
 */
package app.welvetor.settings;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import app.welvetor.R;
import app.welvetor.ui.activity.BaseActivity;

import layoutbinding.ActiBaseBinding;

import preferences.SettingsFragment;

public class SettingsActivity extends BaseActivity {
	public final static int DEFAULT_VALUE = 0;
	public ActiBaseBinding binding;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflates the base layout. Its toolbar becomes the action bar, and its fragment_container
		// receives the fragment.
		binding = ActiBaseBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		setSupportActionBar(binding.toolbar);

		setTitle(R.string.settings);
		setupActionBar();

		final FragmentManager fragmentManager = getSupportFragmentManager();
		// A recreated activity keeps the settings fragment the system restored.
		if (savedInstanceState == null) fragmentManager.beginTransaction()
				.replace(R.id.fragment_container, SettingsFragment.class, null)
				.commit();
	}
}
