/*
 * Shows device categories as tabs over a swipeable pager, with a list of the selected category's
 * brands beside them. onCreate gets a fragment-scoped saved-state model and an activity-level
 * model whose config LiveData it observes. onCreateView builds the binding that every later
 * callback uses. onViewCreated fills the pager from the config value current at that moment, links
 * tabs to pages and wires the brand list. Selecting a page refreshes the brands and stores the
 * category id under "app.welvetor.DeviceCategoryId", which showCategories and
 * selectInitialCategory later read to restore the page. Brand clicks are passed to child fragments
 * that implement BrandSelectionListener.
 */
package app.welvetor.devicegallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import app.welvetor.R;
import app.welvetor.welvetor.DeiceArtMakerModel$DeviceArtConfig;
import app.welvetor.welvetor.WelveTorActivity;
import app.welvetor.welvetor.DeviceArtViewModel;
import app.welvetor.ui.SwitchObserver;
import app.welvetor.ui.TouchDispatcher;
import app.welvetor.ui.widget.PatchedRecyclerView;
import app.welvetor.ui.widget.ThemeOverlayToolbar;
import app.welvetor.ui.widget.WindowsInsetsAlwaysUnconsumedConstraintLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import decoration.SpacingItemDecoration;

import gallery.BrandSelectionListener;
import gallery.DeviceBrandAdapter;
import gallery.DeviceCategoryPagerAdapter;
import gallery.DeviceGalleryAction;
import gallery.DeviceGalleryTabBinder;
import gallery.SavedStateViewModel;
import gallery.SavedStateViewModelFactory;

import layoutbinding.TabPagerBinding;

import navigation.NavigationHost;

import app.welvetor.target.AppUtils;

import java.util.Collections;
import java.util.List;

public class DeviceGalleryFragment extends Fragment {

  /**
   * Set only when the attached context implements NavigationHost; otherwise it stays null.
   */
  public NavigationHost listener;

  public DeviceArtViewModel activityModel;

  /**
   * Created and attached in onViewCreated and detached in onDestroyView, so onDestroyView relies
   * on onViewCreated having run for this view.
   */
  public TabLayoutMediator tabMediator;

  public DeviceCategoryPagerAdapter categoryAdapter;

  public DeviceBrandAdapter brandAdapter;

  /**
   * Holds the savedStateHandle where the id of the last selected category is kept.
   */
  public SavedStateViewModel galleryModel;

  /**
   * Assigned in onCreateView; every view access in the other callbacks goes through it.
   */
  public TabPagerBinding binding;

  public DeviceGalleryFragment() {}

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    if (context instanceof NavigationHost) {
      listener = (NavigationHost) context;
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Scoped to this fragment through ViewModelProvider(this, ...), so the same instance is
    // returned across configuration changes.
    galleryModel =
        new ViewModelProvider(
                this,
                new SavedStateViewModelFactory(this, null))
            .get(SavedStateViewModel.class);
    // Obtained from the host activity, the same call DeviceListFragment makes, so both read
    // configLiveData from whatever model that returns.
    activityModel = WelveTorActivity.obtainViewModel(requireActivity());
    // The fragment is the lifecycle owner, so observation ends when the fragment is destroyed.
    activityModel.configLiveData.observe(this, new SwitchObserver(this, 1));
  }

  @Nullable
  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.frag_device_gallery, container, false);
    // Each required child is looked up in turn, and id is updated before every lookup so that the
    // exception below names the id that failed.
    int id = R.id.appbar;
    AppBarLayout appbar = (AppBarLayout) ViewBindings.findChildViewById(view, id);
    if (appbar != null) {
      id = R.id.coordinator;
      CoordinatorLayout coordinator = (CoordinatorLayout) ViewBindings.findChildViewById(view, id);
      if (coordinator != null) {
        id = R.id.device_brand_list;
        PatchedRecyclerView list = (PatchedRecyclerView) ViewBindings.findChildViewById(view, id);
        if (list != null) {
          id = R.id.device_category_bar;
          TabLayout tabs = (TabLayout) ViewBindings.findChildViewById(view, id);
          if (tabs != null) {
            id = R.id.device_pager;
            ViewPager2 pager = (ViewPager2) ViewBindings.findChildViewById(view, id);
            if (pager != null) {
              id = R.id.toolbar;
              ThemeOverlayToolbar toolbar = (ThemeOverlayToolbar) ViewBindings.findChildViewById(view, id);
              if (toolbar != null) {
                // The layout's root must be this ConstraintLayout subclass, or the cast throws
                // ClassCastException.
                WindowsInsetsAlwaysUnconsumedConstraintLayout root = (WindowsInsetsAlwaysUnconsumedConstraintLayout) view;
                binding = new TabPagerBinding(root, appbar, coordinator, list, tabs, pager, toolbar);
                return root;
              }
            }
          }
        }
      }
    }
    // Reached only when a lookup returned null; id still holds the id that was being looked up.
    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
  }

  @Override
  public void onDestroyView() {
    // Unlinks the tabs from the pager; a fresh mediator is built the next time onViewCreated runs.
    tabMediator.detach();
    super.onDestroyView();
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    view.setOnTouchListener(TouchDispatcher.DEVICE_GALLERY_TOUCH);

    binding.toolbar.setTitle(R.string.device_gallery);
    binding.toolbar.setNavigationOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            listener.popBackStack(null);
          }
        });

    // Reads the config synchronously; if none has arrived yet, categories is null and that null is
    // what gets submitted.
    final DeiceArtMakerModel$DeviceArtConfig config = activityModel.configLiveData.getValue();
    final List<DeviceGalleryModel.DeviceCategory> categories =
        config != null ? config.getCategories() : null;
    categoryAdapter = new DeviceCategoryPagerAdapter(this);
    binding.pager.setAdapter(categoryAdapter);
    // Tag 2 marks this initial submission; applyConfig uses tags 0 for the empty case and 1 for
    // the filled case.
    categoryAdapter.differ.submitList(categories, new DeviceGalleryAction(this, 2));
    tabMediator =
        new TabLayoutMediator(
            binding.tabs, binding.pager, new DeviceGalleryTabBinder(this));
    // TabLayoutMediator.attach needs the pager to already have an adapter, which is why setAdapter
    // comes first.
    tabMediator.attach();
    brandAdapter = new DeviceBrandAdapter();
    // Assumes the list's layout manager is a LinearLayoutManager; a null or other manager makes
    // this line throw.
    final int orientation = ((LinearLayoutManager)binding.list.getLayoutManager()).getOrientation();
    int dimen = getResources().getDimensionPixelSize(R.dimen.spacing_m);
    binding.list.addItemDecoration(
        new SpacingItemDecoration(dimen) {
          @Override
          public boolean shouldDecorate(int position, int side) {
            // Horizontal lists space items on side 0 and vertical lists on side 1; position 0
            // never gets spacing, so there is no leading gap.
            if (orientation == RecyclerView.HORIZONTAL) {
              return side == 0 && position != 0;
            } else if (orientation == RecyclerView.VERTICAL) {
              return side == 1 && position != 0;
            }
            return false;
          }
        });
    // Brand clicks arrive through the list's click listener; the empty id array adds no extra
    // clickable child views.
    binding.list.clickListener = new DeviceGalleryTabBinder(this);
    binding.list.clickableChildIds = new int[0];
    binding.list.setAdapter(brandAdapter);
    binding.pager.registerOnPageChangeCallback(
        new ViewPager2.OnPageChangeCallback() {
          @Override
          public void onPageSelected(int position) {
            final DeviceGalleryModel.DeviceCategory category =
                categoryAdapter.getCurrentList().get(position);
            selectCategory(position);
            galleryModel.savedStateHandle.set("app.welvetor.DeviceCategoryId", category.getId());
          }
        });
  }

  /**
   * Hides both tabs and brand list; showCategories makes only the tabs visible again and leaves
   * list visibility to selectCategory.
   */
  public void hideCategories() {
    binding.tabs.setVisibility(View.GONE);
    binding.list.setVisibility(View.GONE);
  }

  /**
   * Prefers the saved category id and falls back to the pager's current page. For example, if the
   * saved id is no longer in the adapter (index -1), a current page of 1 with 3 categories selects
   * page 1, while a current page of 3 with only 2 categories selects nothing.
   */
  public void showCategories() {
    binding.tabs.setVisibility(View.VISIBLE);
    String savedCategoryId = galleryModel.savedStateHandle.get("app.welvetor.DeviceCategoryId");
    if (!TextUtils.isEmpty(savedCategoryId)) {
      final int index = categoryAdapter.indexOfCategory(savedCategoryId);
      if (index != -1) {
        binding.pager.setCurrentItem(index);
        // Called directly as well, so the brand list updates even when the pager is already on
        // this page.
        selectCategory(index);
        return;
      }
    }
    final int index = binding.pager.getCurrentItem();
    if (index < categoryAdapter.getItemCount()) {
      selectCategory(index);
    }
  }

  /**
   * A null config or an empty category list submits an empty list, which clears the tabs and
   * pages.
   */
  public void applyConfig(DeiceArtMakerModel$DeviceArtConfig config) {
    if (config == null || AppUtils.isNullOrEmptyCollection(config.getCategories())) {
      categoryAdapter.differ.submitList(Collections.emptyList(), new DeviceGalleryAction(this, 0));
    } else {
      categoryAdapter.differ.submitList(config.getCategories(), new DeviceGalleryAction(this, 1));
    }
  }

  /**
   * Only moves the pager; it leaves the brand list to the page-change callback.
   */
  public void selectInitialCategory() {
    String initialCategoryId = galleryModel.savedStateHandle.get("app.welvetor.DeviceCategoryId");
    if (!TextUtils.isEmpty(initialCategoryId)) {
      final int index = categoryAdapter.indexOfCategory(initialCategoryId);
      if (index != -1) {
        binding.pager.setCurrentItem(index);
      }
    }
  }

  /**
   * position must be a valid index in the adapter's current list. With no brands the list is only
   * hidden, so the adapter keeps its previous brands.
   */
  public final void selectCategory(int position) {
    final DeviceGalleryModel.DeviceCategory category =
        categoryAdapter.getCurrentList().get(position);
    final List<DeviceGalleryModel.DeviceBrand> brands = category.getBrands();
    if (AppUtils.isNullOrEmptyCollection(brands)) {
      binding.list.setVisibility(View.GONE);
    } else {
      binding.list.setVisibility(View.VISIBLE);
      brandAdapter.submitList(brands);
    }
  }

  /**
   * Each tab is labelled with the name of the category at the same index as its page.
   */
  public void configureTab(TabLayout.Tab tab, int position) {
    final CharSequence name = categoryAdapter.getCurrentList().get(position).getName();
    tab.setText(name);
  }

  // Consumes every touch so it doesn't reach the views underneath.
  public static boolean consumeTouch(View view, MotionEvent event) { return true; }

  /**
   * Returns when the tapped view has no adapter position, for example while it is being removed.
   * The brand goes to every child fragment that implements BrandSelectionListener, and each one
   * decides for itself whether the brand belongs to it.
   */
  public void onBrandClick(RecyclerView parent, View view) {
    final int position = parent.getChildAdapterPosition(view);
    if (position == RecyclerView.NO_POSITION) { return; }
    final DeviceGalleryModel.DeviceBrand brand = brandAdapter.getCurrentList().get(position);
    for (final Fragment fragment : getChildFragmentManager().getFragments()) {
      if (fragment instanceof BrandSelectionListener) {
        ((BrandSelectionListener)fragment).onBrandSelected(brand);
      }
    }
  }
}
