/*
 * Hosts the privacy preferences screen in the shared base layout with a toolbar, adding a
 * PrivacyFragment only on first creation.
 */
package app.welvetor.settings;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import app.welvetor.R;
import app.welvetor.ui.activity.BaseActivity;

import layoutbinding.ActiBaseBinding;

public class PrivacyActivity extends BaseActivity {
	public static final int NO_ANIMATION = 0;
	public ActiBaseBinding binding;

	/**
	 * Finishes the activity and plays only the exit animation. Passing 0 for the enter animation
	 * means the screen underneath appears without one.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(NO_ANIMATION, R.anim.nav_default_exit_anim);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		binding = ActiBaseBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		setSupportActionBar(binding.toolbar);
		setupActionBar();

		setTitle(R.string.pref_privacy_title);

		final FragmentManager fragmentManager = getSupportFragmentManager();
		// A recreated activity keeps the fragment the system restored.
		if (savedInstanceState == null) fragmentManager.beginTransaction()
				.replace(R.id.fragment_container, PrivacyFragment.class, null)
				.commit();
	}
}
