/*
 * Packs three predicates into one class, selected by an integer kind; each casts its argument and
 * delegates to a static check on DeviceVariantsFragment. The shared constants cover kinds 0, 1 and
 * 2. Because the Predicate type is raw, passing the wrong object type fails with
 * ClassCastException inside test.
 */
package gallery;

import androidx.fragment.app.FragmentManager;

import app.welvetor.devicegallery.DeviceGalleryModel.DeviceBrand;
import app.welvetor.devicegallery.DeviceGalleryModel.DeviceCategory;
import app.welvetor.devicegallery.DeviceVariantsFragment;

import java.util.function.Predicate;

public final class DeviceVariantsFilter implements Predicate {
    public static final DeviceVariantsFilter BACK_STACK_FILTER = new DeviceVariantsFilter(0);
    public static final DeviceVariantsFilter CATEGORY_FILTER = new DeviceVariantsFilter(1);
    public static final DeviceVariantsFilter BRAND_FILTER = new DeviceVariantsFilter(2);

    // Selects which check test() performs
    public final int kind;

    public DeviceVariantsFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(Object o) {
        // Any kind other than 0 or 1 falls through to the brand check.
        switch (kind) {
            case 0:
                return DeviceVariantsFragment.isWelveTorEntry((FragmentManager.BackStackEntry) o);
            case 1:
                return DeviceVariantsFragment.hasBrands((DeviceCategory) o);
            default:
                return DeviceVariantsFragment.hasDevices((DeviceBrand) o);
        }
    }
}
