/*
 * Turns the life of an RxJava delete job into DeleteEvent values on the view model's deleteEvents:
 * type 1 on subscribe, 0 on error and 3 on completion, each with total set to the list size. It
 * uses setValue, so these callbacks must arrive on the main thread.
 */
package app.welvetor.deviceartgallery;

import io.reactivex.disposables.Disposable;

import io.reactivex.CompletableObserver;

import java.util.List;

public class DeleteCallback implements CompletableObserver {
    public final DeviceArtGalleryViewModel viewModel;
    public final List deviceArts;

    public DeleteCallback(DeviceArtGalleryViewModel vm, List arts) {
        this.viewModel = vm;
        this.deviceArts = arts;
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        var event = new DeviceArtGalleryViewModel.DeleteEvent(0);
        event.total = deviceArts.size();
        viewModel.deleteEvents.setValue(event);
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Stored so the pre-Android R loop in deleteDeviceArts can see a disposal and stop before
        // the next file.
        viewModel.cancelSignal = d;
        var event = new DeviceArtGalleryViewModel.DeleteEvent(1);
        event.total = deviceArts.size();
        viewModel.deleteEvents.setValue(event);
    }

    @Override
    public void onComplete() {
        var event = new DeviceArtGalleryViewModel.DeleteEvent(3);
        event.total = deviceArts.size();
        viewModel.deleteEvents.setValue(event);
    }
}
