package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds a fixed spacing on the leading side (0) and the top side (1) of the items for which
 * {@link #shouldDecorate} says so.
 */
public abstract class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    public final int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    /**
     * Called twice per item, side 0 for left and side 1 for top.
     */
    public abstract boolean shouldDecorate(int position, int side);

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) return;
        // Only left and top are set. Right and bottom stay as passed in.
        outRect.left = shouldDecorate(position, 0) ? spacing : 0;
        outRect.top = shouldDecorate(position, 1) ? spacing : 0;
    }
}
