package app.welvetor.deviceartgallery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.support.PrefKeys;
import app.welvetor.R;
import app.welvetor.ui.DeleteDeviceArtDialog;
import app.welvetor.ui.DeviceArtGroup;
import app.welvetor.ui.ImageItem;
import app.welvetor.ui.activity.ImageViewerActivity;
import app.welvetor.welvetor.WelveTorActivity;
import app.welvetor.welvetor.WelveTorFragment;

import gallery.Groupable;

import mediaprovider.MediaProviderStub;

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
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeviceArtGalleryTest {
    private static final long DAY1 = LocalDateTime.of(2024, 5, 1, 10, 0).toInstant(ZoneOffset.UTC).toEpochMilli();
    private static final long DAY2 = LocalDateTime.of(2024, 5, 2, 10, 0).toInstant(ZoneOffset.UTC).toEpochMilli();

    private final File dir = new File(PrefKeys.galleryPath);
    private WelveTorActivity activity;
    private WelveTorFragment maker;
    private DeviceArtGalleryFragment gallery;

    @Before
    public void setUp() throws Exception {
        // Activities get a display, as on a device (the viewer's transition reads it).
        System.setProperty("robolectric.createActivityContexts", "true");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaProviderStub.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dir.mkdirs();
        for (File f : dir.listFiles()) f.delete();
    }

    private File picture(String name, long modified) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(modified);
        return file;
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    // The maker's menu item opens the gallery over the maker.
    private void openGallery() throws Exception {
        activity = Robolectric.buildActivity(WelveTorActivity.class).setup().get();
        maker = (WelveTorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_container);
        maker.onOptionsItemSelected(maker.binding.toolbar.getMenu().findItem(R.id.dest_device_art_gallery));
        settle();
        gallery = (DeviceArtGalleryFragment) activity.getSupportFragmentManager().findFragmentByTag(DeviceArtGalleryFragment.class.getName());
        settle();
    }

    private View item(int position) {
        return gallery.binding.list.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<Groupable> shown() {
        return gallery.adapter.getCurrentList();
    }

    private void select(int... positions) throws Exception {
        item(positions[0]).performLongClick();
        for (int i = 1; i < positions.length; i++) item(positions[i]).performClick();
        settle();
    }

    // Delete in the action bar, then a button of the confirmation dialog.
    private void deleteSelection(int button) throws Exception {
        gallery.onActionItemClicked(gallery.actionMode, gallery.actionMode.getMenu().findItem(R.id.action_delete));
        settle();
        DialogFragment dialog = (DialogFragment) gallery.getChildFragmentManager().findFragmentByTag(DeleteDeviceArtDialog.class.getName());
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        settle();
    }

    // The user answers the system's confirmation of the media store request.
    private void answerSystemRequest(int result) throws Exception {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        Intent confirm = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaProviderStub.ACTION_CONFIRM, confirm.getAction());
        if (result == Activity.RESULT_OK) {
            activity.getContentResolver().call(MediaStore.AUTHORITY, MediaProviderStub.CONFIRM_CALL, null, confirm.getExtras());
        }
        shadowOf(activity).callOnActivityResult(request.requestCode, result, null);
        settle();
    }

    @Test
    public void listsPicturesUnderDateHeadersAndShowsANewSave() throws Exception {
        picture("a.png", DAY1);
        picture("b.png", DAY2);
        picture("c.png", DAY2 + 60_000);
        openGallery();
        List<Groupable> list = shown();
        assertEquals(5, list.size());
        assertEquals(((DeviceArtGroup) list.get(0)).title, gallery.viewModel.dateFormatter.format(LocalDate.of(2024, 5, 2)));
        assertTrue(((ImageItem) list.get(1)).path.endsWith("c.png"));
        assertTrue(((ImageItem) list.get(2)).path.endsWith("b.png"));
        assertTrue(list.get(3).isGroup());
        assertTrue(((ImageItem) list.get(4)).path.endsWith("a.png"));
        assertEquals(2, gallery.adapter.getAdjustedPosition(4));
        assertEquals(-1, gallery.adapter.getAdjustedPosition(3));

        maker.binding.firstButton.performClick();
        settle();
        gallery.restartWatching();
        settle();
        assertEquals(4, gallery.viewModel.deviceArts.getValue().size());
        assertEquals(6, shown().size());
    }

    @Test
    public void viewerOpensPagesAndClosesBackToTheGallery() throws Exception {
        picture("a.png", DAY1);
        picture("b.png", DAY2);
        picture("c.png", DAY2 + 60_000);
        openGallery();
        item(2).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("app.welvetor.ImagePosition", -1));

        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        settle();
        assertEquals("2/3", viewer.getTitle().toString());
        assertNotNull(viewer.pagerAdapter.get(1));
        viewer.binding.pager.setCurrentItem(2);
        settle();
        assertEquals("3/3", viewer.getTitle().toString());
        viewer.onBackPressed();
        settle();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void selectedPicturesAreDeletedOnceConfirmed() throws Exception {
        File a = picture("a.png", DAY1);
        File b = picture("b.png", DAY2);
        File c = picture("c.png", DAY2 + 60_000);
        openGallery();
        select(1, 4);
        deleteSelection(DialogInterface.BUTTON_POSITIVE);
        assertTrue(c.exists());
        answerSystemRequest(Activity.RESULT_OK);
        assertFalse(a.exists());
        assertFalse(c.exists());
        gallery.restartWatching();
        settle();
        assertEquals(2, shown().size());
        assertEquals(b.getPath(), ((ImageItem) shown().get(1)).path);
        assertNull(gallery.actionMode);
    }

    @Test
    public void aPictureIsMovedToTrash() throws Exception {
        File a = picture("a.png", DAY1);
        picture("b.png", DAY2);
        openGallery();
        select(3);
        deleteSelection(DialogInterface.BUTTON_NEUTRAL);
        answerSystemRequest(Activity.RESULT_OK);
        assertFalse(a.exists());
        gallery.restartWatching();
        settle();
        assertEquals(2, shown().size());
        assertEquals(2, dir.listFiles().length);
    }

    @Test
    public void aDeclinedDeletionKeepsThePictures() throws Exception {
        File a = picture("a.png", DAY1);
        openGallery();
        select(1);
        deleteSelection(DialogInterface.BUTTON_POSITIVE);
        answerSystemRequest(Activity.RESULT_CANCELED);
        assertTrue(a.exists());
        assertNotNull(gallery.actionMode);
    }

    @Test
    public void theFilterKeepsOnlyImagesTheMediaStoreHasOutOfTrash() throws Exception {
        picture("a.png", DAY1);
        picture(".trashed-1-b.png", DAY1);
        picture("c.txt", DAY1);
        openGallery();
        assertEquals(1, gallery.viewModel.deviceArts.getValue().size());
    }
}
