/*
 * Wraps a RecyclerView with item click handling, ListView-style choice modes, an optional empty
 * view and context menu info for items. setAdapter wraps the caller's adapter in WrappedAdapter,
 * which forwards every call to it and attaches one shared ItemClickHandler to each new item view.
 * That handler updates the checked-state fields, which setChoiceMode, setAllItemsChecked and
 * clearSelection also change, and it drives the modal action mode through MultiChoiceModeWrapper.
 * EmptyStateObserver listens for data changes and calls updateEmptyState while an empty view is
 * set and the view is attached. Set the adapter before the choice mode so that item ids can be
 * tracked.
 */
package app.welvetor.ui.widget;

import static android.widget.AbsListView.CHOICE_MODE_MULTIPLE;
import static android.widget.AbsListView.CHOICE_MODE_MULTIPLE_MODAL;
import static android.widget.AbsListView.CHOICE_MODE_NONE;
import static android.widget.AbsListView.CHOICE_MODE_SINGLE;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.welvetor.target.AppUtils;

import java.util.List;

public class PatchedRecyclerView extends RecyclerView {
    public static final int flags = 0;
    /**
     * Receives item clicks. It only takes effect for item views created after it is set, because
     * WrappedAdapter attaches the handlers in onCreateViewHolder.
     */
    public OnItemClickListener clickListener;
    public EmptyStateObserver observer;
    /**
     * The adapter passed to setAdapter and returned by getAdapter; the RecyclerView itself holds
     * wrappedAdapter.
     */
    public Adapter adapter;
    /**
     * The WrappedAdapter that actually backs the list. Its observer methods forward to the inner
     * adapter, so observers registered here hear that adapter's notifications.
     */
    public Adapter wrappedAdapter;
    /**
     * Info for the most recent context menu request, returned by getContextMenuInfo.
     */
    public ContextMenu.ContextMenuInfo contextMenuInfo;
    public View emptyView;
    /**
     * Tracks whether the empty-state observer is registered, so each register is paired with
     * exactly one unregister across attach, detach, setAdapter and setEmptyView.
     */
    public boolean observerRegistered;
    public ItemClickHandler itemClickHandler;
    /**
     * View ids inside each item that get the click handler as well as the item's root view. An id
     * equal to the root's own id targets the root itself.
     */
    public int[] clickableChildIds;
    public int choiceMode = CHOICE_MODE_NONE;
    /**
     * Maps adapter position to checked state. It can hold entries whose value is false after an
     * item is unchecked, so its size is not the checked count.
     */
    public SparseBooleanArray checkedItems;
    // Key is the item id, value is the adapter position
    public LongSparseArray<Integer> checkedItemIds;
    /**
     * Number of checked items, kept in step with checkedItems by the click handlers and reset by
     * clearSelection.
     */
    public int checkedItemCount;
    /**
     * The running modal action mode. It is non-null only in CHOICE_MODE_MULTIPLE_MODAL between a
     * start and onDestroyActionMode.
     */
    public ActionMode actionMode;
    public MultiChoiceModeWrapper multiChoiceModeWrapper;

    /**
     * Index 0 of the styleable is hasFixedSize (default false), 1 is nested scrolling (default
     * true) and 2 is orientation (default VERTICAL).
     */
    public PatchedRecyclerView(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs, 0);
        final TypedArray a
                =
                getContext().obtainStyledAttributes(attrs, AppUtils.RECYCLER_VIEW_STYLEABLE);
        final boolean nestedScrollEnabled = a.getBoolean(1, true);
        final boolean hasFixedSize = a.getBoolean(0, false);
        final int orientation = a.getInt(2, VERTICAL);
        a.recycle();
        // The superclass constructor may already have created a layout manager from the XML
        // attributes. Only a LinearLayoutManager gets the styled orientation.
        final LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            final LinearLayoutManager linLayout = ((LinearLayoutManager) layoutManager);
            if (linLayout.getOrientation() != orientation) {
                linLayout.setOrientation(orientation);
            }
        }
        setHasFixedSize(hasFixedSize);
        setNestedScrollingEnabled(nestedScrollEnabled);
        // Focusability follows the nested-scrolling flag.
        setFocusable(nestedScrollEnabled);
    }
    @NonNull
    public static ItemClickHandler obtainClickHandler(@NonNull final PatchedRecyclerView view) {
        //noinspection ConstantConditions
        return view.getItemClickHandler();
    }

    @NonNull
    private EmptyStateObserver getObserver() {
        if (observer == null) {
            observer = new EmptyStateObserver();
        }
        return observer;
    }

    @SuppressWarnings("deprecation")
    @NonNull
    private ItemClickHandler getItemClickHandler() {
        if (itemClickHandler == null) {
            itemClickHandler = new ItemClickHandler();
        }
        return itemClickHandler;
    }

    @Nullable
    public final OnItemClickListener getClickListener() {
        return clickListener;
    }

    public final ItemLongClickListener getLongClickListener() {
        return null;
    }

    /**
     * Resets the selection without starting or finishing an action mode and without redrawing
     * anything. Both arrays may still be null if no choice mode was ever set.
     */
    public void clearSelection() {
        if (checkedItems != null) {
            checkedItems.clear();
        }
        if (checkedItemIds != null) {
            checkedItemIds.clear();
        }
        checkedItemCount = 0;
    }

    /**
     * Finds the item under (x, y) and records its position and id before showing the menu. The
     * coordinate overload is used only when anchored and on API 24 or higher. If there is no item
     * under the point, no info is recorded here and the plain view menu is shown.
     */
    public final boolean showContextMenuAt(final float x, final float y, final boolean anchored) {
        final View child = findChildViewUnder(x, y);
        if (child != null) {
            final int position = getChildAdapterPosition(child);
            final long longId = getChildItemId(child);
            contextMenuInfo = new RecyclerViewContextMenuInfo(child, position, longId);
            if (anchored && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) return super.showContextMenuForChild(child, x, y);
            else return super.showContextMenuForChild(child);
        }
        if (anchored && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) return super.showContextMenu(x, y);
        return super.showContextMenu();
    }

    /**
     * When data is empty and no empty view is set, the list stays visible. Otherwise exactly one
     * of the list and the empty view is visible.
     */
    public final void updateEmptyState(final boolean dataIsEmpty) {
        if (dataIsEmpty) {
            if (emptyView == null) {
                setVisibility(VISIBLE);
            } else {
                setVisibility(GONE);
                //noinspection ConstantConditions
                emptyView.setVisibility(VISIBLE);
            }
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(GONE);
            }
            setVisibility(VISIBLE);
        }
    }

    /**
     * Used when a descendant of an item asks for a context menu. It walks up to the item view and
     * returns false if there is no item, no adapter position yet, or no parent. Otherwise it
     * records the info and passes the request to this view's parent with the original view.
     */
    public final boolean showContextMenuForView(final View originalView, final float x, final float y, final boolean anchored) {
        final View child = findContainingItemView(originalView);
        if (child == null) return false;
        final int position = getChildAdapterPosition(child);
        if (position == NO_POSITION) return false;
        final ViewParent parent = getParent();
        if (parent == null) return false;
        final long id = getChildItemId(child);
        contextMenuInfo = new RecyclerViewContextMenuInfo(child, position, id);
        if (anchored && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) return parent.showContextMenuForChild(originalView, x, y);
        else return parent.showContextMenuForChild(originalView);
    }

    @Override
    @Nullable
    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * Returns the current number of selected items.
     *
     * @see #getCheckedItemIds()
     * @see #getCheckedItemPositions()
     */
    public int getCheckedItemCount() {
        return checkedItemCount;
    }

    /**
     * Returns the set of checked items' adapter ids.
     * Ids are only tracked if the adapter
     * has {@link RecyclerView.Adapter#hasStableIds() stable IDs}.
     *
     * @return A new array which contains the id of each checked item in the list.
     * @see #getCheckedItemCount()
     */
    @SuppressWarnings("ConstantConditions")
    @NonNull
    public long[] getCheckedItemIds() {
        // The ids come out in ascending id order because LongSparseArray keeps its keys sorted.
        // For example, checked ids 42 and 7 return [7, 42].
        if (choiceMode == CHOICE_MODE_NONE || checkedItemIds == null || wrappedAdapter == null) {
            return new long[0];
        }
        final int count = checkedItemIds.size();
        final long[] ids = new long[count];
        for (int i = 0; i < count; i++) ids[i] = checkedItemIds.keyAt(i);
        return ids;
    }

    /**
     * Returns the checked position in single choice mode, otherwise {@link #NO_POSITION}.
     */
    public int getCheckedItemPosition() {
        // Requires exactly one stored entry. In single mode that entry is always the true one,
        // because unchecking clears the array.
        if (choiceMode == CHOICE_MODE_SINGLE && checkedItems.size() == 1) return checkedItems.keyAt(0);
        return NO_POSITION;
    }

    /**
     * Returns the set of checked items in the list.
     *
     * @return A copy of the checked positions, or <pre>null</pre> if the choice mode is
     * {@code CHOICE_MODE_NONE}.
     */
    @SuppressWarnings("ConstantConditions")
    @Nullable
    public SparseBooleanArray getCheckedItemPositions() {
        // Returns a clone, so callers cannot change the stored selection through the result.
        if (choiceMode != CHOICE_MODE_NONE) return checkedItems.clone();
        return null;
    }

    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return contextMenuInfo;
    }

    public final MultiChoiceModeListener getMultiChoiceModeListener() {
        // Returns the listener supplied by the caller, not the wrapper that the action mode
        // actually uses.
        return multiChoiceModeWrapper != null ? multiChoiceModeWrapper.callback : null;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again what onDetachedFromWindow dropped.
        if (wrappedAdapter != null && emptyView != null && !observerRegistered) {
            wrappedAdapter.registerAdapterDataObserver(getObserver());
            observerRegistered = true;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The observer is registered only while an empty view exists and the view is attached.
        // The flag prevents a second unregister of the same observer.
        if (wrappedAdapter != null && observer != null && observerRegistered) {
            wrappedAdapter.unregisterAdapterDataObserver(observer);
            observerRegistered = false;
        }
    }

    @Override
    public void setAdapter(@Nullable final Adapter adapter) {
        this.adapter = adapter;
        // Unregister the old wrapped adapter
        if (wrappedAdapter != null && observer != null && observerRegistered) {
            wrappedAdapter.unregisterAdapterDataObserver(observer);
            observerRegistered = false;
        }
        if (adapter != null) {
            wrappedAdapter = new WrappedAdapter(adapter);
        } else {
            wrappedAdapter = null;
        }
        // Register the observer on the new wrapped adapter
        if (wrappedAdapter != null && emptyView != null && !observerRegistered) {
            wrappedAdapter.registerAdapterDataObserver(getObserver());
            observerRegistered = true;
        }
        // Positions and ids from the previous data no longer apply, so the selection is cleared
        // before the superclass sees the new adapter.
        clearSelection();
        super.setAdapter(wrappedAdapter);
    }

    /**
     * Checks or unchecks all items. Has no effect without a choice mode or in single choice mode.
     */
    public void setAllItemsChecked(final boolean checked) {
        // Single mode is excluded because checking every item would break the one-selection rule.
        if (choiceMode == CHOICE_MODE_NONE || choiceMode == CHOICE_MODE_SINGLE || wrappedAdapter == null) {
            return;
        }
        // Checking all items in modal mode needs an action mode, so one is started if none is
        // running.
        if (checked && choiceMode == CHOICE_MODE_MULTIPLE_MODAL && actionMode == null) {
            actionMode = startActionMode(multiChoiceModeWrapper);
        }

        // In modal mode this method never calls onItemCheckedStateChanged, so the caller's
        // listener is not notified of these changes.
        final int itemCount = checkedItems.size();
        boolean dataChanged = false;

        if (checked) {
            // Check all items
            final int allItemCount = wrappedAdapter.getItemCount();
            // A size mismatch means some item is not yet stored. With 5 items and entries for
            // positions 0 to 2, the sizes are 3 and 5, so all 5 are written and the count becomes
            // 5.
            if (itemCount != allItemCount) {
                dataChanged = true;
            } else {
                // Equal sizes can still include stored false values, so every value is checked
                // before deciding there is nothing to do.
                for (int i = 0; i < itemCount; i++) {
                    if (!checkedItems.valueAt(i)) {
                        dataChanged = true;
                        break;
                    }
                }
            }

            if (!dataChanged) return;
            for (int i = 0; i < allItemCount; i++) {
                checkedItems.put(i, true);

                // Ids are stored only if checkedItemIds was created, which requires stable ids
                // when the choice mode was set.
                if (checkedItemIds != null) {
                    final long id = wrappedAdapter.getItemId(i);
                    checkedItemIds.put(id, i);
                }
            }
            checkedItemCount = allItemCount;
        } else {
            // Uncheck all
            if (itemCount == 0) return;
            // Returns without redrawing when every stored value is already false.
            for (int i = 0; i < itemCount; i++) {
                if (checkedItems.valueAt(i)) {
                    dataChanged = true;
                    break;
                }
            }
            if (!dataChanged) return;
            checkedItems.clear();
            if (checkedItemIds != null) {
                checkedItemIds.clear();
            }
            checkedItemCount = 0;
        }
        // Asks for item decorations to be redrawn so that drawing which depends on the checked
        // state can update.
        invalidateItemDecorations();
    }

    /**
     * Sets the choice mode.
     *
     * @param choiceMode One of the {@link android.widget.AbsListView} choice modes
     *                   ({@code CHOICE_MODE_NONE}, {@code CHOICE_MODE_SINGLE},
     *                   {@code CHOICE_MODE_MULTIPLE}, {@code CHOICE_MODE_MULTIPLE_MODAL})
     */
    public void setChoiceMode(final int choiceMode) {
        // Setting the same mode again keeps the current selection.
        if (choiceMode == this.choiceMode) return;
        this.choiceMode = choiceMode;
        // A running action mode belongs to the old mode and is finished. Its onDestroyActionMode
        // then clears the selection and sets actionMode to null again.
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
        if (this.choiceMode != CHOICE_MODE_NONE) {
            if (checkedItems == null) {
                checkedItems = new SparseBooleanArray(0);
            }
            // Id tracking depends on whether the adapter had stable ids at this moment. If the
            // mode is set before an adapter with stable ids, ids stay untracked.
            if (checkedItemIds == null && wrappedAdapter != null && wrappedAdapter.hasStableIds()) {
                checkedItemIds = new LongSparseArray<>(0);
            }
            if (multiChoiceModeWrapper == null) {
                multiChoiceModeWrapper = new MultiChoiceModeWrapper();
            }
            setLongClickable(true);

        }
        // Switching to CHOICE_MODE_NONE keeps the arrays but empties them.
        clearSelection();
        invalidateItemDecorations();
    }

    public void setEmptyView(@Nullable final View emptyView) {
        // The old empty view is hidden and the observer removed, so only the new view, if any, is
        // driven by data changes.
        if (this.emptyView != null) {
            this.emptyView.setVisibility(GONE);
            if (wrappedAdapter != null && observer != null && observerRegistered) {
                wrappedAdapter.unregisterAdapterDataObserver(observer);
                observerRegistered = false;
            }
        }
        this.emptyView = emptyView;
        if (wrappedAdapter != null && emptyView != null && !observerRegistered) {
            wrappedAdapter.registerAdapterDataObserver(getObserver());
            observerRegistered = true;
        }
        // Applies the state at once rather than waiting for the next data change. No adapter
        // counts as empty.
        updateEmptyState(wrappedAdapter == null || wrappedAdapter.getItemCount() == 0);
    }

    public void setMultiChoiceModeCallback(final MultiChoiceModeListener callback) {
        // The wrapper may be created here before any choice mode is set, so a callback can be set
        // first.
        if (multiChoiceModeWrapper == null) {
            multiChoiceModeWrapper = new MultiChoiceModeWrapper();
        }
        multiChoiceModeWrapper.callback = callback;
    }

    @Override
    public boolean showContextMenu() {
        // NaN coordinates together with anchored false select the unanchored menu path.
        return showContextMenuAt(Float.NaN, Float.NaN, false);
    }

    @Override
    public boolean showContextMenuForChild(final View originalView) {
        // NaN coordinates together with anchored false pass the request to the parent without
        // coordinates.
        return showContextMenuForView(originalView, Float.NaN, Float.NaN, false);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    @RequiresApi(Build.VERSION_CODES.N)
    public boolean showContextMenu(final float x, final float y) {
        return showContextMenuAt(x, y, true);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    @RequiresApi(Build.VERSION_CODES.N)
    public boolean showContextMenuForChild(final View originalView, final float x, final float y) {
        return showContextMenuForView(originalView, x, y, true);
    }

    /**
     * Callback interface
     */
    public interface OnItemClickListener {
        /**
         * child is the view that was clicked, which can be a descendant listed in
         * clickableChildIds rather than the item root.
         */
        void onItemClick(RecyclerView parent, View child);
    }

    /**
     * Callback interface
     */
    public interface ItemLongClickListener {
    }

    /**
     * Adds a per-item notification to the ActionMode callback. It carries only the new checked
     * state, not the position.
     */
    public interface MultiChoiceModeListener extends ActionMode.Callback {
        void onItemCheckedStateChanged(
                ActionMode mode, boolean checked);
    }

    public static class RecyclerViewContextMenuInfo implements ContextMenu.ContextMenuInfo {
        /**
         * Creates a new RecyclerViewContextMenuInfo.
         *
         * @param targetView The child view for which the context menu is being
         *                   displayed.
         * @param position   The position in the container for which the
         *                   context menu is being displayed.
         * @param id         The item id for which the context menu is being
         *                   displayed.
         */
        public RecyclerViewContextMenuInfo(final View targetView, final int position, final long id) {
            this.targetView = targetView;
            this.position = position;
            this.id = id;
        }

        /**
         * The child view for which the context menu is being displayed.
         */
        public View targetView;

        /**
         * The position in the container of the item for which the context menu is being
         * displayed.
         */
        public int position;

        /**
         * The row id of the item for which the context menu is being displayed.
         */
        public long id;

        @NonNull
        @Override
        public String toString() {
            // The target view's id is shown in hexadecimal.
            final String xDigit = "0x" + Integer.toHexString(targetView.getId());
            return "RecyclerViewContextMenuInfo{" +
                   "targetView=" + String.format("%1$s", xDigit) +
                   ", position=" + position +
                   ", id=" + id +
                   '}';
        }
    }

    /**
     * Sits between the action mode and the caller's listener. It forwards every callback when a
     * listener exists and adds its own selection cleanup.
     */
    public class MultiChoiceModeWrapper implements MultiChoiceModeListener {
        public MultiChoiceModeListener callback;

        @Override
        public void onItemCheckedStateChanged(final ActionMode mode, final boolean checked) {
            // The count has already been updated when this runs, so the listener sees the new
            // total.
            if (hasCallback()) {
                callback.onItemCheckedStateChanged(mode, checked);
            }
            // If there are no items selected we no longer need the selection mode.
            if (getCheckedItemCount() == 0) {
                // Finishing leads to onDestroyActionMode, which clears the selection and drops the
                // actionMode reference.
                mode.finish();
            }
        }

        public boolean hasCallback() {
            return callback != null;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
            // With no listener these return false. A false return from onCreateActionMode means
            // the framework does not start the action mode.
            return hasCallback() && callback.onActionItemClicked(mode, item);
        }

        @Override
        public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
            return hasCallback() && callback.onCreateActionMode(mode, menu);
        }

        @Override
        public void onDestroyActionMode(final ActionMode mode) {
            if (hasCallback()) {
                callback.onDestroyActionMode(mode);
            }
            // Leaving the action mode always drops the selection, whether the user closed it or
            // the last item was unchecked.
            clearSelection();
            actionMode = null;
            invalidateItemDecorations();
        }

        @Override
        public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
            return hasCallback() && callback.onPrepareActionMode(mode, menu);
        }
    }

    /**
     * Wraps the user's adapter and attaches the click and long click handling
     * to the created item views.
     */
    public class WrappedAdapter extends Adapter {
        /**
         * The caller's adapter, which every data and lifecycle call is forwarded to.
         */
        @NonNull
        public final Adapter adapter;

        public WrappedAdapter(@NonNull final Adapter adapter) {
            this.adapter = adapter;
            // Copies the inner adapter's stable-ids setting so that setChoiceMode and the
            // superclass see the same value.
            super.setHasStableIds(adapter.hasStableIds());
        }

        @Override
        public int findRelativeAdapterPositionIn(
                @NonNull final Adapter adapter,
                @NonNull final ViewHolder viewHolder, final int localPosition) {
            return this.adapter.findRelativeAdapterPositionIn(adapter, viewHolder, localPosition);
        }

        @Override
        public int getItemCount() {
            return adapter.getItemCount();
        }

        @Override
        public long getItemId(final int position) {
            return adapter.getItemId(position);
        }

        @Override
        public int getItemViewType(final int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull final RecyclerView recyclerView) {
            adapter.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public final void onBindViewHolder(@NonNull final ViewHolder holderCreatedByOnCreateViewHolder, final int position) {
            //noinspection unchecked
            adapter.onBindViewHolder(holderCreatedByOnCreateViewHolder, position);
        }

        @Override
        @NonNull
        public final ViewHolder onCreateViewHolder(
                @NonNull final ViewGroup parent,
                final int viewType) {
            // The inner adapter creates and binds holders itself. The wrapper only adds listeners
            // after creation, so changing the click listener, choice mode or clickableChildIds
            // later affects only holders created afterwards.
            final ViewHolder holder = adapter.onCreateViewHolder(parent, viewType);
            // Clicks are handled when a click listener is set or a choice mode is active
            if (clickListener != null || choiceMode != CHOICE_MODE_NONE) {
                final ItemClickHandler clickHandler = obtainClickHandler(PatchedRecyclerView.this);
                // An id that matches neither the root nor a descendant is skipped.
                final int size = (null != clickableChildIds) ? clickableChildIds.length : 0;
                if (0 < size) {
                    View itemView;
                    for (final int cId : clickableChildIds) {
                        if (cId == holder.itemView.getId())
                            itemView = holder.itemView;
                        else itemView = holder.itemView.findViewById(cId);
                        if (null != itemView) itemView.setOnClickListener(clickHandler);
                    }
                }
                // Always set click listener on the root view
                holder.itemView.setOnClickListener(clickHandler);
            }

            // In any choice mode all items get the long click handler
            if (PatchedRecyclerView.this.choiceMode != CHOICE_MODE_NONE) {
                final ItemClickHandler clickHandler = obtainClickHandler (PatchedRecyclerView.this);
                holder.itemView.setOnLongClickListener(clickHandler);
            }
            // Every item is long-clickable even when it has no long-click listener.
            holder.itemView.setLongClickable(true);
            return holder;
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull final RecyclerView recyclerView) {
            adapter.onDetachedFromRecyclerView(recyclerView);
        }

        @Override
        public boolean onFailedToRecycleView(@NonNull final ViewHolder holder) {
            return adapter.onFailedToRecycleView(holder);
        }

        @Override
        public void onViewAttachedToWindow(@NonNull final ViewHolder holder) {
            adapter.onViewAttachedToWindow(holder);
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull final ViewHolder holder) {
            adapter.onViewDetachedFromWindow(holder);
        }

        @Override
        public void onViewRecycled(@NonNull final ViewHolder holder) {
            adapter.onViewRecycled(holder);
        }

        @Override
        public void registerAdapterDataObserver(@NonNull final AdapterDataObserver observer) {
            // Forwarding to the inner adapter means notifications the caller makes on that adapter
            // reach RecyclerView and the empty-state observer directly.
            adapter.registerAdapterDataObserver(observer);
        }

        @Override
        public void setHasStableIds(final boolean hasStableIds) {
            adapter.setHasStableIds(hasStableIds);
            // The inner adapter and the wrapper are both updated so they keep reporting the same
            // value.
            super.setHasStableIds(hasStableIds);
        }

        @Override
        public void setStateRestorationPolicy(
                @NonNull final StateRestorationPolicy strategy) {
            adapter.setStateRestorationPolicy(strategy);
        }

        @Override
        public void unregisterAdapterDataObserver(@NonNull final AdapterDataObserver observer) {
            adapter.unregisterAdapterDataObserver(observer);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder,
                                     final int position,
                                     @NonNull final List payloads) {
            adapter.onBindViewHolder(holder, position, payloads);
        }
    }

    public class EmptyStateObserver extends AdapterDataObserver {
        @Override
        public void onChanged() {
            // Each kind of change recomputes emptiness from the current total item count. The
            // positions and counts passed in are ignored.
            updateEmptyState(wrappedAdapter == null || wrappedAdapter.getItemCount() == 0);
        }

        @Override
        public void onItemRangeChanged(final int positionStart, final int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeInserted(final int positionStart, final int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeMoved(
                final int fromPosition, final int toPosition,
                final int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(final int positionStart, final int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeChanged(
                final int positionStart, final int itemCount,
                final Object payload) {
            onChanged();
        }
    }

    public class ItemClickHandler implements OnClickListener, OnLongClickListener {
        @Override
        public void onClick(final View view) {
            // Works for the item root and for any descendant listed in clickableChildIds.
            final ViewHolder holder = findContainingViewHolder(view);
            if (holder != null) {
                boolean dataChanged = false;
                // The click listener is not notified while an action mode handles the click
                boolean notify = true;
                if (choiceMode != CHOICE_MODE_NONE) {
                    // The position is read at click time, not bound at creation time, so recycled
                    // holders report their current item.
                    final int position = holder.getAbsoluteAdapterPosition();
                    // Until the next layout after a data change the item has no position.
                    if (position == NO_POSITION) return;
                    final long id = wrappedAdapter.getItemId(position);
                    // The click toggles the stored state. A position with no entry counts as
                    // unchecked, so the first click checks it.
                    boolean checked = !checkedItems.get(position, false);
                    // In modal mode a plain click only toggles when an action mode is running.
                    // Otherwise it falls through and only notifies the click listener.
                    if (choiceMode == CHOICE_MODE_MULTIPLE
                        || (choiceMode == CHOICE_MODE_MULTIPLE_MODAL && actionMode != null)) {
                        checkedItems.put(position, checked);
                        if (checkedItemIds != null) {
                            final LongSparseArray<Integer> ids = checkedItemIds;
                            if (checked) ids.put(id, position);
                            else ids.delete(id);
                        }
                        // For example, clicking unchecked positions 1 and then 3 takes the count
                        // from 0 to 2. Clicking position 3 again takes it back to 1.
                        if (checked) checkedItemCount++;
                        else checkedItemCount--;
                        if (actionMode != null) {
                            multiChoiceModeWrapper.onItemCheckedStateChanged(actionMode, checked);
                            // While an action mode runs, the click is consumed as a selection
                            // change and the item click listener is not called.
                            notify = false;
                        }
                        dataChanged = true;
                    } else if (choiceMode == CHOICE_MODE_SINGLE) {
                        final boolean hasIDs = (null != checkedItemIds);
                        // Clearing first enforces single selection. Clicking the checked item
                        // leaves nothing checked, so the size test below holds and the count
                        // becomes 0.
                        checkedItems.clear();
                        if (hasIDs) checkedItemIds.clear();
                        if (checked) {
                            checkedItems.put(position, true);
                            if (hasIDs) checkedItemIds.put(id, position);
                            checkedItemCount = 1;
                        } else if (checkedItems.size() == 0 || !checkedItems.valueAt(0)) {
                            checkedItemCount = 0;
                        }
                        dataChanged = true;
                    }
                    if (dataChanged) {
                        invalidateItemDecorations();
                    }

                }
                // In MULTIPLE and SINGLE modes the listener is called after the selection has
                // changed.
                if (notify && clickListener != null) clickListener.onItemClick(PatchedRecyclerView.this, view);
            }
        }

        @Override
        public boolean onLongClick(final View view) {
            // Returns true, consuming the long click, whenever a choice mode is active. It returns
            // false otherwise so normal long-click handling can continue.
            final ViewHolder holder = findContainingViewHolder(view);
            if (holder != null) {
                if (choiceMode != CHOICE_MODE_NONE) {
                    // Until the next layout after a data change the item has no position.
                    if (holder.getAbsoluteAdapterPosition() == NO_POSITION) return true;
                    // In modal mode a long press starts the action mode if none is running.
                    if (choiceMode == CHOICE_MODE_MULTIPLE_MODAL && actionMode == null) {
                        actionMode = startActionMode(multiChoiceModeWrapper);
                    }
                    final int position = holder.getAbsoluteAdapterPosition();
                    // The new state is the inverse of the stored one, so a long press on a checked
                    // item unchecks it.
                    final boolean checked = !checkedItems.get(position);
                    if (choiceMode == CHOICE_MODE_NONE) return true;
                    final ViewHolder newHolder = findContainingViewHolder(view);
                    if (newHolder == null) return true;
                    final int newPosition = newHolder.getAbsoluteAdapterPosition();
                    final long id = wrappedAdapter.getItemId(newPosition);
                    boolean dataChanged = false;
                    if (checked) {
                        if (choiceMode == CHOICE_MODE_MULTIPLE_MODAL && actionMode == null) {
                            actionMode = startActionMode(multiChoiceModeWrapper);
                        }
                    }
                    if (choiceMode == CHOICE_MODE_MULTIPLE
                        || choiceMode == CHOICE_MODE_MULTIPLE_MODAL) {
                        // The count moves only when the stored value actually changes, so a
                        // repeated state does not make it drift.
                        dataChanged = checked != checkedItems.get(newPosition);
                        checkedItems.put(newPosition, checked);
                        if (checkedItemIds != null) {
                            if (checked) checkedItemIds.put(id, newPosition);
                            else checkedItemIds.delete(id);
                        }
                        if (dataChanged) {
                            if (checked) checkedItemCount++;
                            else checkedItemCount--;
                        }
                        if (actionMode != null) {
                            // If this unchecks the last item, the wrapper finishes the action
                            // mode.
                            multiChoiceModeWrapper.onItemCheckedStateChanged(actionMode, checked);
                        }
                    } else if (choiceMode == CHOICE_MODE_SINGLE) {
                        boolean hasIDs = (null != checkedItemIds);
                        boolean oldPicked = false;
                        if (choiceMode != CHOICE_MODE_NONE) {
                            // Compares the previous stored state of the pressed item with the new
                            // one, so dataChanged reports whether the selection changed.
                            final ViewHolder oldHolder = findContainingViewHolder(view);
                            if (null != oldHolder) {
                                final int oldPosition = oldHolder.getAbsoluteAdapterPosition();
                                oldPicked = checkedItems.get(oldPosition);
                            }
                        }
                        dataChanged = oldPicked != checked;
                        checkedItems.clear();
                        if (hasIDs) checkedItemIds.clear();
                        if (checked) {
                            checkedItems.put(newPosition, true);
                            if (hasIDs) checkedItemIds.put(id, newPosition);
                            checkedItemCount = 1;
                        } else if (checkedItems.size() == 0 || !checkedItems.valueAt(0)) {
                            checkedItemCount = 0;
                        }
                    }

                    if (dataChanged) invalidateItemDecorations();
                    return true;
                }
            }
            return false;
        }
    }
}
