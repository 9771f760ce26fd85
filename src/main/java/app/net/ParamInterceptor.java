/*
 * Base interceptor that takes a key-to-values map from buildHeaders and merges it into each
 * request in one of three ways fixed by mode: as URL query parameters, as headers, or as extra
 * form or multipart body fields. A null or empty map sends the request through untouched;
 * otherwise a rebuilt request keeping the original method is forwarded.
 */
package app.net;

import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class ParamInterceptor implements Interceptor {

    /**
     * Valid values are 1, 2 and 3; 0 makes ArrayUtil.decrement throw NullPointerException on the
     * first request with parameters, and any other value hits the default branch.
     */
    public final int mode;

    /**
     * @param mode 1: 查询参数, 2: 请求头, 3: 请求体
     */
    public ParamInterceptor(int mode) {
        this.mode = mode;
    }

    /**
     * add header or query params
     *
     * @param chain 拦截器链
     * @return 响应
     */
    @androidx.annotation.NonNull
    @Override
    public Response intercept(@androidx.annotation.NonNull Chain chain) throws IOException {
        final Request request = chain.request();
        Map<String, Set<String>> headers = buildHeaders(chain);
        if (headers == null || headers.isEmpty()) {
            return chain.proceed(request);
        }

        // 新构建的请求
        Request.Builder newBuilder = request.newBuilder();

        String url = request.url().toString();
        RequestBody body = request.body();

        // decrement shifts the 1-based mode to 0-based cases, e.g. mode 2 becomes case 1.
        switch (ArrayUtil.decrement(mode)) {
            case 0: // GET 请求
                if (!TextUtils.isEmpty(url) && !headers.isEmpty()) {
                    Uri parse = Uri.parse(url);
                    Uri.Builder builder = parse.buildUpon();
                    for (Map.Entry<String, Set<String>> map : headers.entrySet()) {
                        for (String value : map.getValue()) {
                            builder.appendQueryParameter(map.getKey(), value);
                        }
                    }
                    url = builder.build().toString();
                }
                break;

            case 1: // 添加头
                if (newBuilder != null && !headers.isEmpty()) {
                    // The existing User-Agent is removed first because addHeader appends; other
                    // keys are appended too, so a header already on the request stays beside the
                    // new value.
                    if (headers.containsKey("User-Agent")) {
                        newBuilder.removeHeader("User-Agent");
                    }
                    for (Map.Entry<String, Set<String>> map : headers.entrySet()) {
                        for (String value : map.getValue()) {
                            newBuilder.addHeader(map.getKey(), value);
                        }
                    }
                }
                break;

            case 2: // POST 请求
                if (!headers.isEmpty()) {
                    // Existing pairs are copied with addEncoded to keep their encoding intact,
                    // while new pairs go through add, which encodes them.
                    if (body instanceof FormBody) {
                        final FormBody oldFormBody = (FormBody) body;
                        final FormBody.Builder formBuilder = new FormBody.Builder();
                        for (int i = 0; i < oldFormBody.size(); i++) {
                            formBuilder.addEncoded(oldFormBody.encodedName(i), oldFormBody.encodedValue(i));
                        }
                        for (Map.Entry<String, Set<String>> map : headers.entrySet()) {
                            for (String value : map.getValue()) {
                                formBuilder.add(map.getKey(), value);
                            }
                        }
                        body = formBuilder.build();
                    } else if (body instanceof MultipartBody) {
                        // The original type and parts are kept, and each value becomes its own
                        // form-data part with no file name.
                        MultipartBody oldBody = (MultipartBody) body;
                        MultipartBody.Builder builder = new MultipartBody.Builder();
                        builder.setType(oldBody.type());
                        List<MultipartBody.Part> parts = oldBody.parts();
                        for (MultipartBody.Part p : parts) {
                            builder.addPart(p);
                        }
                        for (Map.Entry<String, Set<String>> map : headers.entrySet()) {
                            for (String value : map.getValue()) {
                                RequestBody formdata = RequestBody.create(MultipartBody.FORM, value);
                                builder.addPart(MultipartBody.Part.createFormData(map.getKey(), null, formdata));
                            }
                        }
                        body = builder.build();
                    } else {
                        // Any other body, including the null body of a GET, makes body mode fail
                        // with this exception.
                        throw new IllegalStateException("unknown request body>>>>" + body);
                    }
                }
                break;

            default:
                throw new IllegalStateException("can not find a type");
        }

        // In query and header modes body is still the original, so only the URL or headers differ.
        newBuilder.url(url)
                .method(request.method(), body);

        return chain.proceed(newBuilder.build());
    }

    /**
     * 参数map
     *
     * @param chain 拦截器链
     * @return 请求头map
     */
    public abstract Map<String, Set<String>> buildHeaders(@androidx.annotation.NonNull Chain chain);
}
