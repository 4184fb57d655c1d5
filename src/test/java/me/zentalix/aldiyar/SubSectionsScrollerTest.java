/*
 * Tests the sub-section menu that opens from the section title on page 1 of the main screen.
 * Tapping the title shows a scrim and tiles, tapping a tile reloads the page with that
 * sub-section, and tapping the title or the scrim again closes the menu. setUp opens
 * MainDrawerActivity and waits until the page 1 fragment has a view. After each tap StandIn.frames
 * draws the window for a second so the show or hide animation ends before visibility is checked.
 */
package me.zentalix.aldiyar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ecloud.pulltozoomview.PullToZoomListViewEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.zentalix.aldiyar.Views.SubSectionsScroller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubSectionsScrollerTest {

    MainDrawerActivity activity;
    /**
     * The scrim is topMenuLayout, and its visibility tells whether the menu is open.
     */
    View scrim;
    ViewGroup tiles;

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        activity = Robolectric.setupActivity(MainDrawerActivity.class);
        StandIn.page(activity, 1);
        scrim = activity.findViewById(R.id.topMenuLayout);
        tiles = activity.findViewById(R.id.contentLayout);
    }

    void tapTitle() {
        activity.findViewById(R.id.sectionTextView).performClick();
        StandIn.frames(activity);
    }

    @Test
    public void tileReloadsThePageWithItsSubSection() throws Exception {
        tapTitle();
        assertEquals(View.VISIBLE, scrim.getVisibility());
        assertEquals(4, tiles.getChildCount());
        // findViewWithTag compares tags with equals, so the autoboxed Integer 21 finds the tile
        // tagged with that value.
        SubSectionsScroller.SectionItem lebanon = (SubSectionsScroller.SectionItem) tiles.findViewWithTag(21);
        assertEquals("لبنان", ((TextView) lebanon.findViewById(R.id.text)).getText().toString());
        ImageView image = lebanon.findViewById(R.id.image);
        // The image has loaded once its drawable is no longer built from the placeholderbig
        // resource.
        StandIn.waitFor(() -> image.getDrawable() != null
                && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.placeholderbig);

        // Choosing a tile closes the menu, puts the tile's name in the title and reloads the list,
        // whose zoom header shows the expected headline once the new data has arrived.
        lebanon.performClick();
        StandIn.frames(activity);
        assertEquals(View.GONE, scrim.getVisibility());
        assertEquals("لبنان", ((TextView) activity.findViewById(R.id.sectionTextView)).getText().toString());
        TextView header = ((PullToZoomListViewEx) activity.mSectionsPagerAdapter.getRegisteredFragment(1).getView()
                .findViewById(R.id.list)).getZoomView().findViewById(R.id.titleTextView);
        StandIn.waitFor(() -> header.getText().toString().equals("البلديات تطالب بمستحقاتها"));

        // The menu must still open after a tile was chosen.
        tapTitle();
        assertEquals(View.VISIBLE, scrim.getVisibility());
    }

    @Test
    public void tappingAgainOrTheScrimCloses() throws Exception {
        // A second tap on the title closes the menu that the first one opened.
        tapTitle();
        tapTitle();
        assertEquals(View.GONE, scrim.getVisibility());

        tapTitle();
        assertEquals(View.VISIBLE, scrim.getVisibility());
        scrim.performClick();
        StandIn.frames(activity);
        assertEquals(View.GONE, scrim.getVisibility());
    }
}
