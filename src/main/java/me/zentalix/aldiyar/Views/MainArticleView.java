/*
 * A large headline card with an image under a bold, centred, shadowed title. Both constructors
 * inflate the same layout and call doLayout, which builds image options and styles the title. load
 * sets the title and, when the article has an image URL, fetches the image with Glide into the
 * image view.
 */
package me.zentalix.aldiyar.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import me.zentalix.aldiyar.DataObjects.NewsFeedData;
import me.zentalix.aldiyar.R;
import me.zentalix.aldiyar.UILApplication;

public class MainArticleView extends RelativeLayout {

    ImageView articleImageView;
    TextView titleTextView;

    DisplayImageOptions options;

    int mHeight;

    /**
     * The height is read only by the bitmap pre-processor; the XML constructor leaves it at 0.
     */
    public MainArticleView(Context context, int height) {
        super(context);

        mHeight = height;

        View view = inflate(context, R.layout.component_main_article_view, null);
        addView(view);
        doLayout();
    }

    public MainArticleView(Context context ,AttributeSet attrs) {
        super(context, attrs);
        View view = inflate(context, R.layout.component_main_article_view, null);
        addView(view);
        doLayout();
    }

    void doLayout() {

        // Universal Image Loader options: the big placeholder for empty URIs and failures, the
        // view cleared before each load, disk caching, exact scaling, RGB_565 bitmaps and a 100 ms
        // fade-in.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.placeholderbig)
                .showImageOnFail(R.drawable.placeholderbig)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .preProcessor(new BitmapProcessor() {

                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        // Stretches each decoded bitmap to mHeight pixels high at its own width,
                        // without filtering: an 800 by 450 bitmap with mHeight 600 becomes 800 by
                        // 600.
                        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), mHeight, false);
                    }
                })
                .displayer(new FadeInBitmapDisplayer(100))
                .build();

        articleImageView = (ImageView) findViewById(R.id.articleImageView);
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setTypeface(UILApplication.DefaultTypeFace, Typeface.BOLD);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setShadowLayer(2, -1, -1, Color.BLACK);
    }

    public void load(Object article) {
        NewsFeedData articleObject = (NewsFeedData) article;

        titleTextView.setText(articleObject.getTitle());

        // With no image URL the previous image stays in the view, even though the title has
        // changed.
        if (articleObject.getImage() == null) return;

        Glide.with(articleImageView)
                .load(articleObject.getImage())
                .into(articleImageView);
    }
}
