/*
 * Tests two DeviceArtViewModel helpers: buildImageFileName, which builds the saved image's name
 * from the saved state, and readScreenshotSize, which reads an image's size from a Uri. Native
 * graphics mode is used so the JPEG is really encoded and its EXIF data can be rewritten.
 */
package app.welvetor.welvetor;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;
import androidx.lifecycle.SavedStateHandle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceArtViewModelTest {

    @Test
    public void fileNameTellsDeviceScreenshotBackgroundsAndScaleType() {
        DeviceArtViewModel model = new DeviceArtViewModel(null, new SavedStateHandle());
        // Colour values go into the name as their plain int text, so -1 and -16777216 appear
        // verbatim, followed by the default fit_center scale type.
        model.savedState.set("app.welvetor.ScreenBackgroundColor", -1);
        model.savedState.set("app.welvetor.CanvasBackgroundColor", -16777216);
        assertEquals("samsung_galaxy_s10_black_default_screenshot_-1_-16777216_fit_center.png", model.buildImageFileName());
        // A screen background Uri replaces the colour in the name. media and .jpg are dropped,
        // letters are lower-cased, and the slashes and the space become underscores, giving
        // _external_images_sea_view; center_crop replaces fit_center.
        model.savedState.set("app.welvetor.ScreenBackground", Uri.parse("content://media/external/images/Sea View.jpg"));
        model.savedState.set("app.welvetor.ScaleType", android.widget.ImageView.ScaleType.CENTER_CROP);
        assertEquals("samsung_galaxy_s10_black_default_screenshot__external_images_sea_view_-16777216_center_crop.png", model.buildImageFileName());
        // Hiding the screenshot drops default_screenshot from the name but keeps its separator,
        // hence the double underscore after black.
        model.savedState.set("app.welvetor.ScreenshotVisibility", false);
        assertEquals("samsung_galaxy_s10_black__external_images_sea_view_-16777216_center_crop.png", model.buildImageFileName());
    }

    @Test
    public void screenshotSizeFollowsExifRotation() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File jpeg = new File(context.getCacheDir(), "turned.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A 300 by 100 JPEG with no orientation tag reads as 300 by 100.
        assertEquals(new Point(300, 100), DeviceArtViewModel.readScreenshotSize(context, Uri.fromFile(jpeg)));
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Once the file is tagged as rotated 90 degrees, width and height come back swapped, as
        // 100 by 300.
        assertEquals(new Point(100, 300), DeviceArtViewModel.readScreenshotSize(context, Uri.fromFile(jpeg)));
    }
}
