/*
 * Turns the life of an RxJava trash job into TrashEvent values on the view model's trashEvents:
 * type 1 on subscribe, 0 on error and 3 on completion. Unlike DeleteCallback, it keeps no
 * Disposable and no count. setValue requires these callbacks to arrive on the main thread.
 */
package app.welvetor.deviceartgallery;

import io.reactivex.disposables.Disposable;

import io.reactivex.CompletableObserver;

public class TrashCallback implements CompletableObserver {
    public final DeviceArtGalleryViewModel viewModel;

    public TrashCallback(DeviceArtGalleryViewModel vm) {
        this.viewModel = vm;
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        var event = new DeviceArtGalleryViewModel.TrashEvent(0);
        viewModel.trashEvents.setValue(event);
    }

    @Override
    public void onSubscribe(Disposable d) {
        var event = new DeviceArtGalleryViewModel.TrashEvent(1);
        viewModel.trashEvents.setValue(event);
    }

    @Override
    public void onComplete() {
        var event = new DeviceArtGalleryViewModel.TrashEvent(3);
        viewModel.trashEvents.setValue(event);
    }
}
