/*
 * Times each request as actually sent on the connection and returns the response untouched, never
 * reading its body. ApiClient registers it as a network interceptor, so it sees headers OkHttp
 * adds itself and, unlike an application interceptor, gets a non-null connection from the chain.
 * It runs once per network attempt, including each redirect hop.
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

public class NetworkLoggingInterceptor implements Interceptor {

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
        String method = request.method();

        long t1 = System.nanoTime();
        String format = "Sending %s request %s on %s%n%s%n%n";
        // chain.connection() identifies the connection carrying this request; it is available here
        // because network interceptors run after a connection is established.
        String.format(Locale.getDefault(), format, method, request.url(), chain.connection(), request.headers());

        RequestBody requestBody = request.body();
        // 请求体处理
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

                MediaType ct  = body.contentType();
                if (ct != null) {
                    String type = ct.type();
                    String subtype = ct.subtype();
                }

                if (headers != null) {
                    String string = headers.toString();
                }
            }
        }
        Response originalResponse = chain.proceed(request);
        long t2 = System.nanoTime();
        String format1 = "Received response for %s in %.1fms%n%s%n%s%n";
        // The elapsed time covers sending the request and receiving the response headers, not the
        // body, which the caller reads later; e.g. 2,500,000 ns shows as 2.5ms.
        String.format(Locale.getDefault(), format1, originalResponse.request().url(), (t2 - t1) / 1e6d, originalResponse.code(), originalResponse.headers());
        return originalResponse;
    }
}
