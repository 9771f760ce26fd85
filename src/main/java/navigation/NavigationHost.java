package navigation;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import java.util.function.Predicate;

/**
 * Implemented by the activity that hosts the app's fragments: it adds, by class name, and pops them.
 */
public interface NavigationHost {

	/**
	 * targetFragment is a class name, as the type comment says; args may be null.
	 */
	void navigateTo(@NonNull String targetFragment, @Nullable Bundle args);

	/**
	 * Takes null as well as a fragment name.
	 */
	boolean popBackStack(@Nullable String targetFragment);

	boolean popBackStackUntil(@NonNull Predicate<FragmentManager.BackStackEntry> filter);
}
