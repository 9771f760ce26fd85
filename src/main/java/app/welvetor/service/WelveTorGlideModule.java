/*
 * Configures Glide for the whole app: ARGB_8888 decoding for bitmaps and GIFs, software bitmaps, a
 * 300 ms cross-fade for drawables and bitmaps, and a solid-color placeholder. The placeholder
 * resource is kept in static state chosen for the night mode. Glide reads it only when
 * applyOptions builds the defaults, so refreshForNightMode must be called after a theme change so
 * that Glide is re-initialized with the new color.
 */
package app.welvetor.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;

import app.welvetor.App;
import app.welvetor.R;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.BitmapTransitionFactory;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

@GlideModule
public class WelveTorGlideModule extends AppGlideModule {

	/**
	 * Color resource id read by applyOptions. It starts as the light color and stays light when
	 * the default night mode is neither YES nor NO, as with follow-system.
	 */
	public static int placeholderColor = R.color.img_placeholder;

	static {
		// Pick the placeholder color for the initial night mode
		int nightMode = AppCompatDelegate.getDefaultNightMode();
		Log.d("WelveTorGlideModule", "Init currentNightMode: " + nightMode);
		if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
			placeholderColor = R.color.img_placeholder_dark;
		} else if (nightMode == AppCompatDelegate.MODE_NIGHT_NO) {
			placeholderColor = R.color.img_placeholder;
		}
	}

	/**
	 * Under follow-system, the resolved mode comes from App.instance.nightMode. Any other default
	 * mode leaves the color unchanged. Glide is re-initialized only when the resource id actually
	 * changes: a switch from NO to YES selects img_placeholder_dark and triggers one init, and a
	 * repeated YES does nothing.
	 */
	@SuppressLint("VisibleForTests")
	public static void refreshForNightMode(Context context) {
		int newPlaceholderColor = placeholderColor;
		switch (AppCompatDelegate.getDefaultNightMode()) {
			case AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM: {
				int nightMode = App.instance.nightMode;
				if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
					newPlaceholderColor = R.color.img_placeholder_dark;
				} else if (nightMode == AppCompatDelegate.MODE_NIGHT_NO) {
					newPlaceholderColor = R.color.img_placeholder;
				}
				break;
			}
			case AppCompatDelegate.MODE_NIGHT_YES: {
				newPlaceholderColor = R.color.img_placeholder_dark;
				break;
			}
			case AppCompatDelegate.MODE_NIGHT_NO: {
				newPlaceholderColor = R.color.img_placeholder;
				break;
			}
		}

		if (newPlaceholderColor != placeholderColor) {
			placeholderColor = newPlaceholderColor;
			// Re-initialize Glide so the default options pick up the new placeholder
			Glide.init(context, new GlideBuilder());
		}
	}

	@Override
	public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
		// A 300 ms fade. With cross-fading enabled, the placeholder fades out while the image
		// fades in, instead of the image being drawn over it.
		final DrawableCrossFadeFactory crossFadeFactory = new DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(true).build();

		// Show placeholder by color on slow load.
		// Glide must be re-initialized on night-mode change, see `refreshForNightMode(Context)`.
		RequestOptions defaultOptions = new RequestOptions()
				.set(Downsampler.DECODE_FORMAT, DecodeFormat.PREFER_ARGB_8888)
				.set(GifOptions.DECODE_FORMAT, DecodeFormat.PREFER_ARGB_8888)
				.placeholder(placeholderColor)
				// Software bitmaps, so that loaded images can be drawn into the saved picture.
				.disallowHardwareConfig();

		builder.setDefaultRequestOptions(defaultOptions);

		TransitionOptions drawableOptions;
		drawableOptions = new GenericTransitionOptions<Drawable>().transition(crossFadeFactory);
		builder.setDefaultTransitionOptions(Drawable.class, drawableOptions);

		TransitionOptions bitmapOptions;
		// Bitmap requests get the same fade by wrapping the drawable factory, so both resource
		// types animate alike.
		bitmapOptions = new GenericTransitionOptions<Bitmap>().transition(new BitmapTransitionFactory(crossFadeFactory));
		builder.setDefaultTransitionOptions(Bitmap.class, bitmapOptions);
	}
}
