/*
 * Forwards each request unchanged and, for text-like responses, reads the whole body,
 * pretty-prints it when it is a JSON object or array, and hands the caller a new body holding that
 * text. Other responses, such as streamed binary downloads, are returned as received, so they are
 * never buffered in memory. Timing runs from before the request is inspected until after the body
 * has been reformatted.
 */
package app.net;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.MultipartBody.Part;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BodyLoggingInterceptor implements Interceptor {
    /**
     * 拦截器实现
     *
     * @param chain 拦截器链
     * @return 响应
     */
    @androidx.annotation.NonNull
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        long t1 = System.nanoTime();
        String format = "Sending request %s on %s%n%s%n%n";
        String.format(Locale.getDefault(), format, request.url(), chain.connection(), request.headers());

        // 请求体处理
        RequestBody requestBody = request.body();
        if (requestBody instanceof FormBody) {
            FormBody params = (FormBody) requestBody;
            for (int i = 0; i < params.size(); i++) {
                String name = params.name(i);
                String value = params.value(i);
            }
        } else if (requestBody instanceof MultipartBody) {
            MultipartBody params = (MultipartBody) requestBody;
            List<Part> parts = params.parts();
            for (Part part : parts) {
                /*multipart带的header和body分别在part各自的header和body里*/
                Headers headers = part.headers();
                RequestBody body = part.body();

                MediaType ct = body.contentType();
                if (ct != null) {
                    String type = ct.type();
                    String subtype = ct.subtype();
                }

                if (headers != null) {
                    String string = headers.toString();
                }
            }
        }

        // The request goes on exactly as received; nothing above alters it.
        Response originalResponse = chain.proceed(request);
        ResponseBody responseBody = originalResponse.body();
        // With no body or no media type there is nothing to reformat, so a plain copy of the
        // response is returned.
        if (responseBody == null) {
            return originalResponse.newBuilder().build();
        }

        MediaType mediaType = responseBody.contentType();
        if (mediaType == null) {
            return originalResponse.newBuilder().build();
        }

        final String subtype = mediaType.subtype();
        // A download served as octet-stream fails this check and keeps its original, unread
        // stream.
        if (!allowBody(subtype)) {
            return originalResponse;
        }

        // string() consumes the one-shot source, which is why a replacement body is built below;
        // returning originalResponse after this point would leave callers an exhausted body.
        final String content = responseBody.string();
        String result = content;
        try {
            // Content that starts with a brace or bracket but is not valid JSON throws
            // JSONException, which leaves result as the raw content; valid JSON is re-indented by
            // 3 spaces per level.
            if (content.startsWith("{")) {
                JSONObject head = new JSONObject(content);
                result = head.toString(3);
            } else if (content.startsWith("[")) {
                JSONArray head = new JSONArray(content);
                result = head.toString(3);
            }
        } catch (JSONException ignored) {

        }
        // Elapsed nanoseconds divided by 1e6 give milliseconds, e.g. 12,345,678 ns becomes 12.3ms.
        long t2 = System.nanoTime();
        String format1 = "Received response for %s in %.1fms%n%s%n%s%n%s";
        String.format(Locale.getDefault(), format1, originalResponse.request().url(), (t2 - t1) / 1e6d, originalResponse.code(), originalResponse.headers(), result);

        ResponseBody body = ResponseBody.create(responseBody.contentType(), result);

        return originalResponse.newBuilder().body(body).build();
    }

    /**
     * Matches by substring, so "json" also accepts "problem+json" and "xml" accepts "xhtml+xml"; a
     * null subtype is rejected.
     */
    private boolean allowBody(String subtype) {
        if (subtype != null && (subtype.contains("json")
                || subtype.contains("xml")
                || subtype.contains("plain")
                || subtype.contains("html")
        ))
            return true;
        return false;
    }
}
