/*
 * Holds one image as a Parcelable record: id, url, link, pixel size and a size class, plus the
 * logic that shows it in a zoomable viewer. ensureSize fills in the size lazily, either from an
 * "@WxH" marker in a network url or by decoding a local image's bounds. ensureSizeType classifies
 * the image from that size. loadViewerImage calls ensureSizeType, sets up the GestureImageView's
 * zoom settings for the class, and loads the image with Glide, capping the decode size for long
 * images and setting zoom limits once the drawable is ready. The parcel constructor and
 * writeToParcel must keep the same field order.
 */
package app.welvetor.data;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.NoTransition;
import com.bumptech.glide.request.transition.Transition;

import java.util.regex.Pattern;

import app.support.DisplayUtils;
import app.support.ImageUtils;
import app.welvetor.target.AppUtils;

public class Model$Image implements Parcelable {
    private static final String TAG = Model$Image.class.getSimpleName();
    private static final Pattern RX_IMG_SIZE = Pattern.compile("^.*@(\\d+)x(\\d+).*$");

    public static final Creator<Model$Image> CREATOR = new Creator<>() {
        @Override
        public Model$Image createFromParcel(Parcel source) {
            return new Model$Image(source);
        }

        @Override
        public Model$Image[] newArray(int size) {
            return new Model$Image[size];
        }
    };

    /**
     * Final and changed in place; (0,0) means the size is unknown, and getSize hands out this same
     * Point, not a copy.
     */
    private final Point size;
    private String id;
    private String url;
    private String link;
    /**
     * Stays null until ensureSizeType runs or a parcel supplies a value.
     */
    private SizeType sizeType;

    public Model$Image() {
        size = new Point();
    }

    public Model$Image(Parcel source) {
        size = new Point();
        id = source.readString();
        url = source.readString();
        link = source.readString();
        // writeToParcel writes the never-null size Point, so a parcel made by this class gives
        // back a non-null Point here.
        var s = (Point) source.readParcelable(Point.class.getClassLoader());
        size.set(s.x, s.y);
        // Read back in the order writeToParcel wrote it; it may be null if the size class was
        // never computed.
        sizeType = (SizeType) source.readSerializable();
    }

    public void ensureSize(Context context) {
        // Returns early only when both dimensions are positive; a lookup that found nothing leaves
        // zeros, so the next call tries again.
        if (size.x > 0 && size.y > 0) return;
        if (URLUtil.isNetworkUrl(url)) {
            // Remote - extract size from netloc
            getSizeNetwork(url, size);
        } else {
            // Local - find size manually
            Uri uri = Uri.parse(url);
            // The decoded bounds are copied from outWidth and outHeight, which
            // ImageUtils.decodeImageSize is expected to fill.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            ImageUtils.decodeImageSize(context, uri, opts);
            size.set(opts.outWidth, opts.outHeight);
        }
    }

    public void ensureSizeType(Context context) {
        // Computed once; later changes to size do not reclassify the image.
        if (sizeType != null) return;
        ensureSize(context);
        int w = size.x;
        int h = size.y;
        boolean isLong;
        // A square image, including the unknown size 0x0, is never long.
        if (w == h) {
            isLong = false;
        } else if (h > w) {
            // A tall image is long when its height is over 3200 and its ratio is over 2.96; for
            // example, 1080x3300 has a ratio of about 3.06 and is LONG, while 1200x3300 has about
            // 2.75 and is NORMAL. A zero width gives an infinite ratio.
            isLong = h > 3_200 && h / (float) w > 2.96f;
        } else {
            // A wide image counts when its width is over 1440 and its ratio is over 2.96; for
            // example, 3000x1000 has a ratio of 3.0 and becomes HORIZONTAL.
            isLong = w > 1440 && w / (float) h > 2.96f;
        }
        // A long image is LONG when taller than wide and HORIZONTAL otherwise.
        sizeType = !isLong ? SizeType.NORMAL : h > w ? SizeType.LONG : SizeType.HORIZONTAL;
    }

    public String getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public Point getSize() {
        return size;
    }

    public SizeType getSizeType() {
        return sizeType;
    }

    public String getUrl() {
        return url;
    }

    public void setId(String val) {
        id = val;
    }

    public void setLink(String val) {
        link = val;
    }

    public void setUrl(String val) {
        url = val;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(link);
        dest.writeParcelable(size, flags);
        dest.writeSerializable(sizeType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static void loadViewerImage(GestureImageView imageView, Model$Image data) {
        if (data == null) return;
        var ctx = imageView.getContext();
        // The shared static Point is overwritten on every call with the current display size; the
        // ready callback reads it later, so it sees whatever the most recent call stored.
        var screen = DisplayUtils.screenSize;
        var dm = ctx.getResources().getDisplayMetrics();
        screen.set(dm.widthPixels, dm.heightPixels);
        data.ensureSizeType(ctx);
        // Captured for use in the target callback
        var type = data.sizeType;
        var controller = imageView.getController();
        Settings settings = controller.getSettings();
        // These base settings are applied again on each load, so a reused view does not keep the
        // zoom limits of an earlier image.
        settings.setMinZoom(0.0f);
        settings.setOverscrollDistance(0.0f, 0.0f);
        settings.setFillViewport(true);
        settings.setPanEnabled(true);
        settings.setZoomEnabled(true);
        settings.setDoubleTapEnabled(true);
        settings.setGravity(Gravity.CENTER);
        settings.setFitMethod(Settings.Fit.OUTSIDE);
        // Only NORMAL images get fixed zoom limits here; LONG and HORIZONTAL images get theirs in
        // onResourceReady, from the decoded drawable.
        if (type == SizeType.NORMAL) {
            settings.setMaxZoom(3.0f);
            settings.setDoubleTapZoom(2.0f);
        }
        // Null error, placeholder and fallback drawables leave the view empty while loading or
        // when loading fails.
        RequestBuilder<Drawable> req = Glide.with(imageView.getContext())
                .load(data.url)
                .error((Drawable) null)
                .placeholder((Drawable) null)
                .fallback((Drawable) null);
        // NoTransition makes the image appear at once, without a fade.
        TransitionOptions transitionOptions = new GenericTransitionOptions();
        transitionOptions.transition(NoTransition.getFactory());
        req = req.transition(transitionOptions);
        req = req.transform(new FitCenter())
                .downsample(DownsampleStrategy.DEFAULT);
        // Caps the decode size at 1.5 times the screen height along the long side and the screen
        // width along the short side; for a 1080x2340 screen, HORIZONTAL becomes override(3510,
        // 1080) and LONG becomes override(1080, 3510).
        if (type == SizeType.HORIZONTAL) {
            int lim = (int) (screen.y * 1.5f);
            req = req.override(lim, screen.x);
        } else if (type == SizeType.LONG) {
            int lim = (int) (screen.y * 1.5f);
            req = req.override(screen.x, lim);
        }
        var place = new DrawableImageViewTarget(imageView) {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                super.onResourceReady(resource, transition);
                // Max zoom is the screen width divided by the drawable's width; a drawable 540 px
                // wide on a 1080 px screen gives max zoom 2 and double-tap zoom 1.
                if (type == SizeType.LONG) {
                    float factor = screen.x / (float) resource.getIntrinsicWidth();
                    settings.setMaxZoom(factor);
                    settings.setDoubleTapZoom(factor / 2.0f);
                } else if (type == SizeType.HORIZONTAL) {
                    // For wide images the drawable height goes into the same ratio: a drawable 360
                    // px tall on a 1080 px wide screen gives max zoom 3 and double-tap zoom 1.5.
                    float factor = screen.x / (float) resource.getIntrinsicHeight();
                    settings.setMaxZoom(factor);
                    settings.setDoubleTapZoom(factor / 2.0f);
                }
            }
        };
        req.into(place);
    }

    /**
     * Reads the size from a "@WIDTHxHEIGHT" part of the url, e.g. "@1080x2340".
     */
    public static void getSizeNetwork(@NonNull String url, Point dest) {
        // With no match, both dimensions stay 0, so a url without the marker gives (0,0); a digit
        // run too large for an int makes parseInt throw NumberFormatException.
        int w = 0, h = 0;
        var m = RX_IMG_SIZE.matcher(url);
        if (m.matches()) {
            String sw = m.group(1);
            String sh = m.group(2);
            if (!AppUtils.isNullOrEmpty(sw)) w = Integer.parseInt(sw);
            if (!AppUtils.isNullOrEmpty(sh)) h = Integer.parseInt(sh);
        }
        dest.set(w, h);
    }

    /**
     * NORMAL covers square and moderate shapes, LONG very tall images, and HORIZONTAL very wide
     * ones, as decided in ensureSizeType.
     */
    public enum SizeType {
        NORMAL, LONG, HORIZONTAL
    }
}
