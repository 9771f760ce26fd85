/*
 * Adapts the gallery fragment to two callback interfaces, passing TabLayoutMediator tab
 * configuration and brand item clicks straight to fragment methods, so the fragment need not
 * implement either interface.
 */
package gallery;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.welvetor.devicegallery.DeviceGalleryFragment;
import app.welvetor.ui.widget.PatchedRecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Forwards both callbacks to the fragment, so one object serves as tab strategy
 * and brand click listener.
 */
public final class DeviceGalleryTabBinder implements TabLayoutMediator.TabConfigurationStrategy, PatchedRecyclerView.OnItemClickListener {
    public final DeviceGalleryFragment fragment;

    public DeviceGalleryTabBinder(DeviceGalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView) {
        // The RecyclerView and clicked item view pass through unchanged.
        fragment.onBrandClick(recyclerView, itemView);
    }

    @Override
    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
        // TabLayoutMediator calls this once per page position when it builds the tabs.
        fragment.configureTab(tab, position);
    }
}
