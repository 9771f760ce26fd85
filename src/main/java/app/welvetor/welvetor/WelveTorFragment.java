/*
 * Shows a device frame holding a picked screenshot and screen background, lets the user change
 * scale type, visibility and colors from the toolbar menu, and saves or shares the framed result.
 * Observers registered in onCreate forward view-model and shared-model LiveData to the
 * WelveTorView held in binding. Menu actions and picker results write values into model.savedState
 * under app.welvetor.* keys. Save, share and art-gallery navigation go through D, A and C, which
 * hand an AspectJ proceeding join point to PermissionsAspect so the storage permission is
 * requested first; the permission callbacks re-enter those methods by request codes 1024, 1025 and
 * 1026. The screenshot size observer is registered forever in onViewCreated and removed in
 * onDestroyView, so binding must exist between those two calls.
 */
package app.welvetor.welvetor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.constraintlayout.widget.Barrier;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.math.MathUtils;
import androidx.lifecycle.Observer;
import androidx.viewbinding.ViewBindings;

import app.welvetor.R;
import app.welvetor.devicegallery.DeviceGalleryFragment;
import app.welvetor.devicegallery.DeviceGalleryModel;
import app.welvetor.ui.BackgroundTask;
import app.welvetor.ui.TouchDispatcher;
import app.welvetor.settings.SettingsActivity;
import app.welvetor.ui.fragment.BaseFragment;
import app.welvetor.ui.widget.ThemeOverlayToolbar;
import app.welvetor.ui.widget.WindowsInsetsAlwaysUnconsumedConstraintLayout;

import callbacks.SubscribeCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import layoutbinding.DeviceArtBinding;

import navigation.NavigationHost;

import java.lang.annotation.Annotation;
import java.util.Collections;

import magic.core.aspect.permission.PermissionRequest;
import magic.core.aspect.permission.PermissionsAspect;

import shared.SharedModel;

import app.welvetor.target.WelveTorViewTarget;
import app.welvetor.target.SwitchCallable;

import app.support.IntentUtils;
import app.support.PrefKeys;
import app.support.PreferenceManager2;
import app.support.StatusBarUtils;
import androidx.appcompat.widget.ThemeUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * BaseFragment declares the onRequestPermissionsGranted and onPermissionsChecked hooks overridden
 * here, which PermissionsAspect reports to with the request code and the original call's
 * arguments.
 */
public class WelveTorFragment extends BaseFragment {
    public static final String TAG = "WelveTorFragment";

    /**
     * Assigned in onCreateView. Lifecycle-bound observers from onCreate only dispatch once the
     * fragment is started, which is after the view and binding exist.
     */
    public DeviceArtBinding binding;

    /**
     * Process-wide singleton. The picked screen and canvas colors and the debug flag are read from
     * it, not from the view model.
     */
    public final SharedModel sharedModel = SharedModel.getInstance();

    /**
     * Obtained from the hosting activity in onCreate, so it must be assigned before any menu or
     * observer callback runs.
     */
    public DeviceArtViewModel model;

    /**
     * Stays null unless the host activity implements NavigationHost. The device gallery menu item
     * needs it.
     */
    public NavigationHost navigator;

    /**
     * True once the screenshot has been loaded at full resolution for CENTER. applyScaleType then
     * animates instead of reloading, and the size observer clears it when a later load uses any
     * other scale type.
     */
    public boolean animating = false;

    /**
     * Reused by every getFramedScreenshot call and fully overwritten each time, so no rectangle is
     * allocated per capture.
     */
    public final Rect cropRect = new Rect();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Hosts that are not navigation hosts are accepted, but navigator is then left unset.
        if (context instanceof NavigationHost) {
            navigator = (NavigationHost) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enables the fragment menu callbacks. The toolbar also inflates its own copy in
        // onViewCreated.
        setHasOptionsMenu(true);

        // Observers below are tied to this fragment's lifecycle, so they stop on destroy without
        // explicit removal.
        model = WelveTorActivity.obtainViewModel(requireActivity());

        // Apply selected device
        model.deviceLiveData.observe(this, this::applyDevice);

        // Load screenshot from pick event
        model.screenshotLiveData.observe(this, this::loadScreenshot);

        // Apply screenshot scale type
        model.scaleTypeLiveData.observe(this, this::applyScaleType);

        // Load device screen background from picker
        model.screenBackgroundLiveData.observe(this, this::loadScreenBackground);

        // Apply screen background color for placeholder
        model.screenBackgroundColorLiveData.observe(this, this::applyScreenBackground);

        // Observe save results
        model.saveStateLiveData.observe(this, this::showSaveResult);

        // Cache results drive the share flow: on success the cached image URI is handed to a share
        // intent.
        model.cacheStateLiveData.observe(this, this::showShareResult);

        // Store the colors picked in the shared model
        sharedModel.screenBackgroundColor.observe(this, this::saveScreenBackgroundColor);

        // Paired with the screen color observer above. Both just copy the shared color into
        // savedState.
        sharedModel.canvasBackgroundColor.observe(this, this::saveCanvasBackgroundColor);

        // Apply changes for drawing screenshot
        model.screenshotVisibilityLiveData.observe(this, this::applyShowScreenshot);

        // Apply changes for drawing screen background
        model.screenBackgroundVisibilityLiveData.observe(this, this::applyShowScreenBackground);

        // Apply the global debug mode to the device art maker
        sharedModel.debugMode.observe(this, this::applyDebugMode);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Inflates the same menu resource the toolbar uses, so ids handled in
        // onOptionsItemSelected exist in both.
        inflater.inflate(R.menu.main, menu);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.frag_device_art_maker, container, false);
        // missingId is advanced just before each lookup, so at the throw it names the first view
        // that was not found. For example, if the barrier and content_part exist but device_art
        // does not, the message names device_art.
        int missingId = R.id.barrier;
        Barrier barrier = ViewBindings.findChildViewById(view, R.id.barrier);
        if (barrier != null) {
            missingId = R.id.content_part;
            WindowsInsetsAlwaysUnconsumedConstraintLayout contentPart = ViewBindings.findChildViewById(view, R.id.content_part);
            if (contentPart != null) {
                missingId = R.id.device_art;
                WelveTorView deviceArt = ViewBindings.findChildViewById(view, R.id.device_art);
                if (deviceArt != null) {
                    missingId = R.id.make_btn;
                    MaterialButton makeButton = ViewBindings.findChildViewById(view, R.id.make_btn);
                    if (makeButton != null) {
                        missingId = R.id.progressbar;
                        ProgressBar progressBar = ViewBindings.findChildViewById(view, R.id.progressbar);
                        if (progressBar != null) {
                            missingId = R.id.share_btn;
                            MaterialButton shareButton = ViewBindings.findChildViewById(view, R.id.share_btn);
                            if (shareButton != null) {
                                missingId = R.id.toolbar;
                                ThemeOverlayToolbar toolbar = ViewBindings.findChildViewById(view, R.id.toolbar);
                                if (toolbar != null) {
                                    // The layout's root must be a CoordinatorLayout; any other
                                    // root fails here with a ClassCastException.
                                    CoordinatorLayout root = (CoordinatorLayout) view;
                                    binding = new DeviceArtBinding(root, barrier, contentPart, deviceArt, makeButton, progressBar, shareButton, toolbar);
                                    return root;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the nested lookups returned null. getResourceName turns the id
        // into a readable name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    /**
     * Wires the toolbar and buttons, then starts observing screenshot size results for as long as
     * the view lives.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Consume every touch on the content part
        binding.container.setOnTouchListener(TouchDispatcher.ART_MAKER_TOUCH);

        // The toolbar carries its own menu, so it is prepared here to set the check marks from
        // current model values before first display.
        binding.toolbar.setTitle(R.string.app_name);
        binding.toolbar.inflateMenu(R.menu.main);
        onPrepareOptionsMenu(binding.toolbar.getMenu());
        // Toolbar clicks reuse onOptionsItemSelected, so both menu paths share one handler.
        binding.toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);

        // Both buttons first capture the framed bitmap, then go through the permission-guarded D
        // or A.
        binding.makeButton.setOnClickListener(this::saveClicked);
        binding.shareButton.setOnClickListener(this::shareClicked);

        // observeForever ignores lifecycle state, so this observer keeps firing until it is
        // removed explicitly in onDestroyView.
        model.screenshotSizeLiveData.observeForever(screenshotSizeTaskObserver);
    }

    @Override
    public void onDestroyView() {
        // Removed before super so no size result reaches the observer after the binding's views
        // are gone.
        model.screenshotSizeLiveData.removeObserver(screenshotSizeTaskObserver);
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Stays false for ids not handled below, which passes them on to super.
        boolean result = false;

        // The group id is only consulted for the scale type items.
        int groupId = item.getGroupId();
        int itemId = item.getItemId();

        if (itemId == R.id.dest_device_gallery) {
            result = true;
            // Navigates by fragment class name with no arguments.
            navigator.navigateTo(DeviceGalleryFragment.class.getName(), null);
        } else if (itemId == R.id.dest_settings) {
            result = true;
            Context context = requireContext();
            context.startActivity(new Intent(context, SettingsActivity.class));
        } else if (itemId == R.id.action_visibility_screenshot) {
            result = true;
            // The menu does not flip check state itself, so the inverse of the current mark is
            // stored and then mirrored on the item.
            boolean nextState = !item.isChecked();
            model.savedState.set("app.welvetor.ScreenshotVisibility", nextState);
            item.setChecked(nextState);
        } else if (itemId == R.id.action_visibility_background) {
            result = true;
            boolean nextState = !item.isChecked();
            model.savedState.set("app.welvetor.ScreenBackgroundVisibility", nextState);
            item.setChecked(nextState);
        } else if (itemId == R.id.action_reset_background) {
            result = true;
            // The preference holds the color as a decimal string and is parsed into an int, so a
            // non-numeric value throws NumberFormatException. The background URI is then set to
            // null.
            int color = Integer.parseInt(PreferenceManager2.getInstance().preferences.getString(PrefKeys.screenBackgroundColorKey, PrefKeys.screenBackgroundColorDefault));
            model.savedState.set("app.welvetor.ScreenBackgroundColor", color);
            model.savedState.set("app.welvetor.ScreenBackground", null);
        } else if (itemId == R.id.dest_device_art_gallery) {
            result = true;
            // Goes through the permission request in C rather than navigating directly.
            C();
        } else if (itemId == R.id.action_pick_screenshot) {
            result = true;
            // Request code 1 routes the pick to the screenshot branch of onActivityResult. A false
            // return shows the no-handler toast.
            if (!IntentUtils.openImagePicker(this, false, false, 1)) {
                Toast.makeText(requireContext(), R.string.no_handleable_app_message, Toast.LENGTH_SHORT).show();
            }
        } else if (itemId == R.id.action_pick_device_screen_bg) {
            result = true;
            // Request code 2 routes the pick to the screen background branch.
            if (!IntentUtils.openImagePicker(this, false, false, 2)) {
                Toast.makeText(requireContext(), R.string.no_handleable_app_message, Toast.LENGTH_SHORT).show();
            }
        } else if (itemId == R.id.action_transformation) {
            result = true;
            // Refreshes the check marks in the submenu just before it opens.
            onPrepareOptionsMenu(item.getSubMenu());
        } else if (groupId == R.id.transformation_group) {
            // Maps each item in the transformation group to a ScaleType. An id in that group with
            // no mapping throws.
            ScaleType scaleType;
            if (itemId == R.id.fit_start) {
                result = true;
                scaleType = ScaleType.FIT_START;
            } else if (itemId == R.id.fit_end) {
                result = true;
                scaleType = ScaleType.FIT_END;
            } else if (itemId == R.id.fit_center) {
                result = true;
                scaleType = ScaleType.FIT_CENTER;
            } else if (itemId == R.id.fit_xy) {
                result = true;
                scaleType = ScaleType.FIT_XY;
            } else if (itemId == R.id.center) {
                result = true;
                scaleType = ScaleType.CENTER;
            } else if (itemId == R.id.center_inside) {
                result = true;
                scaleType = ScaleType.CENTER_INSIDE;
            } else if (itemId == R.id.center_crop) {
                result = true;
                scaleType = ScaleType.CENTER_CROP;
            } else {
                throw new IllegalStateException("Unknown scale type menu: " + item.getTitle());
            }
            // Marked checked immediately; the stored value is what onPrepareOptionsMenu reads back
            // later.
            item.setChecked(true);
            model.savedState.set("app.welvetor.ScaleType", scaleType);
        }
        // Handled items return true without calling super.
        return result || super.onOptionsItemSelected(item);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // Icons in overflow and submenus are hidden by default; setOptionalIconsVisible is
        // restricted API, hence the lint suppression.
        if (menu instanceof MenuBuilder) {
            MenuBuilder menuBuilder = (MenuBuilder) menu;
            menuBuilder.setOptionalIconsVisible(true);
        }

        // The LiveData must already hold a value; a null would fail in the switch.
        ScaleType checkedScaleType = model.scaleTypeLiveData.getValue();
        int checkedScaleTypeItemId;
        switch (checkedScaleType) {
            case FIT_START:
                checkedScaleTypeItemId = R.id.fit_start;
                break;
            case FIT_END:
                checkedScaleTypeItemId = R.id.fit_end;
                break;
            case FIT_CENTER:
                checkedScaleTypeItemId = R.id.fit_center;
                break;
            case FIT_XY:
                checkedScaleTypeItemId = R.id.fit_xy;
                break;
            case CENTER:
                checkedScaleTypeItemId = R.id.center;
                break;
            case CENTER_INSIDE:
                checkedScaleTypeItemId = R.id.center_inside;
                break;
            case CENTER_CROP:
                checkedScaleTypeItemId = R.id.center_crop;
                break;
            default:
                throw new IllegalStateException("Unknown scale type: " + checkedScaleType);
        }
        // The menu passed in, whether the full toolbar menu or the transformation submenu, must
        // contain the scale type items, because the result is used without a null check.
        MenuItem checkedScaleTypeItem = menu.findItem(checkedScaleTypeItemId);
        checkedScaleTypeItem.setChecked(true);

        // Visibility items are absent when this runs on the transformation submenu, hence the null
        // checks.
        MenuItem actionVisibilityScreenshot = menu.findItem(R.id.action_visibility_screenshot);
        if (actionVisibilityScreenshot != null) {
            // Unboxed directly, so the visibility LiveData must already hold a value.
            boolean showScreenshot = model.screenshotVisibilityLiveData.getValue();
            actionVisibilityScreenshot.setChecked(showScreenshot);
        }
        MenuItem actionVisibilityBackground = menu.findItem(R.id.action_visibility_background);
        if (actionVisibilityBackground != null) {
            boolean showScreenBackground = model.screenBackgroundVisibilityLiveData.getValue();
            actionVisibilityBackground.setChecked(showScreenBackground);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intentData) {
        // Cancelled or failed picks are ignored, leaving the previous image in place.
        if (resultCode != Activity.RESULT_OK) return;
        // Request codes 1 and 2 match those passed to openImagePicker in onOptionsItemSelected. A
        // result without data is dropped.
        if (requestCode == 1 && intentData != null) {
            Uri data = intentData.getData();
            Log.d(TAG, "Screenshot uri: " + data);
            if (data != null) {
                // Stored under the screenshot key; loadScreenshot is observed on
                // model.screenshotLiveData.
                model.savedState.set("app.welvetor.Screenshot", data);
            }
        } else if (requestCode == 2 && intentData != null) {
            Uri data = intentData.getData();
            Log.d(TAG, "Device screen background uri: " + data);
            if (data != null) {
                model.savedState.set("app.welvetor.ScreenBackground", data);
            }
        }
    }

    @Override
    public void onRequestPermissionsGranted(int requestCode, @NonNull String[] permissions, @NonNull String[] grantResults, Object[] args) {
        // Codes mirror the @PermissionRequest annotations on D, A and C. args carries the original
        // call's arguments, so args[0] is the bitmap for 1024 and 1025.
        if (requestCode == 1024) {
            D((Bitmap) args[0]);
        } else if (requestCode == 1025) {
            A((Bitmap) args[0]);
        } else if (requestCode == 1026) {
            C();
        }
    }

    @Override
    public void onPermissionsChecked(int requestCode, String[] deniedPermissions, Object[] args) {
        // Dispatches exactly like onRequestPermissionsGranted, so the action is retried whichever
        // hook PermissionsAspect calls.
        if (requestCode == 1024) {
            D((Bitmap) args[0]);
        } else if (requestCode == 1025) {
            A((Bitmap) args[0]);
        } else if (requestCode == 1026) {
            C();
        }
    }

    /**
     * Applies the selected device from gallery.
     *
     * @param device device selected
     */
    private void applyDevice(@Nullable DeviceGalleryModel.Device device) {
        // A null device leaves the current frame and subtitle unchanged.
        if (device != null) {
            // Apply selected device
            DeviceGalleryModel.Device.Orientation orientation = device.getPort();
            Point appSize = orientation.getSize();
            Point screenSize = orientation.getScreenSize();
            Point screenPos = orientation.getScreenPos();
            String devicePhotoUrl = orientation.getDeviceUrl();
            // The target receives the app size, screen size and screen position, so the view can
            // place the screenshot inside the frame photo. dontTransform skips Glide's fit or crop
            // transformations.
            Glide.with(this)
                    .load(devicePhotoUrl)
                    .dontTransform()
                    .into(new WelveTorViewTarget(binding.deviceArt, WelveTorViewTarget.DEVICE_TYPE, appSize.x, appSize.y, screenSize.x, screenSize.y, screenPos.x, screenPos.y, null, false));

            // Change subtitle
            StringBuilder deviceName = new StringBuilder();
            String brandName = device.getBrandName();
            String name = device.getName();
            String colorName = device.getColorName();
            boolean isBrandNameSet = !TextUtils.isEmpty(brandName);
            boolean isNameSet = !TextUtils.isEmpty(name);
            // Uses contains, not startsWith. Example: brand "Kel", name "Kel 7", color "Red" gives
            // "Kel 7 Red"; with name "7" it gives "Kel 7 Red" too.
            boolean isNameStartsWithBrand = isBrandNameSet && isNameSet && name.contains(brandName);
            if (isBrandNameSet && !isNameStartsWithBrand) {
                deviceName.append(brandName);
            }
            // The color is only appended after a name. A brand with no name yields just the brand,
            // and all fields empty give an empty subtitle.
            if (isNameSet) {
                if (isBrandNameSet && !isNameStartsWithBrand) {
                    deviceName.append(" ");
                }
                deviceName.append(name);
                boolean isColorNameSet = !TextUtils.isEmpty(colorName);
                if (isColorNameSet) {
                    deviceName.append(" ");
                    deviceName.append(colorName);
                }
            }

            binding.toolbar.setSubtitle(deviceName.toString());
        }
    }

    /**
     * Measures the picked screenshot in the background.
     *
     * @param photo device art image that will be the screenshot
     */
    @UiThread
    private void loadScreenshot(@Nullable Uri photo) {
        // Null is emitted when nothing has been picked yet and is ignored.
        if (photo == null) return;

        Log.d(TAG, "Screenshot: " + photo.getPath());

        // SwitchCallable runs on an io thread and its result is delivered on the main thread to
        // ScreenshotSizeObserver. SubscribeCallback runs at subscription, before the callable
        // starts.
        Single.fromCallable(new SwitchCallable(PrefKeys.app, photo, 2))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new SubscribeCallback(model, photo, 2))
                .subscribe(new ScreenshotSizeObserver(model, photo));
    }

    /**
     * Apply new visibility for screenshot.
     *
     * @param visible true to be visible, false to hide
     */
    private void applyShowScreenshot(@NonNull Boolean visible) {
        // Forwards the observed flag to the view, which owns the drawing decision.
        binding.deviceArt.setShowScreenshot(visible);
    }

    /**
     * Apply new visibility for background device's screen.
     *
     * @param visible true to be visible, false to hide
     */
    private void applyShowScreenBackground(@NonNull Boolean visible) {
        // Forwards the observed flag to the view.
        binding.deviceArt.setShowScreenBackground(visible);
    }

    /**
     * Apply debug mode on or off.
     *
     * @param isDebug true to apply debug mode to the device art maker, false with disable the debug
     */
    private void applyDebugMode(@NonNull Boolean isDebug) {
        // Driven by the shared model's global debug flag.
        binding.deviceArt.setDebugMode(isDebug);
    }

    /**
     * Apply scale type.
     *
     * @param scaleType scale type to apply
     */
    @SuppressLint("SwitchIntDef")
    private void applyScaleType(@NonNull ScaleType scaleType) {
        // Scale type changes made before a screenshot is picked are stored but not applied here.
        Uri screenshot = model.screenshotLiveData.getValue();
        if (screenshot == null) return;

        // The first switch to CENTER reloads the screenshot with DownsampleStrategy.NONE so it is
        // shown at its real pixel size. animating then blocks a second reload, and later changes
        // go to animateScaleType.
        if (scaleType == ScaleType.CENTER && !animating) {
            animating = true;
            binding.deviceArt.setAnimateScreenshot(true);
            RequestBuilder<Drawable> request = Glide.with(this).asDrawable();
            // Set the screenshot as the request's model
            request.load(screenshot);
            request
                    .dontAnimate()
                    .downsample(DownsampleStrategy.NONE)
                    .into(new WelveTorViewTarget(binding.deviceArt, 1, 0, 0, 0, 0, 0, 0, ScaleType.CENTER, true));
        } else {
            // Animates the already loaded drawable to the new scale type without reloading it.
            binding.deviceArt.animateScaleType(scaleType, true);
        }
    }

    /**
     * Load the device screen background using intent.
     *
     * @param photo device screen background image
     */
    private void loadScreenBackground(@Nullable Uri photo) {
        // A null URI, which the background reset writes, returns here without touching the current
        // drawable.
        if (photo == null) return;

        // Loads as a Drawable into target type 2, the type used only for the screen background.
        RequestBuilder<Drawable> request = Glide.with(this).asDrawable();
        request.load(photo);
        request
                .dontTransform()
                .into(new WelveTorViewTarget(binding.deviceArt, 2, 0, 0, 0, 0, 0, 0, null, false));
    }

    /**
     * Applies background color behind the device art screen.
     *
     * @param color the color
     */
    private void applyScreenBackground(@ColorInt int color) {
        // The color is drawn behind the screen area, for example as the placeholder when no
        // background image is set.
        binding.deviceArt.setScreenBackground(color);
    }

    /**
     * Shows save result.
     *
     * @param state the save state
     */
    @UiThread
    private void showSaveResult(@NonNull DeviceArtViewModel.SaveState state) {
        // The make button is re-enabled for every status except 1, so it stays disabled while a
        // save is in progress.
        if (state.status == 3) {
            View root = binding.rootView;

            // The first URI is opened by the View action. The second supplies the path shown in
            // the message.
            Uri safeFileUri = state.uris.first;
            Uri fileUri = state.uris.second;

            Context context = root.getContext();

            String savedMessage = context.getString(R.string.saved_file_path);

            SpannableStringBuilder spannable = new SpannableStringBuilder();

            // The label takes textColorPrimaryInverse and the path colorSecondary, resolved from
            // the current theme.
            ColorStateList textColorPrimaryInverse = ThemeUtils.getThemeAttrColorStateList(context, android.R.attr.textColorPrimaryInverse);
            ColorStateList colorSecondary = ThemeUtils.getThemeAttrColorStateList(context, R.attr.colorSecondary);
            ForegroundColorSpan textColorPrimaryInverseSpan = new ForegroundColorSpan(textColorPrimaryInverse.getDefaultColor());
            ForegroundColorSpan colorSecondarySpan = new ForegroundColorSpan(colorSecondary.getDefaultColor());

            spannable
                    .append(savedMessage)
                    .append(": ");
            // Recorded after ": " is appended, so the label span covers "label: " and the path
            // span starts right after it.
            int start = spannable.length();
            spannable.setSpan(textColorPrimaryInverseSpan, 0, start, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannable
                    .append(fileUri.getPath())
                    .setSpan(colorSecondarySpan, start, spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            Snackbar snackbar = Snackbar.make(root, spannable, Snackbar.LENGTH_LONG);
            // Stops the snackbar from applying system window insets as padding.
            snackbar.getView().setFitsSystemWindows(false);
            // The lambda captures context and safeFileUri, so the action still works after this
            // method returns.
            snackbar.setAction(R.string.view, v -> StatusBarUtils.openFile(context, safeFileUri, snackbar, v))
                    .show();
        } else if (state.status == 0) {
            // Only failures show a toast. Other statuses just update the button below.
            Toast.makeText(requireContext(), R.string.save_failed_msg, Toast.LENGTH_SHORT).show();
        }
        // Status 1 disables the button, so a second save can't be started while one is running.
        binding.makeButton.setEnabled(state.status != 1);
    }

    /**
     * Applies the measured screenshot size and loads the screenshot.
     * Status 3 is success, 0 is failure and 1 is in progress.
     *
     * @param state the size state
     */
    @SuppressLint("WrongConstant")
    public final Observer<DeviceArtViewModel.ScreenshotSizeState> screenshotSizeTaskObserver = state -> {
        // Success and failure both copy the size into the view and load the screenshot. Status 1
        // only updates the progress bar below.
        if (state.status == 3 || state.status == 0) {
            if (state.status == 3) {
                Log.d(TAG, "Screenshot size: " + state.size);
            } else {
                Log.d(TAG, "Screenshot size failed to get: " + state.error);
            }
            WelveTorView deviceArt = binding.deviceArt;
            Point size = state.size;
            // The fixed size is set before the load starts, so it is in place when the screenshot
            // target fills the view.
            deviceArt.screenshotFixedWidth = size.x;
            deviceArt.screenshotFixedHeight = size.y;
            ScaleType scaleType = model.scaleTypeLiveData.getValue();
            // In CENTER the screenshot is loaded without downsampling and animating is set, so
            // applyScaleType won't reload it. Other scale types use Glide's default downsampling
            // and clear the flag, so a later switch to CENTER reloads at full size.
            if (scaleType == ScaleType.CENTER) {
                animating = true;
                Glide.with(this)
                        .load(state.uri)
                        .dontAnimate()
                        .downsample(DownsampleStrategy.NONE)
                        .into(new WelveTorViewTarget(binding.deviceArt, 1, 0, 0, 0, 0, 0, 0, null, false));
            } else {
                animating = false;
                Glide.with(this)
                        .load(state.uri)
                        .dontTransform()
                        .into(new WelveTorViewTarget(binding.deviceArt, 1, 0, 0, 0, 0, 0, 0, null, false));
            }
        }
        Log.d(TAG, "ScreenshotSizeTaskState: " + state.status);
        boolean isLoading = state.status == 1;
        // The progress bar is shown only while the size task reports status 1.
        binding.progress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    };

    /**
     * Shows share progress.
     *
     * @param state the cache state
     */
    @UiThread
    private void showShareResult(@NonNull DeviceArtViewModel.CacheState state) {
        // The localized image name is lowercased and substituted into the share title's format
        // string.
        if (state.status == 3) {
            String deviceArtImage = getString(R.string.device_art_image);
            String share = String.format(getString(R.string.share_title), deviceArtImage.toLowerCase());
            // A false return from shareImages shows the same failure toast as status 0.
            if (!IntentUtils.shareImages(requireContext(), Collections.singletonList(state.uri), deviceArtImage, share)) {
                Toast.makeText(requireContext(), R.string.share_failed_msg, Toast.LENGTH_SHORT).show();
            }
        } else if (state.status == 0) {
            Toast.makeText(requireContext(), R.string.share_failed_msg, Toast.LENGTH_SHORT).show();
        }
        // Status 1 disables the share button, so only one cache-and-share runs at a time.
        binding.shareButton.setEnabled(state.status != 1);
    }

    /**
     * On screen background color changed.
     *
     * @param color the color
     */
    private void saveScreenBackgroundColor(@ColorInt int color) {
        // Written back into savedState under the same key that the reset menu item writes.
        model.savedState.set("app.welvetor.ScreenBackgroundColor", color);
    }

    /**
     * On canvas background color changed.
     *
     * @param color the color
     */
    private void saveCanvasBackgroundColor(@ColorInt int color) {
        // Stored for getFramedScreenshot, which reads canvasBackgroundColorLiveData to paint the
        // margin.
        model.savedState.set("app.welvetor.CanvasBackgroundColor", color);
    }

    /**
     * Performs the save operation on the device art placed in the canvas.
     */
    private void saveClicked(View saveBtn) {
        // Save current image to a file
        Bitmap safeImage = getFramedScreenshot();
        // A null bitmap means the view had no drawing cache or no configured screen bounds.
        if (safeImage != null) {
            D(safeImage);
        } else {
            Toast.makeText(requireContext(), R.string.save_failed_msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Performs the share operation on the device art placed in the canvas.
     */
    private void shareClicked(View shareBtn) {
        // Save current image to a file
        Bitmap safeImage = getFramedScreenshot();
        // Same capture as save. Only the permission-guarded step differs.
        if (safeImage != null) {
            A(safeImage);
        } else {
            Toast.makeText(requireContext(), R.string.share_failed_msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the storage permission, then saves the bitmap.
     *
     * @param bitmap image to save
     */
    @PermissionRequest(explain = false, requestCode = 1024, value = Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public final void D(@NonNull Bitmap bitmap) {
        try {
            // The join point uses this as both the caller and the target, with bitmap as the only
            // argument, matching the static part saveImageJoinPoint built in the static block.
            JoinPoint joinPoint = Factory.makeJP(saveImageJoinPoint, this, this, bitmap);
            PermissionsAspect aspect = PermissionsAspect.aspectOf();
            Object[] args = {this, bitmap, joinPoint};
            // The closure index 1 selects the save body inside BackgroundTask, and 2 and 3
            // select cache and gallery navigation in A and C; the index, the joinpoint and the
            // request code in the annotation must stay paired or a grant runs the wrong action.
            ProceedingJoinPoint proceedingPoint = new BackgroundTask(args, 1).link(69648);
            Annotation annotation = cachedAnnotationD;
            if (annotation == null) {
                // Read reflectively once and kept in a static field. Renaming D or changing its
                // parameter makes getDeclaredMethod throw NoSuchMethodException, which rethrow
                // passes on unchanged.
                annotation = WelveTorFragment.class.getDeclaredMethod("D", Bitmap.class).getAnnotation(PermissionRequest.class);
                cachedAnnotationD = annotation;
            }
            aspect.requestPermissions(proceedingPoint, (PermissionRequest) annotation);
        } catch (Throwable thrown) {
            // rethrow lets checked exceptions such as the reflection failures leave this method
            // without a throws clause.
            throw rethrow(thrown);
        }
    }

    /**
     * Requests the storage permission, then caches the bitmap for sharing.
     *
     * @param bitmap image to cache
     */
    @PermissionRequest(explain = false, requestCode = 1025, value = Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public final void A(@NonNull Bitmap bitmap) {
        try {
            // Identical to D except for cacheImageJoinPoint, closure index 2 and request code
            // 1025.
            JoinPoint joinPoint = Factory.makeJP(cacheImageJoinPoint, this, this, bitmap);
            PermissionsAspect aspect = PermissionsAspect.aspectOf();
            Object[] args = {this, bitmap, joinPoint};
            ProceedingJoinPoint proceedingPoint = new BackgroundTask(args, 2).link(69648);
            Annotation annotation = cachedAnnotationA;
            if (annotation == null) {
                // Looked up by the name "A" with a Bitmap parameter, so it must match the method's
                // declaration.
                annotation = WelveTorFragment.class.getDeclaredMethod("A", Bitmap.class).getAnnotation(PermissionRequest.class);
                cachedAnnotationA = annotation;
            }
            aspect.requestPermissions(proceedingPoint, (PermissionRequest) annotation);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Captures the device art, cropped to its app bounds, on a margin of the canvas background color.
     */
    @Nullable
    public final Bitmap getFramedScreenshot() {
        // Stays null when the view yields no drawing cache.
        Bitmap framedScreenshot = null;

        // The cache is enabled, built and read here, then disabled after the copy is made.
        binding.deviceArt.setDrawingCacheEnabled(true);

        binding.deviceArt.buildDrawingCache();

        Bitmap screenshot = binding.deviceArt.getDrawingCache();

        // Margins in pixels added on each side. A 1080×1920 crop gives a 1240×2066 result, since
        // 1080+2·80 = 1240 and 1920+2·73 = 2066.
        int desiredOffsetX = 80;
        int desiredOffsetY = 73;
        if (screenshot != null) {
            WelveTorView deviceArt = binding.deviceArt;
            Rect cropRect = this.cropRect;
            // The crop comes from the view's screenRect only when its bounds are configured and a
            // device size is known. Otherwise it is emptied, and the method returns null.
            if (deviceArt.boundsConfigured && deviceArt.hasDeviceSize) {
                cropRect.set(deviceArt.screenRect);
            } else {
                cropRect.set(0, 0, 0, 0);
            }
            if (cropRect.isEmpty()) return null;

            int screenshotWidth = screenshot.getWidth();
            int screenshotHeight = screenshot.getHeight();
            int realAppWidth = cropRect.width();
            int realAppHeight = cropRect.height();
            // Each size is clamped to between 1 and the cache size. For example, a 1200-wide rect
            // on a 1080-wide cache gives 1080.
            int safeWidth = MathUtils.clamp(realAppWidth, 1, screenshotWidth);
            int safeHeight = MathUtils.clamp(realAppHeight, 1, screenshotHeight);
            Bitmap cropped = Bitmap.createBitmap(screenshot, cropRect.left, cropRect.top, safeWidth, safeHeight);
            // ARGB_8888 keeps full color and alpha in the output.
            framedScreenshot = Bitmap.createBitmap(cropped.getWidth() + desiredOffsetX * 2, cropped.getHeight() + desiredOffsetY * 2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(framedScreenshot);
            // Unboxed by drawColor, so the canvas color LiveData must hold a value.
            Integer canvasBackgroundColor = model.canvasBackgroundColorLiveData.getValue();
            canvas.drawColor(canvasBackgroundColor);
            // Drawn at the margin offsets with no paint, leaving the same margin on opposite
            // sides.
            canvas.drawBitmap(cropped, desiredOffsetX, desiredOffsetY, null);
        }

        // Disabling the cache releases the cached bitmap; cropped and framed are separate bitmaps
        // created from it.
        binding.deviceArt.setDrawingCacheEnabled(false);

        return framedScreenshot;
    }

    /**
     * Requests the storage permission, then navigates to the device art gallery.
     */
    @PermissionRequest(explain = false, requestCode = 1026, value = Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public final void C() {
        try {
            // No bitmap here, so the join point and args hold only this. Closure index 3 and
            // request code 1026 pair with navToGalleryJoinPoint.
            JoinPoint joinPoint = Factory.makeJP(navToGalleryJoinPoint, this, this);
            PermissionsAspect aspect = PermissionsAspect.aspectOf();
            Object[] args = {this, joinPoint};
            ProceedingJoinPoint proceedingPoint = new BackgroundTask(args, 3).link(69648);
            Annotation annotation = cachedAnnotationC;
            if (annotation == null) {
                // Looked up by the name "C" with no parameters.
                annotation = WelveTorFragment.class.getDeclaredMethod("C").getAnnotation(PermissionRequest.class);
                cachedAnnotationC = annotation;
            }
            aspect.requestPermissions(proceedingPoint, (PermissionRequest) annotation);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Consumes every touch on the content part.
     */
    public static boolean consumeTouch(View view, MotionEvent event) {
        // Its signature matches View.OnTouchListener.onTouch, so it can act as a listener that
        // reports every event as handled.
        return true;
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast does no runtime check, so the original throwable propagates as is.
        // The RuntimeException return type lets callers write throw rethrow(...) so the compiler
        // treats that path as ending.
        throw (T) thrown;
    }

    /**
     * Static join point parts, each set once in the static block. The annotation caches beside
     * them are filled lazily on the first call to D, A or C.
     */
    public static JoinPoint.StaticPart saveImageJoinPoint;
    public static Annotation cachedAnnotationD;
    public static JoinPoint.StaticPart cacheImageJoinPoint;
    public static Annotation cachedAnnotationA;
    public static JoinPoint.StaticPart navToGalleryJoinPoint;
    public static Annotation cachedAnnotationC;

    static {
        // Each static part describes a void method taking a Bitmap named image, or no arguments
        // for navToDeviceArtGallery. makeJP in D, A and C pairs these parts with the live
        // arguments.
        Factory factory = new Factory("WelveTorFragment.java", WelveTorFragment.class);
        saveImageJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "saveDeviceArtImage", "app.welvetor.welvetor.WelveTorFragment", "android.graphics.Bitmap", "image", "", "void"), 346);
        cacheImageJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "cacheDeviceArtImage", "app.welvetor.welvetor.WelveTorFragment", "android.graphics.Bitmap", "image", "", "void"), 351);
        navToGalleryJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "navToDeviceArtGallery", "app.welvetor.welvetor.WelveTorFragment", "", "", "", "void"), 356);
    }
}
