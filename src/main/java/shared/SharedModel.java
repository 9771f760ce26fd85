package shared;

import androidx.lifecycle.MutableLiveData;

/**
 * Process-wide values the screens share: the screen and canvas background colours and debug mode.
 */
public final class SharedModel {

	private static SharedModel instance;

	/**
	 * Each value starts unset: getValue() returns null until something sets it.
	 */
	public final MutableLiveData<Integer> screenBackgroundColor = new MutableLiveData<>();
	public final MutableLiveData<Integer> canvasBackgroundColor = new MutableLiveData<>();
	public final MutableLiveData<Boolean> debugMode = new MutableLiveData<>();

	/**
	 * Synchronized, so two threads can't each create an instance; every caller gets the one made
	 * first.
	 */
	public static synchronized SharedModel getInstance() {
		if (instance == null) instance = new SharedModel();
		return instance;
	}
}
