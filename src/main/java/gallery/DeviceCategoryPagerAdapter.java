/*
 * Supplies one DeviceListFragment page per device category to a ViewPager2. The category list is
 * held by an AsyncListDiffer that dispatches its changes to this adapter. getItemId and
 * containsItem both derive ids from the category id's hashCode, so FragmentStateAdapter can keep
 * or drop page fragments when the list changes; the two must stay consistent.
 */
package gallery;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.welvetor.devicegallery.DeviceGalleryModel.DeviceCategory;
import app.welvetor.devicegallery.DeviceListFragment;

import java.util.List;
import java.util.Objects;

public class DeviceCategoryPagerAdapter extends FragmentStateAdapter {
    /**
     * New lists are submitted through this differ, and every read goes through getCurrentList.
     */
    public final AsyncListDiffer<DeviceCategory> differ;

    /**
     * @param fragment The Fragment which hosts the child fragments.
     */
    public DeviceCategoryPagerAdapter(@NonNull Fragment fragment) {
        super(fragment);
        this.differ = new AsyncListDiffer<>(this, new DeviceCategoryDiffCallback());
    }


    /**
     * Linear search by id that returns -1 when nothing matches, including on an empty list;
     * Objects.equals tolerates a null categoryId.
     */
    public int indexOfCategory(String categoryId) {
        final List<DeviceCategory> currentList = getCurrentList();
        for (int i = 0, deviceCategoriesSize = currentList.size(); i < deviceCategoriesSize; i++) {
            final DeviceCategory e = currentList.get(i);
            if (Objects.equals(e.getId(), categoryId))
                return i;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return getCurrentList().size();
    }

    @Override
    public long getItemId(int position) {
        // Two categories must not share an id hashCode, since the pager treats equal item ids as
        // the same page.
        return getCurrentList().get(position).getId().hashCode();
    }

    @Override
    public boolean containsItem(long itemId) {
        // An id counts as present only if some current category's id hashes to it; fragments whose
        // ids fail this test are discarded by the pager.
        return getCurrentList()
                .stream()
                .anyMatch((c) -> c.getId().hashCode() == itemId);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        final DeviceCategory category = getCurrentList().get(position);
        Bundle bundle = new Bundle();
        // The page learns its category only through this argument key.
        bundle.putString("app.welvetor.EXTRA_DEVICE_CATEGORY_ID", category.getId());
        Fragment fragment = new DeviceListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    public List<DeviceCategory> getCurrentList() {
        return differ.getCurrentList();
    }

    public static class DeviceCategoryDiffCallback extends DiffUtil.ItemCallback<DeviceCategory> {
        @Override
        public boolean areItemsTheSame(@NonNull DeviceCategory oldItem, @NonNull DeviceCategory newItem) {
            return ObjectsCompat.equals(oldItem.getId(), newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull DeviceCategory oldItem, @NonNull DeviceCategory newItem) {
            return ObjectsCompat.equals(oldItem, newItem);
        }
    }
}
