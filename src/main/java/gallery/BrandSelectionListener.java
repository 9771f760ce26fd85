/*
 * Callback through which a selected device brand reaches its listener.
 */
package gallery;

import app.welvetor.devicegallery.DeviceGalleryModel.DeviceBrand;

public interface BrandSelectionListener {
    void onBrandSelected(DeviceBrand brand);
}
