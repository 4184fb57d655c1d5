/*
 * Tests for the navigation drawer menu. choose opens the drawer with the menu button, clicks a
 * group or child, and checks that the drawer closes again. Depending on the choice, the main pager
 * moves, a fragment covers it in R.id.container, or another activity starts. The menu groups run
 * opposite to the pager: group g shows pager item 5 − g.
 */
package me.zentalix.aldiyar;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ecloud.pulltozoomview.PullToZoomListViewEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.zentalix.aldiyar.Fragments.FavoritesFragment;
import me.zentalix.aldiyar.Fragments.SectionFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {

    MainDrawerActivity activity;
    DrawerLayout drawer;
    View drawerView;
    ExpandableListView menu;

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        activity = Robolectric.setupActivity(MainDrawerActivity.class);
        drawer = activity.findViewById(R.id.drawer_layout);
        drawerView = activity.findViewById(R.id.navigation_drawer);
        // The menu is the view of a framework fragment, not a support fragment, so it is found
        // through getFragmentManager.
        menu = (ExpandableListView) activity.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
    }

    void choose(int group, int child) throws Exception {
        activity.findViewById(R.id.menuButton).performClick();
        StandIn.frames(activity);
        assertTrue(drawer.isDrawerOpen(drawerView));
        // A negative child picks the group itself. performItemClick needs a flat position, which
        // depends on which groups are expanded, so the packed position is converted first.
        long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child);
        menu.performItemClick(null, menu.getFlatListPosition(packed), 0);
        StandIn.frames(activity);
        assertFalse(drawer.isDrawerOpen(drawerView));
    }

    /**
     * Returns null when nothing covers the pager.
     */
    Fragment covering() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void menuListsSectionsThenFavoritesPublicationsSettings() throws Exception {
        // Group 4 has four children and group 3 has two. Groups 6 to 8 are favorites, publications
        // and settings.
        String[] groups = {"آخر الأخبار", "ثقافة", "رياضة", "اقتصاد", "سياسة", "الصفحة الأولى", "المفضلة", "صفحات الجريدة", "الإعدادات"};
        assertEquals(groups.length, menu.getExpandableListAdapter().getGroupCount());
        for (int i = 0; i < groups.length; i++) {
            View row = menu.getExpandableListAdapter().getGroupView(i, true, null, menu);
            assertEquals(groups[i], ((TextView) row.findViewById(R.id.section)).getText().toString());
        }
        assertEquals(4, menu.getExpandableListAdapter().getChildrenCount(4));
        assertEquals(2, menu.getExpandableListAdapter().getChildrenCount(3));

        // Group 2 maps to pager item 5 − 2 = 3.
        choose(2, -1);
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void favoritesCoversThePagerUntilBack() throws Exception {
        choose(6, -1);
        assertTrue(covering() instanceof FavoritesFragment);
        // Back pops the favorites fragment. The main looper is idled so the pop finishes before
        // the container is checked.
        activity.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, covering());
    }

    @Test
    public void publicationsAndSettingsOpenTheirScreens() throws Exception {
        // Groups 7 and 8 start activities instead of covering the pager.
        choose(7, -1);
        assertEquals(PublicationsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        choose(8, -1);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void subSectionOpensSectionFragmentAtIt() throws Exception {
        // Child 0 of group 4 opens a SectionFragment titled with the group's name. Its own pager
        // opens at item 3, where sub-section 21 is shown.
        choose(4, 0);
        assertTrue(covering() instanceof SectionFragment);
        assertEquals("سياسة", ((TextView) activity.findViewById(R.id.mainSectionTextView)).getText().toString());
        StandIn.waitFor(() -> list(21) != null);
        assertEquals(3, ((ViewPager) covering().getView().findViewById(R.id.pager)).getCurrentItem());
        TextView header = list(21).getZoomView().findViewById(R.id.titleTextView);
        // The header text only arrives with the answer, so the test waits for it.
        StandIn.waitFor(() -> header.getText().toString().equals("البلديات تطالب بمستحقاتها"));

        // Clicking the header's gradient layout starts DetailActivity.
        list(21).getZoomView().findViewById(R.id.gradiantLayout).performClick();
        assertEquals(DetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The list of the section fragment's page that shows the given sub-section.
     */
    PullToZoomListViewEx list(int subSection) {
        // Pages without a view are skipped, and the method returns null until a matching page has
        // a view, which is why callers wait on it.
        for (Fragment page : covering().getChildFragmentManager().getFragments())
            if (page.getArguments().getInt("section_number") == subSection && page.getView() != null)
                return page.getView().findViewById(R.id.list);
        return null;
    }
}
