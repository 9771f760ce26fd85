package listener;

import android.widget.Checkable;

/**
 * Told when a checkable child of a group changes its checked state.
 */
public interface CheckedChangeListener {
    /**
     * isChecked is the new state of the checkable.
     */
    void onChildCheckedChanged(Checkable checkable, boolean isChecked);
}
