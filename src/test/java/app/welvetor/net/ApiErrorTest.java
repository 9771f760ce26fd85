/*
 * Checks how ApiError.handleError turns failures into a code and a message. A JSON error body
 * supplies both its code and its message. A non-JSON 500 response falls back to the HTTP code with
 * a server-error text. An unknown host gets a fixed negative code with a connection message.
 */
package app.welvetor.net;

import static org.junit.Assert.assertEquals;

import java.net.UnknownHostException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;

import retrofit2.HttpException;
import retrofit2.Response;

public class ApiErrorTest {

    private static HttpException http(int code, String body) {
        return new HttpException(Response.error(code, ResponseBody.create(MediaType.parse("application/json"), body)));
    }

    @Test
    public void errorBodyOrTypeGivesCodeAndMessage() {
        ApiError fromBody = ApiError.handleError(http(404, "{\"code\":404,\"message\":\"No newer config\"}"));
        assertEquals(404, fromBody.code());
        assertEquals("No newer config", fromBody.message());
        ApiError server = ApiError.handleError(http(500, "not json"));
        assertEquals(500, server.code());
        assertEquals("Internal server error", server.message());
        ApiError offline = ApiError.handleError(new UnknownHostException("x"));
        assertEquals(-4000, offline.code());
        assertEquals("Failed connect to server", offline.message());
    }
}
