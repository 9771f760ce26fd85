/*
 * Packs one of three DeviceArtViewModel image operations into a Callable and picks it by mode: 0
 * saves a bitmap under a name, 1 caches it, and any other value reads a screenshot's size from a
 * Uri.
 */
package app.welvetor.target;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import app.welvetor.welvetor.DeviceArtViewModel;

import java.util.concurrent.Callable;

public final class SwitchCallable implements Callable {

    public final int mode;
    public final Object results;
    public final Object source;

    /**
     * The first argument is the Bitmap or Context used by call, the second the image name or Uri.
     */
    public SwitchCallable(Object source, Object results, int mode) {
        this.mode = mode;
        this.source = source;
        this.results = results;
    }

    @Override
    public final Object call() throws Exception {
        // Field types are only checked here, so a mode paired with the wrong argument types throws
        // ClassCastException when call runs, not at construction.
        switch (this.mode) {
            case 0:
                return DeviceArtViewModel.saveDeviceArtImage((Bitmap) this.source, (String) this.results);
            case 1:
                return DeviceArtViewModel.cacheDeviceArtImage((Bitmap) this.source, (String) this.results);
            default:
                return DeviceArtViewModel.readScreenshotSize((Context) this.source, (Uri) this.results);
        }
    }
}
