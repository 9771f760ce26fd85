/*
 * Linear layout that keeps at most one checkable child checked. As each CheckableChild is added, a
 * hierarchy listener hooks it up to a shared inner listener, gives it an ID if needed, and
 * re-checks the child whose ID matches checkedId. When a child reports a change, the inner
 * listener unchecks the previous child, tells the NavGroupListener, and records the new checkedId.
 */
package app.welvetor.ui.widget.nav;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import app.welvetor.target.AppUtils;


import listener.CheckedChangeListener;

public class NavGroup extends LinearLayout {

    public ChildHierarchyListener hierarchyListener;
    /**
     * It is set from the styled attribute at index 0 before any children exist, and acts as a
     * pending ID until the matching child is added. After that it holds the checked child's ID, or
     * NO_ID.
     */
    public int checkedId = NO_ID;
    /**
     * Stops re-entry while the old child is unchecked, since its setChecked(false) calls back into
     * this listener.
     */
    public boolean updatingChecked;
    public NavGroupListener onCheckedChangeListener;
    public final CheckedChangeListener childCheckedChangeListener =
            new ChildCheckedListener();

    // Keeps a single child checked and reports the changes to the group's listener.
    class ChildCheckedListener implements CheckedChangeListener {
        NavGroup getGroup() {
            return NavGroup.this;
        }

        @Override
        public void onChildCheckedChanged(
                Checkable checkable, boolean isChecked) {
            if (updatingChecked) {
                return;
            }
            updatingChecked = true;
            // Trace with A checked and B tapped: B calls in with true, and A is found by checkedId
            // and set to false. A's callback returns early on the guard. The listener then hears
            // (A, false) and (B, true), and checkedId becomes B. If checkedId names no view here,
            // nothing is unchecked or reported.
            if (checkedId != NO_ID) {
                View oldChecked = findViewById(checkedId);
                boolean changed = false;
                if (oldChecked instanceof Checkable) {
                    Checkable c = (Checkable) oldChecked;
                    c.setChecked(false);
                    changed = true;
                }

                if (changed) {
                    if (onCheckedChangeListener != null) {
                        onCheckedChangeListener.onCheckedChanged(NavGroup.this, checkedId, false);
                    }
                }
            }

            updatingChecked = false;
            // A child that was unchecked leaves the group with nothing checked.
            if (!isChecked) {
                setCheckedId(NO_ID);
                return;
            }
            int id = ((View) checkable).getId();
            if (onCheckedChangeListener != null) {
                onCheckedChangeListener.onCheckedChanged(NavGroup.this, id, true);
            }
            setCheckedId(id);
        }
    }

    public NavGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        hierarchyListener = new ChildHierarchyListener();
        // The call goes through super because this class's own override only stores a delegate.
        // Outside listeners therefore run after the internal one.
        super.setOnHierarchyChangeListener(hierarchyListener);
        TypedArray attributes =
                context.obtainStyledAttributes(attrs, AppUtils.CHECKED_STYLEABLE);
        if (attributes.hasValue(0)) {
            checkedId = attributes.getResourceId(0, NO_ID);
        }
        attributes.recycle();
    }

    @IdRes
    public int getCheckedId() {
        return checkedId;
    }

    public void setOnCheckedChangeListener(NavGroupListener listener) {
        onCheckedChangeListener = listener;
    }

    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener l) {
        hierarchyListener.delegate = l;
    }

    private void setCheckedId(@IdRes int id) {
        checkedId = id;
    }

    /**
     * Tapped and double-tapped come from a checked child being clicked again. Refreshed comes from
     * every setChecked or toggle on a child. Changed comes from this group's inner listener.
     */
    public interface NavGroupListener {
        void onCheckedItemTapped(NavGroup group, @IdRes int checkedId);

        void onCheckedItemRefreshed(NavGroup group, @IdRes int checkedId);

        void onCheckedChanged(NavGroup group, @IdRes int checkedId, boolean checked);

        void onCheckedItemDoubleTapped(NavGroup group, @IdRes int checkedId);
    }

    // Hooks checkable children up to this group as they are added or removed.
    public class ChildHierarchyListener implements OnHierarchyChangeListener {
        public OnHierarchyChangeListener delegate;

        @Override
        public void onChildViewAdded(View parent, View child) {
            if (parent instanceof NavGroup && child instanceof CheckableChild) {
                int id = child.getId();
                // If the child has no ID, create one.
                if (id == NO_ID) {
                    // Generated IDs let checkedId and findViewById track children declared without
                    // an ID.
                    id = View.generateViewId();
                    child.setId(id);
                }

                final CheckableChild checkableChild = (CheckableChild) child;
                checkableChild.setInnerOnCheckedChangeListener(childCheckedChangeListener);
                // Restore checked state.
                if (checkedId == id) {
                    child.toString();
                    checkedId = NO_ID;
                    checkableChild.setChecked(true);
                }
            }
            if (delegate != null) {
                delegate.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            // A removed child loses the inner listener, so it no longer reports to this group.
            // checkedId is left unchanged.
            if (parent instanceof NavGroup && child instanceof CheckableChild) {
                ((CheckableChild) child)
                        .setInnerOnCheckedChangeListener(null);
            }
            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }

    /**
     * Children must accept the group's inner listener separately from any public listener they
     * have.
     */
    public interface CheckableChild extends Checkable {
        void setInnerOnCheckedChangeListener(CheckedChangeListener l);
    }
}
