/*
 * Drives the device-art gallery from start to finish under Robolectric. Each test writes PNG files
 * into the gallery folder with chosen modification times, starts the maker activity, and uses its
 * menu to open the gallery fragment over it. The tests then read the adapter's list of date
 * headers and pictures, tap items, or run the delete flow. That flow goes through a confirmation
 * dialog and then a media-store request, which the test answers through the stub provider. Every
 * step ends with settle(), so main-looper and background work finish before anything is asserted.
 */
package app.welvetor.deviceartgallery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.support.PrefKeys;
import app.welvetor.R;
import app.welvetor.ui.ArtGalleryListener;
import app.welvetor.ui.DeleteDeviceArtDialog;
import app.welvetor.ui.DeviceArtGroup;
import app.welvetor.ui.ImageItem;
import app.welvetor.ui.activity.ImageViewerActivity;
import app.welvetor.welvetor.WelveTorActivity;
import app.welvetor.welvetor.WelveTorFragment;

import gallery.Groupable;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import mediaprovider.MediaProviderStub;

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
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeviceArtGalleryTest {
    /**
     * Two instants exactly one day apart, at the same hour in UTC. Files stamped with them fall
     * under separate date headers. Adding a minute keeps a file on the same day but sorts it
     * ahead, because newer pictures come first.
     */
    private static final long DAY1 = LocalDateTime.of(2024, 5, 1, 10, 0).toInstant(ZoneOffset.UTC).toEpochMilli();
    private static final long DAY2 = LocalDateTime.of(2024, 5, 2, 10, 0).toInstant(ZoneOffset.UTC).toEpochMilli();

    /**
     * The gallery folder taken from the app's preference keys. setUp climbs three parents up from
     * it to find the storage root.
     */
    private final File dir = new File(PrefKeys.galleryPath);
    private WelveTorActivity activity;
    private WelveTorFragment maker;
    private DeviceArtGalleryFragment gallery;

    @Before
    public void setUp() throws Exception {
        // Marks the default external storage as mounted, and below it the chosen root too, so both
        // the maker's save and the gallery's listing see usable storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The gallery's path is read once per run; the maker saves to this test's storage: one place.
        File storage = dir.getParentFile().getParentFile().getParentFile();
        // getParentFile() returns null past the filesystem root, so the gallery path must be at
        // least three levels deep for the line above not to throw.
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(storage, Environment.MEDIA_MOUNTED);
        // Registers the stub under the media store's authority, so the app's queries, delete
        // requests and trash requests reach it.
        Robolectric.setupContentProvider(MediaProviderStub.class, MediaStore.AUTHORITY);
        // Granted up front, so a save does not wait on a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dir.mkdirs();
        // Empties files left by an earlier test, so each test sees only what it writes.
        // listFiles() returns null if the folder could not be made, and then the test fails at
        // once.
        for (File f : dir.listFiles()) f.delete();
    }

    @After
    public void tearDown() {
        // Clears the property the viewer test sets, so activities built in later tests go back to
        // the default setup.
        System.clearProperty("robolectric.createActivityContexts");
    }

    /**
     * Writes a blank 60x120 PNG with the given name into the gallery folder and back-dates it. The
     * expected grouping and order in the tests follow these times, so each picture gets one
     * explicitly.
     */
    private File picture(String name, long modified) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set only after the stream is closed; otherwise the write itself would leave the time at
        // now.
        file.setLastModified(modified);
        return file;
    }

    /**
     * Advances the main looper 50 ms at a time, thirty times, sleeping 20 ms between steps so
     * background threads can finish and post back. That totals 1.5 s of looper time and 0.6 s of
     * real time.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * Builds the maker activity through its whole start-up and takes the fragment hosted in the
     * navigation container.
     */
    private void startMaker() throws Exception {
        activity = Robolectric.buildActivity(WelveTorActivity.class).setup().get();
        maker = (WelveTorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_container);
        settle();
    }

    // The maker's menu item opens the gallery over the maker.
    private void openGallery() throws Exception {
        // Reuses a maker the test already started, so a picture saved there is in the same
        // activity the gallery opens over.
        if (activity == null) startMaker();
        maker.onOptionsItemSelected(maker.binding.toolbar.getMenu().findItem(R.id.dest_device_art_gallery));
        settle();
        // The gallery is looked up by its class name as tag. The second settle lets its first scan
        // fill the list.
        gallery = (DeviceArtGalleryFragment) activity.getSupportFragmentManager().findFragmentByTag(DeviceArtGalleryFragment.class.getName());
        settle();
    }

    /**
     * Works only for a position that has a bound view holder. For a position that is not laid out,
     * the lookup returns null and the call throws.
     */
    private View item(int position) {
        return gallery.binding.list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Clicks every ImageButton child of the toolbar; the tests use this as the Up arrow.
     */
    private static void clickUp(ViewGroup toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
    }

    /**
     * The adapter's current list, headers included, so indexes here match adapter positions.
     */
    private List<Groupable> shown() {
        return gallery.adapter.getCurrentList();
    }

    /**
     * A long click on the first position starts selection mode. The remaining positions are plain
     * clicks that add them to the selection while the mode is active.
     */
    private void select(int... positions) throws Exception {
        item(positions[0]).performLongClick();
        for (int i = 1; i < positions.length; i++) item(positions[i]).performClick();
        settle();
    }

    // Delete in the action bar, then a button of the confirmation dialog.
    private void deleteSelection(int button) throws Exception {
        // Calls the action-mode handler directly with the Delete item, as a tap in the contextual
        // bar would. The confirmation dialog is then found by its class-name tag.
        gallery.onActionItemClicked(gallery.actionMode, gallery.actionMode.getMenu().findItem(R.id.action_delete));
        settle();
        DialogFragment dialog = (DialogFragment) gallery.getChildFragmentManager().findFragmentByTag(DeleteDeviceArtDialog.class.getName());
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        settle();
    }

    // The user answers the system's confirmation of the media store request.
    private void answerSystemRequest(int result) throws Exception {
        // The last IntentSender request holds the request code that the result must carry back.
        // The stub's confirmation intent is then read off as the next started activity.
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        Intent confirm = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaProviderStub.ACTION_CONFIRM, confirm.getAction());
        if (result == Activity.RESULT_OK) {
            // On approval, the stub's confirm call carries out the pending request described by
            // the intent's extras. On refusal it is skipped, so no file changes.
            activity.getContentResolver().call(MediaStore.AUTHORITY, MediaProviderStub.CONFIRM_CALL, null, confirm.getExtras());
        }
        // The result goes back under the same request code, so the gallery can match it to its
        // pending request.
        shadowOf(activity).callOnActivityResult(request.requestCode, result, null);
        settle();
    }

    @Test
    public void listsPicturesUnderDateHeadersAndShowsANewSave() throws Exception {
        picture("a.png", DAY1);
        picture("b.png", DAY2);
        picture("c.png", DAY2 + 60_000);
        startMaker();
        maker.binding.makeButton.performClick();
        settle();
        openGallery();
        List<Groupable> list = shown();
        // Seven rows: today's header and the new save, then the second day's header with c and b
        // (newest first), then the first day's header with a.
        assertEquals(7, list.size());
        assertEquals(((DeviceArtGroup) list.get(0)).title, gallery.viewModel.dateFormatter.format(LocalDate.now(ZoneOffset.UTC)));
        assertEquals(maker.model.buildImageFileName(), new File(((ImageItem) list.get(1)).path).getName());
        assertEquals(((DeviceArtGroup) list.get(2)).title, gallery.viewModel.dateFormatter.format(LocalDate.of(2024, 5, 2)));
        assertTrue(((ImageItem) list.get(3)).path.endsWith("c.png"));
        assertTrue(((ImageItem) list.get(4)).path.endsWith("b.png"));
        assertTrue(list.get(5).isGroup());
        assertTrue(((ImageItem) list.get(6)).path.endsWith("a.png"));
        // Adjusted positions skip headers. Row 6 (a) has headers at rows 0, 2 and 5 before it, so
        // 6 - 3 = 3. The header row 5 itself maps to -1.
        assertEquals(3, gallery.adapter.getAdjustedPosition(6));
        assertEquals(-1, gallery.adapter.getAdjustedPosition(5));

        // d is stamped a minute after a, so after the refresh it joins the first day's group ahead
        // of a, at row 6 of eight.
        picture("d.png", DAY1 + 60_000);
        // Refreshing is switched on first, so the test can check that the listener's reload
        // switches it off.
        gallery.binding.refresh.setRefreshing(true);
        new ArtGalleryListener(gallery).onRefresh();
        settle();
        assertEquals(8, shown().size());
        assertTrue(((ImageItem) shown().get(6)).path.endsWith("d.png"));
        assertFalse(gallery.binding.refresh.isRefreshing());
    }

    @Test
    public void viewerOpensPagesAndClosesBackToTheGallery() throws Exception {
        picture("a.png", DAY1);
        picture("b.png", DAY2);
        picture("c.png", DAY2 + 60_000);
        openGallery();
        // Rows are: header, c, b, header, a. Row 2 is b, the second picture, so the viewer is
        // asked for picture index 1.
        item(2).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("app.welvetor.ImagePosition", -1));

        // The viewer's activity gets a display, as on a device (its transition reads it).
        System.setProperty("robolectric.createActivityContexts", "true");
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        settle();
        // The title is index plus one over the picture count, so index 1 of three reads 2/3.
        assertEquals("2/3", viewer.getTitle().toString());
        assertNotNull(viewer.pagerAdapter.get(1));
        viewer.binding.pager.setCurrentItem(2);
        settle();
        assertEquals("3/3", viewer.getTitle().toString());
        viewer.pagerAdapter.get(2).performClick();
        // INVISIBLE rather than GONE, so the toolbar keeps its place in the layout while hidden.
        assertEquals(View.INVISIBLE, viewer.binding.toolbar.getVisibility());
        // A second tap shows the toolbar again; its Up arrow closes the viewer.
        viewer.pagerAdapter.get(2).performClick();
        clickUp(viewer.binding.toolbar);
        settle();
        assertTrue(viewer.isFinishing());

        // Up leaves the gallery for the maker.
        clickUp(gallery.binding.toolbar);
        settle();
        // The gallery fragment has been removed, so its tag no longer resolves.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(DeviceArtGalleryFragment.class.getName()));
    }

    @Test
    public void selectedPicturesAreDeletedOnceConfirmed() throws Exception {
        File a = picture("a.png", DAY1);
        File b = picture("b.png", DAY2);
        File c = picture("c.png", DAY2 + 60_000);
        openGallery();
        // Rows are: header, c, b, header, a. Positions 1 and 4 select c and a.
        select(1, 4);
        deleteSelection(DialogInterface.BUTTON_POSITIVE);
        // Confirming the dialog alone deletes nothing; c stays until the system request is
        // approved.
        assertTrue(c.exists());
        answerSystemRequest(Activity.RESULT_OK);
        assertFalse(a.exists());
        assertFalse(c.exists());
        // The folder's watcher sees the change and the list is scanned again.
        settle();
        // Only the second day's header and b remain.
        assertEquals(2, shown().size());
        assertEquals(b.getPath(), ((ImageItem) shown().get(1)).path);
        // The action mode is finished once its selection is gone.
        assertNull(gallery.actionMode);
    }

    @Test
    public void aPictureIsMovedToTrash() throws Exception {
        File a = picture("a.png", DAY1);
        picture("b.png", DAY2);
        openGallery();
        // Rows are: header, b, header, a. Position 3 selects a; the neutral button chooses the
        // trash.
        select(3);
        deleteSelection(DialogInterface.BUTTON_NEUTRAL);
        answerSystemRequest(Activity.RESULT_OK);
        assertFalse(a.exists());
        // The folder's watcher sees the change and the list is scanned again.
        settle();
        assertEquals(2, shown().size());
        // Two files remain while a no longer exists under its name, so a was moved rather than
        // removed, and the list leaves the moved file out.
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
        // Selection mode stays open after a refusal, so the user can try again.
        assertNotNull(gallery.actionMode);
    }

    @Test
    public void deletionProgressMovesAndItsCancelStopsTheDeletion() throws Exception {
        openGallery();
        // The dialog is shown directly with a count argument and the gallery's listener, without
        // going through the selection flow.
        FileDeletionDialog dialog = new FileDeletionDialog();
        Bundle args = new Bundle();
        args.putInt("app.welvetor.Count", 4);
        dialog.setArguments(args);
        dialog.listener = new ArtGalleryListener(gallery);
        dialog.show(gallery.getChildFragmentManager(), FileDeletionDialog.class.getName());
        settle();
        Disposable deletion = Disposables.empty();
        // A fresh Disposable set as the view model's cancel handle, so the test can see whether
        // Cancel disposes it.
        gallery.viewModel.cancelSignal = deletion;
        DeviceArtGalleryViewModel.DeleteEvent event = new DeviceArtGalleryViewModel.DeleteEvent(2);
        event.progress = 1;
        event.total = 4;
        // Posting the event updates the open dialog: progress 1 of total 4 shows as 1/4, and 1 *
        // 100 / 4 = 25 on the bar.
        gallery.viewModel.deleteEvents.setValue(event);
        assertEquals("1/4", dialog.binding.title.getText().toString());
        assertEquals(25, dialog.binding.progress.getProgress());
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        // Cancel both disposes the handle and removes the dialog from the child fragment manager.
        assertTrue(deletion.isDisposed());
        assertNull(gallery.getChildFragmentManager().findFragmentByTag(FileDeletionDialog.class.getName()));
    }

    @Test
    public void theFilterKeepsOnlyImagesTheMediaStoreHasOutOfTrash() throws Exception {
        picture("a.png", DAY1);
        picture(".trashed-1-b.png", DAY1);
        picture("c.txt", DAY1);
        openGallery();
        // Only a.png is counted: the file with the trash prefix and the text file are both left
        // out.
        assertEquals(1, gallery.viewModel.deviceArts.getValue().size());
    }
}
