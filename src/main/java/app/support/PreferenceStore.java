/*
 * A small wrapper over the default shared preferences of the given context. Each getter returns
 * the supplied default when the key is absent.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

public class PreferenceStore {

    public static PreferenceStore prefs;

    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    public PreferenceStore(@NonNull Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getBoolean(@NonNull final String key, final boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public String getString(@NonNull final String key, final String defaultValue) {
        // Throws ClassCastException if the key holds a value that is not a string.
        return preferences.getString(key, defaultValue);
    }
}
