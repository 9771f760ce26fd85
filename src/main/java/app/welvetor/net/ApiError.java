/*
 * Turns any failure from a Retrofit call into a value holding a numeric code and a message.
 * handleError first tries to parse an HTTP error body as JSON into this class through JsonHelper;
 * when that yields nothing, it picks a message by exception type and uses -4000 as the code unless
 * the server returned an HTTP status.
 */
package app.welvetor.net;

import androidx.annotation.NonNull;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Response;

import app.support.JsonHelper;

public class ApiError {
	private static final String TAG = "ApiError";

	private final int code;
	private final String message;

	public ApiError() {
		this(-4000, null);
	}

	/**
	 * Checks run in a fixed order: parsed body, unknown host or socket, timeout, HTTP status, EOF,
	 * then any other IOException. EOF must come before IOException because EOFException is a
	 * subclass of it. Any other throwable keeps its own message, so a 500 gives code 500 and a
	 * fixed text, while a 404 gives 404 and the response's status message.
	 */
	public static ApiError handleError(Throwable error) {
		error.printStackTrace();
		final String errMsg = error.getMessage();
		ApiError apiError = null;
		final boolean httpException = error instanceof HttpException;

		if (httpException) {
			HttpException e = (HttpException) error;
			Response<?> response = e.response();
			if (response != null) {
				final ResponseBody body = response.errorBody();
				if (body != null) {
					// A body that cannot be read or parsed leaves apiError null, so the fallback
					// below still runs.
					try {
						apiError = JsonHelper.getInstance()
								.fromJson(body.string(), ApiError.class);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}

		if (apiError == null) {
			int code = -4000;
			String message = errMsg;
			if (error instanceof UnknownHostException || error instanceof SocketException) {
				message = "Failed connect to server";
			} else if (error instanceof SocketTimeoutException) {
				message = "Request timed out";
			} else if (httpException) {
				final HttpException e = (HttpException) error;
				code = e.code();
				message = code == 500 ? "Internal server error" : e.message();
			} else if (error instanceof EOFException) {
				message = "Server response error";
			} else if (error instanceof IOException) {
				message = "Request failed";
			}
			apiError = new ApiError(code, message);
		}
		return apiError;
	}

	public ApiError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int code() {
		return code;
	}

	public String message() {
		return message;
	}

	@NonNull
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("ApiError{");
		sb.append("code=").append(code);
		sb.append(", message='").append(message).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
