/*
 * A card showing an article's image and title, and optionally its date or author, sized from a
 * height given by its creator. Both constructors inflate the same layout and call doLayout, which
 * styles the text views and sizes the image and the date line; load then fills them from a
 * NewsFeedData and fetches the image with Glide.
 */
package me.zentalix.aldiyar.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import me.zentalix.aldiyar.DataObjects.NewsFeedData;
import me.zentalix.aldiyar.R;
import me.zentalix.aldiyar.UILApplication;

public class ArticleView extends RelativeLayout {

    ImageView articleImageView;
    TextView titleTextView;
    TextView dateTextView;

    DisplayImageOptions options;

    /**
     * Card height in pixels from the first constructor; the XML constructor leaves it at 0, which
     * sizes the image and the date line to 0.
     */
    int mHeight;

    public ArticleView(Context context, int height) {
        super(context);
        mHeight = height;

        View view = inflate(context, R.layout.component_article_view, null);
        addView(view);
        doLayout();
    }

    public ArticleView(Context context, AttributeSet attrs) {
        super(context,attrs);
        View view = inflate(context, R.layout.component_article_view, null);
        addView(view);
        doLayout();
    }

    void doLayout() {
        // Universal Image Loader options: a small placeholder while loading, for empty URIs and on
        // failure, disk caching, 16-bit RGB_565 bitmaps and a 400 ms fade-in.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.placeholdersmall)
                .showImageOnFail(R.drawable.placeholdersmall)
                .showImageOnLoading(R.drawable.placeholdersmall)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(400))
                .build();

        articleImageView = (ImageView) findViewById(R.id.articleImageView);
        articleImageView.getLayoutParams().height = (mHeight * 45) / 100;
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setPadding(5,0,5,0);
        titleTextView.setMaxLines(4);
        titleTextView.setGravity(Gravity.TOP | Gravity.RIGHT);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setTypeface(UILApplication.DefaultTypeFace);

        dateTextView = (TextView) findViewById(R.id.dateTextView);
        dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        dateTextView.setEllipsize(TextUtils.TruncateAt.END);
        dateTextView.setTextColor(Color.parseColor("#0D4050"));
        dateTextView.setMaxLines(1);
        dateTextView.setText("");
        dateTextView.getLayoutParams().height = (mHeight * 13) / 100;
        dateTextView.setTypeface(UILApplication.DefaultTypeFace);
        dateTextView.setPadding(0,0,10,5);

    }

    /**
     * Casts to NewsFeedData, so any other type throws; the date line is left as it was.
     */
    public void load(Object article) {
        NewsFeedData articleObject = (NewsFeedData) article;

        titleTextView.setText(articleObject.getTitle());

        Glide.with(getContext())
                .load(articleObject.getImage())
                .into(articleImageView);
    }

    /**
     * latestNewsPage is unboxed, so it must not be null; true shows the date and false the author.
     */
    public void load(Object article, Boolean latestNewsPage) {
        NewsFeedData articleObject = (NewsFeedData) article;

        titleTextView.setText(articleObject.getTitle());
        if(latestNewsPage)
            dateTextView.setText(articleObject.getDate());
        else
            dateTextView.setText(articleObject.getAuthor());

        Glide.with(getContext())
                .load(articleObject.getImage())
                .into(articleImageView);
    }
}
