package app.welvetor.target;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.support.JsonHelper;
import app.welvetor.App;
import app.welvetor.devicegallery.DeviceGalleryModel;
import app.welvetor.welvetor.DeiceArtMakerModel$DeviceArtConfig;

import io.reactivex.Single;

/**
 * The device-art config kept on the device: the one last downloaded and extracted into
 * files/device_art/, else the one bundled in assets/device_art/. Frame urls in the config are
 * relative to the config's folder.
 */
public class DeviceArtLocalSource implements ConfigProvider {

    public static final String CONFIG_FILE = "config.json";
    public static final String ASSET_DIR = "device_art";

    private static DeviceArtLocalSource instance;

    /**
     * Lazily created, and synchronized so concurrent first callers still get the same single
     * instance.
     */
    public static synchronized DeviceArtLocalSource getInstance() {
        if (instance == null) {
            instance = new DeviceArtLocalSource();
        }
        return instance;
    }

    /** Where a downloaded config is extracted. */
    public static File configDir(Context context) {
        return new File(context.getFilesDir(), ASSET_DIR);
    }

    public static String getCategoryId(DeviceGalleryModel.DeviceCategory category) {
        return category.getId();
    }

    public static String getBrandId(DeviceGalleryModel.DeviceBrand brand) {
        return brand.getId();
    }

    @Override
    public Single<DeiceArtMakerModel$DeviceArtConfig> getConfig() {
        // fromCallable puts the file reads off until subscription, and any IOException or parse
        // exception reaches the subscriber as onError.
        return Single.fromCallable(() -> {
            File file = new File(configDir(App.instance), CONFIG_FILE);
            // isFile is false both when nothing was downloaded and when the path is a directory,
            // so either case falls back to the asset.
            boolean downloaded = file.isFile();
            String base = downloaded ? "file://" + file.getParent() + "/" : "file:///android_asset/" + ASSET_DIR + "/";
            // Both resources are closed on return or exception, the reader first.
            try (InputStream in = downloaded ? new FileInputStream(file) : App.instance.getAssets().open(ASSET_DIR + "/" + CONFIG_FILE);
                 Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                DeiceArtMakerModel$DeviceArtConfig config = JsonHelper.getInstance().gson.fromJson(reader, DeiceArtMakerModel$DeviceArtConfig.class);
                for (DeviceGalleryModel.DeviceCategory category : config.getCategories()) {
                    for (DeviceGalleryModel.DeviceBrand brand : category.getBrands()) {
                        brand.setCategoryId(category.getId());
                        resolveUrls(brand.getDevices(), base);
                    }
                }
                return config;
            }
        });
    }

    /**
     * Only the portrait orientation is rewritten. A url containing ':' already has a scheme and is
     * left as is, so a second pass never prefixes twice. The recursion into variants stops at a
     * null list.
     */
    private static void resolveUrls(List<DeviceGalleryModel.Device> devices, String base) {
        if (devices == null) return;
        for (DeviceGalleryModel.Device device : devices) {
            DeviceGalleryModel.Device.Orientation port = device.getPort();
            if (!port.getDeviceUrl().contains(":")) port.setDeviceUrl(base + port.getDeviceUrl());
            resolveUrls(device.getVariants(), base);
        }
    }
}
