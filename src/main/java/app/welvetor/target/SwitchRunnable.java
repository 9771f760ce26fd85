/*
 * Wraps one of two DeviceArtViewModel loading notifications as an RxJava Action: mode 0 calls
 * notifySaveLoading and any other mode calls notifyCacheLoading.
 */
package app.welvetor.target;

import io.reactivex.functions.Action;

import app.welvetor.welvetor.DeviceArtViewModel;

public final class SwitchRunnable implements Action {

    public final int mode;
    public final DeviceArtViewModel target;

    public SwitchRunnable(DeviceArtViewModel target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() throws Exception {
        // Target and mode are fixed at construction, so repeated runs always notify the same model
        // the same way.
        switch (this.mode) {
            case 0:
                this.target.notifySaveLoading();
                return;
            default:
                this.target.notifyCacheLoading();
                return;
        }
    }
}
