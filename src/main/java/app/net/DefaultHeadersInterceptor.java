/*
 * Supplies the common request headers for ParamInterceptor to apply; the mode passed to the
 * constructor decides whether they become headers, query parameters or body fields, and ApiClient
 * uses mode 2, headers.
 */
package app.net;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import okhttp3.Interceptor;
import okhttp3.RequestBody;

import app.support.AppConstants;

public class DefaultHeadersInterceptor extends ParamInterceptor {
    public DefaultHeadersInterceptor(ApiClient apiClient, int mode) {
        super(mode);
    }

    /**
     * 通用头部
     *
     * @param chain 拦截器链
     * @return 请求头map
     */
    @Override
    public Map<String, Set<String>> buildHeaders(@NonNull Chain chain) {
        // A fresh map is built per call, so values such as the time zone are read again for every
        // request. Each value is a one-element set, so each key yields exactly one entry.
        Map<String, Set<String>> headerParams = new HashMap<>();

        String accept = "application/json";

        // The same language string feeds both Accept-Language and the last User-Agent field.
        String language = AppConstants.getLanguage();

        headerParams.put("Accept", Collections.singleton(accept));
        headerParams.put("Accept-Language", Collections.singleton(language));
        // This is the default zone's identifier, such as "Europe/Paris", not a numeric offset.
        headerParams.put("Time-Zone", Collections.singleton(TimeZone.getDefault().getID()));
        // Example result: "Device Art Maker/0.0.3 3/app.welvetor (Android 14 34; Pixel 8;
        // google shiba; en)" with release 14, SDK 34 and language en. Locale.ROOT keeps the
        // numbers in ASCII digits, which a header value needs.
        headerParams.put("User-Agent", Collections.singleton(String.format(Locale.ROOT,
                "%s/%s %d/%s (Android %s %d; %s; %s %s; %s)",
                        "Device Art Maker",
                        "0.0.3",
                        3,
                        "app.welvetor",
                        android.os.Build.VERSION.RELEASE,
                        android.os.Build.VERSION.SDK_INT,
                        android.os.Build.MODEL,
                        android.os.Build.BRAND,
                        android.os.Build.DEVICE,
                        language
        )));
        RequestBody requestBody = chain.request().body();
        if (requestBody != null) {
            ApiClient current = ApiClient.instance;
        }
        return headerParams;
    }
}
