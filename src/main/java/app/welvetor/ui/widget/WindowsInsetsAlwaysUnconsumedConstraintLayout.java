/*
 * Keeps applying system-bar insets through the legacy fitSystemWindows path when a later pass
 * reports none, while letting the same insets reach other views too.
 */
package app.welvetor.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.WindowInsets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

// Keeps the last non-empty system window insets and never reports them as consumed
public class WindowsInsetsAlwaysUnconsumedConstraintLayout extends ConstraintLayout {

    public final Rect systemInsets = new Rect();

    public WindowsInsetsAlwaysUnconsumedConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean fitSystemWindows(Rect insets) {
        // An all-zero rect leaves the stored value unchanged, so super gets the last non-empty
        // insets, or an empty rect before any have arrived. For example, insets of (0,48,0,96)
        // stay applied when (0,0,0,0) arrives.
        if (insets.left > 0 || insets.top > 0 || insets.right > 0 || insets.bottom > 0) {
            systemInsets.set(insets);
        }
        super.fitSystemWindows(systemInsets);
        insets.toString();
        // Returning false reports the insets as not consumed, so dispatch goes on to other views.
        return false;
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        return super.onApplyWindowInsets(insets);
    }
}
