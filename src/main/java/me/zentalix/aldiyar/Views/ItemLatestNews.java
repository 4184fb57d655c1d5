/*
 * A list row for the latest-news page that shows a square thumbnail, a title, a date and a time
 * from one NewsFeedData. The constructor inflates the layout and sizes its parts as fractions of
 * the given width. load then fills the texts and asks Universal Image Loader's shared instance to
 * fetch the thumbnail with the options built here.
 */
package me.zentalix.aldiyar.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import me.zentalix.aldiyar.DataObjects.NewsFeedData;
import me.zentalix.aldiyar.R;
import me.zentalix.aldiyar.UILApplication;

public class ItemLatestNews extends RelativeLayout {

    ImageView imageView;
    TextView titleTextView;
    TextView dateTextView;
    TextView timeTextView;

    DisplayImageOptions options;

    int mWidth;

    @SuppressLint("WrongViewCast")
    public ItemLatestNews(Context context, int width) {
        super(context);

        mWidth = width;

        View view = inflate(getContext(), R.layout.item_latest_news_layout, null);
        addView(view);

        // Loading options: a small placeholder while loading, for empty URIs and on failure, disk
        // caching, full-colour ARGB_8888 bitmaps, exact scaling to the view size, and EXIF
        // orientation applied.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.placeholdersmall)
                .showImageOnFail(R.drawable.placeholdersmall)
                .showImageOnLoading(R.drawable.placeholdersmall)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true)
                .build();

        imageView = (ImageView) findViewById(R.id.imageView);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Sizes scale with width by integer division: a width of 1000 gives a 260-pixel image, a
        // 230-pixel image layout, a 180-pixel inner layout and a 550-pixel title.
        imageView.getLayoutParams().width = (mWidth * 26) / 100;
        imageView.getLayoutParams().height = (mWidth * 26) / 100;

        RelativeLayout imageLayout = (RelativeLayout) findViewById(R.id.imageLayout);
        imageLayout.getLayoutParams().width = (mWidth * 23) / 100;
        imageLayout.getLayoutParams().height = (mWidth * 23) / 100;

        View relativeLayout = findViewById(R.id.relativeLayout);
        relativeLayout.getLayoutParams().width = (mWidth * 18) / 100;
        relativeLayout.getLayoutParams().height = (mWidth * 18) / 100;

        titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setTextColor(Color.parseColor("#0D4050"));
        titleTextView.setMaxLines(3);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setTypeface(UILApplication.DefaultTypeFace);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleTextView.getLayoutParams().width = (mWidth * 55) / 100;

        dateTextView = (TextView) findViewById(R.id.dateTextView);
        dateTextView.setTextColor(Color.DKGRAY);
        dateTextView.setTypeface(UILApplication.DefaultTypeFace);
        dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

        timeTextView = (TextView) findViewById(R.id.timeTextView);
        timeTextView.setTextColor(Color.RED);
        timeTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
    }

    public void load(Object articleObject) {
        NewsFeedData news = (NewsFeedData) articleObject;

        titleTextView.setText(news.getTitle());
        String date = news.getDate();
        // Keeps only the text before the fixed marker: if the marker starts at index 10,
        // characters 0 to 9 remain. If the marker is missing, indexOf returns -1, substring throws
        // and the full date is kept; a null date also throws and stays null.
        try {
            date = date.substring(0,date.indexOf("الساعة"));
        } catch (Exception ignored) {

        }
        dateTextView.setText(date);
        String time = news.getTime();
        timeTextView.setText(time);

        // When there is no image URL nothing is requested, so the view keeps whatever it showed
        // before.
        if (news.getImage() != null)
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(news.getImage(), imageView,
                    options);
    }
}
