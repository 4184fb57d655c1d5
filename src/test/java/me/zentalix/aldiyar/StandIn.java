package me.zentalix.aldiyar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ecloud.pulltozoomview.PullToZoomListViewEx;

import java.lang.reflect.Field;
import java.time.Duration;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in servers of stubs/server once, points the app's addresses at them, and waits
 * on the main looper for answers that arrive from other threads.
 */
public final class StandIn {

    static StandInServer server;

    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = StandInServer.start(0);
            System.setProperty("aldiyar.server", server.url());
        }
        return server;
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (met(condition))
                return;
            Thread.sleep(20);
        }
        assertTrue("condition not met in 10 s", condition.getAsBoolean());
    }

    /**
     * A condition that can't be checked yet, such as a list that has no adapter before the first
     * answer, counts as not met.
     */
    static boolean met(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Shows the main pager's page at position and waits until its fragment has a view.
     */
    public static View page(MainDrawerActivity activity, int position) throws InterruptedException {
        activity.mViewPager.setCurrentItem(position);
        waitFor(() -> activity.mSectionsPagerAdapter.getRegisteredFragment(position) != null
                && activity.mSectionsPagerAdapter.getRegisteredFragment(position).getView() != null);
        return activity.mSectionsPagerAdapter.getRegisteredFragment(position).getView();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Draws the screen frame after frame for a second, as the device would, so that what settles
     * while it is drawn (a drawer sliding in) ends.
     */
    public static void frames(Activity activity) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getWindow().getDecorView().draw(new Canvas(bitmap));
        }
    }

    /**
     * The adapter a fragment set on a pull-to-zoom list, without the list's header.
     */
    public static ListAdapter adapter(PullToZoomListViewEx list) {
        ListAdapter adapter = list.getPullRootView().getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /**
     * Scrolls the list to its last row and stops there, as a user's scroll would end.
     */
    public static void scrollToEnd(PullToZoomListViewEx list) throws Exception {
        ListView listView = list.getPullRootView();
        listView.setSelection(listView.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        scrollStops(listView);
    }

    /**
     * Scrolls to the end while the news API can't be reached, waits until the page's bottom loader
     * is hidden, then scrolls to the end again with the API back.
     */
    public static void failThenScrollToEnd(View page, PullToZoomListViewEx list) throws Exception {
        String address = MainDrawerActivity.dataManager._URL;
        MainDrawerActivity.dataManager._URL = "http://127.0.0.1:9/";
        scrollToEnd(list);
        waitFor(() -> page.findViewById(R.id.bottomLoader).getVisibility() == View.GONE);
        MainDrawerActivity.dataManager._URL = address;
        scrollToEnd(list);
    }

    /**
     * Tells the list's scroll listener that a scroll has stopped where the list is.
     */
    public static void scrollStops(ListView listView) throws Exception {
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        ((AbsListView.OnScrollListener) field.get(listView)).onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Scrolls back to the top, drags the list down by distance pixels and lets go.
     */
    public static void pull(PullToZoomListViewEx list, int distance) {
        list.getPullRootView().setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 10; y <= 10 + distance; y += distance / 4)
            list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
    }
}
