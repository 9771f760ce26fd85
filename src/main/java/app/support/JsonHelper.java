/*
 * Holds one lazily created Gson that reads and writes android.graphics.Point through the gallery
 * model's null-safe adapter, and exposes typed parsing from strings.
 */
package app.support;

import android.graphics.Point;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.welvetor.devicegallery.DeviceGalleryModel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * <p>
 * 统一的 {@link com.google.gson.Gson} 管理, 保证单例
 */
public class JsonHelper {

    public static JsonHelper sInstance;

    public final Gson gson;

    public JsonHelper() {
        final GsonBuilder builder = new GsonBuilder();
        // android Point
        builder.registerTypeAdapter(Point.class, new DeviceGalleryModel.PointAdapter().nullSafe());
        gson = builder.create();
    }

    /**
     * Synchronized so that concurrent first calls create only one shared instance.
     */
    public static synchronized JsonHelper getInstance() {
        if (sInstance == null) {
            sInstance = new JsonHelper();
        }
        return sInstance;
    }

    /**
     * A null or empty json string yields null; malformed or mismatched JSON throws a Gson
     * exception.
     */
    public <T> T fromJson(@Nullable String json, @NonNull Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

}
