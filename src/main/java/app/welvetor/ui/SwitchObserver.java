/*
 * A single LiveData observer class shared by several screens. The kind fixed at construction picks
 * both the target's type and the callback, and target is cast to that type on each change. Kind 3
 * filters the configuration itself before updating the variants screen.
 */
package app.welvetor.ui;

import androidx.lifecycle.Observer;

import app.welvetor.deviceartgallery.DeviceArtGalleryViewModel;
import app.welvetor.deviceartgallery.FileDeletionDialog;
import app.welvetor.welvetor.DeiceArtMakerModel$DeviceArtConfig;
import app.welvetor.devicegallery.DeviceGalleryFragment;
import app.welvetor.devicegallery.DeviceGalleryModel;
import app.welvetor.devicegallery.DeviceListFragment;
import app.welvetor.devicegallery.DeviceVariantsFragment;
import app.welvetor.ui.activity.ImageViewerActivity;
import app.welvetor.ui.activity.StateStore;

import gallery.DeviceVariantsFilter;

import java.util.stream.Collectors;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class SwitchObserver implements Observer
{
    public final int kind;
    /**
     * Must match kind: 0 is a FileDeletionDialog, 1 a DeviceGalleryFragment, 2 a
     * DeviceListFragment and 3 a DeviceVariantsFragment. Any other kind needs an
     * ImageViewerActivity.
     */
    public final Object target;

    public SwitchObserver(Object target, int kind)
    {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object value)
    {
        switch (kind)
        {
            case 0:
            {
                ((FileDeletionDialog) target).onDeleteEvent((DeviceArtGalleryViewModel.DeleteEvent) value);
                return;
            }
            case 1:
            {
                ((DeviceGalleryFragment) target).applyConfig((DeiceArtMakerModel$DeviceArtConfig) value);
                return;
            }
            case 2:
            {
                ((DeviceListFragment) target).applyConfig((DeiceArtMakerModel$DeviceArtConfig) value);
                return;
            }
            case 3:
            {
                final DeviceVariantsFragment fragment = (DeviceVariantsFragment) target;
                // Categories are filtered and flattened to brands, and brands are filtered and
                // flattened to devices. The devices are then searched for the fragment's deviceId.
                final DeiceArtMakerModel$DeviceArtConfig config = (DeiceArtMakerModel$DeviceArtConfig) value;
                // Show the selected device first, followed by its variants.
                for (DeviceGalleryModel.Device device : (List<DeviceGalleryModel.Device>) config.getCategories().stream()
                        .filter(DeviceVariantsFilter.CATEGORY_FILTER).flatMap(MappingFunction.CATEGORY_TO_BRAND_STREAM)
                        .filter(DeviceVariantsFilter.BRAND_FILTER).flatMap(MappingFunction.BRAND_TO_DEVICE_STREAM)
                        .collect(Collectors.toList()))
                {
                    // Objects.equals handles null ids. The first match wins, and if none matches,
                    // neither the list nor the title changes.
                    if (!Objects.equals(device.getId(), fragment.deviceId))
                    {
                        continue;
                    }
                    // Copies the variants before inserting, so variants [A, B] become [device, A,
                    // B] without altering the device's own list.
                    ArrayList list = new ArrayList<>(device.getVariants());
                    list.add(0, device);
                    fragment.adapter.submitList(list);
                    fragment.binding.toolbar.setTitle(device.getName());
                    break;
                }
                return;
            }
            default:
            {
                ((ImageViewerActivity) target).applyViewPosition((StateStore.ItemState) value);
                return;
            }
        }
    }
}
