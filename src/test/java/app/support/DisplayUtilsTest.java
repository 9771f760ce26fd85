/*
 * Checks how DisplayUtils maps theme preference strings and Configuration uiMode values to
 * AppCompat night modes.
 */
package app.support;

import static org.junit.Assert.assertEquals;

import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisplayUtilsTest {

    @Test
    public void themeValuesMapToNightModes() {
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, DisplayUtils.parseNightMode(PrefKeys.themeDark));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, DisplayUtils.parseNightMode(PrefKeys.themeLight));
        // -1 equals AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, the case SettingsFragment replaces
        // with App's stored mode.
        assertEquals(-1, DisplayUtils.parseNightMode(PrefKeys.themeSystemValue));
        assertEquals(-1, DisplayUtils.parseNightMode(PrefKeys.themeDefault));
        // The type bits are ORed in to show that only the night bits decide the result.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, DisplayUtils.toNightMode(Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, DisplayUtils.toNightMode(Configuration.UI_MODE_NIGHT_NO | Configuration.UI_MODE_TYPE_NORMAL));
    }
}
