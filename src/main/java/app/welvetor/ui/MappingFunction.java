/*
 * A single Function class whose behaviour is picked by a kind number. Its shared constants serve
 * as map and flatMap steps for the gallery, viewer and device screens. apply casts its input to
 * the type each kind expects, so a mismatched input throws ClassCastException. The class uses the
 * raw Function type, so callers cast the results.
 */
package app.welvetor.ui;

import android.net.Uri;

import app.welvetor.deviceartgallery.DeviceArtGalleryFragment;
import app.welvetor.devicegallery.DeviceGalleryModel;
import app.welvetor.devicegallery.DeviceListFragment;
import app.welvetor.devicegallery.DeviceVariantsFragment;

import java.util.function.Function;

import java.io.File;
import java.util.Map;

import app.support.FileUtils;
import app.welvetor.target.DeviceArtLocalSource;

public final class MappingFunction implements Function
{
    public final static MappingFunction ITEM_TO_IMAGE = new MappingFunction(0);
    public final static MappingFunction ITEM_TO_FILE_PATH = new MappingFunction(1);
    public final static MappingFunction FILE_TO_IMAGE_ITEM = new MappingFunction(2);
    public final static MappingFunction ITEM_TO_DATE = new MappingFunction(3);
    public final static MappingFunction ITEM_TO_PATH = new MappingFunction(4);
    public final static MappingFunction ITEM_TO_VALUE = new MappingFunction(5);
    public final static MappingFunction CATEGORY_TO_ID = new MappingFunction(6);
    public final static MappingFunction BRAND_TO_ID = new MappingFunction(7);
    public final static MappingFunction BRAND_TO_GROUPED_LIST = new MappingFunction(8);
    public final static MappingFunction CATEGORY_TO_BRAND_STREAM = new MappingFunction(9);
    public final static MappingFunction BRAND_TO_DEVICE_STREAM = new MappingFunction(10);
    public final static MappingFunction STRING_TO_PATH = new MappingFunction(11);
    public final static MappingFunction ENTRY_TO_URI = new MappingFunction(12);

    /**
     * Values 0 to 11 match the constants above; 12 and any larger value fall through to the
     * Map.Entry case.
     */
    public final int kind;

    public MappingFunction(int kind)
    {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object input)
    {
        switch (kind)
        {
            case 0:
            {
                // Builds the image viewer's model object, as used when BackgroundTask opens the
                // viewer.
                return DeviceArtGalleryFragment.toModelImage((ImageItem) input);
            }
            case 1:
            {
                // Kinds 1, 4 and 5 all return the same path string.
                return ((ImageItem) input).path;
            }
            case 2:
            {
                // Turns a scanned File into an ImageItem with its path and modified time.
                return ImageFileRepository.toFileItem((File) input);
            }
            case 3:
            {
                // Gives the UTC calendar day of the modified time. For example, 86399999 ms maps
                // to 1970-01-01 and 86400000 ms to 1970-01-02.
                return ((ImageItem) input).getModifiedDate().toLocalDate();
            }
            case 4:
            {
                return ((ImageItem) input).path;
            }
            case 5:
            {
                return ((ImageItem) input).path;
            }
            case 6:
            {
                return DeviceArtLocalSource.getCategoryId((DeviceGalleryModel.DeviceCategory) input);
            }
            case 7:
            {
                return DeviceArtLocalSource.getBrandId((DeviceGalleryModel.DeviceBrand) input);
            }
            case 8:
            {
                return DeviceListFragment.toGroupedList((DeviceGalleryModel.DeviceBrand) input);
            }
            case 9:
            {
                // Kinds 9 and 10 return streams, so they fit flatMap, as in SwitchObserver's
                // device lookup.
                return DeviceVariantsFragment.streamBrands((DeviceGalleryModel.DeviceCategory) input);
            }
            case 10:
            {
                return DeviceVariantsFragment.streamDevices((DeviceGalleryModel.DeviceBrand) input);
            }
            case 11:
            {
                return FileUtils.toPath((String) input);
            }
            default:
            {
                // Expects an entry whose value is a Uri, and returns that value.
                final Map.Entry e = (Map.Entry) input;
                return (Uri) e.getValue();
            }
        }
    }
}
