/*
 * Extends GridLayoutManager so that smooth scrolling uses a CenteringSmoothScroller, and requires
 * each subclass to supply getChildViews.
 */
package app.welvetor.devicegallery;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gallery.CenteringSmoothScroller;

public abstract class MyGridLayoutManager extends GridLayoutManager {

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public MyGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        PointF pointF = super.computeScrollVectorForPosition(targetPosition);
        return pointF;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Replaces the default smooth scroller. The new scroller is built from the RecyclerView's
        // context, and the state argument goes unused.
        RecyclerView.SmoothScroller scroller = new CenteringSmoothScroller(recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    @NonNull
    public abstract View[] getChildViews(int index);

}
