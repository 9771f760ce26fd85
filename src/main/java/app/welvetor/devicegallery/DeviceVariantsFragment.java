/*
 * Shows every device in the loaded gallery config whose id matches one passed in the fragment
 * arguments, and lets the user pick one. onCreate reads the id and observes the view model's
 * config, and handleDeviceArtConfig flattens categories, brands and devices into a list for
 * DeviceVariantAdapter. onCreateView builds the ToolbarListBinding and onViewCreated wires the
 * adapter, spacing and tap handling. A tap stores the chosen device in the view model's saved
 * state and unwinds the back stack through the NavigationHost.
 */
package app.welvetor.devicegallery;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.util.ObjectsCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import app.welvetor.R;
import app.welvetor.welvetor.DeiceArtMakerModel$DeviceArtConfig;
import app.welvetor.welvetor.WelveTorActivity;
import app.welvetor.welvetor.WelveTorFragment;
import app.welvetor.welvetor.DeviceArtViewModel;
import app.welvetor.ui.fragment.BaseFragment;
import app.welvetor.ui.SwitchObserver;
import app.welvetor.ui.widget.PatchedRecyclerView;
import app.welvetor.ui.widget.ThemeOverlayToolbar;
import app.welvetor.ui.widget.WindowsInsetsAlwaysUnconsumedConstraintLayout;

import com.google.android.material.appbar.AppBarLayout;

import decoration.DeviceVariantItemDecoration;

import gallery.DeviceVariantsFilter;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import layoutbinding.ToolbarListBinding;

import navigation.NavigationHost;

import app.welvetor.target.AppUtils;

/**
 * Lists the device whose id is passed in the arguments, followed by its variants, and on tap
 * stores the chosen one in the shared view model before returning to the maker screen.
 */
public class DeviceVariantsFragment extends BaseFragment {

    public static final int DEFAULT_FLAG = 0;

    /**
     * Set only when the attaching context implements NavigationHost; both the toolbar navigation
     * handler and the row tap handler call it.
     */
    public NavigationHost listener;
    public DeviceVariantAdapter adapter;

    public ToolbarListBinding binding;

    public DeviceArtViewModel viewModel;

    /**
     * Read from the arguments in onCreate and compared with each device id in the config; it may
     * be null.
     */
    public String deviceId;

    /**
     * Used as method references in handleDeviceArtConfig, where each has/stream pair lets a brand
     * or category be streamed only after its collection has passed the null-or-empty check.
     */
    public static boolean hasDevices(DeviceGalleryModel.DeviceBrand brand) {
        return !AppUtils.isNullOrEmptyCollection(brand.getDevices());
    }

    public static Stream<DeviceGalleryModel.Device> streamDevices(DeviceGalleryModel.DeviceBrand brand) {
        return brand.getDevices().stream();
    }

    public static boolean hasBrands(DeviceGalleryModel.DeviceCategory category) {
        return !AppUtils.isNullOrEmptyCollection(category.getBrands());
    }

    public static Stream<DeviceGalleryModel.DeviceBrand> streamBrands(DeviceGalleryModel.DeviceCategory category) {
        return category.getBrands().stream();
    }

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
        // Obtained through WelveTorActivity from the hosting activity, which also holds the saved
        // state written when a device is tapped.
        viewModel = WelveTorActivity.obtainViewModel(requireActivity());

        Bundle args = getArguments();
        // With no arguments or no id the id is null, and no device matches.
        deviceId = (args != null) ? args.getString("app.welvetor.DEVICE_ID") : null;

        // Observed with this fragment as lifecycle owner, so LiveData stops delivering updates
        // once the fragment is destroyed.
        viewModel.configLiveData.observe(this, new SwitchObserver(this, 3));
    }

    // Collects every device of the gallery that matches the requested id and shows them as variants.
    private void handleDeviceArtConfig(DeiceArtMakerModel$DeviceArtConfig model) {
        // A null config leaves the adapter's current list untouched.
        if (model == null) {
            return;
        }

        // Order follows the config: categories, then brands, then devices. For example, if
        // deviceId matches one device under a brand in the first category and one in the second,
        // the list holds those two in that order; with no match the adapter gets an empty list.
        List<DeviceGalleryModel.Device> variants = model.getCategories().stream()
                .filter(DeviceVariantsFragment::hasBrands)
                .flatMap(DeviceVariantsFragment::streamBrands)
                .filter(DeviceVariantsFragment::hasDevices)
                .flatMap(DeviceVariantsFragment::streamDevices)
                .filter((device) -> ObjectsCompat.equals(device.getId(), deviceId))
                .collect(Collectors.toList());
        // The adapter is created in onViewCreated, so this call needs the view to exist first.
        adapter.submitList(variants);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflated = inflater.inflate(R.layout.frag_device_variants, container, false);
        // missingId always names the next view to look up, so the exception reports the first
        // absent one, checked in the order appbar, coordinator, device_variants, toolbar.
        int missingId = R.id.appbar;
        AppBarLayout appBar = (AppBarLayout) ViewBindings.findChildViewById(inflated, R.id.appbar);
        if (appBar != null) {
            missingId = R.id.coordinator;
            CoordinatorLayout coordinator = (CoordinatorLayout) ViewBindings.findChildViewById(inflated, R.id.coordinator);
            if (coordinator != null) {
                missingId = R.id.device_variants;
                PatchedRecyclerView list = (PatchedRecyclerView) ViewBindings.findChildViewById(inflated,
                        R.id.device_variants);
                if (list != null) {
                    missingId = R.id.toolbar;
                    ThemeOverlayToolbar toolbar = (ThemeOverlayToolbar) ViewBindings.findChildViewById(inflated,
                            R.id.toolbar);
                    if (toolbar != null) {
                        // The layout's root must be this constraint layout type, or the cast
                        // throws ClassCastException.
                        WindowsInsetsAlwaysUnconsumedConstraintLayout rootLayout = (WindowsInsetsAlwaysUnconsumedConstraintLayout) inflated;
                        binding = new ToolbarListBinding(rootLayout, appBar, coordinator, list, toolbar);
                        return rootLayout;
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflated.getResources().getResourceName(missingId)));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // binding is set only when onCreateView returned normally, which this method relies on.
        binding.toolbar.setNavigationOnClickListener((v) -> handleNavigationClick(v));

        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing_xs);
        // 2 is the grid's span count (app:spanCount in frag_device_variants).
        binding.list.addItemDecoration(new DeviceVariantItemDecoration(2, spacing));


        adapter = new DeviceVariantAdapter();
        binding.list.setAdapter(adapter);

        PatchedRecyclerView recyclerView = binding.list;
        int[] viewIds = new int[0];
        // The listener receives the RecyclerView and the tapped row view, which handleDeviceClick
        // turns into an adapter position.
        recyclerView.clickListener = (p, v) -> {
            handleDeviceClick(p, v);
        };
        recyclerView.clickableChildIds = viewIds;
    }

    private void handleNavigationClick(View view) {
        listener.popBackStack(null);
    }

    public static boolean isWelveTorEntry(FragmentManager.BackStackEntry entry) {
        return WelveTorFragment.class.getName().equals(entry.getName());
    }

    private void handleDeviceClick(RecyclerView parent, View view) {
        int position = parent.getChildAdapterPosition(view);
        // NO_POSITION means the view no longer maps to an adapter position, for example while it
        // is being removed, so such taps are ignored.
        if (position == RecyclerView.NO_POSITION) return;

        // The position indexes getCurrentList, which is the list last submitted in
        // handleDeviceArtConfig.
        DeviceGalleryModel.Device device = adapter.getCurrentList().get(position);

        // The device is written under this key before the pop, so the choice is kept in the view
        // model after this fragment leaves the back stack; DeviceVariantsFilter.BACK_STACK_FILTER
        // decides how far the pop unwinds.
        viewModel.savedState.set("app.welvetor.Device", device);

        listener.popBackStackUntil(DeviceVariantsFilter.BACK_STACK_FILTER);
    }

}
