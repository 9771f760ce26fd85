/*
 * Three shared touch listeners route onTouch to the static consumeTouch of one screen chosen by
 * kind. The boolean returned tells the view whether the event was consumed.
 */
package app.welvetor.ui;

import android.view.MotionEvent;
import android.view.View;

import app.welvetor.deviceartgallery.DeviceArtGalleryFragment;
import app.welvetor.welvetor.WelveTorFragment;
import app.welvetor.devicegallery.DeviceGalleryFragment;

public final class TouchDispatcher implements View.OnTouchListener
{
    public final static TouchDispatcher ART_GALLERY_TOUCH = new TouchDispatcher(0);
    public final static TouchDispatcher ART_MAKER_TOUCH = new TouchDispatcher(1);
    public final static TouchDispatcher DEVICE_GALLERY_TOUCH = new TouchDispatcher(2);
    public final int kind;
    public TouchDispatcher(int kind)
    {
        this.kind = kind;
    }

    @Override
    final public boolean onTouch(View view, MotionEvent event) {
        switch (kind)
        {
            case 0:
                return DeviceArtGalleryFragment.consumeTouch(view, event);
            case 1:
                return WelveTorFragment.consumeTouch(view, event);
            // Any kind other than 0 or 1 goes to the device gallery.
            default:
                return DeviceGalleryFragment.consumeTouch(view, event);
        }
    }
}
