package app.welvetor.target;

import androidx.annotation.NonNull;

import app.welvetor.welvetor.DeiceArtMakerModel$DeviceArtConfig;

import reactive.Call;

public class ConfigProviderWrapper implements ConfigProvider {
    @Override
    public Call<DeiceArtMakerModel$DeviceArtConfig> getConfig() {
        return delegate.getConfig();
    }

    public final ConfigProvider delegate;
    public static ConfigProviderWrapper sInstance;

    // The fallback provider is accepted but not used
    public ConfigProviderWrapper(@NonNull ConfigProvider delegate, @NonNull ConfigProvider failSafeProvider) {
        this.delegate = delegate;

    }
}
