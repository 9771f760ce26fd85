package browser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import app.welvetor.target.AppUtils;

/**
 * Opens web pages in a Custom Tab of a browser that supports them, or in the default browser when
 * none does.
 */
public final class CustomTabsHelper {
    private static final CustomTabsHelper INSTANCE = new CustomTabsHelper();

    public static CustomTabsHelper getInstance() {
        return INSTANCE;
    }

    public void openUrl(Context context, Uri uri) {
        String packageName = AppUtils.findCustomTabsPackage(context);
        // With no Custom Tabs browser, a plain VIEW intent is used. startActivity throws
        // ActivityNotFoundException if nothing handles the uri.
        if (packageName == null) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return;
        }
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        // Pins the tab to the browser found above.
        customTabsIntent.intent.setPackage(packageName);
        customTabsIntent.launchUrl(context, uri);
    }
}
