package app.welvetor.ui.activity;

import com.alexvasilkov.gestures.animation.ViewPositionAnimator;

/**
 * Fades the viewer's background and toolbar with the transition, and closes the viewer when the
 * exit transition has reached the thumbnail.
 */
public class ImageViewerPositionListener implements ViewPositionAnimator.PositionUpdateListener {
    public final ImageViewerActivity activity;

    public ImageViewerPositionListener(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositionUpdate(float position, boolean isLeaving) {
        activity.binding.viewerBackground.setAlpha(position);
        activity.binding.toolbar.setAlpha(position);
        // Position runs from 0 at the thumbnail to 1 fully open. At 0 while leaving, the exit is
        // finished, so no further animation is played.
        if (position == 0f && isLeaving) activity.finishWithoutAnimation();
    }
}
