/*
 * A list row holding two ArticleView cards side by side, which passes a tap on either card to a
 * listener as the article that card shows. The height constructor builds both cards inside the
 * left and right containers of the inflated layout. load posts the fill work to the calling
 * thread's queue, shows or hides each side and attaches click listeners. The article arguments are
 * mapped crosswise, so load(a, b) shows b on the left and a on the right.
 */
package me.zentalix.aldiyar.Views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import me.zentalix.aldiyar.R;

public class ListViewRowItems extends RelativeLayout {

    ArticleView leftArticle;
    ArticleView rightArticle;

    /**
     * Read only when a card is tapped, so it may be set after load but must be set before the
     * first tap.
     */
    RowListViewItemListener delegate;

    RelativeLayout leftArticleLayout;
    RelativeLayout rightArticleLayout;

    int mHeight;

    public interface RowListViewItemListener {
        void onItemClicked(Object item);
    }

    public void setRowListViewItemListener(RowListViewItemListener l) {
        delegate = l;
    }

    public ListViewRowItems(Context context, int height) {
        super(context);

        View view = inflate(getContext(), R.layout.component_listview_row, null);
        addView(view);
        mHeight = height;
        doLayout();
    }

    /**
     * Only inflates the layout: the containers and cards are created by doLayout in the height
     * constructor, so load needs a row built by that constructor.
     */
    public ListViewRowItems(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = inflate(getContext(), R.layout.component_listview_row, null);
        addView(view);
    }

    void doLayout() {

        leftArticleLayout = (RelativeLayout) findViewById(R.id.leftArticleLayout);
        // Both cards get the full row height, which ArticleView uses to size its image and date
        // line.
        leftArticle = new ArticleView(getContext(), mHeight);
        leftArticleLayout.addView(leftArticle);

        rightArticleLayout = (RelativeLayout) findViewById(R.id.rightArticleLayout);
        rightArticle = new ArticleView(getContext(), mHeight);
        rightArticleLayout.addView(rightArticle);
    }

    /**
     * Hides the view of a null side, crossed as in load, and drops both views' click listeners
     * until load sets them again, so a recycled row keeps nothing of its last articles there.
     */
    void clearSides(Object leftArticle, Object rightArticle) {
        leftArticleLayout.setVisibility(rightArticle == null ? View.INVISIBLE : View.VISIBLE);
        leftArticleLayout.setOnClickListener(null);
        rightArticleLayout.setVisibility(leftArticle == null ? View.INVISIBLE : View.VISIBLE);
        rightArticleLayout.setOnClickListener(null);
    }

    public void load(final Object leftArticle, final Object rightArticle) {

        // new Handler() binds to the calling thread's Looper, so load must run on a thread that
        // has one; the cards change only when the queued Runnable runs, after load returns.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The arguments are crossed: rightArticle fills the left view and leftArticle the
                // right one. A null side is hidden and opens nothing.
                clearSides(leftArticle, rightArticle);
                // A missing article makes its card transparent and leaves its old title and image
                // in place, hidden behind the invisible container.
                if (rightArticle == null) {
                    ListViewRowItems.this.leftArticle.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    ListViewRowItems.this.leftArticle.setBackgroundColor(Color.WHITE);
                    ListViewRowItems.this.leftArticle.load(rightArticle);
                    leftArticleLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Captures the article given to this call, so a recycled row reports
                            // its current article, not an earlier one.
                            delegate.onItemClicked(rightArticle);
                        }
                    });
                }

                if (leftArticle == null) {
                    ListViewRowItems.this.rightArticle.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    ListViewRowItems.this.rightArticle.setBackgroundColor(Color.WHITE);
                    ListViewRowItems.this.rightArticle.load(leftArticle);
                    rightArticleLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            delegate.onItemClicked(leftArticle);
                        }
                    });
                }
            }
        });
    }

    /**
     * latestNewsPage must not be null whenever a side has an article, because ArticleView unboxes
     * it.
     */
    public void load(final Object leftArticle, final Object rightArticle, final Boolean latestNewsPage) {

        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Uses the same crossed mapping as the two-argument load; latestNewsPage goes to
                // both cards, so each shows its date or its author.
                clearSides(leftArticle, rightArticle);
                if (rightArticle == null) {
                    ListViewRowItems.this.leftArticle.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    ListViewRowItems.this.leftArticle.setBackgroundColor(Color.WHITE);
                    ListViewRowItems.this.leftArticle.load(rightArticle,latestNewsPage);
                    leftArticleLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            delegate.onItemClicked(rightArticle);
                        }
                    });
                }

                if (leftArticle == null) {
                    ListViewRowItems.this.rightArticle.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    ListViewRowItems.this.rightArticle.setBackgroundColor(Color.WHITE);
                    ListViewRowItems.this.rightArticle.load(leftArticle, latestNewsPage);
                    rightArticleLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            delegate.onItemClicked(leftArticle);
                        }
                    });
                }
            }
        });
    }
}
