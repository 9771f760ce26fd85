/*
 * Implements ConfigProvider by forwarding getConfig to the provider given at construction, and
 * keeps one shared wrapper in sInstance. getInstance uses its arguments only on the first call;
 * later calls return the existing wrapper whatever providers they pass.
 */
package app.welvetor.target;

import androidx.annotation.NonNull;

import app.welvetor.welvetor.DeiceArtMakerModel$DeviceArtConfig;

import io.reactivex.Single;

public class ConfigProviderWrapper implements ConfigProvider {
    @Override
    public Single<DeiceArtMakerModel$DeviceArtConfig> getConfig() {
        return provider.getConfig();
    }

    public final ConfigProvider provider;
    public static ConfigProviderWrapper sInstance;

    public static synchronized ConfigProviderWrapper getInstance(@NonNull ConfigProvider provider, @NonNull ConfigProvider failSafeProvider) {
        if (sInstance == null) {
            sInstance = new ConfigProviderWrapper(provider, failSafeProvider);
        }
        return sInstance;
    }

    // The fallback provider is accepted but not used
    public ConfigProviderWrapper(@NonNull ConfigProvider delegate, @NonNull ConfigProvider failSafeProvider) {
        this.provider = delegate;

    }
}
