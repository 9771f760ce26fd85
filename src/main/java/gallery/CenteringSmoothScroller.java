/*
 * Smooth-scrolls a RecyclerView so that the views around the target position end up centered in
 * the viewport, not merely brought into view. When the target view is laid out, onTargetFound asks
 * MyGridLayoutManager for the views it returns for the target position. It measures their combined
 * margin-inclusive box along each axis the manager can scroll. It then requests a decelerating
 * scroll over the distance from the box center to the viewport center. With any other layout
 * manager, or an empty view array, no scroll is requested when the target is found.
 */
package gallery;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.welvetor.devicegallery.MyGridLayoutManager;

/**
 * A custom {@link LinearSmoothScroller} that is optimized for scrolling items in {@link MyGridLayoutManager} rows.
 */
public
class CenteringSmoothScroller extends LinearSmoothScroller {
    public CenteringSmoothScroller(Context context) {
        super(context);
    }

    @Override
    public void onSeekTargetStep(int dx, int dy, RecyclerView.State state, Action action) {
        super.onSeekTargetStep(dx, dy, state, action);
    }

    @Override
    public void onTargetFound(View targetView, RecyclerView.State state, Action action) {
        final RecyclerView.LayoutManager layoutManager = this.getLayoutManager();
        if (!(layoutManager instanceof MyGridLayoutManager))
            return;

        final View[] childViews = ((MyGridLayoutManager) layoutManager).getChildViews(getTargetPosition());
        if (childViews.length < 1)
            return;

        // Scroll so that the row holding the target ends up centered
        final int dx = calculateDxToMakeVisible(childViews);
        final int dy = calculateDyToMakeVisible(childViews);

        // The duration comes from the straight-line distance; for example dx = 30 and dy = 40 give
        // 50 px.
        final int time = calculateTimeForDeceleration((int) Math.sqrt(dx * dx + dy * dy));

        // A zero distance yields a zero duration, so a row already centered leaves the action
        // unchanged.
        if (time > 0) {
            // dx and dy are how far the content must move, while update takes how far the scroll
            // position moves, hence the negation: content moving left means scrolling right.
            action.update(-dx, -dy, time, mDecelerateInterpolator);
        }
    }

    /**
     * Returns 0 when the manager cannot scroll horizontally; otherwise returns the shift that
     * moves the center of the views' box to the center of the padded container.
     */
    private int calculateDxToMakeVisible(View[] childViews) {
        final RecyclerView.LayoutManager layoutManager = this.getLayoutManager();
        if (layoutManager == null || !layoutManager.canScrollHorizontally()) {
            return 0;
        }

        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) childViews[0].getLayoutParams();
        // The left edge is taken from the first view only, so that view must be the leftmost one;
        // the right edge is the maximum over all views.
        int left = layoutManager.getDecoratedLeft(childViews[0]) - params.leftMargin;
        int right = layoutManager.getDecoratedRight(childViews[0]) + params.rightMargin;

        for (int i = 1; i < childViews.length; i++) {
            final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) childViews[i].getLayoutParams();
            right = Math.max(
                    right,
                    layoutManager.getDecoratedRight(childViews[i]) + lp.rightMargin);
        }

        final int boxStart = left;
        final int boxEnd = right;

        final int containerWidth = layoutManager.getWidth();
        int viewStart = layoutManager.getPaddingLeft();
        int viewEnd = containerWidth - layoutManager.getPaddingRight();

        // Example: width 1080 with no padding gives a center of 540; a box from 600 to 900 has
        // center 750, so the result is -210 and the scroll moves 210 px right. Halves truncate, so
        // odd sums can be off by one pixel.
        return (viewStart + viewEnd) / 2 - (boxStart + boxEnd) / 2;
    }

    /**
     * Vertical counterpart: the top comes from the first view only, the bottom is the maximum over
     * all views, and 0 is returned when vertical scrolling is impossible.
     */
    private int calculateDyToMakeVisible(View[] childViews) {
        final RecyclerView.LayoutManager layoutManager = this.getLayoutManager();
        if (layoutManager == null || !layoutManager.canScrollVertically()) {
            return 0;
        }

        final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) childViews[0].getLayoutParams();
        int top = layoutManager.getDecoratedTop(childViews[0]) - lp.topMargin;
        int bottom = layoutManager.getDecoratedBottom(childViews[0]) + lp.bottomMargin;

        for (int i = 1; i < childViews.length; i++) {
            final RecyclerView.LayoutParams childParams = (RecyclerView.LayoutParams) childViews[i].getLayoutParams();
            bottom = Math.max(
                    bottom,
                    layoutManager.getDecoratedBottom(childViews[i]) + childParams.bottomMargin);
        }

        final int boxStart = top;
        final int boxEnd = bottom;

        final int containerHeight = layoutManager.getHeight();
        int viewStart = layoutManager.getPaddingTop();
        int viewEnd = containerHeight - layoutManager.getPaddingBottom();

        return (viewStart + viewEnd) / 2 - (boxStart + boxEnd) / 2;
    }
}
