package app.support;

import android.graphics.Point;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.welvetor.devicegallery.DeviceGalleryModel$PointAdapter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.d_2;
import com.google.gson.e_2;
import com.google.gson.h_2;
import com.google.gson.internal.bind.TreeTypeAdapter;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.n_2;

/**
 * <p>
 * 统一的 {@link com.google.gson.Gson} 管理, 保证单例
 */
public class JsonHelper {

    public static JsonHelper sInstance;

    public final Gson gson;

    public JsonHelper() {
        final d_2 builder = new d_2();
        // Set before build, since the builder copies its settings into the Gson instance.
        builder.j = true;
        // android Point
        final TypeAdapter typeAdapter = new DeviceGalleryModel$PointAdapter().a();
        final boolean isTypeAdapter = typeAdapter instanceof n_2;
        // The Point adapter is registered under each interface it implements, so one adapter
        // covers serializing and deserializing Point.
        if (typeAdapter instanceof e_2) {
            builder.d.put(Point.class, (e_2) typeAdapter);
        }
        if (isTypeAdapter || typeAdapter instanceof h_2) {
            builder.e.add(TreeTypeAdapter.e(
                    new b2.a_2<>(Point.class),
                    typeAdapter));
        }
        // Registered as a plain type adapter for Point in every case.
        builder.e.add(
                TypeAdapters.a(
                        new b2.a_2<>(Point.class),
                        typeAdapter));
        gson = builder.a();
    }

    /**
     * Synchronized so concurrent first calls still share one Gson.
     */
    public static synchronized JsonHelper getInstance() {
        if (sInstance == null) {
            sInstance = new JsonHelper();
        }
        return sInstance;
    }

    public <T> T fromJson(@Nullable String json, @NonNull Class<T> classOfT) {
        // Gson returns null for a null or empty json string.
        return gson.b(json, classOfT);
    }

}
