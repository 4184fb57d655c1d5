/*
 * Shows one news section as a pull-to-zoom list: the first article fills a zoomable header and the
 * rest are laid out two per row. Articles arrive page by page from the shared DataManager through
 * a RemoteResourceHandler. Its finish, fail and cancel callbacks parse the response and either
 * rebuild the list or extend it. pageIndex ties each request to the answer that is accepted.
 * Scrolling to the last row asks for the next page, and pulling the header past a threshold
 * reloads page 1. A MainSectionListener receives item clicks and learns whether the list sits at
 * its very top.
 */
package me.zentalix.aldiyar.Fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ecloud.pulltozoomview.PullToZoomBase;
import com.ecloud.pulltozoomview.PullToZoomListViewEx;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import java.util.ArrayList;

import me.zentalix.aldiyar.Configuration.Configuration;
import me.zentalix.aldiyar.Configuration.Globals;
import me.zentalix.aldiyar.DataManager;
import me.zentalix.aldiyar.DataObjects.NewsFeedData;
import me.zentalix.aldiyar.DataObjects.ServerDataResponse;
import me.zentalix.aldiyar.MainDrawerActivity;
import me.zentalix.aldiyar.R;
import me.zentalix.aldiyar.Tools.Parser;
import me.zentalix.aldiyar.UILApplication;
import me.zentalix.aldiyar.Views.GifView;
import me.zentalix.aldiyar.Views.ListViewRowItems;

public class MainFragment extends Fragment {

    /**
     * Callbacks to the host. showIndicators and hideIndicators follow whether the list is scrolled
     * fully to its top. onItemClicked receives the clicked article with identifier 0 from both the
     * header and the rows.
     */
    public interface MainSectionListener {
        void showIndicators();
        void hideIndicators();
        void onItemClicked(Object object, int identifier);
    }

    /**
     * Bundle key for the section id, read back in onActivityCreated.
     */
    private static final String ARG_SECTION_IDENTIFIER = "section_number";
    MainSectionListener delegate;
    PullToZoomListViewEx listView;
    RelativeLayout zoomView;
    /**
     * Articles shown in rows: the first page without its header entry, grown by later pages. The
     * adapter wraps this same list object.
     */
    ArrayList list;
    /**
     * The last page-1 parse result as returned, header entry included, or an empty list when
     * nothing was parsed.
     */
    ArrayList<Object> objects;
    DefaultAdapter adapter;
    TextView errorTextView;
    GifView loader;
    ProgressBar bottomLoader;
    int mTrackingIdentifier = -1;
    /**
     * Pull distance in pixels, 15% of screen height, beyond which releasing the header reloads
     * page 1.
     */
    int mScrollingOffset;
    int sectionIdentifier;
    DataManager dataManager;
    RemoteResourceHandler handler;
    /**
     * The page last requested, starting at 1. It is raised before each next-page request and
     * lowered again when that request fails or is cancelled.
     */
    int pageIndex = 1;
    /**
     * setHeader casts this to NewsFeedData, so it must hold one when setHeader runs.
     */
    Object firstObject; //setHeader operation
    /**
     * Display size in pixels, fixed in onCreate; most layout sizes below are percentages of
     * height.
     */
    int width;
    int height;
    boolean m_iAmVisible;

    public MainFragment() { }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static MainFragment newInstance(int sectionNumber) {
        // The section number goes into the arguments Bundle, which the framework restores when it
        // recreates the fragment.
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_IDENTIFIER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Example: on a 1080x1920 screen the header becomes 1080x1152, rows 768 px tall, and the
        // reload threshold 288 px.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        width = displaymetrics.widthPixels;
        height = displaymetrics.heightPixels;

        //Getting data manager
        dataManager = MainDrawerActivity.dataManager;

        // Building the handler here, before any view exists, is fine because its callbacks only
        // touch views once a response arrives.
        initializeHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        loader = (GifView) rootView.findViewById(R.id.loader);
        bottomLoader = (ProgressBar) rootView.findViewById(R.id.bottomLoader);
        // The error text starts hidden and is shown only when a page-1 parse yields no articles.
        errorTextView = (TextView) rootView.findViewById(R.id.errorTextView); errorTextView.setTypeface(Configuration.LIGHT_TYPE_FACE, Typeface.BOLD); errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20); errorTextView.setVisibility(View.GONE);
        errorTextView.setText("\u0644\u0627 \u064a\u0648\u062c\u062f \u0623\u064a \u062e\u0628\u0631 \u0641\u064a \u0647\u0630\u0647  \u0627\u0644\u0641\u0642\u0631\u0629");

        // Integer arithmetic truncates, e.g. height 1900 gives 285.
        mScrollingOffset = (height * 15) / 100;

        //Adjusting loader position
        ((RelativeLayout.LayoutParams)loader.getLayoutParams()).topMargin = ((-1) * height*8/100) - loader.getLayoutParams().height;

        //Adjusting ListView
        zoomView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.component_main_article_view, null, false);
        // The header layout is inflated on its own and handed to the list as its zoom view. It is
        // sized to the full width and 60% of the height.
        listView = (PullToZoomListViewEx) rootView.findViewById(R.id.list);
        listView.setZoomView(zoomView);
        listView.setHeaderViewSize(width, (height * 60) / 100);
        listView.setVerticalScrollBarEnabled(false);
        // The list is fixed to the full screen height.
        listView.getLayoutParams().height = height;
        listView.setZoomEnabled(true);
        listView.setParallax(true);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The section id is read here rather than in onCreate; Load can replace it later.
        sectionIdentifier = getArguments().getInt(ARG_SECTION_IDENTIFIER);
        // onDestroyView drops the handler, so a view made again without onCreate needs a new one.
        if (handler == null) initializeHandler();
        // Attaches the scroll and pull listeners and starts the page-1 request.
        loadListView();
    }

    /**
     * Each android.os.Handler is built without a Looper argument, so it binds to the looper of the
     * calling thread. Called from onCreate or onActivityCreated, that is the main thread, which
     * lets the callbacks touch views.
     */
    void initializeHandler() {
        handler = new RemoteResourceHandler();
        // Cancel path. Both loaders are hidden first, so the bottom loader no longer blocks
        // paging. On page 1 the response dictionary is still parsed, so an answer that carries
        // articles is shown.
        handler.setDidCancel(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                resetLoader();
                bottomLoader.setVisibility(View.GONE);
                final ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                // Once paging has begun, a cancelled or failed request leaves the list already
                // shown untouched, and the page is asked for again on the next scroll to the end.
                if (pageIndex > 1) { pageIndex--; return; }
                ServerDataResponse serverResponse = Parser.parseArticles(responseDescriptor.getResponseDictionary(), getContext());
                objects = (ArrayList<Object>)serverResponse.getResponseObject();
                // On a null or empty result, objects becomes an empty list and the error text
                // shows. list keeps its earlier contents, which loadListView left empty.
                if (objects == null || objects.size() == 0) {
                    objects = new ArrayList<>();
                    errorTextView.setVisibility(View.VISIBLE);
                }
                else {
                    errorTextView.setVisibility(View.GONE);
                    // The copy lets entry 0 be removed from list while objects stays whole.
                    // Example: 7 parsed articles give 1 header and 6 row items, which make 3 rows.
                    list = copyArray(objects);
                    firstObject = objects.toArray()[0];
                    setHeader();
                    list.remove(0);
                }
                // If building or setting the adapter throws, the exception is swallowed and the
                // list view keeps its previous adapter.
                try { adapter = new DefaultAdapter(getActivity(), R.layout.component_listview_row, list); listView.setAdapter(adapter); }
                catch (Exception e) { }
            }
        });
        // The fail path repeats the cancel path step for step.
        handler.setDidFail(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                resetLoader();
                bottomLoader.setVisibility(View.GONE);
                final ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                if (pageIndex > 1) { pageIndex--; return; }
                ServerDataResponse serverResponse = Parser.parseArticles(responseDescriptor.getResponseDictionary(), getContext());
                objects = (ArrayList<Object>)serverResponse.getResponseObject();
                if (objects == null || objects.size() == 0) {
                    objects = new ArrayList<>();
                    errorTextView.setVisibility(View.VISIBLE);
                }
                else {
                    errorTextView.setVisibility(View.GONE);
                    list = copyArray(objects);
                    firstObject = objects.toArray()[0];
                    setHeader();
                    list.remove(0);
                }
                try { adapter = new DefaultAdapter(getActivity(), R.layout.component_listview_row, list); listView.setAdapter(adapter); }
                catch (Exception e) { }
            }
        });
        handler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                final ResponseDescriptor responseDescriptor = (ResponseDescriptor) msg.obj;
                // A later page that answers after a pull-to-refresh asked for page 1 is dropped.
                if (!Integer.valueOf(pageIndex).equals(responseDescriptor.getRequestDescriptor().getExtras())) return;
                resetLoader();
                bottomLoader.setVisibility(View.GONE);
                ServerDataResponse serverResponse = Parser.parseArticles(responseDescriptor.getResponseDictionary(), getContext());
                //Moving to next page
                if (list != null && list.size() > 0 && pageIndex > 1) {
                    list.addAll(copyArray((ArrayList<Object>)serverResponse.getResponseObject()));
                    adapter.notifyDataSetChanged();
                }
                else {
                    // Page 1, or a later page arriving while list is empty: the list is rebuilt,
                    // and that page's first article becomes the header.
                    objects = (ArrayList<Object>)serverResponse.getResponseObject();
                    if (objects == null || objects.size() == 0) {
                        objects = new ArrayList<>();
                        errorTextView.setVisibility(View.VISIBLE);
                    }
                    else {
                        errorTextView.setVisibility(View.GONE);
                        list = copyArray(objects);
                        firstObject = objects.toArray()[0];
                        setHeader();
                        list.remove(0);
                    }
                    try { adapter = new DefaultAdapter(getActivity(), R.layout.component_listview_row, list); listView.setAdapter(adapter); }
                    catch (Exception e) { }
                }
            }
        });
    }

    /**
     * Returns true for a list with no children, or when the first child's top edge is exactly 0.
     * onScroll pairs it with firstVisibleItem 0, so a partly scrolled header counts as not at top.
     */
    private boolean listIsAtTop() {
        if (listView.getChildCount() == 0) return true;
        return listView.getChildAt(0).getTop() == 0;
    }

    void loadListView() {
        // The listener goes on the inner list returned by getPullRootView.
        listView.getPullRootView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires when scrolling stops with the last visible position at or past the last
                // adapter row. adapter.getCount counts rows, not articles: 14 articles give 7
                // rows, so position 6 qualifies.
                boolean loadMore =
                        scrollState == SCROLL_STATE_IDLE && adapter != null &&
                                view.getLastVisiblePosition() >= adapter.getCount() - 1;
                if (loadMore) {
                    // A visible bottom loader means a page request is in flight. Every handler
                    // callback hides it again, which re-enables paging.
                    if (bottomLoader.getVisibility() == View.VISIBLE) return;
                    bottomLoader.setVisibility(View.VISIBLE);
                    // Posting defers the page increment and the request until after the current
                    // scroll callback has returned.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            pageIndex = pageIndex + 1;
                            dataManager.GetSection(sectionIdentifier, pageIndex, handler);
                        }
                    });
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Without a delegate no indicator calls are made; exceptions thrown by the
                // delegate are swallowed.
                if (delegate == null) return;
                try {
                    if (firstVisibleItem == 0 && listIsAtTop()) delegate.showIndicators();
                    else delegate.hideIndicators();
                }
                catch (Exception e) { }
            }
        });
        listView.setOnPullZoomListener(new PullToZoomBase.OnPullZoomListener() {
            @Override
            public void onPullZooming(int newScrollValue) {
                // The loader tracks the pull at once (duration 0), offset by 8% of height: 153 px
                // when height is 1920.
                loader.animate().setInterpolator(new AccelerateInterpolator())
                        .translationY((8*height/100)-newScrollValue)
                        .setDuration(0)
                        .start();
            }

            @Override
            public void onPullZoomEnd() {
                // On release, the loader's absolute Y is compared with mScrollingOffset. Example:
                // height 1920 gives a threshold of 288, so a loader at Y 300 triggers a reload,
                // while Y 200 only slides it back.
                int translation = Math.abs((int)loader.getY());
                if (translation > mScrollingOffset) {
                    loader.animate().translationY(25*height/100).setDuration(70).start();
                    // pageIndex returns to 1 before the request, so its answer rebuilds the list
                    // instead of appending. Any page-2 answer still in flight then fails the
                    // extras check.
                    pageIndex = 1; mTrackingIdentifier = dataManager.GetSection(sectionIdentifier, 1, handler);
                }
                else resetLoader();
            }
        });

        // Every call starts from a fresh empty list at page 1, with the loader shown at 25% of
        // height (480 px on 1920) while the page loads.
        list = new ArrayList();
        pageIndex = 1;
        loader.animate().translationY(25*height/100).setDuration(70).start();
        mTrackingIdentifier = dataManager.GetSection(sectionIdentifier, pageIndex, handler);
    }

    /**
     * Shallow copy: a new list holding the same elements, so removing the header entry leaves
     * objects intact. A null argument, a page with no parsed articles, gives an empty list.
     */
    ArrayList<Object> copyArray(ArrayList<Object> objects) {
        ArrayList<Object> newArray = new ArrayList<>();
        if (objects == null) return newArray;
        for (Object o : objects) {
            newArray.add(o);
        }
        return newArray;
    }

    /**
     * Presents the articles in pairs. mObjects is the same list passed to ArrayAdapter, so
     * appending to list and calling notifyDataSetChanged shows the new items, and clear() also
     * empties list.
     */
    private class DefaultAdapter extends ArrayAdapter<Object>  {
        ArrayList mObjects;

        private DefaultAdapter(Context context, int resource, ArrayList<Object> objects) {
            super(context, resource, objects);
            mObjects = objects;
        }

        // Each row shows two articles
        @Override
        public int getCount() {
            // Rounds up: 7 items give 4 rows, 6 give 3, and 0 give 0.
            int itemCount = super.getCount();
            if (itemCount % 2 == 0) return itemCount / 2;
            return (itemCount / 2) + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is built for each call and convertView is ignored; each row is 40% of
            // screen height.
            ListViewRowItems itemView = new ListViewRowItems(getContext(), 40*height/100);

            Object object1 = null;
            // Indexes past the end become null. Example: with 7 items, row 3 asks for indexes 6
            // and 7, and the second article is null.
            try { object1 = mObjects.get(position*2); } catch (Exception e) { object1 = null; }

            Object object2 = null;
            try { object2 = mObjects.get((position*2) + 1); } catch (Exception e) { object2 = null; }

            // The flag passed to load is true only for the headline section.
            itemView.load(object1, object2, sectionIdentifier ==
                    Globals.GetSectionIdentifier(Globals.Section.SECTIONHEADLINE));
            itemView.setRowListViewItemListener(new ListViewRowItems.RowListViewItemListener() {
                @Override
                public void onItemClicked(Object object) {
                    if (delegate != null) delegate.onItemClicked(object, 0);
                }
            });
            return itemView;
        }
    }

    /**
     * Styles the header views and fills them from firstObject on every call. The image loads
     * through the ImageLoader singleton, with a placeholder when the URI is empty or loading
     * fails.
     */
    void setHeader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.placeholderbig)
                .showImageOnFail(R.drawable.placeholderbig)
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_4444) //default is ARGB_8888
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(100)) //custom fade in animation
                .build();

        // The gradient fades from black at the top to clear.
        int[] colors = {Color.BLACK, Color.TRANSPARENT};
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        // Alpha 140 of 255 dims the gradient to a little over half strength.
        gd.setCornerRadius(0f); gd.setAlpha(140);
        RelativeLayout gradiantLayout = (RelativeLayout) zoomView.findViewById(R.id.gradiantLayout);
        gradiantLayout.setBackgroundDrawable(gd);

        final ImageView articleImageView = (ImageView) zoomView.findViewById(R.id.articleImageView);

        final TextView titleTextView = (TextView) zoomView.findViewById(R.id.titleTextView);
        titleTextView.setTypeface(UILApplication.DefaultTypeFace, Typeface.BOLD);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        titleTextView.setLineSpacing(5, 1);
        titleTextView.setShadowLayer(1, -1, -1, Color.BLACK);
        TextView dateTextView = (TextView) zoomView.findViewById(R.id.dateTextView);
        dateTextView.setTypeface(UILApplication.DefaultTypeFace, Typeface.BOLD);
        dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        dateTextView.setTextColor(Color.RED);

        // The date is shown only for the headline section. Once set INVISIBLE here, this method
        // never makes it visible again.
        if (sectionIdentifier != Globals.GetSectionIdentifier(Globals.Section.SECTIONHEADLINE)) dateTextView.setVisibility(View.INVISIBLE);

        final NewsFeedData feed = (NewsFeedData)firstObject;
        gradiantLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) delegate.onItemClicked(feed, 0);
            }
        });
        titleTextView.setText(feed.getTitle());
        dateTextView.setText(feed.getDate());

        // The loading listener's callbacks are empty, so the displayed image is left entirely to
        // the options above.
        ImageLoader.getInstance().displayImage(feed.getImage(), articleImageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }
        });
    }

    void resetLoader() {
        // Returns the loader to the hidden offset set in onCreateView, above the view by 8% of
        // height plus the loader's own height, over 400 ms.
        loader.animate().translationY((-1) * (8*height/100) - loader.getLayoutParams().height).setInterpolator(new AccelerateInterpolator()).setDuration(400).start();
    }

    public void setMainSectionFragmentListener(MainSectionListener listener) {
        delegate = listener;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Records the visibility hint the framework passes in.
        m_iAmVisible = isVisibleToUser;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The handler is dropped so that onActivityCreated builds a new one for the next view.
        handler = null;
        // Clearing the adapter also empties list, since both hold the same list object; pageIndex
        // returns to 1 so the next load starts over.
        if (adapter != null) adapter.clear();
        pageIndex = 1;
        if (list != null) list.clear();
        if (objects != null) objects.clear();
        adapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Switches the section in place. The rows are cleared, a blank NewsFeedData replaces the
     * previous header article, and loadListView re-attaches the listeners and requests page 1 of
     * the new section.
     */
    public void Load(int sectionIdentifier) {
        this.sectionIdentifier = sectionIdentifier;
        if (adapter != null) adapter.clear();
        firstObject = new NewsFeedData();
        setHeader();
        loadListView();
    }
}
