/*
 * Shows two switchable lists from the shared DataManager: the right segment lists favorites and
 * the left lists recently read items, and favorites are loaded first. onCreate captures the screen
 * size and the data manager, and onCreateView binds the views. onActivityCreated runs after both,
 * so it can size the layout, wire the segment listener and fill the list. Each segment switch
 * builds a new FavoritesAdapter over a fresh list from the data manager and shows the error text
 * when that list is null or empty. The adapter packs two items per row and forwards a tapped item
 * to the registered listener.
 */
package me.zentalix.aldiyar.Fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.zentalix.aldiyar.Configuration.Configuration;
import me.zentalix.aldiyar.DataManager;
import me.zentalix.aldiyar.MainDrawerActivity;
import me.zentalix.aldiyar.R;
import me.zentalix.aldiyar.Views.ListViewRowItems;
import me.zentalix.aldiyar.Views.SegmentView;

public class FavoritesFragment extends Fragment {
    public FavoritesFragment() {
    }

    public static FavoritesFragment newInstance() {
        return new FavoritesFragment();
    }

    public interface FavoritesSectionListener{
        void onItemClicked(final Object object, final int sectionIdentifier);
    }
    /**
     * Receives item taps; it may stay null, and taps are then ignored.
     */
    FavoritesSectionListener delegate;

    ListView mainListView;
    TextView errorTextView;
    FavoritesAdapter adapter;
    RelativeLayout topLayout;
    DataManager dataManager;
    SegmentView segmentView;

    /**
     * Screen size in pixels, read once in onCreate and used for every proportional size below.
     */
    int width, height;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        width = displaymetrics.widthPixels;
        height = displaymetrics.heightPixels;
        dataManager = MainDrawerActivity.dataManager;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //setup layout
        mainListView.getLayoutParams().height = height - (height*9/100);
        // The top bar takes 9 percent of the screen height and the list the rest; on a 1920 pixel
        // screen that is 1920*9/100 = 172 and 1748 pixels, with integer division rounding the bar
        // down.
        topLayout.getLayoutParams().height = height*9/100;

        //setup segment view
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width*60/100, height * 7/100);
        // The segment view is 60 percent of the screen width and 7 percent of its height, centered
        // inside the top bar.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        segmentView.setLayoutParams(layoutParams);
        // Starts on the right segment so that the selection matches the favorites list loaded at
        // the end of this method.
        segmentView.setIsLeftSelected(false);

        segmentView.setOnSegmentViewListener(new SegmentView.SegmentViewListener() {
            @Override
            public void onLeftSelected() {
                ArrayList<Object> objects = dataManager.GetLatestRead();

                // The old adapter is emptied before it is replaced; ArrayAdapter.clear also
                // empties the list that adapter was built on.
                if (adapter != null)
                    adapter.clear();

                // A null list and an empty list both count as nothing to show.
                if (objects != null && objects.size() != 0)
                    errorTextView.setVisibility(View.GONE);
                else
                    errorTextView.setVisibility(View.VISIBLE);

                adapter = new FavoritesAdapter(getActivity(), R.layout.component_listview_row, objects);
                mainListView.setAdapter(adapter);
            }

            @Override
            public void onRightSelected() {
                ArrayList<Object> objects = dataManager.GetFavorites();

                if (adapter != null)
                    adapter.clear();

                if (objects != null && objects.size() != 0)
                    errorTextView.setVisibility(View.GONE);
                else
                    errorTextView.setVisibility(View.VISIBLE);

                adapter = new FavoritesAdapter(getActivity(), R.layout.component_listview_row, objects);
                mainListView.setAdapter(adapter);
            }
        });


        // Initial fill with favorites; the error text is only ever made visible here, because
        // onCreateView already hid it.
        ArrayList<Object> objects = dataManager.GetFavorites();
        if (objects == null || objects.size() == 0)
            errorTextView.setVisibility(View.VISIBLE);

        adapter = new FavoritesAdapter(getActivity(), R.layout.component_listview_row, objects);
        mainListView.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_favorites, null);

        errorTextView = (TextView) view.findViewById(R.id.errorTextView);
        errorTextView.setTypeface(Configuration.LIGHT_TYPE_FACE, Typeface.BOLD);
        errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        errorTextView.setVisibility(View.GONE);
        errorTextView.setText("\u0644\u0627 \u064a\u0648\u062c\u062f \u0623\u064a \u062e\u0628\u0631 \u0641\u064a \u0647\u0630\u0647  \u0627\u0644\u0641\u0642\u0631\u0629");

        topLayout = (RelativeLayout) view.findViewById(R.id.topLayout);
        mainListView = (ListView) view.findViewById(R.id.mainListView);
        segmentView = (SegmentView) view.findViewById(R.id.segmentView);
        return view;
    }

    public void setFavoritesSectionFragmentListener(FavoritesSectionListener listener){
        this.delegate = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    // Each row shows two items side by side
    private class FavoritesAdapter extends ArrayAdapter<Object>{

        private FavoritesAdapter(Context context, final int itemLayoutResource,
                                 final ArrayList<Object> data) {
            super(context, itemLayoutResource, data);
        }

        /**
         * Each row holds two items, so the row count rounds up: 5 items give 5/2+1 = 3 rows, and 4
         * items give 2.
         */
        @Override
        public int getCount() {
            int count = super.getCount();
            return count%2 == 0 ? count/2 : count/2 +1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object object1 = null, object2 = null;

            // Row n shows items 2n and 2n+1. With 5 items, row 2 asks for indices 4 and 5; index 5
            // is past the end, getItem throws, and the catch leaves that slot null.
            try {
                object1 = getItem(position*2);
            } catch (Exception ignored) {
            }
            try {
                object2 = getItem(position*2+1);
            } catch (Exception ignored) {
            }

            // A recycled row is reused as it is; a new one is created with 40 percent of the
            // screen height.
            if(convertView == null)
                convertView = new ListViewRowItems(getContext(), height*40/100);

            ListViewRowItems item = (ListViewRowItems) convertView;
            item.load(object1, object2);

            // The listener is replaced on every bind so that a recycled row reports the items it
            // now shows; the section identifier passed on is always 0.
            item.setRowListViewItemListener(new ListViewRowItems.RowListViewItemListener() {
                @Override
                public void onItemClicked(Object object) {
                    if(delegate != null)
                        delegate.onItemClicked(object, 0);
                }
            });

            return convertView;
        }
    }
}
