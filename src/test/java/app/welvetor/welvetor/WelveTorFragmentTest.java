/*
 * UI tests of the device art screen in WelveTorActivity, on a 360 by 640 dp screen with native
 * graphics. Each test starts a new activity over mounted storage and finds WelveTorFragment in the
 * nav host, along with its WelveTorView. The tests then drive the fragment as a user would: picker
 * results through onActivityResult, menu choices through onOptionsItemSelected, and the make and
 * share buttons. settle() runs after each step so background loading can post its results. Results
 * are read from the view, the view model's LiveData, files on storage, and the intents or dialogs
 * Robolectric recorded.
 */
package app.welvetor.welvetor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.welvetor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WelveTorFragmentTest {

    private WelveTorActivity activity;
    private WelveTorFragment fragment;
    private WelveTorView view;

    @Before
    public void start() throws Exception {
        // The host's storage: mounted, public folders on it, like a device's.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Pictures and the external cache dir are marked mounted, because the save and share tests
        // below write to them.
        ShadowEnvironment.setExternalStorageState(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageState(RuntimeEnvironment.getApplication().getExternalCacheDir(), Environment.MEDIA_MOUNTED);
        // Each test is a fresh app process: FileProvider's static cache of storage roots goes too.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        activity = Robolectric.buildActivity(WelveTorActivity.class).setup().get();
        // The fragment under test is the one the nav host container shows at start-up.
        fragment = (WelveTorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_container);
        view = fragment.binding.deviceArt;
        settle();
    }

    /** Lets a snackbar time out: the snackbar manager is shared by the tests. */
    @After
    public void finish() {
        // Five seconds of looper time let any snackbar from this test time out before the next
        // test shows one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private static void settle() throws InterruptedException {
        // Forty rounds of 50 ms looper time plus a 20 ms sleep: two seconds of main-thread time,
        // and real time for worker threads to finish image work and post back.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private static Uri png(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // A solid red bitmap of the given size, saved losslessly in the cache dir and returned as
        // a file Uri.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private void pick(int requestCode, Uri uri) throws Exception {
        // Feeds a picker result straight to the fragment. The tests use request code 1 for a
        // screenshot and 2 for a screen background.
        fragment.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(uri));
        settle();
    }

    private void select(int itemId) throws Exception {
        fragment.onOptionsItemSelected(fragment.binding.toolbar.getMenu().findItem(itemId));
        settle();
    }

    /**
     * Depth-first search for any TextView under root whose text contains the given string, such as
     * a snackbar message.
     */
    private static boolean shows(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void startsWithTheDefaultFrameAndScreenshot() {
        assertNotNull(view.getDevice());
        assertTrue(view.boundsConfigured);
        assertNotNull(view.getScreenshot());
        // Drawn as the host draws, two frames 300 ms apart (the images' cross-fade): the default screenshot shows in the frame.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 2; frame++, shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))) view.draw(new Canvas(drawn));
        // The centre pixel of the last drawing must have the colour the default screenshot shows
        // there, and the subtitle must name the default device.
        assertEquals(0xFF90CAF9, drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2));
        assertEquals("Samsung Galaxy S10 Prism Black", fragment.binding.toolbar.getSubtitle().toString());
    }

    @Test
    public void pickedScreenshotsAreFramedInTurn() throws Exception {
        pick(1, png("first.png", 300, 600));
        // Status 3 is what screenshotSizeLiveData holds once the picked image's size has been
        // read.
        assertEquals(3, fragment.model.screenshotSizeLiveData.getValue().status);
        // The view's fixed screenshot size follows the image's pixel size, 300 by 600. A second
        // pick of 500 by 250 replaces it.
        assertEquals(300, view.screenshotFixedWidth);
        assertEquals(600, view.screenshotFixedHeight);
        assertNotNull(view.getScreenshot());
        pick(1, png("second.png", 500, 250));
        assertEquals(500, view.screenshotFixedWidth);
        assertNotNull(view.getScreenshot());
    }

    @Test
    public void aFileThatIsNoImageLeavesTheScreenGoingOn() throws Exception {
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("no image".getBytes());
        }
        // A text file picked as a screenshot: the progress indicator must be hidden again and the
        // device frame kept.
        pick(1, Uri.fromFile(text));
        assertEquals(View.GONE, fragment.binding.progress.getVisibility());
        assertNotNull(view.getDevice());
        // The size task's failure path (status 0) also leaves the screen going on.
        new ScreenshotSizeObserver(fragment.model, Uri.fromFile(text)).onError(new java.io.IOException("no image"));
        settle();
        assertEquals(0, fragment.model.screenshotSizeLiveData.getValue().status);
        assertEquals(View.GONE, fragment.binding.progress.getVisibility());
        // A later valid pick must still work after both failures.
        pick(1, png("after.png", 300, 600));
        assertNotNull(view.getScreenshot());
    }

    @Test
    public void screenBackgroundImageAndResetToColour() throws Exception {
        pick(2, png("bg.png", 100, 100));
        // A picked image gives a drawable that is not a plain colour. The reset action returns to
        // a ColorDrawable and clears the saved background.
        assertFalse(view.getScreenBackground() instanceof ColorDrawable);
        select(R.id.action_reset_background);
        assertTrue(view.getScreenBackground() instanceof ColorDrawable);
        assertNull(fragment.model.screenBackgroundLiveData.getValue());
    }

    @Test
    public void scaleTypesAndVisibility() throws Exception {
        // items and types are parallel arrays: each menu item must set the matching scale type.
        // fit_center comes last, so the view ends on it.
        int[] items = {R.id.fit_start, R.id.fit_end, R.id.fit_xy, R.id.center_inside, R.id.center_crop, R.id.center, R.id.fit_center};
        ScaleType[] types = {ScaleType.FIT_START, ScaleType.FIT_END, ScaleType.FIT_XY, ScaleType.CENTER_INSIDE, ScaleType.CENTER_CROP, ScaleType.CENTER, ScaleType.FIT_CENTER};
        for (int i = 0; i < items.length; i++) {
            select(items[i]);
            assertEquals(types[i], view.getScaleType());
        }
        // The visibility items toggle: one select hides, and a second select shows again.
        select(R.id.action_visibility_screenshot);
        select(R.id.action_visibility_background);
        assertFalse(view.showScreenshot);
        assertFalse(view.showScreenBackground);
        select(R.id.action_visibility_screenshot);
        assertTrue(view.showScreenshot);
    }

    @Test
    public void saveWritesTheFramedPictureAndOffersToViewIt() throws Exception {
        // The permission is granted up front so saving runs without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        fragment.binding.makeButton.performClick();
        settle();
        // The file lands in Pictures/WelveTor/DeviceArtGallery under the name from
        // buildImageFileName, and its path must appear in some text in the window.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "WelveTor/DeviceArtGallery/" + fragment.model.buildImageFileName());
        assertTrue(saved.length() > 0);
        assertTrue(shows(activity.getWindow().getDecorView(), saved.getPath()));
    }

    @Test
    public void shareSendsTheCachedPicture() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The host's share sheet.
        ResolveInfo sheet = new ResolveInfo();
        sheet.activityInfo = new ActivityInfo();
        sheet.activityInfo.packageName = "android";
        sheet.activityInfo.name = "ChooserActivity";
        // Registering a chooser activity gives the share intent something to resolve to, so
        // Robolectric records it as started.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), sheet);
        fragment.binding.shareButton.performClick();
        settle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the ACTION_SEND intent. Its stream Uri must use the app's FileProvider
        // authority, and the cached copy must exist under Images in the external cache dir.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("app.welvetor.fileprovider", uri.getAuthority());
        assertTrue(new File(activity.getExternalCacheDir(), "Images/" + fragment.model.buildImageFileName()).exists());
    }

    @Test
    public void saveWithoutPermissionAsksAndProceedsOnceGranted() throws Exception {
        // Without the storage permission, clicking make requests it instead of saving.
        fragment.binding.makeButton.performClick();
        settle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission result is delivered to the activity by hand. Once it is granted, the save
        // goes ahead and the file appears.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "WelveTor/DeviceArtGallery/" + fragment.model.buildImageFileName()).exists());
    }

    @Test
    public void deniedPermissionIsExplained() throws Exception {
        fragment.binding.makeButton.performClick();
        settle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // A denied result must bring up the dialog fragment tagged PERMISSION_REQUEST_DIALOG.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        settle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("PERMISSION_REQUEST_DIALOG"));
    }
}
