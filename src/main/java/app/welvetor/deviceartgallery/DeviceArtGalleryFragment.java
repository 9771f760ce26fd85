/*
 * Shows saved images in a three-column grid under full-width date headers, and observes the view
 * model's groups, delete events and trash events. A tap opens the viewer through BackgroundTask.
 * When the viewer changes page, onViewerPageChanged sends back through StateStore where that
 * page's thumbnail lies on screen. A long press starts a modal selection; its delete action opens
 * a confirmation whose buttons delete or trash the checked images on an io thread. From API 30 the
 * system confirms through an IntentSender and the answer arrives in onActivityResult; below that a
 * progress dialog runs and completion arrives as a delete event. deletingItems carries the items
 * from the start of a deletion to the report of its completion.
 */
package app.welvetor.deviceartgallery;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.AbstractSavedStateViewModelFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.alexvasilkov.gestures.animation.ViewPosition;

import app.dialog.ConfirmDialogFragment;
import app.welvetor.R;
import app.welvetor.data.Model$Image;
import app.welvetor.ui.ArtGalleryListener;
import app.welvetor.ui.ArtGalleryObserver;
import app.welvetor.ui.BackgroundTask;
import app.welvetor.ui.DeleteDeviceArtDialog;
import app.welvetor.ui.DeviceArtRepository;
import app.welvetor.ui.ImageFileRepository;
import app.welvetor.ui.ImageItem;
import app.welvetor.ui.TouchDispatcher;
import app.welvetor.ui.activity.StateStore;
import app.welvetor.ui.widget.PatchedRecyclerView;
import app.welvetor.ui.widget.WindowsInsetsAlwaysUnconsumedConstraintLayout;

import annotation.SingleClick;

import gallery.Groupable;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import layoutbinding.SwipeListBinding;

import navigation.NavigationHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The saved device art images under date headers: a tap opens the viewer, a long press starts a
 * selection that can be deleted or moved to trash.
 */
public class DeviceArtGalleryFragment extends Fragment implements PatchedRecyclerView.MultiChoiceModeListener {
    /**
     * Sent in StateStore status updates; onViewerPageChanged answers only updates whose tag equals
     * this one.
     */
    public static final String TAG = "DeviceArtGalleryFragment";
    /**
     * Request codes for the system confirmation started by startRequest; onActivityResult tells
     * delete and trash apart by them.
     */
    public static final int REQUEST_DELETE = 1;
    public static final int REQUEST_TRASH = 2;
    /**
     * Columns of the grid: a header spans all three and an image takes one.
     */
    public static final int SPAN_COUNT = 3;

    public DeviceArtGalleryViewModel viewModel;
    public SwipeListBinding binding;
    public DeviceArtListAdapter adapter;
    /**
     * Stays null when the host activity is not a NavigationHost.
     */
    public NavigationHost navigator;
    /**
     * Set while the selection's action mode is shown and cleared in onDestroyActionMode; callers
     * check it for null before calling finish.
     */
    public ActionMode actionMode;
    // The items of the running delete request.
    public List<ImageItem> deletingItems = Collections.emptyList();

    /**
     * The view model is scoped to the fragment, so the same instance outlives recreation. The
     * factory runs only when none is stored yet, and it seeds the SavedStateHandle with the
     * fragment's arguments.
     */
    public static DeviceArtGalleryViewModel obtainViewModel(Fragment fragment) {
        return new ViewModelProvider(fragment, new AbstractSavedStateViewModelFactory(fragment, fragment.getArguments()) {
            @NonNull
            @Override
            protected <T extends ViewModel> T create(@NonNull String key, @NonNull Class<T> modelClass, @NonNull SavedStateHandle handle) {
                return modelClass.cast(new DeviceArtGalleryViewModel(DeviceArtRepository.getInstance(), handle));
            }
        }).get(DeviceArtGalleryViewModel.class);
    }

    /**
     * The image path serves as both the id and the url of the viewer model.
     */
    public static Model$Image toModelImage(ImageItem item) {
        Model$Image image = new Model$Image();
        image.setId(item.path);
        image.setUrl(item.path);
        return image;
    }

    // The gallery lies over the maker, so touches must not fall through to it.
    public static boolean consumeTouch(View view, MotionEvent event) {
        return true;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof NavigationHost) navigator = (NavigationHost) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained here, before the view exists, so the observers registered in onViewCreated find
        // it.
        viewModel = obtainViewModel(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_device_art_gallery, container, false);
        // The layout's root must be a WindowsInsetsAlwaysUnconsumedConstraintLayout; the other
        // views are found by id.
        binding = new SwipeListBinding((WindowsInsetsAlwaysUnconsumedConstraintLayout) view,
                ViewBindings.findChildViewById(view, R.id.appbar),
                ViewBindings.findChildViewById(view, R.id.coordinator),
                ViewBindings.findChildViewById(view, R.id.list),
                ViewBindings.findChildViewById(view, R.id.scroll),
                ViewBindings.findChildViewById(view, R.id.refresh),
                ViewBindings.findChildViewById(view, R.id.toolbar));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.setOnTouchListener(TouchDispatcher.ART_GALLERY_TOUCH);
        binding.toolbar.setTitle(R.string.device_art_gallery);
        binding.toolbar.setNavigationOnClickListener(v -> navigator.popBackStack(null));

        adapter = new DeviceArtListAdapter();
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), SPAN_COUNT);
        // With SPAN_COUNT 3, the rows header, image, image lay out as one full row followed by two
        // of three cells.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A date header takes the whole row.
                return adapter.getCurrentList().get(position).isGroup() ? SPAN_COUNT : 1;
            }
        });
        binding.list.setLayoutManager(layoutManager);
        // Taps reach the list's clickListener and the pull gesture reaches the refresh listener;
        // each is a separate ArtGalleryListener over this fragment.
        binding.list.clickListener = new ArtGalleryListener(this);
        binding.list.setAdapter(adapter);
        // In multi-choice modal mode, a long press checks an item and starts the action mode
        // through this fragment's callbacks.
        binding.list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        binding.list.setMultiChoiceModeCallback(this);
        // When the list is empty, the scroll view is shown in its place.
        binding.list.setEmptyView(binding.scroll);
        binding.list.addItemDecoration(new SelectionDecoration());
        binding.refresh.setOnRefreshListener(new ArtGalleryListener(this));

        // Each observer gets its own kind number. All are bound to the view's lifecycle, so they
        // stop when the view is destroyed.
        viewModel.groups.observe(getViewLifecycleOwner(), new ArtGalleryObserver(this, 0));
        viewModel.deleteEvents.observe(getViewLifecycleOwner(), new ArtGalleryObserver(this, 1));
        viewModel.trashEvents.observe(getViewLifecycleOwner(), new ArtGalleryObserver(this, 2));
        // Page changes in the viewer come back through the shared StateStore.
        StateStore.getInstance().statusData.observe(getViewLifecycleOwner(), this::onViewerPageChanged);
        // Dialogs restored after recreation get their listener back.
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof ConfirmDialogFragment) ((ConfirmDialogFragment) child).listener = new ArtGalleryListener(this);
        }
    }

    public void onItemsLoaded(List<Groupable> items) {
        // submitList compares the new list with the current one. The refresh spinner stops,
        // whatever started the load.
        adapter.submitList(items);
        binding.refresh.setRefreshing(false);
    }

    public void openImageViewer(RecyclerView parent, View itemView) {
        // NO_POSITION means the row has no adapter position, for example while it is being
        // removed; the tap is then dropped.
        int itemPosition = parent.getChildAdapterPosition(itemView);
        if (itemPosition == RecyclerView.NO_POSITION) return;
        // Turns the list position, which counts headers, into an index among images only. A
        // negative result is dropped, so the ItemViewHolder cast below is reached only for image
        // rows.
        int imagePosition = adapter.getAdjustedPosition(itemPosition);
        if (imagePosition < 0) return;
        ImageView thumbnail = ((DeviceArtListAdapter.ItemViewHolder) parent.getChildViewHolder(itemView)).thumbnail;
        openImageViewer(itemPosition, imagePosition, thumbnail);
    }

    @SingleClick
    public void openImageViewer(int itemPosition, int imagePosition, ImageView thumbnail) {
        // The advised body: BackgroundTask kind 0 starts the viewer.
        new BackgroundTask(new Object[]{this, itemPosition, imagePosition, thumbnail, null}, 0).execute(null);
    }

    /**
     * Answers the viewer with where the thumbnail of its page is; no thumbnail for that page
     * (null) closes the viewer.
     */
    public void onViewerPageChanged(StateStore.StatusInfo info) {
        // Updates from other screens carry a different tag and are ignored.
        if (!TAG.equals(info.tag)) return;
        List<Groupable> items = adapter.getCurrentList();
        int position = -1;
        // Counts only image rows to find the list position of the viewer's image index. Example:
        // for the rows header, image, image, header, image and imagePosition 2, images 0, 1 and 2
        // sit at positions 1, 2 and 4, so position becomes 4 and the loop stops there. An index
        // past the last image leaves position at -1.
        for (int i = 0, image = -1; i < items.size() && position < 0; i++) {
            if (!items.get(i).isGroup() && ++image == info.imagePosition) position = i;
        }
        // When position is -1, the state is posted without a viewPosition.
        StateStore.ItemState state = new StateStore.ItemState();
        if (position >= 0) {
            RecyclerView.ViewHolder holder = binding.list.findViewHolderForAdapterPosition(position);
            // The row can be in the adapter without being laid out yet.
            if (holder == null) {
                // Not laid out: brought into view, the last known position stays.
                binding.list.scrollToPosition(position);
                return;
            }
            // ViewPosition records where the thumbnail lies on screen.
            state.viewPosition = ViewPosition.from(((DeviceArtListAdapter.ItemViewHolder) holder).thumbnail);
        }
        StateStore.getInstance().itemData.setValue(state);
    }

    /**
     * Restarts the file watcher, then replaces any queued message 1 with one fresh message, so
     * repeated calls never leave two queued.
     */
    public void restartWatching() {
        ImageFileRepository repository = viewModel.repository.fileRepository;
        repository.watcher.stopWatching();
        repository.watcher.startWatching();
        repository.handler.removeMessages(1);
        repository.handler.sendEmptyMessage(1);
    }

    /**
     * The dialogs' buttons: the progress dialog's Cancel stops the deletion; the confirmation's
     * Delete and Move to trash start them. False lets the dialog close.
     */
    public boolean onDialogButtonClick(DialogInterface dialog, View view, int which) {
        // The progress dialog is found by its class-name tag and matched by dialog instance. This
        // tells its Cancel apart from the confirmation's buttons.
        Fragment progress = getChildFragmentManager().findFragmentByTag(FileDeletionDialog.class.getName());
        if (progress != null && ((FileDeletionDialog) progress).getDialog() == dialog) {
            if (viewModel.cancelSignal != null) viewModel.cancelSignal.dispose();
            // Cancelling also ends the selection.
            if (actionMode != null) actionMode.finish();
        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            // Positive is Delete and neutral is Move to trash. Both act on the images that are
            // checked at the moment of the click.
            deleteDeviceArts(getSelectedItems());
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            trashDeviceArts(getSelectedItems());
        }
        return false;
    }

    public List<ImageItem> getSelectedItems() {
        List<ImageItem> selected = new ArrayList<>();
        // Positions are keys of the list's checked set. A position that was unchecked can remain
        // with the value false, which is why valueAt is tested.
        SparseBooleanArray checked = binding.list.getCheckedItemPositions();
        List<Groupable> items = adapter.getCurrentList();
        for (int i = 0; checked != null && i < checked.size(); i++) {
            int position = checked.keyAt(i);
            // Select all checks the date headers too.
            if (checked.valueAt(i) && position < items.size() && !items.get(position).isGroup()) {
                selected.add((ImageItem) items.get(position));
            }
        }
        return selected;
    }

    public void deleteDeviceArts(List<ImageItem> items) {
        // Kept until completion, when these items are reported to the view model either by event
        // type 3 or by onActivityResult.
        deletingItems = items;
        // The deletion runs on an io thread, and DeleteCallback is called on the main thread.
        Completable.fromAction(() -> viewModel.deleteDeviceArts(items))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DeleteCallback(viewModel, items));
    }

    public void trashDeviceArts(List<ImageItem> items) {
        // Trashing keeps no item list; its completion calls notifyTrashDone with no items.
        Completable.fromAction(() -> viewModel.trashDeviceArts(items, true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TrashCallback(viewModel));
    }

    public void onDeleteStateChanged(DeviceArtGalleryViewModel.DeleteEvent event) {
        // Any type value not listed here, such as 4, is ignored.
        switch (event.type) {
            case 1:
                // Below API 30 the files are deleted here, with a progress dialog.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    FileDeletionDialog dialog = new FileDeletionDialog();
                    Bundle args = new Bundle();
                    // The item count is passed under the same argument key that the confirmation
                    // dialog uses.
                    args.putInt("app.welvetor.Count", event.total);
                    dialog.setArguments(args);
                    dialog.listener = new ArtGalleryListener(this);
                    // Tagged with the class name, which is the tag onDialogButtonClick looks up.
                    dialog.show(getChildFragmentManager(), FileDeletionDialog.class.getName());
                }
                break;
            case 2:
                // Nothing runs when the event carries no intent.
                if (event.intent != null) startRequest(event.intent.getIntentSender(), REQUEST_DELETE);
                break;
            case 3:
                // Below API 30, completion is reported here with the items saved by
                // deleteDeviceArts; from API 30, onActivityResult reports it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) viewModel.notifyDeleteDone(deletingItems);
                break;
            case 5:
                if (actionMode != null) actionMode.finish();
                break;
            case 0:
                // Delete and trash failures show the same message.
                Toast.makeText(requireContext(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    public void onTrashStateChanged(DeviceArtGalleryViewModel.TrashEvent event) {
        if (event.type == 2) {
            startRequest(event.intent.getIntentSender(), REQUEST_TRASH);
        } else if (event.type == 5) {
            if (actionMode != null) actionMode.finish();
        } else if (event.type == 0) {
            Toast.makeText(requireContext(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
        }
    }

    // The system asks the user to confirm; the answer comes to onActivityResult.
    public void startRequest(IntentSender sender, int requestCode) {
        try {
            startIntentSenderForResult(sender, requestCode, null, 0, 0, 0, null);
        } catch (IntentSender.SendIntentException e) {
            // A sender that cannot be sent is only logged, so neither a result nor a completion
            // report follows.
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or refused request reports nothing, and the files stay.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == REQUEST_DELETE) viewModel.notifyDeleteDone(deletingItems);
        else if (requestCode == REQUEST_TRASH) viewModel.notifyTrashDone();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Stored so the dialog and event handlers can end the selection later.
        actionMode = mode;
        mode.getMenuInflater().inflate(R.menu.device_art_selection, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false leaves the menu as it was inflated.
        return false;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, boolean checked) {
        // The title counts images only; headers are left out.
        mode.setTitle(String.valueOf(getSelectedItems().size()));
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.action_select_all) {
            // This checks headers too; getSelectedItems and SelectionDecoration both skip them.
            binding.list.setAllItemsChecked(true);
            mode.setTitle(String.valueOf(getSelectedItems().size()));
            return true;
        }
        if (item.getItemId() == R.id.action_delete) {
            DeleteDeviceArtDialog dialog = new DeleteDeviceArtDialog();
            Bundle args = new Bundle();
            // The count at the time of the tap, shown by the confirmation dialog.
            args.putInt("app.welvetor.Count", getSelectedItems().size());
            dialog.setArguments(args);
            // Set by hand here; after recreation, onViewCreated sets it again.
            dialog.listener = new ArtGalleryListener(this);
            dialog.show(getChildFragmentManager(), DeleteDeviceArtDialog.class.getName());
            return true;
        }
        // Other menu items are not handled here.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Cleared so that later handlers skip calling finish.
        actionMode = null;
    }

    /**
     * Tints the selected pictures.
     */
    public class SelectionDecoration extends RecyclerView.ItemDecoration {
        /**
         * One Paint is reused for every draw; only its colour is set each time.
         */
        public final Paint paint = new Paint();

        @Override
        public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            SparseBooleanArray checked = binding.list.getCheckedItemPositions();
            paint.setColor(ContextCompat.getColor(parent.getContext(), R.color.art_selected));
            for (int i = 0; checked != null && i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                // A child being removed gives NO_POSITION, which is -1. checked.get(-1) returns
                // false, so the list is never indexed with it.
                int position = parent.getChildAdapterPosition(child);
                if (checked.get(position) && !adapter.getCurrentList().get(position).isGroup()) {
                    // The tint covers the whole bounds of the child and is drawn over the
                    // thumbnail.
                    canvas.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), paint);
                }
            }
        }
    }
}
