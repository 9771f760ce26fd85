/*
 * Retrofit service whose calls return RxJava Singles; updateConfig sends the version as a query
 * parameter resolved against the base URL.
 */
package app.net;

import app.welvetor.welvetor.DeiceArtMakerModel$DeviceArtVersion;

import okhttp3.ResponseBody;

import io.reactivex.Single;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {
    @GET("prefs/device-art/check")
    Single<DeiceArtMakerModel$DeviceArtVersion> updateConfig(@Query("version") int versionCode);

    @GET
    @Streaming
    Single<Response<ResponseBody>> download(@Url String url);
}
