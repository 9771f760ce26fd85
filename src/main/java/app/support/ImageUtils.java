/*
 * Writes a bitmap to a PNG file and reads an image's pixel size without decoding its pixels,
 * correcting that size for EXIF rotation. decodeImageSize chooses a source from the URI: a content
 * resolver stream, an app asset path, or a plain file path. For streams it opens the source twice,
 * because the bounds decode consumes the first stream and the EXIF reader needs a fresh one.
 * Results go back through the caller's Options object, whose inJustDecodeBounds flag is turned on
 * for the read and off afterwards.
 */
package app.support;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ImageUtils {

    /**
     * Returns false for a null or recycled bitmap and when opening or writing the file throws;
     * otherwise it returns what compress reports. PNG is lossless, so the quality value 100 has no
     * effect.
     */
    public static boolean saveBitmapAsPng(Bitmap bitmap, File file) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }

        // 创建一个文件输出流
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            // 使用 compress 方法将 Bitmap 保存为 PNG 格式
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * <p>
     * Decode image size
     * <p>
     * Exif data compatible
     *
     * @param context  context
     * @param imageUri image uri
     * @param options  outWidth, outHeight
     */
    public static void decodeImageSize(@NonNull Context context, @NonNull Uri imageUri, @NonNull BitmapFactory.Options options) {
        final String uriScheme = imageUri.getScheme();
        InputStream inputStream = null;
        InputStream exifStream = null;
        ExifInterface exifInterface = null;
        try {
            // Bounds-only decoding fills outWidth and outHeight without allocating pixels; the
            // flag is cleared again after the try block ends.
            options.inJustDecodeBounds = true;
            if ("content".equalsIgnoreCase(uriScheme)) {
                final ContentResolver contentResolver = context.getContentResolver();
                inputStream = contentResolver.openInputStream(imageUri);
                BitmapFactory.decodeStream(inputStream, null, options);
                // the stream is opened a second time to read the exif data
                exifStream = contentResolver.openInputStream(imageUri);
            } else {
                final String imageFilePath = imageUri.getPath();
                final List<String> pathSegments = imageUri.getPathSegments();
                if ("android_asset".equals(pathSegments.isEmpty() ? null : pathSegments.get(0)) && pathSegments.size() > 1) {
                    // Joins the remaining segments into the asset-relative path, for example
                    // img/a.png.
                    final String joinedString = TextUtils.join(File.separator, pathSegments.subList(1, pathSegments.size()));
                    final AssetManager assetManager = context.getAssets();
                    inputStream = assetManager.open(joinedString);
                    BitmapFactory.decodeStream(inputStream, null, options);
                    exifStream = assetManager.open(joinedString);
                } else {
                    // Any other URI is read as a file path. The EXIF reader is built only for a
                    // non-empty path, so a URI without a path gets no orientation correction.
                    BitmapFactory.decodeFile(imageFilePath, options);
                    if (!TextUtils.isEmpty(imageFilePath)) {
                        exifInterface = new ExifInterface(imageFilePath);
                    }
                }
            }

            if (exifStream != null) {
                exifInterface = new ExifInterface(exifStream);
            }
            if (exifInterface != null) {
                // Without an orientation tag the value defaults to normal, and the size stays as
                // decoded.
                final int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                // For 90 and 270 degree rotation, mirrored or not, the displayed image is turned,
                // so width and height are swapped, e.g. 4000x3000 becomes 3000x4000.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                    case ExifInterface.ORIENTATION_ROTATE_270:
                    case ExifInterface.ORIENTATION_TRANSPOSE:
                    case ExifInterface.ORIENTATION_TRANSVERSE:
                        final int tempWidth = options.outWidth;
                        options.outWidth = options.outHeight;
                        options.outHeight = tempWidth;
                        break;
                }
            }
        } catch (Exception e) {
            // Any failure while opening, decoding or reading EXIF is only logged, and options keep
            // whatever values were written before it.
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (exifStream != null) {
                    exifStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        options.inJustDecodeBounds = false;

        Log.d("j", "decodeImageSize: " + imageUri + ", outWidth= " + options.outWidth + ", outHeight= " + options.outHeight);
    }
}
