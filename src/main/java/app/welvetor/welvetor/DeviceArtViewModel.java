/*
 * Holds the device-art editor state: device, screenshot, backgrounds, colours, scale type and
 * layer visibility. Each of these lives in LiveData backed by SavedStateHandle, so it survives
 * process recreation. loadConfig fetches the config on an IO thread and publishes it on the main
 * thread. Static helpers write a bitmap to the app's external cache or to public Pictures and
 * return content URIs from FileProvider. The nested CacheState, SaveState and ScreenshotSizeState
 * classes carry an int status. The observer classes post them, and the notify methods post status
 * 5. buildImageFileName derives a lowercase PNG name from the current state.
 */
package app.welvetor.welvetor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import app.welvetor.App;
import app.welvetor.R;
import app.welvetor.devicegallery.DeviceGalleryModel;

import app.welvetor.target.ConfigProviderWrapper;

import app.support.ImageUtils;
import app.support.PrefKeys;
import app.support.PreferenceManager2;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings({"ResultOfMethodCallIgnored"})
public class DeviceArtViewModel extends ViewModel {

	public static final Uri defaultScreenshotUri = Uri.parse("file:///android_asset/default_screenshot.png");
	// Read and parsed once, when the class is initialised, so a later change to the preference has
	// no effect until the process restarts. A stored string that is not a decimal integer makes
	// Integer.parseInt throw during class initialisation.
	public static final int defaultScreenBackgroundColor = Integer.parseInt(PreferenceManager2.getInstance().preferences.getString(PrefKeys.screenBackgroundColorKey, PrefKeys.screenBackgroundColorDefault));
	public static final int defaultCanvasBackgroundColor = Integer.parseInt(PreferenceManager2.getInstance().preferences.getString(PrefKeys.canvasBackgroundColorKey, PrefKeys.canvasBackgroundColorDefault));
	public static final DeviceGalleryModel.Device defaultDevice;
	public static final ImageView.ScaleType defaultScaleType = ImageView.ScaleType.FIT_CENTER;

	static {
		DeviceGalleryModel.Device device = new DeviceGalleryModel.Device();
		DeviceGalleryModel.Device.Orientation portraitOrientation = new DeviceGalleryModel.Device.Orientation();
		portraitOrientation.setDeviceUrl("file:///android_asset/default_device.png");
		portraitOrientation.setSize(new Point(1523, 3214));
		portraitOrientation.setScreenSize(new Point(1440, 3040));
		portraitOrientation.setScreenPos(new Point(41, 71));
		device.setId("samsung_galaxy_s10_black");
		device.setCategoryId("phone");
		device.setCategoryName(App.instance.getString(R.string.phones));
		device.setBrandId("samsung");
		device.setBrandName(App.instance.getString(R.string.samsung));
		device.setName("Galaxy S10");
		device.setColorName("Prism Black");
		device.setPort(portraitOrientation);
		defaultDevice = device;
	}

	// Not backed by saved state, so after recreation it stays empty until loadConfig delivers
	// again.
	public final MutableLiveData<DeiceArtMakerModel$DeviceArtConfig> configLiveData = new MutableLiveData<>();
	public final MutableLiveData<DeviceGalleryModel.Device> deviceLiveData;
	public final MutableLiveData<Uri> screenshotLiveData;
	public final MutableLiveData<Uri> screenBackgroundLiveData;
	public final MutableLiveData<Integer> screenBackgroundColorLiveData;
	public final MutableLiveData<Integer> canvasBackgroundColorLiveData;
	public final MutableLiveData<ImageView.ScaleType> scaleTypeLiveData;
	public final MutableLiveData<Boolean> screenshotVisibilityLiveData;
	public final MutableLiveData<Boolean> screenBackgroundVisibilityLiveData;

	public final MutableLiveData<SaveState> saveStateLiveData = new MutableLiveData<>();
	public final MutableLiveData<CacheState> cacheStateLiveData = new MutableLiveData<>();

	public final MutableLiveData<ScreenshotSizeState> screenshotSizeLiveData = new MutableLiveData<>();

	public final SavedStateHandle savedState;
	// Holds the latest screenshot-size subscription. ScreenshotSizeObserver replaces and disposes
	// it, and onCleared disposes it.
	public Disposable disposable;
	public final ConfigProviderWrapper configRepository;

	// Each getLiveData default applies only when the key is absent from the saved state. The
	// screen background image has no default, so it stays null until set.
	public DeviceArtViewModel(@NonNull ConfigProviderWrapper configRepository, @NonNull SavedStateHandle savedState) {
		this.configRepository = configRepository;
		this.savedState = savedState;
		this.deviceLiveData = savedState.getLiveData("app.welvetor.Device", defaultDevice);
		this.screenshotLiveData = savedState.getLiveData("app.welvetor.Screenshot", defaultScreenshotUri);
		this.screenBackgroundLiveData = savedState.getLiveData("app.welvetor.ScreenBackground");
		this.screenBackgroundColorLiveData = savedState.getLiveData("app.welvetor.ScreenBackgroundColor", defaultScreenBackgroundColor);
		this.canvasBackgroundColorLiveData = savedState.getLiveData("app.welvetor.CanvasBackgroundColor", defaultCanvasBackgroundColor);
		this.scaleTypeLiveData = savedState.getLiveData("app.welvetor.ScaleType", defaultScaleType);
		this.screenshotVisibilityLiveData = savedState.getLiveData("app.welvetor.ScreenshotVisibility", true);
		this.screenBackgroundVisibilityLiveData = savedState.getLiveData("app.welvetor.ScreenBackgroundVisibility", true);
	}

	// Subscribes on the IO scheduler and observes on the main thread, because setValue may only be
	// called there. On error the trace is printed and configLiveData keeps its previous value.
	public void loadConfig(boolean isUpdate) {
		configRepository.getConfig()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new SingleObserver<Object>() {
					@Override
					public void onSubscribe(@NonNull Disposable d) {
					}

					@Override
					public void onSuccess(@NonNull Object o) {
						// The isUpdate flag travels on the config object, so observers can tell a
						// broadcast-triggered reload from the first load.
						DeiceArtMakerModel$DeviceArtConfig config = (DeiceArtMakerModel$DeviceArtConfig) o;
						config.setFromUpdate(isUpdate);
						configLiveData.setValue(config);
					}

					@Override
					public void onError(@NonNull Throwable error) {
						error.printStackTrace();
					}
				});
	}

	@Override
	public void onCleared() {
		super.onCleared();
		if (this.disposable != null) this.disposable.dispose();
	}

	// Checks that the volume holding the external cache dir is mounted, creates the Images folder
	// and writes the PNG. A file that already has the name is returned without being rewritten.
	// The authority string must match the FileProvider declared for the app, or getUriForFile
	// throws.
	public static Uri cacheDeviceArtImage(Bitmap image, String imageName) throws Exception {
		Context context = App.instance;
		String mountedState;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) mountedState = Environment.getExternalStorageState(context.getExternalCacheDir());
		else mountedState = Environment.getExternalStorageState();
		if (!mountedState.equals(Environment.MEDIA_MOUNTED)) throw new IllegalStateException("Storage state error: " + mountedState);
		File imagesFolder = new File(context.getExternalCacheDir(), "Images");
		if (!imagesFolder.exists()) {
			if (!imagesFolder.mkdirs()) throw new IllegalStateException("Failed to create directory: " + imagesFolder.getName());
		}
		File imageFile = new File(imagesFolder, imageName);
		if (imageFile.exists() || ImageUtils.saveBitmapAsPng(image, imageFile)) {
			return FileProvider.getUriForFile(context, "app.welvetor.fileprovider", imageFile);
		}
		throw new IllegalStateException("Failed to save image to cache");
	}

	// Status 0 is posted on error, 1 on subscribe, 3 on success and 5 by notifyCacheLoading. The
	// uri is set only for status 3.
	public static final class CacheState {
		public final int status;
		public Uri uri;

		public CacheState(int status) {
			this.status = status;
		}
	}

	// Uses setValue, so it must be called on the main thread.
	public void notifyCacheLoading() throws Exception {
		CacheState cacheState = new CacheState(5);
		this.cacheStateLiveData.setValue(cacheState);
	}

	// size is set on success. On failure error is set and size becomes (-1, -1). uri records which
	// screenshot the state refers to.
	public static final class ScreenshotSizeState {
		public final int status;
        public final Uri uri;
        public Point size;
        public Throwable error;

        public ScreenshotSizeState(int status, Uri uri) {
            this.status = status;
            this.uri = uri;
        }
	}

	// Returns outWidth and outHeight as ImageUtils.decodeImageSize leaves them in the options
	// object.
	public static Point readScreenshotSize(Context context, Uri uri) throws Exception {
		BitmapFactory.Options options = new BitmapFactory.Options();
		ImageUtils.decodeImageSize(context, uri, options);
		return new Point(options.outWidth, options.outHeight);
	}

	public void notifyScreenshotLoading(Uri uri) throws Exception {
		ScreenshotSizeState screenshotSizeState = new ScreenshotSizeState(5, uri);
		this.screenshotSizeLiveData.setValue(screenshotSizeState);
	}

	public static final class SaveState {
		public final int status;
		public Pair<Uri, Uri> uris;

		public SaveState(int status) {
			this.status = status;
		}
	}

	// Writes into Pictures/WelveTor/DeviceArtGallery/<imageName> and returns the
	// FileProvider URI paired with the plain file URI. An existing file is kept as is and is not
	// rescanned.
	public static Pair<Uri, Uri> saveDeviceArtImage(Bitmap image, String imageName) throws Exception {
		App context = App.instance;
		String siteFolderName = "DeviceArtGallery";
		String relativePath = siteFolderName + File.separator + imageName;
		File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		String mountedState;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			mountedState = Environment.getExternalStorageState(picturesDir);
		else mountedState = Environment.getExternalStorageState();
		if (!mountedState.equals(Environment.MEDIA_MOUNTED))
			throw new IllegalStateException("Storage state error: " + mountedState);
		String dirName;
		// Splits the relative path so that any folders in imageName are joined back under
		// WelveTor. Example: "DeviceArtGallery/a.png" gives dir
		// "WelveTor/DeviceArtGallery" and file "a.png".
		String[] pathParts = relativePath.split(File.separator);
		String imageDir = pathParts.length > 1 ? TextUtils.join(File.separator, Arrays.copyOf(pathParts, pathParts.length - 1)) : "";
		String fileName = pathParts[pathParts.length - 1];
		if (TextUtils.isEmpty(imageDir))
			dirName = "WelveTor";
		else
			dirName = "WelveTor" + File.separator + imageDir;
		// Starts true so that a file already on disk counts as a success without being written
		// again.
		boolean saved = true;
		Uri imageUri;
		File imageDirFile = new File(picturesDir, dirName);
		if (!imageDirFile.exists()) {
			if (!imageDirFile.mkdirs())
				throw new IllegalStateException("Failed to create dir: " + imageDirFile.getAbsolutePath());
		}
		File file = new File(imageDirFile, fileName);
		if (!file.exists()) {
			saved = ImageUtils.saveBitmapAsPng(image, file);
			if (saved)
				MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, null);
		}
		if (saved) {
			imageUri = FileProvider.getUriForFile(context, "app.welvetor.fileprovider", file);
			Uri fileUri = Uri.fromFile(file);
			return new Pair<>(imageUri, fileUri);
		}
		throw new IllegalStateException("Failed to save image");
	}

	public void notifySaveLoading() throws Exception {
		SaveState saveState = new SaveState(5);
		this.saveStateLiveData.setValue(saveState);
	}

	public final String uriToFileName(@NonNull Uri uri) {
		String path = uri.getPath();
		if (TextUtils.isEmpty(path)) return null;
		List<String> segments = uri.getPathSegments();
		String first = !segments.isEmpty() ? segments.get(0) : null;
		if ("android_asset".equals(first) && segments.size() > 1) {
			path = TextUtils.join(File.separator, segments.subList(1, segments.size()));
		}
		path = path.replaceAll("[^a-zA-Z0-9-_.]", "_");
		int point = path.lastIndexOf(".");
		int slash = path.lastIndexOf(File.separator);
		// A dot that comes before the last separator belongs to a folder name rather than an
		// extension, so nothing is cut.
		if (slash > point) {
			point = -1;
		}
		if (point != -1) path = path.substring(0, point);
		return path;
	}

	/**
	 * Build a human-readable image file name.
	 *
	 * @return A long, human-readable name.
	 */
	@Nullable
	public final String buildImageFileName() {
		DeviceGalleryModel.Device device = this.deviceLiveData.getValue();
		Uri screenshotImage = this.screenshotLiveData.getValue();
		Integer screenBackgroundColor = this.screenBackgroundColorLiveData.getValue();
		Uri screenBackgroundImage = this.screenBackgroundLiveData.getValue();
		Integer canvasBackgroundColor = this.canvasBackgroundColorLiveData.getValue();
		ImageView.ScaleType scaleType = this.scaleTypeLiveData.getValue();
		// Device, screenshot and scale type are required. The screen background and canvas colour
		// are optional parts.
		if (device == null || screenshotImage == null || scaleType == null) return null;
		String screenshotName = uriToFileName(screenshotImage);
		StringBuilder sb = new StringBuilder();
		sb.append(device.getId()).append("_");
		// Hidden layers are left out of the name, as they are out of the picture.
		if (!TextUtils.isEmpty(screenshotName) && Boolean.TRUE.equals(this.screenshotVisibilityLiveData.getValue())) {
			sb.append(screenshotName).append("_");
		}
		String screenBackgroundName = null;
		if (screenBackgroundColor != null) {
			screenBackgroundName = String.valueOf(screenBackgroundColor);
		}
		// When a background image is set, its name replaces the colour in the file name.
		if (screenBackgroundImage != null) {
			screenBackgroundName = uriToFileName(screenBackgroundImage);
		}
		if (!TextUtils.isEmpty(screenBackgroundName) && Boolean.TRUE.equals(this.screenBackgroundVisibilityLiveData.getValue())) {
			sb.append(screenBackgroundName).append("_");
		}
		// The canvas colour is appended regardless of any visibility flag. It is the raw ARGB int,
		// so it may be negative.
		if (canvasBackgroundColor != null) {
			sb.append(canvasBackgroundColor).append("_");
		}
		// ScaleType prints its enum name, and lowercasing then turns FIT_CENTER into "fit_center".
		sb.append(scaleType).append(".png");
		String name = sb.toString();
		return name.toLowerCase();
	}
}
