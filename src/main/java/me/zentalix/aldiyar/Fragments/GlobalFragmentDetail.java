/*
 * Pages sideways through the cached feed list of one section, starting at the feed that was
 * opened. newInstance packs the section identifier and the feed into the arguments. onCreate reads
 * them back and looks up the section's list in the data manager's collection, keyed by the
 * identifier as a string, to find the start index. onActivityCreated runs after onCreateView has
 * bound the pager; it attaches an adapter that builds one DetailFragment per feed and reports the
 * feed of each newly selected page to the listener.
 */
package me.zentalix.aldiyar.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import me.zentalix.aldiyar.DataManager;
import me.zentalix.aldiyar.DataObjects.NewsFeedData;
import me.zentalix.aldiyar.MainDrawerActivity;
import me.zentalix.aldiyar.R;

public class GlobalFragmentDetail extends Fragment {

    public static GlobalFragmentDetail newInstance(int sectionIdentifier, Object feed) {
        GlobalFragmentDetail u = new GlobalFragmentDetail();
        Bundle b = new Bundle();
        // Stored as a serializable Integer, which getInt in onCreate reads back.
        b.putSerializable(ARG_SECTION_IDENTIFIER, sectionIdentifier);
        // The cast means any feed that is not a NewsFeedData throws ClassCastException here.
        b.putSerializable(ARG_OBJECT, (NewsFeedData) feed);
        u.setArguments(b);
        return u;
    }

    private static final String ARG_SECTION_IDENTIFIER = "section_identifier";
    private static final String ARG_OBJECT = "object";

    ViewPager pager;
    DataManager dataManager;
    ArrayList<Object> feeds;
    int sectionIdentifier;
    NewsFeedData feed;
    /**
     * Start page of the pager; it stays 0 when no list is cached for the section.
     */
    int feedIndex = 0;
    GlobalFragmentDetailListener delegate;

    public interface GlobalFragmentDetailListener{
        void getSelectedFeed(Object object);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        Bundle args = getArguments();
        sectionIdentifier = args.getInt(ARG_SECTION_IDENTIFIER);

        dataManager = MainDrawerActivity.dataManager;
        feed = (NewsFeedData) args.get(ARG_OBJECT);
        feeds = (ArrayList<Object>) dataManager.collection.get(String.valueOf(sectionIdentifier));
        // indexOf matches the feed by equals and gives -1 when the feed is not in the list.
        if(feeds != null)
            feedIndex = feeds.indexOf(feed);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The child fragment manager makes the detail pages belong to this fragment rather than to
        // the activity.
        pager.setAdapter(new FeedPagerAdapter(getChildFragmentManager()));
        pager.setCurrentItem(feedIndex);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // The listener gets the feed at the selected position, taken from the cached list.
                if(delegate != null)
                    delegate.getSelectedFeed(feeds.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_global_detail, container, false);
        pager = (ViewPager) v.findViewById(R.id.pager);
        return v;
    }

    public void setGlobalFragmentListener(GlobalFragmentDetailListener listener){
        this.delegate = listener;
    }

    public class FeedPagerAdapter extends FragmentStatePagerAdapter {

        public FeedPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Without a list every position gets the passed-in feed, and getCount then allows only
            // one position.
            if(feeds == null || feeds.size() == 0)
               return DetailFragment.newInstance(feed);

            return DetailFragment.newInstance(feeds.get(position));
        }

        @Override
        public int getCount() {
            // With no cached list, or an empty one, the pager shows a single page holding the
            // passed-in feed.
            return feeds == null || feeds.size() == 0 ? 1 : feeds.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }

}
