/*
 * Scroll view that reuses a small pool of equal-height cells to show a long list, moving cells as
 * the scroll offset crosses cell borders. A delegate supplies the pool size, the cell height and,
 * for a pool slot and list position, a filled view or null at the end of the list. initLayout must
 * run before any cell is placed, and the delegate must be set before any scroll event, since both
 * its counts are divisors. Over-scroll clamping is also adjusted from the last scroll direction.
 */
package me.zentalix.aldiyar.Views.CustomScrollView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public class WBScrollView extends ScrollView {

    Context mContext;
    RelativeLayout mLayout;
    /**
     * Current and previous vertical offsets from the latest scroll event, read by the over-scroll
     * logic.
     */
    int mTop, mOldTop;
    /**
     * Index of the cell boundary last handled: the scroll offset divided by the cell height.
     */
    int mIndex = 0;
    int mViewIndex;
    int mViewsCount;
    int mCellHeight;
    IWBScrollViewDelegate delegate;
    boolean scrolledDown = true;



    public WBScrollView(Context context) {
        super(context);
        mContext = context;
    }

    public WBScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void initLayout(int maxLayoutHeight) {
        mLayout = new RelativeLayout(mContext);
        mLayout.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mLayout.setLayoutParams(params);
        setVerticalScrollBarEnabled(false);
        addView(mLayout);
    }



    /**
     * Reads the pool size and cell height once, so later changes to the delegate's counts are not
     * seen here.
     */
    void setOnScrollViewListener(IWBScrollViewDelegate _delegate) {
        delegate = _delegate;
        mViewsCount = delegate.getItemsCount();
        mCellHeight = delegate.getCellHeight();
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // Clamping is forced unless a case below passes through the real value: moving up more
        // than 7 pixels while flagged as scrolling down clears the flag and keeps clamping.
        boolean newClampedY = true;
        if (mOldTop - mTop > 7 && scrolledDown) {
            scrolledDown = false;
        } else if (mTop >= mCellHeight*70/100 || scrolledDown) {
            newClampedY = clampedY;
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, newClampedY);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        mTop = t;
        mOldTop = oldt;

        // With a cell height of 70, an offset of 215 gives boundary 3.
        int newIndex = mTop / mCellHeight;

        // A fling can cross several cells in one event, so each crossed cell is placed in turn.
        while (mIndex != newIndex) {
            mIndex += mIndex < newIndex ? 1 : -1;
            mViewIndex = mIndex % mViewsCount;
             // Direction comes from the offset change, not from the loop direction; moving up
             // reuses the slot for position mIndex at the top.
             if (mOldTop - mTop > 0) {
                scrolledDown = false;
                View newView = delegate.getCellAtIndex(mViewIndex, mIndex);
                // A null view means the list has ended, so the loop stops and the parent scroll
                // handling is skipped for this event.
                if (newView == null) return;
                 AddToTop(newView);
            } else {
                 scrolledDown = true;
                if (mViewIndex == 0) mViewIndex = mViewsCount;
                 // Moving down reuses the slot just scrolled off: with a pool of 5 and mIndex 2,
                 // slot 1 gets item 6, placed by AddToBottom at 6 cell heights.
                 View newView = delegate.getCellAtIndex(mViewIndex - 1, (mIndex - 1) + mViewsCount);
                 if (newView == null) return;
                 AddToBottom(newView);
            }
        }

        super.onScrollChanged(l,t,oldl,oldt);
    }

    public void invokeScrollChanged(int newX, int newY, int oldX, int oldY) {
        onScrollChanged(newX, newY, oldX, oldY);
    }

    /**
     * getChildAt returns null for the index -1 of a view not yet added, so only a present view is
     * removed before re-adding. The view must carry RelativeLayout params.
     */
    boolean AddToTop(View view) {

        if (mLayout.getChildAt(mLayout.indexOfChild(view)) != null) mLayout.removeView(view);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.topMargin = mIndex * params.height;
        view.setLayoutParams(params);
        mLayout.addView(view);
        return false;
    }

    boolean AddToBottom(View view) {

        if (mLayout.getChildAt(mLayout.indexOfChild(view)) != null) mLayout.removeView(view);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
        // Places the cell one full pool height below its slot's previous row, matching the list
        // position requested for it.
        params.topMargin = (mViewsCount * params.height)+ ((mIndex - 1) * params.height);
        view.setLayoutParams(params);
        mLayout.addView(view);
        return false;
    }


    public interface IWBScrollViewDelegate {
        public int getItemsCount();
        public View getCellAtIndex(int index, int itemIndex);
        public int getCellHeight();
    }

}
