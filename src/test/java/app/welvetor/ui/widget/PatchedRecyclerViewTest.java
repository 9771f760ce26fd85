/*
 * Robolectric tests of PatchedRecyclerView's choice modes and empty view, run against a three-row
 * adapter with stable ids. Each test builds the list through list(). That puts the list in a real
 * activity and runs the main looper once, so the rows are laid out and getChildAt returns them.
 * The tests then click rows and read back the checked positions, ids and counts.
 */
package app.welvetor.ui.widget;

import static android.widget.AbsListView.CHOICE_MODE_MULTIPLE;
import static android.widget.AbsListView.CHOICE_MODE_SINGLE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatchedRecyclerViewTest {

    /**
     * Adapter whose rows are plain TextViews. count is package-visible so a test can change the
     * data size before calling notifyDataSetChanged.
     */
    static class Items extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        int count = 3;

        Items() {
            // Stable ids let the checked ids reported by the list be compared against getItemId.
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("item " + position);
        }

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public long getItemId(int position) {
            // Ids are offset from positions so a checked id can't pass for a position: row 0 is
            // 100 and row 2 is 102.
            return 100 + position;
        }
    }

    private PatchedRecyclerView list(int choiceMode) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PatchedRecyclerView list = new PatchedRecyclerView(activity, null);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new Items());
        list.setChoiceMode(choiceMode);
        activity.setContentView(list);
        // Runs pending main-thread work, including the first layout, so the three rows exist as
        // children before the test clicks them.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void multipleChoiceKeepsCheckedIds() {
        PatchedRecyclerView list = list(CHOICE_MODE_MULTIPLE);
        // In multiple mode clicks toggle rows independently. Rows 0 and 2 give ids 100 and 102 in
        // ascending order, and a second click on row 0 leaves only 102.
        list.getChildAt(0).performClick();
        list.getChildAt(2).performClick();
        assertEquals(2, list.getCheckedItemCount());
        assertArrayEquals(new long[]{100, 102}, list.getCheckedItemIds());
        list.getChildAt(0).performClick();
        assertArrayEquals(new long[]{102}, list.getCheckedItemIds());
        // After a data change and before the next layout the items have no position.
        list.getAdapter().notifyDataSetChanged();
        // This click is expected to change nothing: the id set stays at 102 and the count stays at
        // one.
        list.getChildAt(1).performClick();
        assertArrayEquals(new long[]{102}, list.getCheckedItemIds());
        assertEquals(1, list.getCheckedItemCount());
    }

    @Test
    public void emptyViewFollowsTheDataAfterReattaching() {
        PatchedRecyclerView list = list(CHOICE_MODE_MULTIPLE);
        View empty = new View(list.getContext());
        list.setEmptyView(empty);
        ViewGroup parent = (ViewGroup) list.getParent();
        // Detaching and reattaching must not cut the list off from its adapter, because the data
        // change that follows is what the empty view has to track.
        parent.removeView(list);
        parent.addView(list);
        Items items = (Items) list.getAdapter();
        // With zero rows the empty view becomes visible and the list itself is hidden.
        items.count = 0;
        items.notifyDataSetChanged();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void singleChoiceKeepsOneItem() {
        PatchedRecyclerView list = list(CHOICE_MODE_SINGLE);
        // In single mode, clicking row 1 moves the check off row 0, leaving position 1 and id 101.
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        assertEquals(1, list.getCheckedItemPosition());
        assertArrayEquals(new long[]{101}, list.getCheckedItemIds());
        // Clicking the checked row again clears it, giving no position and a count of zero.
        list.getChildAt(1).performClick();
        assertEquals(RecyclerView.NO_POSITION, list.getCheckedItemPosition());
        assertEquals(0, list.getCheckedItemCount());
    }
}
