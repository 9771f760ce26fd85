package callbacks;

import android.net.Uri;

import app.welvetor.welvetor.DeviceArtViewModel;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * On subscribe of the screenshot-size task, tells the view model that the screenshot is loading.
 */
public final class SubscribeCallback implements Consumer<Disposable> {

	public final DeviceArtViewModel viewModel;
	public final Uri uri;
	public final int mode;

	public SubscribeCallback(DeviceArtViewModel viewModel, Uri uri, int mode) {
		this.viewModel = viewModel;
		this.uri = uri;
		this.mode = mode;
	}

	@Override
	public void accept(Disposable d) throws Exception {
		// Runs on subscribe, before the task does any work, so loading is reported before any
		// result.
		viewModel.notifyScreenshotLoading(uri);
	}
}
