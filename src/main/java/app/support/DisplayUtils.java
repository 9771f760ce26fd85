package app.support;

import android.content.res.Configuration;
import android.graphics.Point;

import androidx.appcompat.app.AppCompatDelegate;

public class DisplayUtils {

    /** The display size last written by the image viewer. */
    public static final Point screenSize = new Point();

    /** The AppCompat night mode of a configuration's ui mode. */
    public static int toNightMode(int uiMode) {
        // Only the night bits count. UI_MODE_NIGHT_UNDEFINED gives MODE_NIGHT_NO, never
        // follow-system.
        return (uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO;
    }

    /** The night mode of a stored theme value; MODE_NIGHT_FOLLOW_SYSTEM where it names no fixed mode. */
    public static int parseNightMode(String themeValue) {
        // Null and unknown values fall through to follow-system.
        if (PrefKeys.themeDark.equals(themeValue)) return AppCompatDelegate.MODE_NIGHT_YES;
        if (PrefKeys.themeLight.equals(themeValue)) return AppCompatDelegate.MODE_NIGHT_NO;
        return AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
    }
}
