/*
 * Toolbar that picks its theme context before the superclass is built. Unless the layout or
 * toolbar style marks it as plain, it is inflated inside a dark toolbar theme overlay.
 */
package app.welvetor.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;

import app.welvetor.R;

import com.google.android.material.appbar.MaterialToolbar;

public class ThemeOverlayToolbar extends MaterialToolbar {

    public static final int[] themeOverlayAttrs = new int[]{R.attr.materialThemeOverlay};

    public static final int[] plainThemeAttrs = new int[]{R.attr.isPlainTheme};

    public ThemeOverlayToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        // The theme context is chosen in a static helper because it must exist before the super
        // constructor runs.
        super(resolveThemeContext(context, attrs), attrs, R.attr.toolbarStyle);
    }

    /**
     * Both attribute reads fall back to the toolbarStyle theme attribute and then to
     * Widget_App_Toolbar. The returned context depends only on the plain flag. A missing flag
     * reads as false, so the dark overlay is the default.
     */
    private static Context resolveThemeContext(Context context, AttributeSet attributeSet) {
        Context themeContext = context;
        TypedArray a = context.obtainStyledAttributes(
                attributeSet, themeOverlayAttrs, R.attr.toolbarStyle, R.style.Widget_App_Toolbar);

        int themeResId = a.getResourceId(0, 0);

        a.recycle();

        TypedArray t = context.obtainStyledAttributes(
                attributeSet, plainThemeAttrs, R.attr.toolbarStyle, R.style.Widget_App_Toolbar);

        final boolean isPlainTheme = t.getBoolean(0, false);

        t.recycle();

        if (!isPlainTheme) {
            themeContext = new ContextThemeWrapper(context, R.style.ThemeOverlay_App_Toolbar_Dark);
        }
        return themeContext;
    }
}
