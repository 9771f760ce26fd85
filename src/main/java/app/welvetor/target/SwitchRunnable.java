package app.welvetor.target;

import io.reactivex.functions.Action;

import app.welvetor.welvetor.DeviceArtViewModel;

public final class SwitchRunnable implements Action {

    public final int mode;
    public final DeviceArtViewModel target;

    public SwitchRunnable(DeviceArtViewModel t, int index) {
        this.mode = index;
        this.target = t;
    }

    @Override
    public final void run() throws Exception {
        // Mode 0 notifies save loading; every other value notifies cache loading.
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
