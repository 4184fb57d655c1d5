/*
 * Drives MainDrawerActivity under Robolectric with native graphics on a 400 by 800 dp screen. It
 * waits until the pull-to-zoom list's adapter reports more than one item, then sleeps and calls
 * StandIn.idle. Next it reads the section label and the article titles from that adapter, and
 * finally draws the decor view into a bitmap.
 */
package me.zentalix.aldiyar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ecloud.pulltozoomview.PullToZoomListViewEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import me.zentalix.aldiyar.DataObjects.NewsFeedData;

/**
 * The app as its users start it (README's start command, not part of the test run): starts the
 * stand-in servers, launches MainDrawerActivity, prints what the first screen shows and saves it
 * as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in servers on " + StandIn.server().url());
        MainDrawerActivity activity = Robolectric.setupActivity(MainDrawerActivity.class);
        PullToZoomListViewEx list = activity.findViewById(R.id.list);
        StandIn.waitFor(() -> list.getPullRootView().getAdapter() != null && list.getPullRootView().getAdapter().getCount() > 1);
        Thread.sleep(1500);
        StandIn.idle();

        System.out.println("Section: " + ((TextView) activity.findViewById(R.id.sectionTextView)).getText());
        ListAdapter adapter = list.getPullRootView().getAdapter();
        // Adapter items that are not NewsFeedData objects are skipped, so only article titles are
        // printed.
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) instanceof NewsFeedData)
                System.out.println("  " + ((NewsFeedData) adapter.getItem(i)).getTitle());

        View screen = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size, and ARGB_8888 keeps four bytes per
        // pixel.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist or FileOutputStream throws; try-with-resources
        // closes the file even when compress fails, and PNG ignores the quality of 100.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }
}
