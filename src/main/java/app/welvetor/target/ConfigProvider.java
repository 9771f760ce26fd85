package app.welvetor.target;

import app.welvetor.welvetor.DeiceArtMakerModel$DeviceArtConfig;

import io.reactivex.Single;

/** A source of the device-art config. */
public interface ConfigProvider {
    /**
     * Emits one config or an error, never both.
     */
    Single<DeiceArtMakerModel$DeviceArtConfig> getConfig();
}
