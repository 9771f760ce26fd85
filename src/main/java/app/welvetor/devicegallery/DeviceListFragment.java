/*
 * Shows the devices of one category in a two-column grid where each brand is a full-width header
 * row followed by that brand's devices. The category id comes from the fragment arguments;
 * applyConfig finds that category in a config and flattens its brands into one list of headers and
 * devices for the adapter. onBrandSelected smooth-scrolls to a brand's header, and once scrolling
 * goes idle the first device under it briefly appears pressed, with ScrollHandler clearing that
 * state after 150 ms. A device click either opens the variants screen or stores the device in the
 * activity model's saved state and pops back.
 */
package app.welvetor.devicegallery;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import app.welvetor.R;
import app.welvetor.welvetor.DeiceArtMakerModel$DeviceArtConfig;
import app.welvetor.welvetor.WelveTorActivity;
import app.welvetor.welvetor.DeviceArtViewModel;
import app.welvetor.ui.fragment.BaseFragment;
import app.welvetor.ui.MappingFunction;
import app.welvetor.ui.SwitchObserver;
import app.welvetor.ui.widget.PatchedRecyclerView;

import decoration.GroupSpacingDecoration;

import gallery.BrandSelectionListener;
import gallery.Groupable;

import layoutbinding.ListBinding;

import navigation.NavigationHost;

import app.welvetor.target.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/** Displays a list of the devices that belong to a specific category. */
public class DeviceListFragment extends BaseFragment implements BrandSelectionListener {

  /**
   * Runs on the main looper and holds the list only weakly, so a pending message doesn't keep the
   * RecyclerView alive after the view goes away.
   */
  public static final class ScrollHandler extends Handler {

    public final WeakReference<RecyclerView> viewRef;

    public ScrollHandler(final RecyclerView view) {
      super(Looper.getMainLooper());
      viewRef = new WeakReference<>(view);
    }

    @Override
    public void handleMessage(@NonNull final Message msg) {
      // Clear isPressed state.
      switch (msg.what) {
        // arg1 carries the adapter position to un-press; nothing happens if the list is gone or
        // that position is no longer attached.
        case 1:
          final int position = msg.arg1;
          final RecyclerView view = viewRef.get();
          if (view != null) {
            final RecyclerView.ViewHolder holder = view.findViewHolderForAdapterPosition(position);
            if (holder != null) { holder.itemView.setPressed(false); }
          }
          break;
      }
    }

  }

  /**
   * Slot index in the views returned by getChildViews: slot 0 holds the header view and slot 1
   * holds a device view.
   */
  private static final int DEFAULT_INDEX = 0;

  /**
   * When null, applyConfig always shows an empty list, and onBrandSelected accepts only brands
   * whose category id is also null.
   */
  public String categoryId;

  public ListBinding binding;

  public NavigationHost listener;

  public DeviceArtViewModel activityModel;

  public DeviceItemAdapter adapter;

  public ScrollHandler handler;

  /**
   * Adapter position to highlight once scrolling settles, or NO_POSITION when nothing is pending.
   */
  public int pendingScrollPosition = RecyclerView.NO_POSITION;

  public DeviceListFragment() {}

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    if (context instanceof NavigationHost) { listener = (NavigationHost) context; }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activityModel = WelveTorActivity.obtainViewModel(requireActivity());
    final Bundle extras = getArguments();
    categoryId = extras != null ? extras.getString("app.welvetor.EXTRA_DEVICE_CATEGORY_ID") : null;
    activityModel.configLiveData.observe(this, new SwitchObserver(this, 2));
  }

  @Nullable
  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // Inflated without attaching; the fragment manager adds the returned view to the container.
    View view = inflater.inflate(R.layout.frag_device_list, container, false);
    int id = R.id.device_list;
    PatchedRecyclerView list = (PatchedRecyclerView) ViewBindings.findChildViewById(view, id);
    if (list != null) {
      ConstraintLayout root = (ConstraintLayout) view;
      binding = new ListBinding(root, list);
      return root;
    }
    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    adapter = new DeviceItemAdapter();
    // getChildViews returns the header view and the first device view of the group containing
    // index, or an empty array if either of them isn't laid out. For example, with items [G0, D1,
    // D2, D3] and index 3, slot 1 moves back from D3 to D2 to D1, the walk then reaches G0 for
    // slot 0, and the result is [G0, D1]. If no header exists before index, the walk ends at -1
    // and an empty array is returned.
    final GridLayoutManager manager =
        new MyGridLayoutManager(requireContext(), 2) {
          @NonNull
          @Override
          public View[] getChildViews(int index) {
            final List<Groupable> items = adapter.getCurrentList();
            if (items.isEmpty()) { return new View[0]; }
            View[] views = new View[2];
            if (items.get(index).isGroup()) {
              views[DEFAULT_INDEX] = findViewByPosition(index);
              views[DEFAULT_INDEX + 1] = findViewByPosition(index + 1);
            } else {
              views[DEFAULT_INDEX + 1] = findViewByPosition(index);
              int previous = index - 1;
              while (previous != RecyclerView.NO_POSITION) {
                if (items.get(previous).isGroup()) {
                  views[DEFAULT_INDEX] = findViewByPosition(previous);
                  break;
                }
                views[DEFAULT_INDEX + 1] = findViewByPosition(previous);
                --previous;
              }
            }
            if (views[DEFAULT_INDEX] == null) { return new View[0]; }
            if (views[DEFAULT_INDEX + 1] == null) { return new View[0]; }
            return views;
          }
        };
    // Headers take both of the two spans, so each brand starts on its own full row; devices take
    // one span each.
    manager.setSpanSizeLookup(
        new GridLayoutManager.SpanSizeLookup() {
          @Override
          public int getSpanSize(int i) {
            return adapter.getCurrentList().get(i).isGroup() ? 2 : 1;
          }
        });
    final int spacing = getResources().getDimensionPixelSize(R.dimen.spacing_xs);
    binding.list.addItemDecoration(
        new GroupSpacingDecoration(2, spacing) {
          @Override
          public int getColumn(int position) {
            if (adapter.getCurrentList().get(position).isGroup()) { return 0; }
            return (position - findGroupStart(position) - 1) % 2;
          }
          @Override
          public int getSpacingOffset(int position) {
            if (adapter.getCurrentList().get(position).isGroup()) { return 0; }
            return position - findGroupStart(position) > 2 ? spacing : 0;
          }
          @Override
          public boolean isLeadingColumn(int position) {
            if (adapter.getCurrentList().get(position).isGroup()) { return true; }
            return (position - findGroupStart(position) - 1) % 2 == 0;
          }
          // Returns the position of the nearest header at or before position, or 0 when there is
          // none.
          public int findGroupStart(int position) {
            final List<Groupable> items = adapter.getCurrentList();
            if (items.get(position).isGroup()) { return position; }
            int index = position - 1;
            while (index >= 0) {
              if (items.get(index).isGroup()) { return index; }
              --index;
            }
            return 0;
          }
        });
    binding.list.clickListener = this::onItemClick;
    binding.list.clickableChildIds = new int[0];
    // Bound to this list so delayed un-press messages find the holders of this list only.
    handler = new ScrollHandler(binding.list);
    binding.list.addOnScrollListener(
        new RecyclerView.OnScrollListener() {
          @Override
          public void onScrollStateChanged(
              @NonNull RecyclerView recyclerView, int newState) {
            if (pendingScrollPosition != RecyclerView.NO_POSITION
                    && newState == RecyclerView.SCROLL_STATE_IDLE) {
              // Make the ViewHolder appear pressed once the scroll has settled.
              final int index = pendingScrollPosition;
              // Cleared before the holder lookup, so the highlight is attempted only once even
              // when the holder isn't attached.
              pendingScrollPosition = RecyclerView.NO_POSITION;
              final RecyclerView.ViewHolder holder =
                  binding.list.findViewHolderForAdapterPosition(index);
              if (holder != null) {
                holder.itemView.setPressed(true);
                // Clear isPressed state after 150 milliseconds.
                handler.sendMessageDelayed(handler.obtainMessage(1, /*arg1*/ index, -1), 150L);
              }
            }
            // Drop the pending highlight when the user starts dragging.
            else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
              pendingScrollPosition = RecyclerView.NO_POSITION;
              handler.removeMessages(/*what*/ 1);
            }
          }
        });
    // The layout manager is set before the adapter, so the span lookup and decorations are in
    // place when the first items are bound.
    binding.list.setLayoutManager(manager);
    binding.list.setAdapter(adapter);
  }

  @Override
  public void onBrandSelected(final DeviceGalleryModel.DeviceBrand brand) {
    if (!Objects.equals(brand.getCategoryId(), categoryId)) { return; }
    final List<Groupable> currentList = adapter.getCurrentList();
    if (currentList.isEmpty()) { return; }
    final RecyclerView.LayoutManager manager = binding.list.getLayoutManager();
    if (manager == null || manager.getChildCount() == 0) { return; }
    int index = RecyclerView.NO_POSITION;
    for (int i = 0, size = currentList.size(); i < size; i++) {
      final Groupable element = currentList.get(i);
      if (element.isGroup()) {
        final DeviceGalleryModel.DeviceGroup group = (DeviceGalleryModel.DeviceGroup) element;
        final String groupId = group.getId();
        final String brandId = brand.getId();
        if (Objects.equals(groupId, brandId)) {
          index = i;
          break;
        }
      }
    }
    if (index == RecyclerView.NO_POSITION) { return; }
    // For example, with the header at 10 and the first attached child at 4, the target is 11; with
    // the header at 2 and the first child at 4, the target stays 2. In both cases the pending
    // highlight is the position just after the header, the brand's first device.
    final int target = getAdjustedIndex(index, manager);
    pendingScrollPosition = index + 1;
    binding.list.smoothScrollToPosition(target);
  }

  /**
   * Header taps are ignored. A device with variants opens DeviceVariantsFragment with its id under
   * "app.welvetor.DEVICE_ID". Any other device is stored under "app.welvetor.Device" in the
   * activity model and the screen is popped.
   */
  private void onItemClick(final RecyclerView parent, final View view) {
    final int position = parent.getChildAdapterPosition(view);
    if (position == RecyclerView.NO_POSITION) { return; }
    final Groupable value = adapter.getCurrentList().get(position);
    if (value.isGroup()) { return; }
    final DeviceGalleryModel.Device device = (DeviceGalleryModel.Device) value;
    if (device.hasVariants()) {
      final Bundle arguments = new Bundle();
      arguments.putString("app.welvetor.DEVICE_ID", device.getId());
      listener.navigateTo(DeviceVariantsFragment.class.getName(), arguments);
    } else {
      activityModel.savedState.set("app.welvetor.Device", device);
      listener.popBackStack(null);
    }
  }

  /**
   * Every case that fails to find devices submits an empty list, so devices from an earlier config
   * never remain. Otherwise brands A with devices a1 and a2 and B with b1 become [GA, a1, a2, GB,
   * b1].
   */
  public void applyConfig(final DeiceArtMakerModel$DeviceArtConfig config) {
    if (config == null || AppUtils.isNullOrEmptyCollection(config.getCategories())) {
      adapter.submitList(Collections.emptyList());
      return;
    }
    final List<DeviceGalleryModel.DeviceCategory> categories = config.getCategories();
    if (categoryId == null) {
      adapter.submitList(Collections.emptyList());
      return;
    }
    DeviceGalleryModel.DeviceCategory category = null;
    for (final DeviceGalleryModel.DeviceCategory mCategory : categories) {
      if (Objects.equals(mCategory.getId(), categoryId)) {
        category = mCategory;
        break;
      }
    }
    if (category == null) {
      adapter.submitList(Collections.emptyList());
      return;
    }
    List<DeviceGalleryModel.DeviceBrand> brands = category.getBrands();
    if (AppUtils.isNullOrEmptyCollection(brands)) {
      adapter.submitList(Collections.emptyList());
      return;
    }
    // Each brand maps to its own list; reduce then appends them in order into the single ArrayList
    // passed as the identity.
    final List<List<Groupable>> list =
        (List<List<Groupable>>) brands.stream().map(MappingFunction.BRAND_TO_GROUPED_LIST).collect(Collectors.toList());
    final List<Groupable> groupables = list.stream().reduce(new ArrayList<>(), DeviceListFragment::mergeLists);
    adapter.submitList(groupables);
  }

  /**
   * Builds a header that carries the brand's id and name, followed by all of the brand's devices;
   * onBrandSelected finds a brand by this header id.
   */
  public static List<Groupable> toGroupedList(final DeviceGalleryModel.DeviceBrand brand) {
    final List<Groupable> items = new ArrayList<>();
    final DeviceGalleryModel.DeviceGroup group = new DeviceGalleryModel.DeviceGroup();
    group.setId(brand.getId());
    group.setBrand(brand.getName());
    items.add(group);
    items.addAll(brand.getDevices());
    return items;
  }

  /**
   * Appends into the first list and returns it, so the reduction grows one list instead of copying
   * at every step.
   */
  private static List<Groupable> mergeLists(final List<Groupable> list, final List<Groupable> that) {
    list.addAll(that);
    return list;
  }

  private int getAdjustedIndex(final int index, final RecyclerView.LayoutManager manager) {
    // Step one further when the target lies after the first attached child.
    final View child = manager.getChildAt(0);
    return child != null && index > manager.getPosition(child) ? index + 1 : index;
  }

}
