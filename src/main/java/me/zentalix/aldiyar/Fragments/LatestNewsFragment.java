/*
 * Shows the paged article list of the politics latest-news section in a pull-to-zoom list, with a
 * GIF loader that serves as the pull-to-refresh indicator and a bottom progress bar for further
 * pages. loadListView wires everything: scrolling to the end asks the data manager for the next
 * page, pulling far enough asks for page 1 again, and a RemoteResourceHandler passes cancel, fail
 * and finish results back through Android handlers. pageIndex is the state these paths share: it
 * is raised before a next-page request, lowered again when that page is cancelled or fails, and
 * compared with each finished request so that stale answers are dropped. A page 1 result replaces
 * the list and adapter, and a later page is appended to the list.
 */
package me.zentalix.aldiyar.Fragments;

import android.content.Context;
import android.graphics.Typeface;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ecloud.pulltozoomview.PullToZoomBase;
import com.ecloud.pulltozoomview.PullToZoomListViewEx;
import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import java.util.ArrayList;

import me.zentalix.aldiyar.Configuration.Configuration;
import me.zentalix.aldiyar.Configuration.Globals;
import me.zentalix.aldiyar.DataManager;
import me.zentalix.aldiyar.DataObjects.ServerDataResponse;
import me.zentalix.aldiyar.MainDrawerActivity;
import me.zentalix.aldiyar.R;
import me.zentalix.aldiyar.Tools.Parser;
import me.zentalix.aldiyar.Views.GifView;
import me.zentalix.aldiyar.Views.ItemLatestNews;

public class LatestNewsFragment extends Fragment {
    private static final String ARG_SECTION_IDENTIFIER = "section_number";

    @SuppressWarnings("unused")
    public static LatestNewsFragment newInstance() {
        return new LatestNewsFragment();
    }

    DataManager dataManager;
    PullToZoomListViewEx listView;
    LatestNewsAdapter adapter;
    RemoteResourceHandler handler;
    ArrayList<Object> objects;
    /**
     * Backing list of the current adapter; later pages are appended to it in place.
     */
    ArrayList list;
    GifView loader;
    ProgressBar bottomLoader;
    TextView errorTextView;

    int width, height;
    /**
     * mTrackingIdentifier starts at -1 and then holds the identifier the data manager returned for
     * the last page 1 request, which is also the key of the cached articles; pageIndex counts
     * pages from 1.
     */
    int sectionIdentifier, mTrackingIdentifier = -1, pageIndex = 1;

    public interface LatestNewsFragmentListener {
        void onItemClicked(final Object object, final int sectionIdentifier);
        void hideIndicators();
        void showIndicators();
    }

    LatestNewsFragmentListener delegate;
    /**
     * Pull distance threshold, set in onCreateView to 15 percent of the screen height, 288 pixels
     * on a 1920 pixel screen.
     */
    int mScrollingOffset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        width = displaymetrics.widthPixels;
        height = displaymetrics.heightPixels;
        dataManager = MainDrawerActivity.dataManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_latest_news, container, false);
        loader = (GifView) rootView.findViewById(R.id.loader);
        bottomLoader = (ProgressBar) rootView.findViewById(R.id.bottomLoader);
        bottomLoader.setVisibility(View.GONE);

        errorTextView = (TextView) rootView.findViewById(R.id.errorTextView);
        errorTextView.setTypeface(Configuration.LIGHT_TYPE_FACE, Typeface.BOLD);
        errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        errorTextView.setVisibility(View.GONE);
        errorTextView.setText("\u0644\u0627 \u064a\u0648\u062c\u062f \u0623\u064a \u062e\u0628\u0631 \u0641\u064a \u0647\u0630\u0647  \u0627\u0644\u0641\u0642\u0631\u0629");

        mScrollingOffset = height * 15 / 100;

        // Hide the pull loader above the list
        ((RelativeLayout.LayoutParams)loader.getLayoutParams()).topMargin = -height*8/100 - loader.getLayoutParams().height;

        listView = (PullToZoomListViewEx) rootView.findViewById(R.id.list);
        listView.setZoomView(new RelativeLayout(getContext()));
        // The header is 8 percent of the screen height; the loader's hidden offset and its pull
        // animation use the same 8 percent.
        listView.setHeaderViewSize(width, height*8/100);
        listView.setVerticalScrollBarEnabled(false);
        // The list is exactly one screen tall.
        listView.getLayoutParams().height = height;
        listView.setZoomEnabled(true);
        listView.setParallax(true);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The section is fixed here and is not taken from any arguments.
        sectionIdentifier = Globals.GetSectionIdentifier(Globals.Section.SECTIONPOLITICSLATESTNEWS);
        // Runs after onCreateView, so listView, loader and the text views already exist.
        loadListView();
    }

    void loadListView(){
        listView.getPullRootView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollState == SCROLL_STATE_IDLE){
                    // Acts only when scrolling stops with the last row on screen. A visible bottom
                    // loader means a page request is already running, so no second request is
                    // sent.
                    if(view.getLastVisiblePosition() >= adapter.getCount()-1){
                        if(bottomLoader.getVisibility() == View.VISIBLE)
                            return;

                        // Reached the end of the list: load the next page
                        bottomLoader.setVisibility(View.VISIBLE);
                        // pageIndex is raised before the request so that the finish handler can
                        // match the answer to it, and the cancel and fail handlers can lower it
                        // again.
                        pageIndex++;
                        dataManager.GetSection(sectionIdentifier, pageIndex, handler);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(delegate == null)
                    return;

                // The indicators show only while the first row sits exactly at the top; any
                // exception from the listener is swallowed.
                try {
                    if(firstVisibleItem == 0 && listIsAtTop())
                        delegate.showIndicators();
                    else
                        delegate.hideIndicators();
                }catch (Exception ignored){}
            }
        });

        listView.setOnPullZoomListener(new PullToZoomBase.OnPullZoomListener() {
            @Override
            public void onPullZooming(int newScrollValue) {
                // Zero duration makes the loader follow the pull directly; its offset is 8 percent
                // of the height minus the scroll value.
                loader.animate().setInterpolator(new AccelerateInterpolator()).translationY(height * 8 / 100 - newScrollValue).setDuration(0).start();
            }

            @Override
            public void onPullZoomEnd() {

                // A release beyond the threshold starts a refresh: the loader parks at 25 percent
                // of the height, and pageIndex returns to 1 so that page answers still in flight
                // are dropped by the finish handler. The new tracking identifier is kept. Any
                // shorter pull just slides the loader away.
                if (Math.abs((int) loader.getY()) > mScrollingOffset) {
                    loader.animate().translationY(height * 25 / 100).setDuration(70).start();
                    pageIndex = 1;
                    mTrackingIdentifier = dataManager.GetSection(sectionIdentifier, 1, handler);
                } else {
                    resetLoader();
                }
            }
        });

        // Each new Handler binds to the looper of the thread that creates it, here the main
        // thread, so these callbacks may touch views.
        handler = new RemoteResourceHandler();
        handler.setDidCancel(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                resetLoader();
                bottomLoader.setVisibility(View.GONE);

                // For later pages, the list already on screen is left untouched, and the page is
                // asked for again on the next scroll to the bottom.
                if (pageIndex > 1) {
                    pageIndex--;
                    return;
                }

                // For page 1, whatever response dictionary came with the cancel is still parsed,
                // and the list is rebuilt from it.
                ResponseDescriptor descriptor = (ResponseDescriptor) msg.obj;
                ServerDataResponse response = Parser.parseArticles(descriptor.getResponseDictionary(), getContext());

                objects = (ArrayList<Object>) response.getResponseObject();

                // On an empty result the error text shows and list keeps what it already held.
                if (objects == null || objects.size() == 0) {
                    objects = new ArrayList<>();
                    errorTextView.setVisibility(View.VISIBLE);
                }else {
                    errorTextView.setVisibility(View.GONE);
                    list = copyArray(objects);
                }

                // Any exception from building or setting the adapter is ignored, and the previous
                // adapter stays.
                try {
                    adapter = new LatestNewsAdapter(getActivity(), R.layout.item_latest_news_layout, list);
                    listView.setAdapter(adapter);
                }catch (Exception ignored){}
            }
        });

        handler.setDidFail(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Same steps as on cancel: a failed later page lowers pageIndex so that the next
                // scroll to the end asks for it again, and a failed page 1 is parsed and shown.
                resetLoader();
                bottomLoader.setVisibility(View.GONE);

                if (pageIndex > 1) {
                    pageIndex--;
                    return;
                }

                ResponseDescriptor descriptor = (ResponseDescriptor) msg.obj;
                ServerDataResponse response = Parser.parseArticles(descriptor.getResponseDictionary(), getContext());

                objects = (ArrayList<Object>) response.getResponseObject();

                if (objects == null || objects.size() == 0) {
                    objects = new ArrayList<>();
                    errorTextView.setVisibility(View.VISIBLE);
                }else {
                    errorTextView.setVisibility(View.GONE);
                    list = copyArray(objects);
                }

                try {
                    adapter = new LatestNewsAdapter(getActivity(), R.layout.item_latest_news_layout, list);
                    listView.setAdapter(adapter);
                }catch (Exception ignored){}
            }
        });

        handler.setDidFinish(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                ResponseDescriptor descriptor = (ResponseDescriptor) msg.obj;
                // A later page that answers after a pull-to-refresh asked for page 1 is dropped.
                if (!Integer.valueOf(pageIndex).equals(descriptor.getRequestDescriptor().getExtras()))
                    return;
                // The check above uses Integer.equals, so only extras that hold the current page
                // number as an Integer get past it.
                resetLoader();

                ServerDataResponse response = Parser.parseArticles(descriptor.getResponseDictionary(), getContext());

                // Hiding the bottom loader also releases the scroll-to-end guard.
                bottomLoader.setVisibility(View.GONE);

                // Next page: append to the current list
                if (list != null && list.size() > 0 && pageIndex > 1) {
                    // Append path, which needs a non-empty list and a later page. The new items
                    // are copied into list, which is the adapter's own list, so
                    // notifyDataSetChanged is enough; a null or empty page adds nothing.
                    ArrayList<Object> array = copyArray((ArrayList<Object>) response.getResponseObject());
                    list.addAll(array);
                    adapter.notifyDataSetChanged();
                    return;
                }

                // Page 1 path: an empty answer also resets list, so the rebuilt adapter is empty
                // beside the error text; otherwise list becomes a copy of the answer.
                objects = (ArrayList<Object>) response.getResponseObject();
                if (objects == null || objects.size() == 0){
                    objects = new ArrayList<>();
                    list = new ArrayList<>();
                    errorTextView.setVisibility(View.VISIBLE);
                }
                else
                {
                    errorTextView.setVisibility(View.GONE);
                    list = copyArray(objects);
                }

                try {
                    adapter = new LatestNewsAdapter(getActivity(), R.layout.item_latest_news_layout, list);
                    listView.setAdapter(adapter);
                }catch (Exception ignored){}
            }
        });

        // State is reset each time loadListView runs.
        list = new ArrayList<>();
        pageIndex = 1;
        // Cache lookup under the tracking identifier; on the first run the key is "-1".
        objects = (ArrayList<Object>) dataManager.collection.get(String.valueOf(mTrackingIdentifier));

        // With no cached articles, the loader is shown at 25 percent of the height and page 1 is
        // requested; the returned identifier becomes the key for the next lookup.
        if(objects == null || objects.size() == 0){
            objects = new ArrayList<>();
            loader.animate().translationY(height * 25 / 100).setDuration(70).start();
            mTrackingIdentifier = dataManager.GetSection(sectionIdentifier, pageIndex, handler);
        }else{
            errorTextView.setVisibility(View.GONE);
            list = copyArray(objects);
        }

        try {
            // Rows come from getView, which builds ItemLatestNews views itself, so the layout
            // resource given to the adapter is not inflated for rows.
            adapter = new LatestNewsAdapter(getActivity(), R.layout.component_listview_row, list);
            listView.setAdapter(adapter);
        }catch (Exception ignored){}
    }


    private boolean listIsAtTop()   {
        // A list with no children counts as being at the top.
        if(listView.getChildCount() == 0) return true;
        return listView.getChildAt(0).getTop() == 0;
    }

    /**
     * A shallow copy: the list is new, but the elements are the same objects. A page with no
     * parsed articles has a null list, which gives an empty copy.
     */
    ArrayList<Object> copyArray(ArrayList<Object> source){
        ArrayList<Object> result= new ArrayList<>();
        if (source == null)
            return result;
        for (Object object: source) {
            result.add(object);
        }
        return result;
    }


    /**
     * Slides the loader up by the header height plus its own height over 400 ms.
     */
    void resetLoader(){
        loader.animate().translationY(-height*8/100 - loader.getLayoutParams().height).setInterpolator(new AccelerateInterpolator()).setDuration(400).start();
    }

    public void setLatestNewsFragmentListener(LatestNewsFragmentListener listener){
        this.delegate = listener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the handler reference; clear empties the adapter, and with it list.
        handler = null;
        if(adapter != null)
            adapter.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private class LatestNewsAdapter extends ArrayAdapter<Object>{

        private LatestNewsAdapter(Context context, final int itemLayoutResource,
                                  final ArrayList<Object> data) {
            super(context, itemLayoutResource, data);
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is; a new one gets the screen width.
            if(convertView == null)
                convertView = new ItemLatestNews(getContext(), width);

            final Object item = getItem(position);
            ItemLatestNews row = (ItemLatestNews) convertView;
            row.load(item);

            // The listener is rebound on every bind so that a recycled row reports the item it now
            // shows; the section identifier passed on is always 0.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(delegate != null)
                        delegate.onItemClicked(item, 0);
                }
            });

            return convertView;
        }
    }
}
