/*
 * Fills a recycling scroll view with publication cells and answers its requests for cells.
 * initPublications creates at most one screen's worth of cells plus two, binds the first
 * publications to them and registers a delegate. That delegate refills a pooled cell with the
 * publication at any requested position. setScrollView must be called before release or reset,
 * which both reach into the scroll view's single child layout.
 */
package me.zentalix.aldiyar.Views.CustomScrollView;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import me.zentalix.aldiyar.DataObjects.NewsFeedData;
import me.zentalix.aldiyar.DataObjects.Publication;
import me.zentalix.aldiyar.DataObjects.RemotePublicationHandler;
import me.zentalix.aldiyar.MainDrawerActivity;
import me.zentalix.aldiyar.Views.PublicationView;

public class WBScrollViewController {

    Context mContext;
    WBScrollView mScrollView;
    ArrayList<View> mViews;
    /**
     * Cell height in pixels; it sets the cell pool size and each cell's position, so it must be
     * set before initPublications.
     */
    int CELL_HEIGHT = 70;
    final int NUMBER_OF_EXTRAS_CELLS = 2;


    public static interface IScrollViewFeedsDataControllerListener {
        public void didFeedSelected(NewsFeedData selectedFeed);
    }

    public static interface IScrollViewPublicationsControllerListener {
        public void didFinishDownload(Publication publication);
        public void didPublicationSelected(Publication publication, RemotePublicationHandler downloadObj);
        public void didDownloadFailed(Publication remotePublication, String error);
        public void didRemovePublication(Publication publication);
    }

    IScrollViewPublicationsControllerListener publicationDelegate;
    IScrollViewFeedsDataControllerListener feedsDataDelegate;


    final int MAX_NUMBER_OF_CELLS = 500;
    ArrayList<Publication> publications;
    ArrayList<NewsFeedData> feeds = new ArrayList<>();
    /**
     * Visible height used to size the cell pool, defaulting to the activity's screen height.
     */
    int mScreenHeight = MainDrawerActivity.screenHeight;


    int maxNumberOfViews;

    public WBScrollViewController(Context context) {
        mContext = context;
        mViews = new ArrayList<>();
    }

    public void setCellHeight(int height) {
        CELL_HEIGHT = height;
    }

    public void setScrollViewHeight(int height) {
        mScreenHeight = height;
    }

    public void setScrollView(WBScrollView scrollView) {
        mScrollView = scrollView;
        mScrollView.initLayout(MAX_NUMBER_OF_CELLS * CELL_HEIGHT);
    }

    public void release(boolean showIndicator) {
        ((RelativeLayout) mScrollView.getChildAt(0)).removeAllViews();
        mViews.clear();
        if (showIndicator) {
            ProgressBar indicator = new ProgressBar(mContext);
            // A 60 by 60 spinner; half its width is taken from the left margin so it is centred,
            // and it sits at 20% of the screen height.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(60, 60);
            params.topMargin = MainDrawerActivity.screenHeight * 20/100;
            params.leftMargin = MainDrawerActivity.screenWidth/2 - 30;
            indicator.setLayoutParams(params);
            ((RelativeLayout) mScrollView.getChildAt(0)).addView(indicator);
        }
    }

    public void reset() {
        mScrollView.scrollTo(0, 0);
        // After initPublications has set feeds to null, this check skips the release and only
        // scrolls to the top.
        if (feeds != null) {
            release(false);
        }
    }

    public void setScrollViewFeedsDataControllerListener(IScrollViewFeedsDataControllerListener _delegate) {
        feedsDataDelegate = _delegate;
    }

    public void setScrollViewPublicationsControllerListener(IScrollViewPublicationsControllerListener _delegate) {
        publicationDelegate = _delegate;
    }


    /**
     * Drops any shown cells, the pooled views and the feed list first, so null or empty input
     * leaves the list blank.
     */
    public void initPublications(ArrayList<Publication> resource) {

        if (mScrollView != null)
            ((RelativeLayout) mScrollView.getChildAt(0)).removeAllViews();
        mViews.clear();
        feeds = null;

        if (resource == null || resource.size() == 0) {
            return;
        }

        if (mScrollView == null) {
            mScrollView = new WBScrollView(mContext);
            mScrollView.initLayout(MAX_NUMBER_OF_CELLS * CELL_HEIGHT);
        } else {
            ((RelativeLayout) mScrollView.getChildAt(0)).removeAllViews();
        }

        publications = resource;
        // Enough cells to cover the view plus two extra: a height of 1280 with cells of 70 gives
        // 18 + 2 = 20.
        int viewsCount = (mScreenHeight / CELL_HEIGHT)+2;
        for (int i = 0; i < viewsCount; i++) {
            PublicationView view = new PublicationView(mContext);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MainDrawerActivity.screenWidth, CELL_HEIGHT);
            params.topMargin = i * (CELL_HEIGHT);
            view.setLayoutParams(params);
            view.loadView(30, 10, MainDrawerActivity.screenWidth, CELL_HEIGHT);

            // With fewer publications than cells, only one cell per publication is pooled, and
            // that count becomes the pool size.
            if (i < publications.size()) {
                view.setData(publications.get(i));
                view.loadData();
                mViews.add(view);
                ((RelativeLayout) mScrollView.getChildAt(0)).addView(view);
            }
        }

        mScrollView.setOnScrollViewListener(new WBScrollView.IWBScrollViewDelegate() {

            @Override
            public int getItemsCount() {
                // Reports the pool size, not the number of publications.
                return mViews.size();
            }

            @Override
            public View getCellAtIndex(int cellIndex, int arrayItemsIndex) {

                if (mViews == null || mViews.size() == 0) return null;

                // The cell index picks a pooled view and the item index picks the publication
                // bound to it.
                PublicationView view = (PublicationView) mViews.get(cellIndex);
                // A position past the list end returns null, which stops the scroll view from
                // placing further cells.
                if (arrayItemsIndex >= publications.size()) return null;
                Publication resource = publications.get(arrayItemsIndex);
                view.setData(resource);

                view.loadData();
                return view;
            }

            @Override
            public int getCellHeight() {
                return CELL_HEIGHT;
            }
        });
    }



}
