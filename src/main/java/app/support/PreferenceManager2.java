package app.support;

import android.content.SharedPreferences;

import app.welvetor.App;

/**
 * The app's one preference object over the default shared preferences, read as store, prefs or
 * preferences.
 */
public class PreferenceManager2 {

    private static PreferenceManager2 instance;

    public final PreferenceStore store;
    public final PreferenceStore prefs;
    public final SharedPreferences preferences;

    private PreferenceManager2() {
        store = new PreferenceStore(App.instance);
        // prefs and store are one object, so writes through either are seen by both.
        prefs = store;
        preferences = store.preferences;
    }

    /**
     * Synchronized, so concurrent first calls build one instance. The store is built from
     * App.instance on that first call.
     */
    public static synchronized PreferenceManager2 getInstance() {
        if (instance == null) {
            instance = new PreferenceManager2();
        }
        return instance;
    }

    public String getThemeMode() {
        return store.getString(PrefKeys.themeKey, PrefKeys.themeDefault);
    }
}
