package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid spacing for a list of groups: subclasses tell each position's column, its top spacing and
 * whether it starts a row; the spacing between columns is split over their sides.
 */
public abstract class GroupSpacingDecoration extends RecyclerView.ItemDecoration {

    public final int spanCount;
    public final int spacing;

    public GroupSpacingDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    /**
     * Must be in 0..spanCount-1, otherwise the right offset goes negative.
     */
    public abstract int getColumn(int position);

    public abstract int getSpacingOffset(int position);

    public abstract boolean isLeadingColumn(int position);

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) return;
        final int column = getColumn(position);
        // A leading cell gets no left offset whatever its column. For spanCount 3 and spacing 12,
        // column 1 still gets right 4.
        outRect.left = isLeadingColumn(position) ? 0 : column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        // Top spacing comes entirely from the subclass.
        outRect.top = getSpacingOffset(position);
    }
}
