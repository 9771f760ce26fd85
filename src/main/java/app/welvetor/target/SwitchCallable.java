package app.welvetor.target;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import app.welvetor.welvetor.DeviceArtViewModel;

import java.util.concurrent.Callable;

public final class SwitchCallable implements Callable {

    public final int data;
    public final Object results;
    public final Object source;

    /**
     * The constructor assigns results to source and source to results, so the first argument is
     * the Bitmap or Context used by call.
     */
    public SwitchCallable(Object results, Object source, int data) {
        this.data = data;
        this.source = results;
        this.results = source;
    }

    @Override
    public final Object call() throws Exception {
        // Mode 0 saves, 1 caches, and any other value reads screenshot size, which needs a Context
        // and a Uri.
        switch (this.data) {
            case 0:
                return DeviceArtViewModel.saveDeviceArtImage((Bitmap) this.source, (String) this.results);
            case 1:
                return DeviceArtViewModel.cacheDeviceArtImage((Bitmap) this.source, (String) this.results);
            default:
                return DeviceArtViewModel.readScreenshotSize((Context) this.source, (Uri) this.results);
        }
    }
}
