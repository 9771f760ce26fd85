/*
 * Extends the swipe-to-refresh container so that its look comes from layout attributes and the
 * app's night-mode settings, and so that a paging child has a say in when a pull can start. The
 * constructor reads a trigger distance and an optional color array from the styled attributes. It
 * then picks the progress background color. After inflation, each PaginationController child gets
 * pageListener, and the last one found is kept as paginator. Every refresh listener is wrapped, so
 * a refresh first clears the paginator's loading flag and sets pageNum back to 1.
 */
package app.welvetor.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.welvetor.App;
import app.welvetor.R;

import app.welvetor.target.AppUtils;

import paging.PageChangeListener;
import paging.PaginationController;

public class PatchedSwipeRefreshLayout extends SwipeRefreshLayout {

    @Nullable
    public PaginationController paginator;

    public int pageNum = 1;

    public final PageChangeListener pageListener = new PageChangeListener() {};

    public PatchedSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        TypedArray styledAttrs = context.obtainStyledAttributes(
                attrs, AppUtils.SWIPE_REFRESH_STYLEABLE);
        // The default trigger distance is 64 dp in pixels, so a density of 2.0 gives 128 px. It is
        // used when the attribute at index 1 is absent.
        int defVal = (int) (dm.density * 64);
        int distanceToTriggerSync = styledAttrs
                .getDimensionPixelSize(1, defVal);
        // Index 0 holds a resource ID, or 0 when unset, so the color block runs only when the
        // layout names an array.
        int colorSchemeId = styledAttrs.getResourceId(0, 0);
        if (colorSchemeId != 0) {
            /* the attribute points at an array resource of colors */
            TypedArray typed = context.getResources().obtainTypedArray(colorSchemeId);
            /* collects the colors */
            final int[] v = new int[typed.length()];
            for (int i = 0; i < v.length; i++) {
                // A theme-attribute entry can't be read as a color directly, so it is resolved
                // against the current theme. Passing true to resolveAttribute follows references
                // to the final value.
                if (typed.peekValue(i).type == TypedValue.TYPE_ATTRIBUTE) {
                    TypedValue attrValue = new TypedValue();
                        /* resolve the attribute and set the color */
                    context.getTheme().resolveAttribute(
                            typed.peekValue(i).data, attrValue, true);
                    v[i] = attrValue.data;
                } else {
                    // Plain color entries are read directly, with 0 as the fallback.
                    v[i] = typed.getColor(i, 0);
                }
            }
            // The array can be recycled here because every color has already been copied into v.
            typed.recycle();
            setColorSchemeColors(v);
        }
        styledAttrs.recycle();
        setDistanceToTriggerSync(distanceToTriggerSync);
        int res = R.color.surface;

        // Explicit night or day modes choose the dark or light surface. Any mode other than the
        // three handled keeps R.color.surface.
        int mode = AppCompatDelegate.getDefaultNightMode();
        if (mode == AppCompatDelegate.MODE_NIGHT_YES) {
            res = R.color.surface_dark;
        } else if (mode == AppCompatDelegate.MODE_NIGHT_NO) {
            res = R.color.surface_light;
        } else if (mode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
            // Under follow-system, App.instance.nightMode decides: MODE_NIGHT_NO picks light,
            // MODE_NIGHT_YES picks dark, and any other value keeps R.color.surface.
            switch (App.instance.nightMode) {
                case AppCompatDelegate.MODE_NIGHT_NO:
                    res = R.color.surface_light;
                    break;
                case AppCompatDelegate.MODE_NIGHT_YES:
                    res = R.color.surface_dark;
                    break;
                default:
                    break;
            }
        }
        setProgressBackgroundColorSchemeResource(res);
    }

    @Override
    public boolean canChildScrollUp() {
        boolean canChildScrollUp = super.canChildScrollUp();
        // When the child itself can't scroll up and a paginator exists, the paginator's answer
        // decides. Otherwise the framework result stands, so a pull only starts when both say no.
        return paginator != null && !canChildScrollUp ? paginator.canScrollUp() : canChildScrollUp;
    }

    public int getPageNum() {
        return pageNum;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The search runs only when no paginator was assigned through the field beforehand. The
        // loop doesn't stop at a match.
        if (paginator == null) {
            int c = getChildCount();
            for (int i = 0; i < c; i++) {
                View v = getChildAt(i);
                if (v instanceof PaginationController) {
                    paginator = (PaginationController) v;
                    paginator.setPageChangeListener(pageListener);
                }
            }
        }
    }

    /**
     * Set the listener to be notified when a refresh is triggered via the swipe
     * gesture.
     */
    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        // Every listener is wrapped, so callers can't skip the page reset. A null listener is
        // wrapped too, and the wrapper then skips the delegate.
        super.setOnRefreshListener(new PageResetRefreshListener(listener));
    }

    public interface PageListener {
    }

    public void setOnPageListener(PageListener pageListener) {
    }

    public void setPaginationEnabled(boolean enabled) {

    }

    /**
     * Runs the page reset before the caller's refresh code, so that code already sees pageNum at 1
     * and the paginator not loading.
     */
    public class PageResetRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        public final SwipeRefreshLayout.OnRefreshListener delegate;

        public PageResetRefreshListener(SwipeRefreshLayout.OnRefreshListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onRefresh() {
            if (paginator != null) {
                paginator.setLoading(false);
            }
            pageNum = 1;

            if (delegate != null) {
                delegate.onRefresh();
            }
        }
    }
}
