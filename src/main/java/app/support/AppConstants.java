package app.support;

import java.util.Locale;

public class AppConstants {

    /** The one of PrefKeys.languages that fits the default locale, else the first. */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        // The exact tag (e.g. "en-US") is tried first, then the bare language ("en"). With no
        // country the tag ends in "-" and never matches.
        String tag = locale.getLanguage() + "-" + locale.getCountry();
        for (String language : PrefKeys.languages) {
            if (language.equals(tag)) return language;
        }
        for (String language : PrefKeys.languages) {
            if (language.equals(locale.getLanguage())) return language;
        }
        return PrefKeys.languages[0];
    }
}
