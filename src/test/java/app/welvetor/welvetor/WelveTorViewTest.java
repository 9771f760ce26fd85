/*
 * Checks where WelveTorView places a screenshot inside the device frame's screen for each
 * ImageView scale type. It reads the scale and translation back out of screenshotMatrix after each
 * setScaleType call.
 */
package app.welvetor.welvetor;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView.ScaleType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mdpi")
public class WelveTorViewTest {

    /** A 40x40 screenshot in the 80x160 screen of a 100x200 frame shown at scale 1: {scaleX, scaleY, dx, dy}. */
    @Test
    public void placesTheScreenshotForEachScaleType() {
        WelveTorView view = new WelveTorView(RuntimeEnvironment.getApplication(), null);
        view.device = new ColorDrawable();
        view.deviceFixedWidth = 100;
        view.deviceFixedHeight = 200;
        view.screenWidth = 80;
        view.screenHeight = 160;
        // The view is measured and laid out at exactly 100x200 before the screenshot is set. No
        // layout pass runs between the cases below, so each setScaleType call alone must update
        // screenshotMatrix.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 200);
        view.setScreenshot(new BitmapDrawable(view.getResources(), Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        // The expected values follow from the 40x40 bitmap in the 80x160 screen. CENTER_CROP takes
        // max(80/40, 160/40) = 4, so the image is 160 wide and dx = (80-160)/2 = -40. FIT_CENTER
        // takes min = 2, so it is 80 high and dy = (160-80)/2 = 40. CENTER_INSIDE never enlarges,
        // so it matches CENTER.
        Object[][] cases = {
                {ScaleType.CENTER, new float[]{1, 1, 20, 60}},
                {ScaleType.CENTER_INSIDE, new float[]{1, 1, 20, 60}},
                {ScaleType.CENTER_CROP, new float[]{4, 4, -40, 0}},
                {ScaleType.FIT_XY, new float[]{2, 4, 0, 0}},
                {ScaleType.FIT_START, new float[]{2, 2, 0, 0}},
                {ScaleType.FIT_END, new float[]{2, 2, 0, 80}},
                {ScaleType.FIT_CENTER, new float[]{2, 2, 0, 40}},
        };
        float[] m = new float[9];
        for (Object[] c : cases) {
            view.setScaleType((ScaleType) c[0]);
            view.screenshotMatrix.getValues(m);
            // m[0], m[4], m[2] and m[5] are Matrix's scale X, scale Y, translate X and translate
            // Y. The scale type's name labels a failing case.
            assertArrayEquals(c[0].toString(), (float[]) c[1], new float[]{m[0], m[4], m[2], m[5]}, 0.01f);
        }
    }
}
