/*
 * Checks that a CheckableView shows its checked flag in its drawable state, and that NavGroup
 * keeps at most one child checked while reporting each check and uncheck to its listener in order.
 * Items are built in code rather than inflated and added with addView; clicks and setChecked calls
 * drive the state.
 */
package app.welvetor.ui.widget.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.StateSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavGroupTest {

    /** An item with no check mark child, as inflated: it is its own check mark. */
    private static CheckableView item(Context context) {
        CheckableView item = new CheckableView(context, null);
        // Called by hand because no inflater runs for a view built in code, so the item is set up
        // as an inflated one would be.
        item.onFinishInflate();
        return item;
    }

    @Test
    public void checkedItemShowsItAndGroupKeepsAtMostOne() {
        Context context = RuntimeEnvironment.getApplication();
        NavGroup group = new NavGroup(context, null);
        CheckableView alone = item(context);
        alone.setChecked(true);
        // A lone checked item, outside any group, must carry checkedStateSet in its drawable
        // state.
        assertTrue(StateSet.stateSetMatches(CheckableView.checkedStateSet, alone.getDrawableState()));

        CheckableView first = item(context);
        CheckableView second = item(context);
        group.addView(first);
        group.addView(second);
        List<String> changes = new ArrayList<>();
        // Only onCheckedChanged is recorded; the tap, refresh and double-tap callbacks are left
        // empty.
        group.setOnCheckedChangeListener(new NavGroup.NavGroupListener() {
            @Override
            public void onCheckedItemTapped(NavGroup g, int checkedId) {
            }

            @Override
            public void onCheckedItemRefreshed(NavGroup g, int checkedId) {
            }

            @Override
            public void onCheckedChanged(NavGroup g, int checkedId, boolean checked) {
                changes.add(checkedId + " " + checked);
            }

            @Override
            public void onCheckedItemDoubleTapped(NavGroup g, int checkedId) {
            }
        });

        // Clicking first checks it. Clicking second must uncheck first and check second, so the
        // group holds only second.
        first.performClick();
        second.performClick();
        assertFalse(first.isChecked());
        assertEquals(second.getId(), group.getCheckedId());
        // Unchecking the checked item leaves nothing checked.
        second.setChecked(false);
        assertEquals(View.NO_ID, group.getCheckedId());
        // The recorded order matters: the old item's uncheck comes before the new item's check,
        // and the final uncheck of second is reported as well.
        assertEquals(Arrays.asList(first.getId() + " true", first.getId() + " false", second.getId() + " true",
                second.getId() + " false"), changes);
    }
}
