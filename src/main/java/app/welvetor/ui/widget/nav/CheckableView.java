/*
 * Frame layout that acts as a checkable item of a NavGroup, showing its checked look either on
 * itself or on a separate check-mark view found after inflation. A click toggles it: an unchecked
 * item becomes checked, while a click on a checked item is reported as a tap. Checked changes go
 * to two listeners, the public one and the one the group installs. Each listener's group also
 * hears about refreshes, taps and double taps. Double taps are tracked only while the item is
 * checked.
 */
package app.welvetor.ui.widget.nav;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.widget.Checkable;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;

import app.welvetor.target.AppUtils;

import listener.CheckedChangeListener;

public class CheckableView extends FrameLayout implements NavGroup.CheckableChild {
    public static final int[] checkedStateSet = {android.R.attr.state_checked};
    public final int checkMarkId;
    /**
     * notifying keeps listener callbacks from running again when a listener calls back into
     * setChecked.
     */
    public boolean checked, notifying;
    public CheckedChangeListener checkedChangeListener,
            innerCheckedChangeListener;
    @Nullable
    public Checkable checkMark;
    public final GestureDetectorCompat gestureDetector;
    /**
     * When false, setChecked and toggle leave the state alone, though notifyCheckedListeners still
     * runs first.
     */
    public boolean checkable;

    public CheckableView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        TypedArray attributes =
                context.obtainStyledAttributes(attrs, AppUtils.CHECKABLE_STYLEABLE);
        // checkable defaults to true. The check-mark ID falls back to this view's own ID, which
        // later makes the view its own check mark.
        checkable = attributes.getBoolean(0, true);
        checkMarkId = attributes.getResourceId(1, getId());
        attributes.recycle();
        gestureDetector = new GestureDetectorCompat(getContext(), new DoubleTapListener());
    }

    /**
     * Each listener is cast to NavGroup.ChildCheckedListener to reach its group, so any other
     * CheckedChangeListener throws ClassCastException here. This runs at the start of every
     * setChecked and toggle, before any state changes.
     */
    public final void notifyCheckedListeners() {
        if (checkedChangeListener != null) {
            int checkedId = getId();
            NavGroup parentGroup = ((NavGroup.ChildCheckedListener) checkedChangeListener).getGroup();
            NavGroup.NavGroupListener listener = parentGroup.onCheckedChangeListener;
            if (listener != null) {
                listener.onCheckedItemRefreshed(parentGroup, checkedId);
            }
        }

        if (innerCheckedChangeListener != null) {
            int checkedId = getId();
            NavGroup parentGroup = ((NavGroup.ChildCheckedListener) innerCheckedChangeListener).getGroup();
            NavGroup.NavGroupListener listener = parentGroup.onCheckedChangeListener;
            if (listener != null) {
                listener.onCheckedItemRefreshed(parentGroup, checkedId);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Only when the view is its own check mark is the checked state merged into the drawable
        // state here; a separate check mark shows it itself.
        if (checkMark != this) {
            return super.onCreateDrawableState(extraSpace);
        }
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedStateSet);
        }
        return drawableState;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // A mark already set through the field is kept. Otherwise a different ID is looked up in
        // this view's hierarchy, and an equal ID makes the view its own mark.
        if (checkMark == null) {
            if (getId() != checkMarkId) {
                checkMark = findViewById(checkMarkId);
            } else {
                checkMark = this;
            }
        }
        // A missing check-mark view fails inflation here rather than later on the first
        // setChecked.
        if (checkMark == null) {
            throw new IllegalStateException("Can not find check mark view");
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Events feed the detector only while the item is checked, so double taps on an unchecked
        // item are never seen.
        if (isChecked()) {
            gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // Toggling before super.performClick means any click listener already sees the new checked
        // state.
        toggle();
        final boolean handled = super.performClick();
        if (!handled) {
            // View only makes a sound effect if the onClickListener was
            // called, so we'll need to make one here instead.
            playSoundEffect(SoundEffectConstants.CLICK);
        }
        return handled;
    }

    @Override
    public void setChecked(boolean checked) {
        notifyCheckedListeners();
        // Only a real change goes on. Setting the same value does nothing beyond the refresh
        // notice above.
        if (checkable && this.checked != checked) {
            this.checked = checked;
            // When the mark is this view, refreshDrawableState re-runs onCreateDrawableState to
            // add state_checked. Otherwise the separate Checkable carries the state.
            if (checkMark == this) {
                refreshDrawableState();
            } else {
                checkMark.setChecked(checked);
            }

            // Avoid infinite recursions if setChecked() is called from a listener
            if (notifying) {
                return;
            }

            // The flag is per view. When the group unchecks another child, re-entry is stopped by
            // the group's updatingChecked flag instead.
            notifying = true;
            if (checkedChangeListener != null) {
                checkedChangeListener.onChildCheckedChanged(this, this.checked);
            }

            if (innerCheckedChangeListener != null) {
                innerCheckedChangeListener.onChildCheckedChanged(this, this.checked);
            }
            notifying = false;
        }
    }

    @Override
    public void setInnerOnCheckedChangeListener(CheckedChangeListener listener) {
        innerCheckedChangeListener = listener;
    }

    public void setOnCheckedChangeListener(
            CheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    @Override
    public void toggle() {
        notifyCheckedListeners();
        if (!checkable) {
            return;
        }
        // A click never clears the check: a checked item reports onCheckedItemTapped to each
        // listener's group instead.
        if (!checked) {
            setChecked(true);
        } else {
            if (checkedChangeListener != null) {
                NavGroup parentGroup = ((NavGroup.ChildCheckedListener) checkedChangeListener).getGroup();
                NavGroup.NavGroupListener listener = parentGroup.onCheckedChangeListener;
                if (listener != null) {
                    listener.onCheckedItemTapped(parentGroup, getId());
                }
            }

            if (innerCheckedChangeListener != null) {
                NavGroup parentGroup = ((NavGroup.ChildCheckedListener) innerCheckedChangeListener).getGroup();
                NavGroup.NavGroupListener listener = parentGroup.onCheckedChangeListener;
                if (listener != null) {
                    listener.onCheckedItemTapped(parentGroup, getId());
                }
            }
        }
    }

    /**
     * Sends onCheckedItemDoubleTapped to each listener's group if the item is still checked at the
     * second tap. The return value is left to the base class.
     */
    public class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (isChecked()) {
                if (checkedChangeListener != null) {
                    NavGroup parentGroup = ((NavGroup.ChildCheckedListener) checkedChangeListener).getGroup();
                    NavGroup.NavGroupListener listener = parentGroup.onCheckedChangeListener;
                    if (listener != null) {
                        listener.onCheckedItemDoubleTapped(parentGroup, getId());
                    }
                }

                if (innerCheckedChangeListener != null) {
                    NavGroup parentGroup = ((NavGroup.ChildCheckedListener) innerCheckedChangeListener).getGroup();
                    NavGroup.NavGroupListener listener = parentGroup.onCheckedChangeListener;
                    if (listener != null) {
                        listener.onCheckedItemDoubleTapped(parentGroup, getId());
                    }
                }
            }
            return super.onDoubleTap(e);
        }
    }
}
