/*
 * Reports the lifecycle of a screenshot-size lookup for one URI through screenshotSizeLiveData.
 * Status 1 is posted on subscribe, 3 with the size on success, and 0 with the error and a size of
 * (-1, -1) on failure. It shares the view model's disposable field with onCleared.
 */
package app.welvetor.welvetor;

import android.graphics.Point;
import android.net.Uri;

import io.reactivex.SingleObserver;

import io.reactivex.disposables.Disposable;

public final class ScreenshotSizeObserver implements SingleObserver<Object> {

	public final Uri uri;
	public final DeviceArtViewModel viewModel;

	public ScreenshotSizeObserver(DeviceArtViewModel viewModel, Uri uri) {
		this.viewModel = viewModel;
		this.uri = uri;
	}

	@Override
	public void onSubscribe(Disposable d) {
		// Disposes the previous lookup before storing this one, so only the newest request can
		// post a result. The disposable is also disposed in onCleared.
		if (viewModel.disposable != null) viewModel.disposable.dispose();
		viewModel.disposable = d;
		DeviceArtViewModel.ScreenshotSizeState screenshotSizeState = new DeviceArtViewModel.ScreenshotSizeState(1, uri);
		viewModel.screenshotSizeLiveData.setValue(screenshotSizeState);
	}

	@Override
	public void onSuccess(Object o) {
		Point size = (Point) o;
		DeviceArtViewModel.ScreenshotSizeState screenshotSizeState = new DeviceArtViewModel.ScreenshotSizeState(3, uri);
		screenshotSizeState.size = size;
		viewModel.screenshotSizeLiveData.setValue(screenshotSizeState);
	}

	@Override
	public void onError(Throwable error) {
		DeviceArtViewModel.ScreenshotSizeState screenshotSizeState = new DeviceArtViewModel.ScreenshotSizeState(0, uri);
		screenshotSizeState.error = error;
		// In a failure state size is (-1, -1) rather than null.
		screenshotSizeState.size = new Point(-1, -1);
		viewModel.screenshotSizeLiveData.setValue(screenshotSizeState);
	}
}
