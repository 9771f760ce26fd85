/*
 * Turns a save job's lifecycle into SaveState values on saveStateLiveData: status 1 on subscribe,
 * 3 with the URI pair on success, 0 on error. Every call uses setValue, so the Single must be
 * observed on the main thread.
 */
package app.welvetor.welvetor;

import android.net.Uri;
import android.util.Pair;

import io.reactivex.SingleObserver;

import io.reactivex.disposables.Disposable;

public final class SaveImageObserver implements SingleObserver<Object> {

    public final DeviceArtViewModel viewModel;

    public SaveImageObserver(DeviceArtViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onSubscribe(Disposable d) {
        DeviceArtViewModel.SaveState saveState = new DeviceArtViewModel.SaveState(1);
        viewModel.saveStateLiveData.setValue(saveState);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(Object o) {
        // The cast is unchecked, so only a non-Pair value fails here. The first element is read as
        // the content URI and the second as the file URI.
        Pair<Uri, Uri> value = (Pair<Uri, Uri>) o;
        DeviceArtViewModel.SaveState saveState = new DeviceArtViewModel.SaveState(3);
        saveState.uris = value;
        viewModel.saveStateLiveData.setValue(saveState);
    }

    @Override
    public void onError(Throwable error) {
        DeviceArtViewModel.SaveState saveState = new DeviceArtViewModel.SaveState(0);
        viewModel.saveStateLiveData.setValue(saveState);
    }
}
