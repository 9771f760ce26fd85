package gallery;

import app.welvetor.devicegallery.DeviceGalleryFragment;

/**
 * An action to perform for the DeviceGalleryFragment's UI, selected by its action number.
 */
public final class DeviceGalleryAction implements Runnable {
    public final int action;
    public final DeviceGalleryFragment fragment;

    public DeviceGalleryAction(DeviceGalleryFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // 0 hides the categories, 1 shows categories, and any other value selects the initial category.
        switch (this.action) {
            case 0:
                fragment.hideCategories();
                break;
            case 1:
                fragment.showCategories();
                break;
            default:
                fragment.selectInitialCategory();
                break;
        }
    }
}
