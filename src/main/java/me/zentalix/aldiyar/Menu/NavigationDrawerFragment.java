/*
 * Builds the drawer's expandable list from Globals in onCreateView and turns taps into calls on
 * the hosting activity, which must implement NavigationDrawerCallbacks. The sections list and the
 * sectionCollections map together back ExpandableMenuAdapter: the list fixes the group order and
 * the map gives each group's children. setUp must run before openDrawer or LockDrawerLayout,
 * because those use the layout and container it stores.
 */
package me.zentalix.aldiyar.Menu;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zentalix.aldiyar.Configuration.Globals;

/**
 * The drawer's menu: the main sections, each with its sub-sections, then Favorites, Publications
 * and Settings. Choosing an item tells the callbacks and closes the drawer.
 */
public class NavigationDrawerFragment extends Fragment {

    public interface NavigationDrawerCallbacks {
        /**
         * sectionIndex is the group position in drawer order, not pager order, and subsection is
         * null when a group header was tapped.
         */
        void onNavigationDrawerItemSelected(Globals.Section section, Globals.Section subsection, int sectionIndex);
    }

    NavigationDrawerCallbacks mCallbacks;
    DrawerLayout mDrawerLayout;
    View mFragmentContainerView;
    ExpandableListView mDrawerListView;
    List<Globals.Section> sections = new ArrayList<>();
    Map<Globals.Section, List<Globals.Section>> sectionCollections = new HashMap<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the activity does not implement the callbacks.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The sections run in the reverse order of the pager, so drawer index 0 is its last page.
        for (Globals.Section section : Globals.Reverse(Globals.GetMainSection())) {
            sections.add(section);
            // Arrays.asList gives a fixed-size list over the returned array; the drawer only reads
            // it.
            sectionCollections.put(section, Arrays.asList(Globals.GetSubSections(section)));
        }
        // The groups now run headline, culture, sports, economy, politics and first page at
        // positions 0 to 5, so these three land at 6, 7 and 8 with no children.
        for (Globals.Section section : new Globals.Section[]{Globals.Section.SECTIONFAVORITES,
                Globals.Section.PUBLICATIONS, Globals.Section.SETTINGS}) {
            sections.add(section);
            sectionCollections.put(section, new ArrayList<Globals.Section>());
        }

        mDrawerListView = new ExpandableListView(getActivity());
        mDrawerListView.setBackgroundColor(Color.WHITE);
        mDrawerListView.setGroupIndicator(null);
        mDrawerListView.setAdapter(new ExpandableMenuAdapter(getActivity(), sections, sectionCollections));
        // Every group starts expanded, and the group click handler below consumes the tap, so
        // groups never collapse and their children stay visible.
        for (int i = 0; i < sections.size(); i++)
            mDrawerListView.expandGroup(i);

        mDrawerListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                selectItem(sections.get(groupPosition), null, groupPosition);
                return true;
            }
        });
        mDrawerListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Globals.Section section = sections.get(groupPosition);
                // The child comes from the same map the adapter shows, so a tap on the first child
                // under politics sends SECTIONPOLITICS, SECTIONPOLITICSLEBANON and index 4.
                selectItem(section, sectionCollections.get(section).get(childPosition), groupPosition);
                return true;
            }
        });
        return mDrawerListView;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    /**
     * Swipes no longer open the drawer; the menu button still does.
     */
    public void LockDrawerLayout() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    void selectItem(Globals.Section section, Globals.Section subsection, int sectionIndex) {
        // The null checks let a tap before setUp skip closing the drawer instead of failing.
        if (mDrawerLayout != null)
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        if (mCallbacks != null)
            mCallbacks.onNavigationDrawerItemSelected(section, subsection, sectionIndex);
    }
}
