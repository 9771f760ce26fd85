/*
 * Builds the app's HTTP stack once per instance: an OkHttp client with certificate pinning,
 * timeouts and three interceptors, wrapped in Retrofit with a Gson converter and an RxJava2 call
 * adapter. The generated ApiService proxy is then exposed as api. Each request passes
 * DefaultHeadersInterceptor, then BodyLoggingInterceptor, then NetworkLoggingInterceptor on the
 * connection.
 */
package app.net;

import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import app.support.JsonHelper;

public class ApiClient {

	public static ApiClient instance;
	public final ApiService api;

	public Retrofit retrofit;

	public ApiClient() {
		// Connections to any host under the wildcard fail unless the served chain contains a key
		// matching one of these pins; listing several lets one key be rotated without breaking
		// clients.
		CertificatePinner certificatePinner = new CertificatePinner.Builder()
				.add("*.sample-service.example",
						"sha256/X+h0gzb4y7qLDqp+dOBeVGi7oeHTtRYqdZpBoUfskn0=",
						"sha256/FEzVOUp4dF3gI0ZVPRJhFbSJVXR+uQmMH65xhs1glH4=",
						"sha256/Y9mvm0exBk1JoQ57f9Vm28jKo5lFm/woKcVxrYxu80o=")
				.build();

		// A zero read or write timeout means no limit, so long streamed downloads are not cut off,
		// while connecting is bounded at 15 seconds. Application interceptors run in the order
		// added, so default headers are already present when the body logger runs.
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(15, TimeUnit.SECONDS)
				.readTimeout(0, TimeUnit.SECONDS)
				.writeTimeout(0, TimeUnit.SECONDS)
				.certificatePinner(certificatePinner)
				.addInterceptor(new DefaultHeadersInterceptor(this, 2))
				.addInterceptor(new BodyLoggingInterceptor())
				.addNetworkInterceptor(new NetworkLoggingInterceptor())
				.build();

		Retrofit.Builder builder = new Retrofit.Builder()
				.client(okHttpClient)
				.addCallAdapterFactory(RxJava2CallAdapterFactory.create());

		Gson gson = JsonHelper.getInstance().gson;
		builder.addConverterFactory(GsonConverterFactory.create(gson));

		// baseUrl 必须以 / 结尾; the system property app.welvetor.baseUrl points it elsewhere (e.g. the stand-in server)
		String baseUrl = System.getProperty("app.welvetor.baseUrl", "https://api.sample-service.example/v1/");
		Retrofit retrofit = builder.baseUrl(baseUrl).build();
		this.retrofit = retrofit;

		this.api = retrofit.create(ApiService.class);
	}
}
