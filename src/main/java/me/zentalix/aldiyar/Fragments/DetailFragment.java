/*
 * Shows one news article in a fragment: header texts, a picture, an HTML body in a WebView and a
 * bottom bar with font-size, favorites and share controls. The article travels as a serialized
 * NewsFeedData through the arguments bundle or saved state into feed, which onCreate sets before
 * anything else reads it. onCreateView picks a layout, sizes every view as a percentage of the
 * screen and sets up the WebView, and onActivityCreated then fills those views through load(). A
 * nested WebChromeClient shows full-screen web content over the window, and the back key closes it
 * through inCustomView and hideCustomView.
 */
package me.zentalix.aldiyar.Fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import me.zentalix.aldiyar.Configuration.Configuration;
import me.zentalix.aldiyar.Configuration.Globals;
import me.zentalix.aldiyar.DataManager;
import me.zentalix.aldiyar.DataObjects.NewsFeedData;
import me.zentalix.aldiyar.LocalResourcesManager;
import me.zentalix.aldiyar.R;
import me.zentalix.aldiyar.UILApplication;

/**
 * Fragment whose lifecycle callbacks must run in the framework order: onCreate, then onCreateView,
 * then onActivityCreated, because each step reads fields the one before it set.
 */
public class DetailFragment extends Fragment {
    /**
     * Bundle key used both for the creation arguments and for the saved instance state, so both
     * paths store the article under the same name.
     */
    private static final String ARG_OBJECT = "object";

    RelativeLayout socialMediaLayout;
    /**
     * Created in onCreateView; the article HTML is loaded into it in load() and again on each
     * font-size change.
     */
    WebView webView;
    NewsFeedData feed;
    ImageView articleImageView, separator, separator1, separator2, clockImageView, shareImageView;
    TextView titleTextView, authorTextView, dateTextView, shareTextView, subsectionTextView;
    Button increaseFontButton, decreaseFontButton, favoritesButton;
    DisplayImageOptions options;
    DataManager dataManager;
    DetailFragmentListener delegate;
    /**
     * Display size in pixels, read once in onCreate; every percentage-based size in doLayout and
     * doSocialMediaSharing is taken from these two values.
     */
    int height, width, mDefaultTextSize;
    MyWebChromeClient chromeClient;
    Tracker mTracker;

    /**
     * The argument is cast to NewsFeedData before it is stored, so passing any other type throws
     * ClassCastException here rather than later in onCreate.
     */
    public static DetailFragment newInstance(Object object) {
        DetailFragment fragment = new DetailFragment();
        final Bundle args = new Bundle();

        args.putSerializable(ARG_OBJECT, (NewsFeedData)object);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Takes the display size from the window, opens the DataManager and sets feed, all before
     * onCreateView runs, which reads feed without a null check to choose its layout.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics displaymetrics = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        width = displaymetrics.widthPixels;
        height = displaymetrics.heightPixels;

        dataManager = new DataManager(getActivity());
        Bundle bundle = getArguments();

        // The arguments are cleared, so a fragment made again (after rotation) reads its article
        // from the state saved in onSaveInstanceState.
        feed = (NewsFeedData) (savedInstanceState != null ? savedInstanceState : bundle).get(ARG_OBJECT);
        bundle.clear();
    }

    /**
     * Writes the current article back under ARG_OBJECT so onCreate can recover it even after the
     * arguments bundle has been cleared.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(ARG_OBJECT, feed);
    }

    /**
     * Runs after onCreateView, so load() finds the views and the image options already set up; the
     * article is then recorded as read through the DataManager.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        load();
        dataManager.AddToLatestRead(feed);
        //Listen for back button
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // The root view is made focusable and given focus so it receives key events; back is
        // consumed only on key-down while a full-screen custom view is showing, otherwise it falls
        // through to normal handling.
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && inCustomView()) {
                    hideCustomView();
                    return true;
                }
                return false;
            }
        });

        // The tracker is fetched here, after load(), and the favorites handler checks it for null
        // before sending an event.
        mTracker = ((UILApplication) getActivity().getApplication()).getDefaultTracker();

    }

    /**
     * The layout depends on the article: the category id of the politics latest-news section gets
     * its own layout, and every other id gets the general detail layout; both must contain all the
     * ids looked up below.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;

        if (feed.getCategoryId() == Globals.GetSectionIdentifier(Globals.Section.SECTIONPOLITICSLATESTNEWS)) {
            rootView = inflater.inflate(R.layout.fragment_latest_news_detail, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_detail, container, false);
        }
        articleImageView = (ImageView) rootView.findViewById(R.id.articleImageView);
        subsectionTextView = (TextView) rootView.findViewById(R.id.subSectionTextView);
        separator = (ImageView) rootView.findViewById(R.id.separator);
        separator1 = (ImageView) rootView.findViewById(R.id.separator1);
        separator2 = (ImageView) rootView.findViewById(R.id.separator2);
        clockImageView = (ImageView) rootView.findViewById(R.id.clockImageView);
        titleTextView = (TextView) rootView.findViewById(R.id.titleTextView);
        authorTextView = (TextView) rootView.findViewById(R.id.authorTextView);
        dateTextView = (TextView) rootView.findViewById(R.id.dateTextView);
        webView = (WebView) rootView.findViewById(R.id.webView);
        clockImageView = (ImageView) rootView.findViewById(R.id.clockImageView);
        shareTextView = (TextView) rootView.findViewById(R.id.shareTextView);
        shareImageView = (ImageView) rootView.findViewById(R.id.shareImageView);
        socialMediaLayout = (RelativeLayout) rootView.findViewById(R.id.bottomLayout);
        increaseFontButton = (Button) rootView.findViewById(R.id.increaseFontButton);
        decreaseFontButton = (Button) rootView.findViewById(R.id.decreaseFontButton);
        favoritesButton = (Button) rootView.findViewById(R.id.favoritesButton);

        // Order matters: doLayout builds the image options that load() uses later, and initWebView
        // creates chromeClient and reads the stored font size before the font buttons can change
        // it.
        doLayout();
        initWebView();
        doSocialMediaSharing();
        return rootView;
    }

    /**
     * Sizes and styles the header views from the screen dimensions. Example with a 1080x1920
     * screen: separators become 1080*90/100 = 972 px wide and the clock icon 1920*4/100 = 76 px
     * square, because integer division drops the fraction.
     */
    void doLayout() {
        // Images are cached on disk, decoded as RGB_565 with EXIF orientation applied, and faded
        // in over 300 ms.
        options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .preProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        // Each downloaded bitmap is rescaled to 30% of the screen height with its
                        // width kept in proportion. Example: screen height 1920 gives 576; for an
                        // 800x600 bitmap calculateWidth gives ratio 57600/600 = 96 and width
                        // 96*800/100 = 768, so the result is 768x576.
                        return Bitmap.createScaledBitmap(bitmap, calculateWidth(DetailFragment.this.height * 30 / 100, width, height), DetailFragment.this.height * 30 / 100, false);
                    }
                }).displayer(new FadeInBitmapDisplayer(300)).build();

        // A tap on the picture passes the article's image URL to the listener, if one has been
        // set.
        articleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null)
                    delegate.onImageClicked(feed.getImage());
            }
        });

        ((RelativeLayout.LayoutParams) separator.getLayoutParams()).topMargin = height * 3 / 100;
        separator.getLayoutParams().width = width * 90 / 100;

        clockImageView.getLayoutParams().width = height * 4 / 100;
        clockImageView.getLayoutParams().height = height * 4 / 100;
        ((RelativeLayout.LayoutParams) clockImageView.getLayoutParams()).topMargin = height * 2 / 100;
        ((RelativeLayout.LayoutParams) clockImageView.getLayoutParams()).rightMargin = height * 3 / 100;

        subsectionTextView.setTypeface(UILApplication.DefaultTypeFace, Typeface.BOLD);
        subsectionTextView.setTextColor(Color.parseColor("#0D4050"));
        subsectionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        ((RelativeLayout.LayoutParams) subsectionTextView.getLayoutParams()).rightMargin = width * 5 / 100;

        ((RelativeLayout.LayoutParams) titleTextView.getLayoutParams()).topMargin = height * 3 / 100;
        ((RelativeLayout.LayoutParams) titleTextView.getLayoutParams()).rightMargin = width * 5 / 100;
        ((RelativeLayout.LayoutParams) titleTextView.getLayoutParams()).leftMargin = width * 2 / 100;
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setTypeface(UILApplication.TitleTypeFace);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

        authorTextView.getLayoutParams().height = height * 6 / 100;
        ((RelativeLayout.LayoutParams) authorTextView.getLayoutParams()).rightMargin = width * 5 / 100;
        ((RelativeLayout.LayoutParams) authorTextView.getLayoutParams()).leftMargin = width * 2 / 100;
        authorTextView.setMaxLines(1);
        authorTextView.setTextColor(Color.parseColor("#417991"));
        authorTextView.setTypeface(UILApplication.DefaultTypeFace, Typeface.BOLD);
        authorTextView.setEllipsize(TruncateAt.END);
        authorTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

        dateTextView.getLayoutParams().height = height * 10 / 100;
        ((RelativeLayout.LayoutParams) dateTextView.getLayoutParams()).rightMargin = width * 2 / 100;
        ((RelativeLayout.LayoutParams) dateTextView.getLayoutParams()).leftMargin = width * 2 / 100;
        dateTextView.setMaxLines(1);
        dateTextView.setTextColor(Color.DKGRAY);
        dateTextView.setTypeface(UILApplication.DefaultTypeFace);
        dateTextView.setEllipsize(TruncateAt.END);
        dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

        ((RelativeLayout.LayoutParams) separator1.getLayoutParams()).topMargin = height * 3 / 100;
        separator1.getLayoutParams().width = width * 90 / 100;

        shareTextView.setTextColor(Color.parseColor("#0D4050"));
        shareTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
        shareTextView.setTypeface(UILApplication.DefaultTypeFace);
        shareTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                share();
            }
        });

        // The share icon and the share text both call share(), so either one starts the same send
        // intent.
        shareImageView.getLayoutParams().width = height * 5 / 100;
        shareImageView.getLayoutParams().height = height * 5 / 100;
        ((RelativeLayout.LayoutParams) shareImageView.getLayoutParams()).topMargin = height * 3 / 100;
        shareImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                share();
            }
        });

        ((RelativeLayout.LayoutParams) separator2.getLayoutParams()).topMargin = height * 3 / 100;
        ((RelativeLayout.LayoutParams) separator2.getLayoutParams()).bottomMargin = height * 3 / 100;
        separator2.getLayoutParams().width = width * 90 / 100;
    }

    /**
     * Lays out the bottom bar from smallSize, 9% of the screen height. Example with height 1920:
     * smallSize 172, increase button 94 px high, decrease button 60 px, favorites button 68x68 px.
     */
    void doSocialMediaSharing() {
        int smallSize = height * 9 / 100;

        socialMediaLayout.getLayoutParams().height = smallSize;
        ColorDrawable dr = new ColorDrawable(Color.WHITE);
        // Alpha 230 of 255 leaves the white bar slightly see-through.
        dr.setAlpha(230);
        socialMediaLayout.setBackgroundDrawable(dr);
        // An empty listener still makes the bar clickable, so taps on it are consumed instead of
        // reaching the views beneath it.
        socialMediaLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });

        increaseFontButton.getLayoutParams().height = smallSize * 55 / 100;
        increaseFontButton.getLayoutParams().width = width * 7 / 100;
        ((RelativeLayout.LayoutParams) increaseFontButton.getLayoutParams()).leftMargin = width * 5 / 100;
        increaseFontButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The step of 5 is taken only if the size stays within the limit.
                if (mDefaultTextSize + 5 <= Configuration.MAXIMUM_FONT_SIZE) {
                    mDefaultTextSize += 5;
                    webView.getSettings().setDefaultFontSize(mDefaultTextSize);
                    // Caching is switched off and the cache, history and form data are cleared
                    // before the body is rebuilt and loaded again at the new default font size.
                    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webView.clearHistory();
                    webView.clearFormData();
                    webView.clearCache(true);
                    String mime = "text/html; charset=UTF-8";
                    String encoding = "UTF-8";

                    // Same wrapper as in load(): the CSS keeps content and images within the view
                    // width, and the div sets right-to-left text with right alignment.
                    String summary = "<!DOCTYPE html>\n" +
                            "<head></head>\n" +
                            "<body>\n" +
                            "<style type='text/css'>\n" +
                            "* { max-width: 100% !important; padding: 0 }\n" +
                            "img { width: 100% !important }\n" +
                            "p { padding: 8px }\n" +
                            "</style>\n" +
                            "<div style='direction: rtl; text-align: right'>" + feed.getContents() + "</div>";
                    webView.loadData(summary, mime, encoding);
                    webView.refreshDrawableState();
                    webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                }
            }
        });

        decreaseFontButton.getLayoutParams().height = smallSize * 35 / 100;
        decreaseFontButton.getLayoutParams().width = width * 6 / 100;
        ((RelativeLayout.LayoutParams) decreaseFontButton.getLayoutParams()).leftMargin = width * 2 / 100;
        ((RelativeLayout.LayoutParams) decreaseFontButton.getLayoutParams()).topMargin = smallSize * 1 / 100;
        decreaseFontButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Mirror of the increase button: it moves down by 5 only while the result stays at
                // or above MINIMUM_FONT_SIZE. The new size is kept only in mDefaultTextSize, and
                // initWebView reads the stored preference again the next time a view is created.
                if (mDefaultTextSize - 5 >= Configuration.MINIMUM_FONT_SIZE) {
                    mDefaultTextSize -= 5;
                    webView.getSettings().setDefaultFontSize(mDefaultTextSize);
                    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webView.clearHistory();
                    webView.clearFormData();
                    webView.clearCache(true);
                    String mime = "text/html; charset=UTF-8";
                    String encoding = "UTF-8";

                    String summary = "<!DOCTYPE html>\n" +
                            "<head></head>\n" +
                            "<body>\n" +
                            "<style type='text/css'>\n" +
                            "* { max-width: 100% !important; padding: 0 }\n" +
                            "img { width: 100% !important }\n" +
                            "p { padding: 8px }\n" +
                            "</style>\n" +
                            "<div style='direction: rtl; text-align: right'>" + feed.getContents() + "</div>";
                    summary += "</body></html>";
                    webView.loadData(summary, mime, encoding);
                    webView.refreshDrawableState();
                    webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                }
            }
        });

        favoritesButton.getLayoutParams().width = smallSize * 40 / 100;
        favoritesButton.getLayoutParams().height = smallSize * 40 / 100;
        favoritesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // For an article already in favorites, removal waits for the positive answer of a
                // confirmation dialog; the negative answer only dismisses it and leaves the state
                // unchanged.
                if (dataManager.CheckIfFavorites(feed)) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle("\u0647\u0644 \u062a\u0631\u064a\u062f \u0627\u0632\u0627\u0644\u062a\u0647 \u0645\u0646 \u0642\u0627\u0626\u0645\u0629 \u0627\u0644\u062a\u0641\u0636\u064a\u0644\u0627\u062a\u061f");
                    alert.setPositiveButton("\u0646\u0639\u0645", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dataManager.RemoveFromFavorites(feed);
                            favoritesButton.setBackgroundResource(R.drawable.favorites);
                        }
                    });
                    alert.setNegativeButton("\u0643\u0644\u0627", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                } else {
                    // Adding needs no confirmation. The early return below only skips the
                    // analytics event, because the favorite has already been saved and its icon
                    // set.
                    dataManager.AddToFavorites(feed);
                    favoritesButton.setBackgroundResource(R.drawable.favoritesselected);
                    // Analytics
                    if (mTracker == null)
                        return;

                    HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
                    eventBuilder.setAction("Add To Favorites").setCategory("Action");
                    mTracker.send(eventBuilder.build());
                }
            }
        });
    }

    /**
     * Builds a plain-text send intent whose subject is a fixed prefix plus the title, puts the
     * article URL into both the text and the stream extras, and starts it from the hosting
     * activity.
     */
    void share() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Addyiar- " + feed.getTitle());
        try {
            sendIntent.putExtra(Intent.EXTRA_STREAM, feed.getUrl());
        } catch (Exception e) {
        }
        sendIntent.putExtra(Intent.EXTRA_TEXT, feed.getUrl());
        getActivity().startActivity(sendIntent);
    }

    /**
     * Reads an image's bytes through LocalResourcesManager and writes them to image.png at the
     * root of external storage, replacing any earlier file. A null buffer returns before any file
     * is opened; any exception is swallowed after the stream is closed.
     */
    void readImage(String fileName) {
        OutputStream outStream = null;
        try {
            byte[] buffer = LocalResourcesManager.ReadImageFile(getActivity().getApplicationContext(), fileName);
            if (buffer == null)
                return;
            File file = new File(Environment.getExternalStorageDirectory(), "image.png");
            outStream = new FileOutputStream(file);
            outStream.write(buffer);
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            try {
                if (outStream != null)
                    outStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Creates chromeClient, which hideCustomView relies on, enables JavaScript and app cache, and
     * sets the default font size from the stored preference.
     */
    @SuppressLint("SetJavaScriptEnabled")
    void initWebView() {
        chromeClient = new MyWebChromeClient();

        webView.setWebChromeClient(chromeClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setFocusableInTouchMode(false);
        // The stored size is a string that defaults to DEFAULT_FONT_SIZE. A non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        String size = Configuration.ReadSharedPreferences(getActivity(), "textSize", String.valueOf(Configuration.DEFAULT_FONT_SIZE));
        mDefaultTextSize = Integer.valueOf(size);
        webView.getSettings().setDefaultFontSize(mDefaultTextSize);
    }

    /**
     * Fills the views from feed and does nothing if feed is null. It needs doLayout to have built
     * options and the views to be found, which onCreateView ensures before onActivityCreated calls
     * it.
     */
    void load() {
        if (feed == null)
            return;

        // The favorites icon starts out matching the stored favorite state, and the favorites
        // button handler updates it after each change.
        if (dataManager.CheckIfFavorites(feed)) {
            favoritesButton.setBackgroundResource(R.drawable.favoritesselected);
        } else {
            favoritesButton.setBackgroundResource(R.drawable.favorites);
        }
        // A null or empty category hides the subsection label; setText still runs afterwards,
        // which is harmless because the view is gone.
        String category = feed.getCategory();
        if (category == null || category.equals("")) {
            subsectionTextView.setVisibility(View.GONE);
        }
        subsectionTextView.setText(category);
        titleTextView.setText(feed.getTitle());
        dateTextView.setText(feed.getDate());
        if (feed.getAuthor() != null && !feed.getAuthor().equals("")) {
            authorTextView.setText(feed.getAuthor());
        } else {
            authorTextView.setVisibility(View.GONE);
        }

        // Without contents nothing is loaded, and the WebView keeps whatever it showed before.
        if (feed.getContents() != null) {
            String summary = "<!DOCTYPE html>\n" +
                    "<head></head>\n" +
                    "<body>\n" +
                    "<style type='text/css'>\n" +
                    "* { max-width: 100% !important; padding: 0 }\n" +
                    "img { width: 100% !important }\n" +
                    "p { padding: 8px }\n" +
                    "</style>\n" +
                    "<div style='direction: rtl; text-align: right'>" + feed.getContents() + "</div></body></html>";
            String mime = "text/html; charset=UTF-8";
            String encoding = "UTF-8";

            webView.loadData(summary, mime, encoding);
        }

        // A missing image URL removes the picture and zeroes its height so it takes no space; a
        // failed download hides the view through the listener below.
        if (feed.getImage() == null || feed.getImage().equals("")) {
            //Hide image
            articleImageView.setVisibility(View.GONE);
            articleImageView.getLayoutParams().height = 0;
        } else {
            ImageLoader.getInstance().displayImage(feed.getImage(), articleImageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    //Hide image
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }
            });
        }
    }

    /**
     * Replaces the page with an empty document through JavaScript once the view is torn down;
     * onDetach repeats the same step and then tells the listener.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            webView.clearView();
            webView.loadUrl("javascript:document.open();document.close();");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (webView != null) {
            webView.clearView();
            webView.loadUrl("javascript:document.open();document.close();");
        }
        if (delegate != null) {
            delegate.onDetach();
        }
    }

    /**
     * The listener is optional; every call to it in this class is guarded by a null check.
     */
    public void setDetailFragmentListener(DetailFragmentListener delegate) {
        this.delegate = delegate;
    }

    /**
     * Callbacks for the host: onImageClicked receives the article's image URL when the picture is
     * tapped, and onDetach is sent from this fragment's onDetach.
     */
    public interface DetailFragmentListener {
        void onImageClicked(String image);

        void onRelatedArticleClicked(Object object);

        void onVideoClicked();

        void onDetach();
    }

    /**
     * Fits the view's bitmap inside a square of boundBoxInDp pixels, keeping the aspect ratio.
     * Example: bound 300 and a 600x400 bitmap give xScale 0.5 and yScale 0.75, so scale 0.5 and a
     * 300x200 result. The drawable must be a BitmapDrawable and the layout params LinearLayout
     * params, or the casts throw.
     */
    private void scaleImage(ImageView view, int boundBoxInDp) {
        // Get the ImageView and its bitmap
        Drawable drawing = view.getDrawable();
        Bitmap bitmap = ((BitmapDrawable) drawing).getBitmap();

        // Get current dimensions
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Determine how much to scale: the dimension requiring less scaling is
        // closer to the its side. This way the image always stays inside your
        // bounding box AND either x/y axis touches it.
        float xScale = ((float) boundBoxInDp) / width;
        float yScale = ((float) boundBoxInDp) / height;
        float scale = (xScale <= yScale) ? xScale : yScale;

        // Create a matrix for the scaling and add the scaling data
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        // Create a new bitmap and convert it to a format understood by the ImageView
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        BitmapDrawable result = new BitmapDrawable(scaledBitmap);
        width = scaledBitmap.getWidth();
        height = scaledBitmap.getHeight();

        // Apply the scaled bitmap
        view.setImageDrawable(result);

        // Now change ImageView's dimensions to match the scaled image
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * Converts dp to pixels with the screen density and rounds. Example: 10 dp at density 2.75
     * gives 27.5, rounded to 28.
     */
    private int dpToPx(int dp) {
        float density = getActivity().getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }

    /**
     * Scales previousHeight by previousWidth/newWidth through a whole-percent ratio, and returns 0
     * when newWidth is zero or negative. Example: (400, 200, 300) gives ratio 200 and result 600.
     */
    private int calculateHeight(int previousWidth, int newWidth, int previousHeight) {
        if (newWidth <= 0)
            return 0;
        int ratio = previousWidth * 100 / newWidth;
        return ratio * previousHeight / 100;
    }

    /**
     * Used by the image preprocessor with (target height, bitmap width, bitmap height): the result
     * is bitmap width times target/actual height, with the ratio truncated to a whole percent, so
     * widths come out slightly small.
     */
    private int calculateWidth(int previousHeight, int previousWidth, int newHeight) {
        int ratio = previousHeight * 100 / newHeight;
        return ratio * previousWidth / 100;
    }

    /**
     * True while MyWebChromeClient is showing a full-screen view; the back-key listener uses it to
     * decide whether to consume back.
     */
    public boolean inCustomView() {
    return (mCustomView != null);
}

    /**
     * Delegates to the chrome client, which returns at once when nothing is showing.
     */
    public void hideCustomView() {
        chromeClient.onHideCustomView();
    }
    /**
     * Set and cleared only by MyWebChromeClient; non-null means the full-screen container is
     * attached to the window's decor view.
     */
    private View mCustomView;

    /**
     * Handles full-screen requests from the web page by placing the page's view in a black
     * container on top of the activity window, and removing it again on hide.
     */
    private class MyWebChromeClient extends WebChromeClient {

        private FullscreenHolder mFullscreenContainer;
        private CustomViewCallback mCustomViewCallback;
        private int mOriginalOrientation;
        FrameLayout decor;

        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one full-screen view may be shown at a time: a second request is refused at
            // once through its callback.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }

            mOriginalOrientation = getActivity().getRequestedOrientation();

            // The decor view is cast to FrameLayout, so this relies on the window's decor being a
            // FrameLayout; the container is added there to cover the whole window.
            decor = (FrameLayout) getActivity().getWindow().getDecorView();
            mFullscreenContainer = new FullscreenHolder(getActivity());
            mFullscreenContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT);
            decor.addView(mFullscreenContainer, ViewGroup.LayoutParams.MATCH_PARENT);
            mCustomView = view;
            mCustomViewCallback = callback;
            getActivity().setRequestedOrientation(mOriginalOrientation);
        }

        public void onHideCustomView() {

            if (mCustomView == null)
                return;

            // Detaches the container, clears the shared mCustomView so inCustomView becomes false,
            // tells the WebView the view is hidden, and reloads the page.
            decor.removeView(mFullscreenContainer);
            mFullscreenContainer = null;
            mCustomView = null;
            mCustomViewCallback.onCustomViewHidden();

            webView.reload();
        }


        /**
         * Black full-window container for the page's full-screen view.
         */
        class FullscreenHolder extends FrameLayout {

            public FullscreenHolder(Context ctx) {
                super(ctx);
                setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
            }

            /**
             * Returning true consumes every touch that reaches the container, so nothing passes
             * through to the article layout underneath.
             */
            @Override
            public boolean onTouchEvent(MotionEvent evt) {
                return true;
            }
        }

    }
}
