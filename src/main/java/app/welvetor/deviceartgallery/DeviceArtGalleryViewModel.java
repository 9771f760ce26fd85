/*
 * Backs the device art gallery: it exposes the file repository's image list, a copy grouped by day
 * with a header per date, and two event streams for deleting and trashing. The constructor sends
 * message 1 to the file repository's handler and starts its watcher; onCleared removes pending
 * message 1 and stops the watcher. On versions before Android R, deleting removes files directly
 * and posts a progress event per file; from R on, and for trashing, a MediaStore request
 * PendingIntent is posted for the UI to launch. DeleteCallback, TrashCallback and
 * FileDeletionDialog share the integer event type codes.
 */
package app.welvetor.deviceartgallery;

import android.app.PendingIntent;
import android.os.Build;
import android.provider.MediaStore;

import androidx.annotation.RequiresApi;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import app.support.MediaStoreUtils;
import app.support.PrefKeys;
import app.welvetor.ui.DeviceArtGroup;
import app.welvetor.ui.DeviceArtRepository;
import gallery.Groupable;
import app.welvetor.ui.ImageItem;
import app.welvetor.ui.MappingFunction;

public class DeviceArtGalleryViewModel extends ViewModel {
    public final DeviceArtRepository repository;
    /**
     * Type codes used with it: 0 error, 1 started, 2 progress or a pending intent, 3 completed,
     * and 5 from notifyDeleteDone, which dismisses FileDeletionDialog.
     */
    public final MutableLiveData<DeleteEvent> deleteEvents = new MutableLiveData<>();
    public final MutableLiveData<TrashEvent> trashEvents = new MutableLiveData<>();
    public final LiveData<List<ImageItem>> deviceArts;
    public final LiveData<List<Groupable>> groups;
    public final DateTimeFormatter dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG);
    /**
     * Set by DeleteCallback.onSubscribe and checked before each file in the pre-R delete loop.
     */
    public Disposable cancelSignal;

    public DeviceArtGalleryViewModel(DeviceArtRepository repo, SavedStateHandle handle) {
        this.repository = repo;
        var imgRepo = repository.fileRepository;
        // Removing any queued message 1 before sending a new one keeps at most one pending.
        imgRepo.handler.removeMessages(1);
        imgRepo.handler.sendEmptyMessage(1);
        imgRepo.watcher.startWatching();
        deviceArts = imgRepo.images;
        // Recomputed each time deviceArts emits a new list.
        groups = Transformations.map(deviceArts, this::mapToGroups);
    }

    private List<Groupable> mapToGroups(List<ImageItem> input) {
        // Sorts the emitted list in place, newest modification first, so the list held in the
        // repository's LiveData is reordered too.
        Collections.sort(input, DeviceArtGalleryViewModel::compareDeviceArts);
        // groupingBy gives keys in no set order but keeps the sorted order inside each group; the
        // entries are then sorted newest day first and each is expanded to a header followed by
        // its items. For example, two items on day D2 and one on the earlier day D1 become [header
        // D2, a, b, header D1, c]. An empty input gives an empty list.
        return ((Map<LocalDate, List<ImageItem>>) input.stream() // Sorted ImageItem
                .collect(Collectors.groupingBy(MappingFunction.ITEM_TO_DATE))) // Map<LocalDate, ImageItemList>
                .entrySet().stream() // Unsorted Map<LocalDate, ImageItemList> stream
                .sorted(DeviceArtGalleryViewModel::compareByDate) // Sorted Map<LocalDate, ImageItemList> stream
                .collect(Collectors.toList()) // List<Map.Entry>
                .stream()
                // Map.Entry -> [group header, items of the group]
                .map(item -> {
                    List<Groupable> ret = new ArrayList<>();
                    var v = item.getValue();
                    LocalDate d = item.getKey();
                    var g = new DeviceArtGroup();
                    // The header shows the day in the locale's long date format.
                    g.title = d.format(dateFormatter);
                    ret.add(g);
                    ret.addAll(v);
                    return ret;
                })
                .collect(Collectors.toList()) // List<List<Groupable>>
                .stream()
                .reduce(new ArrayList<>(), DeviceArtGalleryViewModel::mergeLists); // List<Groupable>
    }

    void deleteDeviceArts(List<ImageItem> arts) throws Exception {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            int progress = 1;
            for (var item : arts) {
                // Checked before each file; files already deleted stay deleted after disposal.
                if (cancelSignal != null && cancelSignal.isDisposed()) break;
                String path = item.path;
                File file = new File(path);
                // The result of delete is ignored, so progress counts attempts, not successful
                // deletions.
                file.delete();
                var event = new DeleteEvent(2);
                event.total = arts.size();
                // progress runs from 1 to the list size. postValue may merge events posted before
                // the main thread runs, so observers can skip intermediate counts.
                event.progress = progress++;
                deleteEvents.postValue(event);
            }
        } else {
            // When no content URI is found, nothing is posted and the method returns quietly.
            var paths = (List<String>) arts.stream()
                    .map(MappingFunction.ITEM_TO_VALUE)
                    .collect(Collectors.toList());
            var app = PrefKeys.app;
            var contentIds = MediaStoreUtils.getContentUris(app, paths);
            if (!contentIds.isEmpty()) {
                var cr = app.getContentResolver();
                // The file is not deleted here: the UI must launch this PendingIntent, and
                // MediaStore deletes only after the user approves.
                var intent = MediaStore.createDeleteRequest(cr, contentIds);
                var event = new DeleteEvent(2);
                event.intent = intent;
                deleteEvents.postValue(event);
            }
        }
    }

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    void notifyDeleteDone(List<ImageItem> deviceArts) {
        var event = new DeleteEvent(5);
        event.total = deviceArts.size();
        deleteEvents.setValue(event);
    }

    void trashDeviceArts(List<ImageItem> arts, boolean trash) throws Exception {
        var files = (List<String>) arts.stream()
                .map(MappingFunction.ITEM_TO_PATH)
                .collect(Collectors.toList());
        var app = PrefKeys.app;
        var contentIds = MediaStoreUtils.getContentUris(app, files);
        if (!contentIds.isEmpty()) {
            var cr = app.getContentResolver();
            // With trash true the items are moved to the trash, with false they are restored; as
            // with deleting, the user must approve the request first.
            var intent = MediaStore.createTrashRequest(cr, contentIds, trash);
            var event = new TrashEvent(2);
            event.intent = intent;
            trashEvents.postValue(event);
        }
    }

    void notifyTrashDone() {
        var event = new TrashEvent(5);
        trashEvents.setValue(event);
    }

    /**
     * Reverses the natural order, so a later modification date sorts first.
     */
    private static int compareDeviceArts(ImageItem a, ImageItem b) {
        var date1 = a.getModifiedDate();
        var date2 = b.getModifiedDate();
        int total = date1.compareTo(date2);
        return Math.negateExact(total);
    }

    private static int compareByDate(Map.Entry<LocalDate, List<ImageItem>> a, Map.Entry<LocalDate, List<ImageItem>> b) {
        int total = a.getKey().compareTo(b.getKey());
        return Math.negateExact(total);
    }

    /**
     * Adds into the reduce identity list and returns it, so one ArrayList collects every group in
     * order.
     */
    private static List<Groupable> mergeLists(List<Groupable> a, List<Groupable> b) {
        a.addAll(b);
        return a;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        var imgRepo = repository.fileRepository;
        imgRepo.handler.removeMessages(1);
        imgRepo.watcher.stopWatching();
    }

    /**
     * total and progress are filled only for some types, and intent only on the Android R and
     * later delete path.
     */
    public static final class DeleteEvent {
        public final int type;
        public int total, progress;
        @RequiresApi(Build.VERSION_CODES.R)
        public PendingIntent intent;

        public DeleteEvent(int type) {
            this.type = type;
        }
    }

    public static final class TrashEvent {
        public final int type;
        public PendingIntent intent;

        public TrashEvent(int type) {
            this.type = type;
        }
    }
}
