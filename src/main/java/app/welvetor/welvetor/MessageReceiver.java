/*
 * Reloads the view model's config, flagged as an update, when a broadcast with the config-updated
 * action arrives. The view model is held through a WeakReference, so the registered receiver does
 * not keep it from being collected. With the no-argument constructor, or once the reference is
 * cleared, broadcasts are ignored.
 */
package app.welvetor.welvetor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

public class MessageReceiver extends BroadcastReceiver {

	public final WeakReference<DeviceArtViewModel> viewModel;

	@SuppressWarnings("unused")
	public MessageReceiver() {
		viewModel = new WeakReference<>(null);
	}

	public MessageReceiver(DeviceArtViewModel viewModel) {
		this.viewModel = new WeakReference<>(viewModel);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("app.welvetor.DEVICE_ART_CONFIG_UPDATED".equals(action)) {
			DeviceArtViewModel viewModel = this.viewModel.get();
			if (viewModel != null) viewModel.loadConfig(true);
		}
	}
}
