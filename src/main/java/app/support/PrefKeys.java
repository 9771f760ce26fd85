/*
 * Exposes preference keys, default values, a gallery directory path and supported language codes
 * as interface constants. The string values are resolved from the application's resources when the
 * interface is first initialized. Constants are set in declaration order, and several come from
 * private helpers that read extra resources before returning the one value kept. Loading the
 * interface also gets the shared API client's service.
 */
package app.support;

import android.annotation.SuppressLint;
import android.os.Environment;

import app.welvetor.App;
import app.welvetor.R;

import app.net.ApiClient;
import app.net.ApiService;

import java.io.File;

public interface PrefKeys {

    @SuppressLint("StaticFieldLeak")
    App app = App.instance;
    /**
     * Declared before the string constants, so the first use of any key also creates the API
     * client if needed.
     */
    ApiService deviceArtApi = createDeviceArtApi();

    /**
     * Creates the shared ApiClient on first use under a lock, so two threads never build two
     * instances.
     */
    private static ApiService createDeviceArtApi() {
        ApiClient manager;
        // Locking on the ApiClient class makes this check and creation atomic with any other code
        // that locks the same class.
        synchronized (ApiClient.class) {
            if (ApiClient.instance == null) {
                ApiClient.instance = new ApiClient();
            }
            manager = ApiClient.instance;
        }
        return manager.api;
    }

    String themeKey = app.getString(R.string.pref_theme_key);
    String themeDefault = app.getString(R.string.pref_theme_default_value);
    String themeDark = app.getString(R.string.pref_theme_dark_value);
    String themeLight = app.getString(R.string.pref_theme_light_value);
    String themeSystemValue = loadThemeSystemValue();

    // the blue theme value is read but not kept
    private static String loadThemeSystemValue() {
        app.getString(R.string.pref_theme_blue_value);
        return app.getString(R.string.pref_theme_system_value);
    }

    String canvasBackgroundColorKey = app.getString(R.string.pref_canvas_background_color_key);
    String canvasBackgroundColorDefault = app.getString(R.string.pref_canvas_background_color_default_value);

    String screenBackgroundColorKey = loadScreenBackgroundColorKey();

    // the canvas color values are read but not kept
    private static String loadScreenBackgroundColorKey() {
        app.getString(R.string.pref_canvas_background_color_black_value);
        app.getString(R.string.pref_canvas_background_color_white_value);
        app.getString(R.string.pref_canvas_background_color_transparent_value);
        return app.getString(R.string.pref_screen_background_color_key);
    }

    String screenBackgroundColorDefault = app.getString(R.string.pref_screen_background_color_default_value);

    String privacyKey = loadPrivacyKey();

    // the screen color values are read but not kept
    private static String loadPrivacyKey() {
        app.getString(R.string.pref_screen_background_color_black_value);
        app.getString(R.string.pref_screen_background_color_white_value);
        app.getString(R.string.pref_screen_background_color_transparent_value);
        return app.getString(R.string.pref_privacy_key);
    }

    String termsKey = app.getString(R.string.pref_terms_key);

    String analyticsKey = app.getString(R.string.pref_analytics_key);
    String errorReportKey = app.getString(R.string.pref_error_report_key);

    String permissionKey = app.getString(R.string.pref_permission_key);

    /**
     * Resolves to the public Pictures directory plus WelveTor/DeviceArtGallery/. The path ends in
     * a separator so that file names can be appended directly.
     */
    String galleryPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() +
            File.separator + "WelveTor" + File.separator + "DeviceArtGallery" + File.separator;

    /**
     * Language tags for English, Chinese, and the Taiwan and Hong Kong variants of Chinese.
     */
    String[] languages = {"en", "zh", "zh-TW", "zh-HK"};

}
