/*
 * Checks the start sequence of MainDrawerActivity. A single SplashScreenFragment is shown in
 * global_container and then removed. After that the pager sits on item 5 with dot 5 selected, the
 * section title is visible, and the logo is shorter than the top layout.
 */
package me.zentalix.aldiyar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainDrawerActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIn.server();
    }

    @Test
    public void startShowsSplashThenHeadlinePage() throws Exception {
        // The activity is only created, not yet started, so the lifecycle callback is registered
        // before any splash view exists. Registering it after a full setup could miss the splash.
        ActivityController<MainDrawerActivity> controller = Robolectric.buildActivity(MainDrawerActivity.class).create();
        MainDrawerActivity activity = controller.get();
        List<Integer> splashLayouts = new ArrayList<>();
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                // This records the parent id of every splash view. The false argument means
                // fragments in child managers are not watched.
                if (f instanceof MainDrawerActivity.SplashScreenFragment)
                    splashLayouts.add(((ViewGroup) v.getParent()).getId());
            }
        }, false);
        controller.start().resume().visible();
        // An empty global_container means the splash has been removed.
        StandIn.waitFor(() -> ((ViewGroup) activity.findViewById(R.id.global_container)).getChildCount() == 0);
        // Exactly one splash view was made, and it was placed in global_container.
        assertEquals(Collections.singletonList(R.id.global_container), splashLayouts);

        ViewPager pager = activity.findViewById(R.id.pager);
        // Indicator dots line up with pager items, so dot 5 is the selected one and dot 4 is not.
        assertEquals(5, pager.getCurrentItem());
        ViewGroup dots = activity.findViewById(R.id.indicatiorLayout);
        assertEquals(R.drawable.selected, shadowOf(((ImageView) dots.getChildAt(5)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.notseleted, shadowOf(((ImageView) dots.getChildAt(4)).getDrawable()).getCreatedFromResId());
        TextView title = activity.findViewById(R.id.sectionTextView);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("آخر الأخبار", title.getText().toString());
        assertTrue(activity.findViewById(R.id.logoImageView).getLayoutParams().height < activity.findViewById(R.id.topLayout).getLayoutParams().height);
    }
}
