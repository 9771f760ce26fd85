/*
 * Runs each interceptor inside a real OkHttpClient whose last interceptor records the outgoing
 * request and answers with an empty 200. ParamInterceptor adds the single parameter k = "v 1".
 * Modes 1, 2 and 3 put it in the query string, a header, and the form body respectively.
 * DefaultHeadersInterceptor must set Accept, Accept-Language, Time-Zone and exactly one
 * User-Agent.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterceptorTest {

    /** Sends the request through the interceptor and returns what would go on the wire. */
    private static Request send(Interceptor interceptor, Request request) throws IOException {
        // A one-element array lets the lambda hand the request back out.
        Request[] seen = new Request[1];
        new OkHttpClient.Builder().addInterceptor(interceptor).addInterceptor(chain -> {
            seen[0] = chain.request();
            // The terminal interceptor never calls proceed, so no connection is attempted.
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(null, "")).build();
        }).build().newCall(request).execute();
        return seen[0];
    }

    private static ParamInterceptor params(int mode) {
        // buildHeaders returns name-to-values sets, and the anonymous subclass supplies one pair.
        return new ParamInterceptor(mode) {
            @Override
            public Map<String, Set<String>> buildHeaders(Chain chain) {
                return Collections.singletonMap("k", Collections.singleton("v 1"));
            }
        };
    }

    @Test
    public void paramsGoToQueryHeaderOrBody() throws IOException {
        Request get = new Request.Builder().url("http://h/p?a=1").build();
        // The space is percent-encoded as %20 and the parameter is appended after the existing
        // a=1.
        assertEquals("http://h/p?a=1&k=v%201", send(params(1), get).url().toString());
        assertEquals("v 1", send(params(2), get).header("k"));
        Request post = new Request.Builder().url("http://h/p").post(new FormBody.Builder().add("a", "1").build()).build();
        Buffer body = new Buffer();
        send(params(3), post).body().writeTo(body);
        // The existing form field stays first, and the new field is encoded the same way as in the
        // query.
        assertEquals("a=1&k=v%201", body.readUtf8());
    }

    @Test
    public void defaultHeadersAreAdded() throws IOException {
        Request sent = send(new DefaultHeadersInterceptor(null, 2), new Request.Builder().url("http://h/p").build());
        assertEquals("application/json", sent.header("Accept"));
        assertEquals("en", sent.header("Accept-Language"));
        assertEquals(TimeZone.getDefault().getID(), sent.header("Time-Zone"));
        // Expects a name, "/0.0.3 3/app.welvetor", then the Android release and the "en" language
        // in parentheses. The header itself is printed if the match fails.
        assertTrue(sent.header("User-Agent"), sent.header("User-Agent").matches(".+/0\\.0\\.3 3/app\\.welvetor \\(Android .+; en\\)"));
        // Only one User-Agent may be present, so the interceptor must replace rather than add.
        assertEquals(1, sent.headers("User-Agent").size());
        // A locale with its own digits still gives a header OkHttp takes.
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("ar"));
        try {
            sent = send(new DefaultHeadersInterceptor(null, 2), new Request.Builder().url("http://h/p").build());
            assertTrue(sent.header("User-Agent"), sent.header("User-Agent").contains("/0.0.3 3/app.welvetor"));
        } finally {
            // The default locale is restored even on failure, so that later tests are not run in
            // Arabic.
            Locale.setDefault(before);
        }
    }
}
