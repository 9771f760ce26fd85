/*
 * Lets one LiveData observer class serve three gallery streams. The fragment callback is picked by
 * a kind number fixed at construction.
 */
package app.welvetor.ui;

import androidx.lifecycle.Observer;

import app.welvetor.deviceartgallery.DeviceArtGalleryFragment;
import app.welvetor.deviceartgallery.DeviceArtGalleryViewModel;

import java.util.List;

public final class ArtGalleryObserver implements Observer
{
    public final int kind;
    public final DeviceArtGalleryFragment fragment;
    public ArtGalleryObserver(DeviceArtGalleryFragment fragment, int kind)
    {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    final public void onChanged(Object value)
    {
        // Kind 0 takes the loaded image list and kind 1 a delete event. Any other kind, not only
        // 2, is treated as a trash event, so the value must match that type or the cast throws
        // ClassCastException.
        switch (kind)
        {
            case 0:
            {
                fragment.onItemsLoaded((List) value);
                return;
            }
            case 1:
            {
                fragment.onDeleteStateChanged((DeviceArtGalleryViewModel.DeleteEvent) value);
                return;
            }
            default:
            {
                fragment.onTrashStateChanged((DeviceArtGalleryViewModel.TrashEvent) value);
                return;
            }
        }
    }
}
