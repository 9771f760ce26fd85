/*
 * Turns the outcome of a single caching job into CacheState values on the view model's
 * cacheStateLiveData: status 1 on subscribe, 3 with the result Uri on success, 0 on error.
 * LiveData.setValue must run on the main thread, so the Single has to be observed there.
 */
package app.welvetor.welvetor;

import android.net.Uri;

import io.reactivex.SingleObserver;

import io.reactivex.disposables.Disposable;

public final class CacheImageObserver implements SingleObserver<Object> {

    public final DeviceArtViewModel viewModel;

    public CacheImageObserver(DeviceArtViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onSubscribe(Disposable d) {
        DeviceArtViewModel.CacheState cacheState = new DeviceArtViewModel.CacheState(1);
        viewModel.cacheStateLiveData.setValue(cacheState);
    }

    @Override
    public void onSuccess(Object o) {
        // The cast throws ClassCastException if the emitted value is not a Uri, and no state is
        // posted in that case.
        Uri value = (Uri) o;
        DeviceArtViewModel.CacheState cacheState = new DeviceArtViewModel.CacheState(3);
        cacheState.uri = value;
        viewModel.cacheStateLiveData.setValue(cacheState);
    }

    @Override
    public void onError(Throwable error) {
        DeviceArtViewModel.CacheState cacheState = new DeviceArtViewModel.CacheState(0);
        viewModel.cacheStateLiveData.setValue(cacheState);
    }
}
