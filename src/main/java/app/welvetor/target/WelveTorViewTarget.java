/*
 * Binds a Glide image load to one of three drawable slots of a WelveTorView, chosen by imageType:
 * 0 writes the device drawable, 1 the screenshot, 2 the screen background. Glide asks getSize for
 * dimensions, and the nested SizeWaiter computes them either from the view's padded size (type 0)
 * or from the screen size scaled by the device matrix (types 1 and 2). When no valid size exists
 * yet, the callback is parked and a pre-draw listener delivers it on a later frame. Glide's load
 * callbacks funnel through setDrawable and applyDrawable into setImage, and the running request is
 * kept as a view tag under a key picked per type.
 */
package app.welvetor.target;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import app.welvetor.R;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import app.welvetor.welvetor.WelveTorView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WelveTorViewTarget extends ViewTarget<WelveTorView, Drawable> implements Transition.ViewAdapter {
    public static final int DEVICE_TYPE = 0;

    /**
     * Set false when a load starts and true once the load is cleared; passed to
     * animateScreenshotImage for type 1.
     */
    public boolean cleared;

    public final SizeWaiter sizeWaiter;
    public final int imageType;
    public final ImageView.ScaleType scaleType;
    public final boolean useCustomScale;
    /**
     * These four screen fields are only assigned for the device type and stay 0 otherwise;
     * setImage copies them into the view.
     */
    public int screenWidth;
    public int screenHeight;
    public int screenOffsetX;
    public int screenOffsetY;

    @Nullable
    public Animatable animatable;

    public WelveTorViewTarget(final WelveTorView view, final int imageType,
                                    final int fixedDeviceWidth, final int fixedDeviceHeight,
                                    final int screenWidth, final int screenHeight, final int screenOffsetX, final int screenOffsetY,
                                    final ImageView.ScaleType scaleType, final boolean useCustomScale) {
        super(view);

        this.imageType = imageType;
        this.scaleType = scaleType;
        this.useCustomScale = useCustomScale;

        if (imageType == DEVICE_TYPE) {
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;
            this.screenOffsetX = screenOffsetX;
            this.screenOffsetY = screenOffsetY;

            // override fixed width height here
            view.deviceFixedWidth = fixedDeviceWidth;
            view.deviceFixedHeight = fixedDeviceHeight;
        }

        this.sizeWaiter = new SizeWaiter(view, imageType, fixedDeviceWidth, fixedDeviceHeight);
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void getSize(@NonNull SizeReadyCallback cb) {
        // The size is recomputed on every call. A valid size is answered at once; otherwise the
        // callback is queued once, with no duplicates, until a frame supplies a size.
        sizeWaiter.updateSize();
        if (sizeWaiter.isSizeValid(sizeWaiter.size.x, sizeWaiter.size.y)) {
            cb.onSizeReady(sizeWaiter.size.x, sizeWaiter.size.y);
        } else {
            if (!sizeWaiter.pendingCallbacks.contains(cb)) {
                sizeWaiter.pendingCallbacks.add(cb);
            }
            // A null check keeps at most one listener registered; SizeWaiter.clear nulls it again,
            // so a later invalid getSize registers a fresh one.
            if (sizeWaiter.preDrawListener == null) {
                sizeWaiter.preDrawListener = new SizeWaiter.PreDrawListener(sizeWaiter);
                sizeWaiter.view.getViewTreeObserver().addOnPreDrawListener(sizeWaiter.preDrawListener);
            }
        }
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void removeCallback(@NonNull SizeReadyCallback cb) {
        sizeWaiter.pendingCallbacks.remove(cb);
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        Log.d("n", "onLoadStarted: " + placeholder);
        this.cleared = false;
        // Passing null first clears both the slot and the animatable reference, so the placeholder
        // shown next is never started or stopped by this target.
        applyDrawable(null);
        setDrawable(placeholder);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        Log.d("n", "onLoadFailed: " + errorDrawable);
        applyDrawable(null);
        setDrawable(errorDrawable);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        Log.d("n", "onLoadCleared: " + placeholder);
        // Pending size callbacks and the pre-draw listener are dropped, and the current animation
        // is stopped before applyDrawable(null) forgets it.
        super.onLoadCleared(placeholder);
        this.cleared = true;
        sizeWaiter.clear();
        if (this.animatable != null) {
            this.animatable.stop();
        }
        applyDrawable(null);
        setDrawable(placeholder);
    }

    @Override
    public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
        Log.d("n", "onResourceReady: " + drawable + ", " + imageType + ", " + transition);
        // When there is no transition, or the transition returns false without setting the
        // drawable, applyDrawable shows it. Otherwise the transition has already put it in place
        // through setDrawable, so only the animation reference is updated here.
        if (transition == null || !transition.transition(drawable, this)) {
            applyDrawable(drawable);
        } else if (drawable instanceof Animatable) {
            this.animatable = (Animatable) drawable;
            this.animatable.start();
        } else {
            this.animatable = null;
        }
    }

    @Override
    public void setDrawable(final Drawable drawable) {
        Log.d("n", "setDrawable: " + drawable);
        setImage(drawable);
    }

    /**
     * Shows the drawable and keeps it as the animatable only if it is Animatable, starting it
     * immediately; any other value, including null, drops the reference.
     */
    public final void applyDrawable(@Nullable Drawable drawable) {
        setImage(drawable);
        if (drawable instanceof Animatable) {
            this.animatable = (Animatable) drawable;
            this.animatable.start();
        } else {
            this.animatable = null;
        }
    }

    /**
     * Resumes or pauses the current animation with Glide's lifecycle; with no animatable these are
     * no-ops.
     */
    @Override
    public void onStart() {
        if (animatable != null) {
            animatable.start();
        }
    }

    @Override
    public void onStop() {
        if (animatable != null) {
            animatable.stop();
        }
    }

    public final void setImage(final Drawable image) {
        if (this.imageType == DEVICE_TYPE) {
            final WelveTorView view = this.view;
            if (image != null) {
                Log.d("WelveTorView",
                        "setDeviceImage => clzName: " + image.getClass().getSimpleName() + ", width: "
                        + image.getIntrinsicWidth() + ", height: " + image.getIntrinsicHeight());
            }
            // Compared by identity. When the slot already holds this exact drawable, nothing is
            // copied, laid out or redrawn.
            if (view.device != image) {
                // The screen size and offset are copied into the view; SizeWaiter.updateSize reads
                // screenWidth and screenHeight back as the screen size.
                view.screenWidth = this.screenWidth;
                view.screenHeight = this.screenHeight;
                view.screenOffsetX = this.screenOffsetX;
                view.screenOffsetY = this.screenOffsetY;
                final int oldWidth = view.deviceWidth;
                final int oldHeight = view.deviceHeight;
                // A running device animation is cancelled before the slot changes.
                final ValueAnimator animator = view.deviceAnimator;
                if (animator != null && animator.isStarted()) {
                    view.deviceAnimator.cancel();
                }
                final Drawable oldDrawable = view.device;
                final boolean sameDrawable;
                // The outgoing drawable loses its callback and its scheduled frames so it stops
                // driving redraws of the view. From N onward it is also hidden when it is being
                // replaced while the view is attached.
                if (oldDrawable != null) {
                    sameDrawable = image == oldDrawable;
                    oldDrawable.setCallback(null);
                    view.unscheduleDrawable(view.device);
                    if (!WelveTorView.targetBeforeN && !sameDrawable
                            && ViewCompat.isAttachedToWindow(view)) {
                        view.device.setVisible(false, false);
                    }
                } else {
                    sameDrawable = false;
                }
                view.device = image;
                if (image != null) {
                    image.setCallback(view);
                    // Before N, visibility follows only the view's own visibility. From N onward
                    // the view must be attached, its window visible and the view shown. The
                    // restart flag is true in both cases.
                    if (!sameDrawable || WelveTorView.targetBeforeN) {
                        image.setVisible(WelveTorView.targetBeforeN
                                ? view.getVisibility() == View.VISIBLE
                                : ViewCompat.isAttachedToWindow(view) && view.getWindowVisibility() == View.VISIBLE
                                        && view.isShown(), true);
                    }
                    view.deviceWidth = image.getIntrinsicWidth();
                    view.deviceHeight = image.getIntrinsicHeight();
                    // hasDeviceSize is true only when both intrinsic dimensions are positive;
                    // drawables such as solid colours report -1 and leave hasDeviceSize false.
                    view.hasDeviceSize = view.deviceWidth > 0 && view.deviceHeight > 0;
                    view.configureBounds();
                } else {
                    view.deviceHeight = 0;
                    view.deviceWidth = 0;
                    view.hasDeviceSize = false;
                    view.boundsConfigured = false;
                }
                // Layout is requested only when the intrinsic size changes. Replacing a 1080x2340
                // drawable with another 1080x2340 one only invalidates.
                if (oldWidth != view.deviceWidth || oldHeight != view.deviceHeight) {
                    view.requestLayout();
                }
                view.invalidate();
            }
        } else if (this.imageType == 1) {
            // useCustomScale chooses the animated path, which gets the scale type and the cleared
            // flag, over a plain setScreenshot.
            if (useCustomScale) {
                this.view.animateScreenshotImage(image, scaleType, cleared);
            } else {
                this.view.setScreenshot(image);
            }
        } else if (this.imageType == 2) {
            this.view.setScreenBackground(image);
        } else {
            // The constructor accepts any imageType, so an unknown value only fails here, in
            // getCurrentDrawable or in getViewTagKey.
            throw new IllegalStateException("Unknown image type: " + this.imageType);
        }
    }

    @Override
    @Nullable
    public Request getRequest() {
        // Each image type reads its own tag key. Any tag under that key that is not a Request
        // makes this throw.
        final Object tag = this.view.getTag(getViewTagKey());
        Request request = null;
        if (tag != null) {
            if (tag instanceof Request) {
                request = (Request) tag;
            } else {
                throw new IllegalArgumentException("You must not call setTag() on a view Glide is targeting");
            }
        }
        return request;
    }

    @Override
    public void setRequest(@Nullable Request request) {
        // Stores the request under the same per-type key that getRequest reads; null overwrites
        // it.
        this.view.setTag(getViewTagKey(), request);
    }

    @Nullable
    @Override
    public Drawable getCurrentDrawable() {
        // Uses the same routing as setImage, so it reads back the slot this target writes.
        final Drawable drawable;
        if (this.imageType == DEVICE_TYPE) {
            drawable = this.view.getDevice();
        } else if (this.imageType == 1) {
            drawable = this.view.getScreenshot();
        } else if (this.imageType == 2) {
            drawable = this.view.getScreenBackground();
        } else {
            throw new IllegalStateException("Unknown image type: " + this.imageType);
        }
        return drawable;
    }

    /**
     * Maps imageType to a view tag id, one per slot.
     */
    public final int getViewTagKey() {
        final int resourceId;
        if (this.imageType == DEVICE_TYPE) {
            resourceId = R.id.glide_device_art_view_target_device_image_tag;
        } else if (this.imageType == 1) {
            resourceId = R.id.glide_device_art_view_target_screenshot_tag;
        } else if (this.imageType == 2) {
            resourceId = R.id.glide_device_art_view_target_device_screen_background_tag;
        } else {
            throw new IllegalStateException("Unknown image type: " + this.imageType);
        }
        return resourceId;
    }

    /**
     * Computes the target size for Glide and holds Glide's callbacks until that size becomes
     * valid.
     */
    public static final class SizeWaiter {
        @NonNull
        public final WelveTorView view;
        public final int imageType;
        @Nullable
        public PreDrawListener preDrawListener;
        @NonNull
        public final List<SizeReadyCallback> pendingCallbacks = new ArrayList<>();
        @NonNull
        public final Point size = new Point();

        public SizeWaiter(@NonNull final WelveTorView view, final int imageType, int fixedDeviceWidth, int fixedDeviceHeight) {
            this.view = view;
            this.imageType = imageType;
        }

        // Integer.MIN_VALUE requests the original size
        public final boolean isSizeValid(final int width, final int height) {
            // For example, (540, Integer.MIN_VALUE) is valid, while (0, 800) or (-1, -1) is not.
            final boolean validWidth = width > 0 || width == Integer.MIN_VALUE;
            final boolean validHeight = height > 0 || height == Integer.MIN_VALUE;
            return validWidth && validHeight;
        }

        public final void updateSize() {
            // Device size is the view size minus padding. A 1080x1920 view with 16 padding on
            // every side yields 1048x1888; a size that is not positive after padding falls back to
            // (0, 0).
            if (imageType == DEVICE_TYPE) {
                final int currentWidth = this.view.getWidth();
                final int currentHeight = this.view.getHeight();

                if (currentWidth > 0 && currentHeight > 0) {
                    final int paddingX = this.view.getPaddingLeft() + this.view.getPaddingRight();
                    final int paddingY = this.view.getPaddingTop() + this.view.getPaddingBottom();
                    final int width = currentWidth - paddingX;
                    final int height = currentHeight - paddingY;

                    if (width > 0 && height > 0) {
                        size.set(width, height);
                    } else {
                        size.set(0, 0);
                    }
                } else {
                    size.set(0, 0);
                }
            } else {
                // Other slots wait until a device drawable with positive size has configured
                // bounds, then scale the screen size read from the view. A screenWidth of 1080
                // with MSCALE_X 0.5 gives 540. Those view fields are written by the device
                // target's setImage, so the device image must be set first.
                if (view.hasDeviceSize && view.boundsConfigured) {
                    final float[] values = view.deviceMatrixValues;
                    size.set(Math.round(view.screenWidth * values[Matrix.MSCALE_X]), Math.round(view.screenHeight * values[Matrix.MSCALE_Y]));
                } else {
                    size.set(0, 0);
                }
            }
        }

        public void clear() {
            // Removal is tried only on a live observer, because a dead ViewTreeObserver throws.
            // The field and queue are reset either way.
            final ViewTreeObserver observer = this.view.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeOnPreDrawListener(this.preDrawListener);
            }

            this.preDrawListener = null;
            this.pendingCallbacks.clear();
        }

        public static final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
            /**
             * A weak reference, so the observer's hold on the listener does not keep the
             * SizeWaiter alive; once it is collected, onPreDraw does nothing.
             */
            public final WeakReference<SizeWaiter> targetRef;

            public PreDrawListener(@NonNull final SizeWaiter target) {
                this.targetRef = new WeakReference<>(target);
            }

            @Override
            public boolean onPreDraw() {
                final SizeWaiter target = this.targetRef.get();
                // With nothing queued, or a size still invalid, the listener stays registered and
                // checks again on the next frame.
                if (target != null && !target.pendingCallbacks.isEmpty()) {
                    target.updateSize();
                    if (target.isSizeValid(target.size.x, target.size.y)) {
                        int width = target.size.x;
                        int height = target.size.y;
                        // Callbacks are iterated over a copy because a callback may remove itself
                        // through removeCallback while the loop runs.
                        for (final SizeReadyCallback cb : new ArrayList<>(target.pendingCallbacks)) {
                            cb.onSizeReady(width, height);
                        }
                        // Clearing after delivery unregisters the listener and empties the queue,
                        // so each queued callback fires once.
                        target.clear();
                    }
                }

                // Returning true lets the current frame draw.
                return true;
            }
        }
    }
}
