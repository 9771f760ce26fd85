/*
 * Image view that measures itself square, taking its side from whichever dimension the parent
 * fixes exactly.
 */
package app.welvetor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int originalMeasuredWidth = getMeasuredWidth();
        int originalMeasuredHeight = getMeasuredHeight();

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int finalMeasuredWidth = getMeasuredWidth();
        int finalMeasuredHeight = getMeasuredHeight();

        // An exact width wins: the height is set to that width, then clipped by resolveSize to the
        // height spec. For example, a width of EXACTLY 200 with a height of AT_MOST 150 gives
        // 200×150. With neither dimension exact, both become the smaller measured side, so 300×180
        // turns into 180×180.
        if (widthMode == MeasureSpec.EXACTLY) {
            finalMeasuredHeight = resolveSize(finalMeasuredWidth, heightMeasureSpec);
        } else if (heightMode == MeasureSpec.EXACTLY) {
            finalMeasuredWidth = resolveSize(finalMeasuredHeight, widthMeasureSpec);
        } else {
            finalMeasuredWidth = finalMeasuredHeight = Math.min(originalMeasuredWidth, originalMeasuredHeight);
        }

        setMeasuredDimension(finalMeasuredWidth, finalMeasuredHeight);
    }
}
