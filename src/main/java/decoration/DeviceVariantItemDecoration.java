/*
 * Spaces grid cells evenly, with each column's side offsets adding up to the same total so the
 * cells stay equal in width.
 */
package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing between the cells of a grid with spanCount columns; the first row has no top
 * spacing.
 */
public class DeviceVariantItemDecoration extends RecyclerView.ItemDecoration {

    public final int spanCount;
    public final int spacing;

    public DeviceVariantItemDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position, such as one being removed, keeps zero offsets.
        if (position == RecyclerView.NO_POSITION) return;
        final int column = position % spanCount;
        // With spanCount 3 and spacing 30, columns 0, 1 and 2 get left and right of 0/20, 10/10
        // and 20/0: every cell loses 20, and adjacent cells are 30 apart.
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        outRect.top = position >= spanCount ? spacing : 0;
    }
}
