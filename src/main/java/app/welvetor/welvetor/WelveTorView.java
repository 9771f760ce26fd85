/*
 * Draws a device frame drawable scaled to fit the padded view, with a screenshot drawable and a
 * screen background drawable clipped to a screen rectangle inside that frame. configureBounds is
 * the central step: it fits the device size into the content area to build deviceMatrix, then
 * builds screenshotMatrix from the current scale type and screenBackgroundMatrix by center-crop,
 * both in scaled screen pixels, and onDraw reuses these matrices. The setters, replaceScreenshot,
 * invalidateDrawable and layout re-read sizes and call configureBounds before a redraw. Screenshot
 * transitions run the nine matrix values through one lazily created ValueAnimator and the shared
 * MatrixEvaluator, with animatedMatrixValues holding the last shown values as the start of the
 * next transition. Drawable visibility follows attach and detach for apps targeting below N, and
 * onVisibilityAggregated otherwise.
 */
package app.welvetor.welvetor;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import java.util.Arrays;

public class WelveTorView extends View {
    /**
     * Fixed at class load; on S and later the screenshot and background BitmapDrawable wrappers
     * are reused through setBitmap, while before S a new wrapper is built for every bitmap.
     */
    public static final boolean isBeforeS = Build.VERSION.SDK_INT < Build.VERSION_CODES.S;

    // Interpolates each of the 9 matrix values linearly
    public static class MatrixEvaluator implements TypeEvaluator<float[]> {
        /**
         * Shared by every view; evaluate writes into the single values array and returns it, so a
         * caller must copy the result before the next evaluation.
         */
        public static final MatrixEvaluator INSTANCE = new MatrixEvaluator();

        public final float[] values = new float[9];

        @Override
        public float[] evaluate(float fraction, float[] startValue, float[] endValue) {
            final float[] out = values;
            for (int i = 0; i < out.length; i++) {
                // Worked example: fraction 0.25, start scale 1.0 and end scale 2.0 give 1.25;
                // translations move the same way, so the screenshot slides and scales in step.
                out[i] = startValue[i] + fraction * (endValue[i] - startValue[i]);
            }
            return out;
        }
    }

    /**
     * Static, so only the first constructed view reads the application info, and targetBeforeN is
     * then shared by all later views in the process.
     */
    public static boolean compatInitialized;

    @Nullable public Drawable device;
    @Nullable public Drawable screenshot;
    @Nullable public Drawable screenBackground;

    /**
     * Intrinsic sizes come from the drawables; a Fixed pair replaces them in configureBounds only
     * when both of its values are positive.
     */
    public int deviceWidth;
    public int deviceHeight;
    public int deviceFixedWidth;
    public int deviceFixedHeight;
    public int screenshotWidth;
    public int screenshotHeight;
    public int screenshotFixedWidth;
    public int screenshotFixedHeight;
    /**
     * Background sizes feed only the center-crop fit in configureBounds; a size of zero or less
     * means the background is stretched over the scaled screen.
     */
    public int screenBackgroundWidth;
    public int screenBackgroundHeight;

    // Screen area inside the device image, in unscaled device coordinates
    public int screenOffsetX;
    public int screenOffsetY;
    public int screenWidth;
    public int screenHeight;

    /**
     * Wrappers built by the Bitmap setters and kept so they can be reused; the getters forget them
     * once handed out.
     */
    @Nullable public BitmapDrawable screenshotBitmap;
    @Nullable public BitmapDrawable screenBackgroundBitmap;

    public boolean debugMode;
    public boolean showScreenshot = true;
    public boolean showScreenBackground = true;
    /**
     * True only after configureBounds found a laid-out view, a device drawable and positive sizes;
     * onDraw draws nothing while it is false.
     */
    public boolean boundsConfigured;
    /**
     * When set and the screenshot has no intrinsic size, configureBounds applies
     * animatedMatrixValues instead of building a matrix from scaleType.
     */
    public boolean animateScreenshot;

    /**
     * Set by configureBounds to the scaled device frame in view coordinates, padding included,
     * with rounded edges.
     */
    public final Rect screenRect = new Rect();
    /**
     * Scratch rectangles: configureBounds reuses them for the device fit and again for the FIT_*
     * screenshot fit, after deviceMatrixValues has already stored the device result.
     */
    public final RectF deviceRect = new RectF();
    public final RectF contentRect = new RectF();
    /**
     * Identity values in Matrix.getValues order; onDraw reads scale and translation from
     * deviceMatrixValues instead of querying the matrix.
     */
    public final float[] deviceMatrixValues = new float[] { 1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f };
    public final float[] screenshotMatrixValues = new float[] { 1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f };

    /**
     * Last screenshot matrix shown, written by configureBounds or by each animation frame, and
     * copied as the start point of the next transition.
     */
    @Nullable public float[] animatedMatrixValues = new float[] { 1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f };
    @NonNull public Matrix deviceMatrix;
    @NonNull public Matrix screenshotMatrix;
    @NonNull public Matrix screenBackgroundMatrix;

    @NonNull public ScaleType scaleType;

    @Nullable public Paint debugGreenPaint;
    @Nullable public Paint debugRedPaint;

    /**
     * Created by ensureTransformAnim and reused; several setters cancel it so an old transition
     * cannot overwrite the matrix of a newer drawable.
     */
    @Nullable public ValueAnimator transformAnimator;
    @Nullable public ValueAnimator deviceAnimator;

    public WelveTorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);

        // Reading the target SDK once decides which visibility path every view uses for its
        // drawables.
        if (!compatInitialized) {
            ApplicationInfo ai = context.getApplicationInfo();
            targetBeforeN = ai.targetSdkVersion < Build.VERSION_CODES.N;
            compatInitialized = true;
        }

        deviceMatrix = new Matrix();
        screenshotMatrix = new Matrix();
        screenBackgroundMatrix = new Matrix();
        scaleType = ScaleType.FIT_CENTER;
        // A ColorDrawable reports no intrinsic size, so configureBounds gives this default white
        // background the full scaled screen bounds with an identity matrix.
        screenBackground = new ColorDrawable(Color.WHITE);
    }

    public boolean hasDeviceSize;

    public void animateScreenshotImage(@Nullable Drawable bitmap, @NonNull ImageView.ScaleType scaleType, boolean cleared) {
        final boolean isIntrinsicSize;
        final String clzName;
        final int width;
        final int height;

        if (bitmap != null) {
            clzName = bitmap.getClass().getSimpleName();
            width = bitmap.getIntrinsicWidth();
            height = bitmap.getIntrinsicHeight();
        } else {
            clzName = null;
            width = height = 0;
        }
        // Both sides must be positive; drawables such as ColorDrawable report -1 and count as
        // having no intrinsic size.
        isIntrinsicSize = width > 0 && height > 0;
        Log.d("WelveTorView", "animateScreenshotImage => clzName: " +
                clzName + ", width: " + width + ", height: " + height +
                ", isIntrinsicSize: " + isIntrinsicSize +
                ", from scaleType: " + this.scaleType +
                ", to scaleType: " + scaleType);
        // A drawable without an intrinsic size (unless the target was cleared) keeps using
        // animatedMatrixValues in configureBounds instead of a matrix built from the scale type.
        animateScreenshot = !isIntrinsicSize && !cleared;

        // Same drawable: only the scale type may change, and animateScaleType returns at once when
        // that type is unchanged too.
        if (bitmap == screenshot) {
            animateScaleType(scaleType, true);
        } else {
            if (isIntrinsicSize) {
                // The scale type is stored before replaceScreenshot so that its configureBounds
                // call computes the target matrix for the new type.
                this.scaleType = scaleType;
                ensureTransformAnim();
                if (transformAnimator.isStarted()) {
                    transformAnimator.cancel();
                }
                // The start must be copied before replaceScreenshot, because its configureBounds
                // call can overwrite animatedMatrixValues with the new target.
                final float[] from = new float[9];
                System.arraycopy(animatedMatrixValues, 0, from, 0, 9);
                replaceScreenshot(bitmap);

                final float[] to = new float[9];
                // Copied because screenshotMatrixValues is rewritten by any later configureBounds
                // call while the animation is still running.
                System.arraycopy(screenshotMatrixValues, 0, to, 0, 9);
                transformAnimator.setObjectValues(from, to);
                transformAnimator.setEvaluator(MatrixEvaluator.INSTANCE);

                Log.d("WelveTorView", "animateScreenshotImage animate => " +
                        "From: " + Arrays.toString(from) + ", to: " + Arrays.toString(to));
                transformAnimator.start();
            } else {
                // No intrinsic size means no transition; the new drawable appears at once with
                // whatever matrix configureBounds chose.
                replaceScreenshot(bitmap);
                invalidate();
            }
        }
    }

    public final void configureBounds() {

        final int layoutWidth = getWidth();
        final int layoutHeight = getHeight();
        // Before the first layout the size is zero; layout calls configureBounds again once bounds
        // exist.
        if (layoutWidth <= 0 || layoutHeight <= 0) {
            // Will be called again on layout
            boundsConfigured = false;
            return;
        }

        if (device == null) {
            boundsConfigured = false;
            return;
        }

        // The device is fitted into the area inside the padding; onDraw adds the padding back as a
        // translation.
        final int availableWidth = layoutWidth - getPaddingLeft() - getPaddingRight();
        final int availableHeight = layoutHeight - getPaddingTop() - getPaddingBottom();

        final RectF deviceRect = this.deviceRect;
        final RectF contentRect = this.contentRect;

        if (availableWidth <= 0 || availableHeight <= 0) {
            boundsConfigured = false;
            return;
        }

        int width = deviceWidth;
        int height = deviceHeight;
        // The fixed size wins only when both parts are positive, so a single fixed dimension is
        // ignored.
        if (deviceFixedWidth > 0 && deviceFixedHeight > 0) {
            width = deviceFixedWidth;
            height = deviceFixedHeight;
        }

        if (width <= 0 || height <= 0) {
            boundsConfigured = false;
            return;
        }

        device.setBounds(0, 0, width, height);
        deviceRect.set(0.0f, 0.0f, width, height);
        contentRect.set(0.0f, 0.0f, availableWidth, availableHeight);

        // CENTER keeps the aspect ratio: device 1000x2000 fitted into 540x960 gives scale
        // min(0.54, 0.48) = 0.48, a 480x960 frame and tx = (540 - 480) / 2 = 30, ty = 0.
        deviceMatrix.setRectToRect(deviceRect, contentRect, Matrix.ScaleToFit.CENTER);
        deviceMatrix.getValues(deviceMatrixValues);

        final float sx = deviceMatrixValues[Matrix.MSCALE_X];
        final float sy = deviceMatrixValues[Matrix.MSCALE_Y];
        final float tx = deviceMatrixValues[Matrix.MTRANS_X];
        final float ty = deviceMatrixValues[Matrix.MTRANS_Y];

        // Rounding to whole pixels: with the numbers above, the frame spans 480x960 from (padding
        // + 30, padding top).
        final int scaledDeviceWidth = Math.round(width * sx);
        final int scaledDeviceHeight = Math.round(height * sy);
        final int deviceLeft = Math.round(getPaddingLeft() + tx);
        final int deviceTop = Math.round(getPaddingTop() + ty);
        final int deviceRight = deviceLeft + scaledDeviceWidth;
        final int deviceBottom = deviceTop + scaledDeviceHeight;
        screenRect.set(deviceLeft, deviceTop, deviceRight, deviceBottom);

        boundsConfigured = true;
        Log.d("WelveTorView", "configureBounds: " + deviceWidth + ", " + deviceHeight + ", " + width + ", " + height + ", " + availableWidth + ", " + availableHeight + ", " + scaledDeviceWidth + ", " + scaledDeviceHeight+ ", " + Arrays.toString(deviceMatrixValues));

        final int screenWidth = this.screenWidth;
        final int screenHeight = this.screenHeight;
        // The screen area is scaled by the device scale so screenshot and background matrices work
        // in view pixels: a 900x1800 screen at 0.48 becomes 432x864.
        final float scaledScreenWidth = screenWidth * sx;
        final float scaledScreenHeight = screenHeight * sy;

        if (screenshot != null && showScreenshot && boundsConfigured &&
                screenWidth > 0 && screenHeight > 0) {
            final boolean matchViewSize;

            int imageWidth = screenshotWidth;
            int imageHeight = screenshotHeight;
            // Decided before the fixed override, so a drawable with no intrinsic size but a fixed
            // size still counts as not intrinsic.
            final boolean isIntrinsicSize = imageWidth > 0 && imageHeight > 0;
            if (screenshotFixedWidth > 0 && screenshotFixedHeight > 0) {
                imageWidth =screenshotFixedWidth;
                imageHeight = screenshotFixedHeight;
            }
            // Compares an int with a float exactly; an unknown size on a side also counts as a
            // match, and then the drawable is just stretched to the scaled screen with an identity
            // matrix.
            matchViewSize = (imageWidth <= 0 || imageWidth == scaledScreenWidth) &&
                    (imageHeight <=0 || imageHeight == scaledScreenHeight);

            screenshotMatrix.reset();
            // The matrix was reset above, so the matching case draws the drawable untransformed at
            // the screen origin.
            if (matchViewSize) {
                screenshot.setBounds(0, 0, Math.round(scaledScreenWidth), Math.round(scaledScreenHeight));
            } else {
                screenshot.setBounds(0, 0, imageWidth, imageHeight);
                Log.d("WelveTorView", "isIntrinsicSize: " + isIntrinsicSize + ", isAnimateScreenshot: " + animateScreenshot);
                if (!isIntrinsicSize && animateScreenshot) {
                    screenshotMatrix.setValues(animatedMatrixValues);
                } else {
                    final ScaleType scaleType = this.scaleType;
                    // CENTER never scales: an image of 500x900 on a 432x864 screen gets dx = -34
                    // and dy = -18, and the clip in onDraw trims the overflow.
                    if (scaleType == ScaleType.CENTER) {
                        final float dx = (scaledScreenWidth - imageWidth) * 0.5f;
                        final float dy = (scaledScreenHeight - imageHeight) * 0.5f;
                        screenshotMatrix.setTranslate(Math.round(dx), Math.round(dy));
                    } else if (scaleType == ScaleType.CENTER_INSIDE) {
                        final float scale;
                        // CENTER_INSIDE only shrinks: 864x1728 on 432x864 gives scale min(0.5,
                        // 0.5) = 0.5 with no offset, while a smaller image keeps scale 1 and is
                        // centred.
                        if (imageWidth <= scaledScreenWidth && imageHeight <= scaledScreenHeight) {
                            scale = 1.0f;
                        } else {
                            scale = Math.min(scaledScreenWidth / imageWidth, scaledScreenHeight / imageHeight);
                        }
                        final float dx = (scaledScreenWidth - imageWidth * scale) * 0.5f;
                        final float dy = (scaledScreenHeight - imageHeight * scale) * 0.5f;

                        screenshotMatrix.setScale(scale, scale);
                        screenshotMatrix.postTranslate(Math.round(dx), Math.round(dy));
                    } else if (scaleType == ScaleType.CENTER_CROP) {
                        final float scale;
                        final float dx;
                        final float dy;
                        // Compares aspect ratios by cross-multiplying: 1000x1000 on 432x864 gives
                        // 864000 > 432000, so scale = 864 / 1000 = 0.864 and dx = (432 - 864) *
                        // 0.5 = -216, cropped by the clip.
                        if (imageWidth * scaledScreenHeight > scaledScreenWidth * imageHeight) {
                            scale = scaledScreenHeight / imageHeight;
                            dx = (scaledScreenWidth - imageWidth * scale) * 0.5f;
                            dy = 0.0f;
                        } else {
                            scale = scaledScreenWidth / imageWidth;
                            dy = (scaledScreenHeight - imageHeight * scale) * 0.5f;
                            dx = 0.0f;
                        }

                        screenshotMatrix.setScale(scale, scale);
                        screenshotMatrix.postTranslate(Math.round(dx), Math.round(dy));
                    } else {
                        // Any scale type not handled above, MATRIX included, falls back to
                        // ScaleToFit.CENTER here.
                        deviceRect.set(0.0f, 0.0f, imageWidth, imageHeight);
                        contentRect.set(0.0f, 0.0f, scaledScreenWidth, scaledScreenHeight);
                        screenshotMatrix.setRectToRect(deviceRect, contentRect,
                                scaleType == ScaleType.FIT_XY ? Matrix.ScaleToFit.FILL :
                                        scaleType == ScaleType.FIT_START ? Matrix.ScaleToFit.START :
                                                scaleType == ScaleType.FIT_END ? Matrix.ScaleToFit.END :
                                                        Matrix.ScaleToFit.CENTER);
                    }
                    // Stored as the animation target and copied as the latest shown state, so the
                    // next transition starts from here.
                    screenshotMatrix.getValues(screenshotMatrixValues);
                    System.arraycopy(screenshotMatrixValues, 0, animatedMatrixValues, 0, 9);
                }
            }

            Log.d("WelveTorView", "scaledscreenw: " + scaledScreenWidth + ", scaledscreenh: " + scaledScreenHeight + ", " +
                    "screenshotTransformValues: " + Arrays.toString(screenshotMatrixValues) +
                    ", animatedTransformValues: " + Arrays.toString(animatedMatrixValues));
        }

        if (screenBackground != null && showScreenBackground && boundsConfigured &&
                screenWidth > 0 && screenHeight > 0) {
            final boolean matchViewSize;

            // The background ignores scaleType and always uses the center-crop fit below when its
            // size differs from the scaled screen.
            final int backgroundWidth = screenBackgroundWidth;
            final int backgroundHeight = screenBackgroundHeight;
            matchViewSize = (backgroundWidth <= 0 || backgroundWidth == scaledScreenWidth) &&
                    (backgroundHeight <=0 || backgroundHeight == scaledScreenHeight);

            if (matchViewSize) {
                screenBackgroundMatrix.reset();
                screenBackground.setBounds(0, 0, Math.round(scaledScreenWidth), Math.round(scaledScreenHeight));
            } else {
                screenBackground.setBounds(0, 0, backgroundWidth, backgroundHeight);
                final float scale;
                final float dx;
                final float dy;
                // Same cross-multiplied ratio test as CENTER_CROP: the wider side is scaled to
                // fill and the other side is centred, so the screen has no empty margins.
                if (backgroundWidth * scaledScreenHeight > scaledScreenWidth * backgroundHeight) {
                    scale = scaledScreenHeight / backgroundHeight;
                    dx = (scaledScreenWidth - backgroundWidth * scale) * 0.5f;
                    dy = 0.0f;
                } else {
                    scale = scaledScreenWidth / backgroundWidth;
                    dy = (scaledScreenHeight - backgroundHeight * scale) * 0.5f;
                    dx = 0.0f;
                }

                screenBackgroundMatrix.setScale(scale, scale);
                screenBackgroundMatrix.postTranslate(Math.round(dx), Math.round(dy));
            }
        }
    }

    /**
     * Created lazily and reused. Each frame copies the evaluated values into animatedMatrixValues,
     * since the evaluator's array is shared by all views, and redraws.
     */
    public final void ensureTransformAnim() {
        if (transformAnimator == null) {
            transformAnimator = new ValueAnimator();
            // 300 ms with ease-in-out; the listener below is added only once because of the null
            // check.
            transformAnimator.setDuration(300);
            transformAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

            transformAnimator.addUpdateListener(animation -> {
                final float[] values = (float[]) animation.getAnimatedValue();
                System.arraycopy(values, 0, animatedMatrixValues, 0, 9);
                // The screenshot matrix is driven straight from the frame values; onDraw
                // concatenates it after translating to the screen origin.
                screenshotMatrix.setValues(values);

                invalidate();
            });
        }
    }

    public void animateScaleType(@NonNull ImageView.ScaleType scaleType, boolean animate) {
        // Returns without any work when the type is unchanged, which also makes setScaleType a
        // no-op then.
        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;

            if (animate) {
                ensureTransformAnim();
                if (transformAnimator.isStarted()) {
                    transformAnimator.cancel();
                }
                final float[] from = new float[9];
                final float[] animateValue = animatedMatrixValues;
                // Starts from the last shown values when available, so an interrupted transition
                // continues from where it stopped instead of jumping.
                if (animateValue != null) {
                    System.arraycopy(animateValue, 0, from, 0, 9);
                } else {
                    System.arraycopy(screenshotMatrixValues, 0, from, 0, 9);
                }
                Log.d("WelveTorView", "animateScaleType: " + Arrays.toString(from));
                // Recomputes screenshotMatrixValues for the new type; the target is read only
                // after this call.
                configureBounds();

                float[] to = new float[9];
                System.arraycopy(screenshotMatrixValues, 0, to, 0, 9);

                transformAnimator.setObjectValues(from, to);
                transformAnimator.setEvaluator(MatrixEvaluator.INSTANCE);
                transformAnimator.start();
            } else {
                // Without animation the matrix jumps straight to the newly computed values.
                configureBounds();
                invalidate();
            }
        }
    }

    @SuppressLint("NewApi")
    public final void replaceScreenshot(Drawable drawable) {
        // Leaving the wrapper behind: before S the reference is dropped, on S and later its bitmap
        // is cleared and the wrapper is kept for the next setScreenshot(Bitmap).
        if (drawable != screenshotBitmap && screenshotBitmap != null) {
            if (isBeforeS) {
                screenshotBitmap = null;
            } else {
                screenshotBitmap.setBitmap(null);
            }
        }

        // A running transition would keep writing frames aimed at the old drawable's matrix.
        if (transformAnimator != null && transformAnimator.isStarted()) {
            transformAnimator.cancel();
        }

        final Drawable previous = this.screenshot;
        final boolean sameDrawable = drawable == previous;
        // The previous drawable is unhooked, its scheduled callbacks removed, and it is hidden
        // only for N-or-later targets while attached and when it is actually being replaced.
        if (previous != null) {
            previous.setCallback(null);
            unscheduleDrawable(this.screenshot);
            if (!targetBeforeN && !sameDrawable && ViewCompat.isAttachedToWindow(this)) {
                this.screenshot.setVisible(false, false);
            }
        }
        this.screenshot = drawable;

        if (drawable != null) {
            final boolean visible;
            drawable.setCallback(this);
            // Visibility is set for a new drawable, and always for pre-N targets, with restart
            // true so animated drawables start over.
            if (!sameDrawable || targetBeforeN) {
                if (targetBeforeN) {
                    visible = getVisibility() == VISIBLE;
                } else {
                    visible = ViewCompat.isAttachedToWindow(this) && getWindowVisibility() == VISIBLE &&
                            isShown();
                }

                drawable.setVisible(visible, true);
            }

            // Sizes are taken here so configureBounds can pick a fit; callers such as
            // setScreenshot invalidate afterwards.
            screenshotWidth = drawable.getIntrinsicWidth();
            screenshotHeight = drawable.getIntrinsicHeight();

            configureBounds();
        } else {
            // With no screenshot the sizes are zeroed; configureBounds is not needed since it
            // skips a null screenshot.
            screenshotWidth = screenshotHeight = 0;
        }
    }

    @Nullable
    public Drawable getDevice() {
        return device;
    }

    @NonNull
    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    @Nullable
    public Drawable getScreenBackground() {
        final Drawable ret = screenBackground;
        // Once the wrapper is handed out it is forgotten, so a later setScreenBackground(Bitmap)
        // builds a new wrapper instead of swapping the bitmap of a drawable the caller now holds.
        if (ret == screenBackgroundBitmap) {
            screenBackgroundBitmap = null;
        }
        return ret;
    }

    @Nullable
    public Drawable getScreenshot() {
        final Drawable ret = screenshot;
        // Same hand-off rule as the background: the caller's drawable will not be changed by a
        // later setScreenshot(Bitmap).
        if (ret == screenshotBitmap) {
            screenshotBitmap = null;
        }
        return ret;
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Overlap is reported only when a view background is present, so alpha changes without one
        // need no offscreen layer.
        return (getBackground() != null && getBackground().getCurrent() != null);
    }

    @Override
    public void invalidateDrawable(@NonNull Drawable who) {
        // For the view's own drawables the intrinsic size is re-read; bounds are recomputed only
        // when it changed, but a redraw always follows.
        if (who == device || who == screenshot || who == screenBackground) {
            final int intrinsicWidth = who.getIntrinsicWidth();
            final int intrinsicHeight = who.getIntrinsicHeight();

            if (who == device) {
                if (intrinsicWidth != deviceWidth || intrinsicHeight != deviceHeight) {
                    deviceWidth = intrinsicWidth;
                    deviceHeight = intrinsicHeight;
                    configureBounds();
                }
            } else if (who == screenshot) {
                if (intrinsicWidth != screenshotWidth || intrinsicHeight != screenshotHeight) {
                    screenshotWidth = intrinsicWidth;
                    screenshotHeight = intrinsicHeight;
                    configureBounds();
                }
            } else {
                if (intrinsicWidth != screenBackgroundWidth || intrinsicHeight != screenBackgroundHeight) {
                    screenBackgroundWidth = intrinsicWidth;
                    screenBackgroundHeight = intrinsicHeight;
                    configureBounds();
                }
            }

            invalidate();
        } else {
            super.invalidateDrawable(who);
        }
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        Log.d("WelveTorView", "layout");
        // configureBounds runs after super.layout so getWidth and getHeight already reflect the
        // new bounds.
        super.layout(l, t, r, b);
        configureBounds();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pre-N targets follow the view's own visibility on attach; later targets are handled in
        // onVisibilityAggregated.
        if (device != null && targetBeforeN) {
            device.setVisible(getVisibility() == VISIBLE, false);
        }

        if (screenshot != null && targetBeforeN) {
            screenshot.setVisible(getVisibility() == VISIBLE, false);
        }

        if (screenBackground != null && targetBeforeN) {
            screenBackground.setVisible(getVisibility() == VISIBLE, false);
        }
    }

    /**
     * Set once by the first constructor; read by the attach, detach, visibility and replace paths
     * to choose pre-N or later behaviour.
     */
    public static boolean targetBeforeN;

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pre-N targets hide all three drawables on detach; later targets rely on
        // onVisibilityAggregated.
        if (device != null && targetBeforeN) {
            device.setVisible(false, false);
        }

        if (screenshot != null && targetBeforeN) {
            screenshot.setVisible(false, false);
        }

        if (screenBackground != null && targetBeforeN) {
            screenBackground.setVisible(false, false);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d("WelveTorView", "onDraw: " + device + ", " + boundsConfigured + " = " + deviceWidth +", " + deviceHeight + ", " + screenshot + " = " + screenshotWidth + ", " + screenshotHeight);
        // Nothing is drawn until configureBounds has succeeded, so a view without a device or size
        // stays blank.
        if (device == null || !boundsConfigured) {
            return;
        }

        final float tx = deviceMatrixValues[Matrix.MTRANS_X];
        final float ty = deviceMatrixValues[Matrix.MTRANS_Y];
        final float sx = deviceMatrixValues[Matrix.MSCALE_X];
        final float sy = deviceMatrixValues[Matrix.MSCALE_Y];

        final int l = getLeft(), t = getTop(), r = getRight(), b = getBottom();
        final int pl = getPaddingLeft(), pt = getPaddingTop(),
                pr = getPaddingRight(), pb = getPaddingBottom();

        // Screen origin = padding + device translation + scaled screen offset: with padding 0, tx
        // 30 and offset 50 at scale 0.48 this gives 54, and a 900 screen width adds 432 for a
        // right edge of 486.
        final float drawLeft = pl + tx + screenOffsetX * sx;
        final float drawTop = pt + ty + screenOffsetY * sy;
        final float drawRight = drawLeft + screenWidth * sx;
        final float drawBottom = drawTop + screenHeight * sy;

        // Order matters: background, then screenshot, then the device frame on top, so the frame
        // covers the screen edges; the clip keeps cropped or centred images inside the screen.
        if (screenBackground != null && showScreenBackground) {
            canvas.save();
            canvas.clipRect(drawLeft, drawTop, drawRight, drawBottom);
            canvas.translate(drawLeft, drawTop);
            canvas.concat(screenBackgroundMatrix);
            screenBackground.draw(canvas);
            canvas.restore();
        }

        if (screenshot != null && showScreenshot) {
            canvas.save();
            canvas.clipRect(drawLeft, drawTop, drawRight, drawBottom);
            canvas.translate(drawLeft, drawTop);
            canvas.concat(screenshotMatrix);
            screenshot.draw(canvas);
            canvas.restore();
            Log.d("WelveTorView", "draw screenshot image: " + (drawRight - drawLeft) + ", " + (drawBottom - drawTop) + ", screenLeft: " + drawLeft + ", screenTop: " + drawTop);
        }

        // deviceMatrix was fitted to a padding-free content rectangle, so the padding translation
        // is applied before it.
        canvas.save();
        canvas.translate(pl, pt);
        canvas.concat(deviceMatrix);
        device.draw(canvas);
        canvas.restore();

        if (debugMode) {
            // Green outlines the fitted device area, inset by the same translation on both sides;
            // red outlines the screen clip.
            canvas.drawRect(pl + tx, pt + ty, r - l - pr - tx, b - t - pb - ty, debugGreenPaint);
            canvas.drawRect(drawLeft, drawTop, drawRight, drawBottom, debugRedPaint);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.d("WelveTorView", "onLayout");
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted size is the device intrinsic size plus padding; it is used only for
        // UNSPECIFIED, while AT_MOST and EXACTLY both take the size from the spec.
        final int dw = getPaddingLeft() + deviceWidth + getPaddingRight();
        final int dh = getPaddingTop() + deviceHeight + getPaddingBottom();
        final int mw = Math.max(dw, getSuggestedMinimumWidth());
        final int ww = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? mw : MeasureSpec.getSize(widthMeasureSpec);

        final int mh = Math.max(dh, getSuggestedMinimumHeight());
        final int wh = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? mh : MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(ww, wh);
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        // N-or-later targets follow the aggregated visibility, which covers ancestors and window
        // state as well as this view.
        if (device != null && !targetBeforeN) {
            device.setVisible(isVisible, false);
        }

        if (screenshot != null && !targetBeforeN) {
            screenshot.setVisible(isVisible, false);
        }

        if (screenBackground != null && !targetBeforeN) {
            screenBackground.setVisible(isVisible, false);
        }
    }

    public void setAnimateScreenshot(boolean animateScreenshot) {
        this.animateScreenshot = animateScreenshot;
    }

    public void setDebugMode(boolean debugMode) {
        if (this.debugMode != debugMode) {
            this.debugMode = debugMode;

            // Paints are created lazily the first time debug mode turns on and are kept
            // afterwards; the red paint copies the green paint's flags and stroke style.
            if (debugMode) {
                if (debugGreenPaint == null) {
                    debugGreenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    debugGreenPaint.setColor(Color.GREEN);
                    debugGreenPaint.setStyle(Paint.Style.STROKE);
                    debugGreenPaint.setStrokeWidth(0.0f);
                }
                if (debugRedPaint == null) {
                    debugRedPaint = new Paint(debugGreenPaint);
                    debugRedPaint.setColor(Color.RED);
                    debugGreenPaint.setStrokeWidth(0.0f);
                }
            }
            invalidate();
        }
    }

    public void setScaleType(@NonNull ImageView.ScaleType scaleType) {
        animateScaleType(scaleType, false);
    }

    public void setScreenBackground(@ColorInt int color) {
        // A new ColorDrawable is made only when the color or the drawable type differs, avoiding a
        // needless relayout and redraw.
        if (!(screenBackground instanceof ColorDrawable) || color != ((ColorDrawable) screenBackground).getColor()) {
            setScreenBackground(new ColorDrawable(color));
        }
    }

    public void setScreenBackground(@Nullable Drawable bitmap) {
        // Setting the current drawable again does nothing, so no visibility or bounds work is
        // repeated.
        if (screenBackground != bitmap) {
            if (bitmap != screenBackgroundBitmap && screenBackgroundBitmap != null) {
                if (isBeforeS) {
                    screenBackgroundBitmap = null;
                } else {
                    screenBackgroundBitmap.setBitmap(null);
                }
            }

            // Replacing the background also stops a running screenshot transition.
            if (transformAnimator != null && transformAnimator.isStarted()) {
                transformAnimator.cancel();
            }

            final Drawable previous = screenBackground;
            final boolean sameDrawable = previous == bitmap;
            if (previous != null) {
                previous.setCallback(null);
                unscheduleDrawable(this.screenBackground);
                // Hidden only for N-or-later targets, when attached and when actually replaced,
                // matching replaceScreenshot.
                if (!targetBeforeN && !sameDrawable && ViewCompat.isAttachedToWindow(this)) {
                    this.screenBackground.setVisible(false, false);
                }
            }

            screenBackground = bitmap;

            if (bitmap != null) {
                bitmap.setCallback(this);
                if (!sameDrawable || targetBeforeN) {
                    final boolean visible;
                    if (targetBeforeN) {
                        visible = getVisibility() == VISIBLE;
                    } else {
                        visible = ViewCompat.isAttachedToWindow(this) && getWindowVisibility() == VISIBLE &&
                                isShown();
                    }
                    bitmap.setVisible(visible, true);
                }
                // Intrinsic sizes decide in configureBounds between stretching and the center-crop
                // fit.
                screenBackgroundWidth = bitmap.getIntrinsicWidth();
                screenBackgroundHeight = bitmap.getIntrinsicHeight();
                configureBounds();
            } else {
                screenBackgroundWidth = screenBackgroundHeight = 0;
            }

            invalidate();
        }
    }

    public void setScreenBackground(@Nullable Bitmap bitmap) {
        // On S and later an existing wrapper is reused by swapping its bitmap; otherwise a new
        // wrapper is built.
        if (screenBackgroundBitmap != null && !isBeforeS) {
            screenBackgroundBitmap.setBitmap(bitmap);
        } else {
            screenBackgroundBitmap = new BitmapDrawable(getResources(), bitmap);
        }
        // Clearing the field makes the Drawable overload see a change when the same
        // BitmapDrawable is reused; any other current drawable is detached there.
        if (screenBackground == screenBackgroundBitmap) screenBackground = null;

        setScreenBackground((Drawable) screenBackgroundBitmap);
    }

    public void setScreenshot(@Nullable Bitmap bitmap) {
        // Before S a fresh wrapper is built every call; on S and later it is built once and then
        // reused through setBitmap.
        if (screenshotBitmap == null || isBeforeS) {
            screenshotBitmap = new BitmapDrawable(getResources(), bitmap);
        }

        if (!isBeforeS) {
            screenshotBitmap.setBitmap(bitmap);
        }
        // Cleared when the same BitmapDrawable is reused, so that setScreenshot(Drawable) still
        // runs replaceScreenshot, which re-reads the intrinsic size; any other current drawable
        // is detached there.
        if (screenshot == screenshotBitmap) screenshot = null;

        setScreenshot((Drawable) screenshotBitmap);
    }

    /**
     * Unlike animateScreenshotImage, this swaps the screenshot at once and leaves the
     * animateScreenshot flag untouched.
     */
    public void setScreenshot(@Nullable Drawable bitmap) {
        String clzName;
        int width;
        int height;
        if (bitmap != null) {
            clzName = bitmap.getClass().getSimpleName();
            width = bitmap.getIntrinsicWidth();
            height = bitmap.getIntrinsicHeight();
        } else {
            clzName = null;
            width = height = 0;
        }
        Log.d("WelveTorView", "setScreenshotImage => clzName: " +
                clzName + ", width: " + width + ", height: " + height +
                ", isIntrinsicSize: " + (width > 0 && height > 0));

        // Only a different drawable triggers the replacement and redraw.
        if (bitmap != screenshot) {
            replaceScreenshot(bitmap);
            invalidate();
        }
    }

    public void setShowScreenBackground(boolean showScreenBackground) {
        // configureBounds skips hidden drawables, so it must rerun when one is shown again to get
        // its matrix up to date.
        if (showScreenBackground != this.showScreenBackground) {
            this.showScreenBackground = showScreenBackground;
            configureBounds();
            invalidate();
        }
    }

    public void setShowScreenshot(boolean showScreenshot) {
        // Same rule as the background toggle: showing the screenshot again needs fresh bounds and
        // a fresh matrix.
        if (showScreenshot != this.showScreenshot) {
            this.showScreenshot = showScreenshot;
            configureBounds();
            invalidate();
        }
    }

    @Override
    public boolean verifyDrawable(@NonNull Drawable who) {
        // Accepting the three drawables lets their callbacks schedule and invalidate through this
        // view.
        return who == device || who == screenshot || who == screenBackground || super.verifyDrawable(who);
    }
}
