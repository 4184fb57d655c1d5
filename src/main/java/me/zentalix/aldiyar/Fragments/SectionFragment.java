/*
 * Shows one section's subsections as swipeable pages, with a horizontal strip of tappable labels
 * above them, and keeps the highlighted label and the current page in step. onActivityCreated
 * reads the section and subsection identifiers from the arguments and builds the strip from the
 * subsection array. It then reverses that array so that pager page k and the k-th label name the
 * same subsection. A label tap moves the pager, and a page change recolours the strip and scrolls
 * it. Item clicks inside each page are passed to the listener given to
 * setDefaultSectionFragmentListener.
 */
package me.zentalix.aldiyar.Fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.zentalix.aldiyar.Configuration.Globals;
import me.zentalix.aldiyar.MainDrawerActivity;
import me.zentalix.aldiyar.R;
import me.zentalix.aldiyar.UILApplication;

public class SectionFragment  extends Fragment{
    // the fragment initialization parameters
    private static final String ARG_SECTION_IDENTIFIER = "section_number";
    private static final String ARG_SUBSECTION_IDENTIFIER = "subsection_number";

    /**
     * Subsection shown when the fragment opens; onPageSelected later replaces it with the section
     * on the selected page.
     */
    Globals.Section subSection;
    /**
     * Subsections of the section; stored in reverse once the strip is built, so afterwards its
     * indexes equal pager positions and label positions.
     */
    Globals.Section[] mSections;
    /**
     * Both hold a strip/pager position, not an index into the unreversed array, once
     * doMenuScrollView has finished.
     */
    int mSelectedSectionIndex = 0, pagerIndex = 0;
    int sectionIdentifier;
    int subSectionIdentifier;
    /**
     * Screen size in pixels, read in onCreate; label widths and strip scroll offsets are derived
     * from the width.
     */
    int width, height;
    ViewPager mViewPager;
    RelativeLayout topMenuRelativeLayout;
    Globals.Section section;

    HorizontalScrollView horizontalScrollView;
    LinearLayout scrollViewLayout;

    /**
     * Both identifiers travel in the arguments bundle, so they survive the fragment being
     * recreated; onActivityCreated and onAttach read them back.
     */
    public static SectionFragment newInstance(int sectionIdentifier, int subSectionNumber) {
        SectionFragment fragment = new SectionFragment();
        Bundle arguments = new Bundle();

        arguments.putInt(ARG_SECTION_IDENTIFIER, sectionIdentifier);
        arguments.putInt(ARG_SUBSECTION_IDENTIFIER, subSectionNumber);

        fragment.setArguments(arguments);
        return fragment;
    }

    public SectionFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Measured here because onCreateView and the later steps size the strip labels from width.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_section, container, false);
        mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
        topMenuRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.topMenuRelativeLayout);
        horizontalScrollView = (HorizontalScrollView) rootView.findViewById(R.id.horizontalScrollView);
        scrollViewLayout = (LinearLayout) rootView.findViewById(R.id.horizontalScrollViewLayout);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        sectionIdentifier = bundle.getInt(ARG_SECTION_IDENTIFIER);
        section = Globals.getSection(sectionIdentifier);
        subSectionIdentifier = bundle.getInt(ARG_SUBSECTION_IDENTIFIER);
        subSection = Globals.getSection(subSectionIdentifier);
        // The strip is built from this unreversed array, so doMenuScrollView must run before the
        // Reverse call below.
        mSections = Globals.GetSubSections(section);
        doMenuScrollView();
        // Index of the starting subsection in the unreversed array; after reversal its page is
        // length - 1 - nIndex.
        int nIndex = Globals.GetSectionIndex(mSections, subSection);
        mSections = Globals.Reverse(mSections);

        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(adapter);

        // With 5 subsections and nIndex 1, the pager opens on page 3, which holds the same entry
        // after reversal.
        mViewPager.setCurrentItem(mSections.length - 1 - nIndex);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                moveHorizontalScrollViewToSection(position);
                mSelectedSectionIndex = position;
                pagerIndex = mSelectedSectionIndex;

                selectTextView(position);
                // mSections is reversed by now, so position indexes it directly.
                subSection = mSections[position];
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Hides the whole top menu when there are no subsections. Otherwise it adds one label per
     * subsection, last entry first, and turns the matched subsection's index into its label
     * position before scrolling to it.
     */
    void doMenuScrollView(){
        if(mSections == null || mSections.length == 0) {
            topMenuRelativeLayout.setVisibility(View.GONE);
            return;
        }

        // Walking backwards makes the label for mSections[i] child number length - 1 - i. For
        // example, with 4 subsections, i = 1 becomes the third label.
        for (int i = mSections.length - 1; i >= 0; i--) {
            Globals.Section section = mSections[i];

            TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER);

            textView.setTextSize(15);
            textView.setTypeface(UILApplication.DefaultTypeFace);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setText(Globals.GetName(Globals.GetSectionIdentifier(section)));

            // Compared by identity with the subsection from the arguments. If none matches,
            // mSelectedSectionIndex stays 0 and is later turned into the last position.
            if (section == subSection) {
                textView.setTextColor(Color.parseColor("#3FA9F5"));
                mSelectedSectionIndex = i;
            }
            else
                textView.setTextColor(Color.WHITE);

            textView.setPadding(10,0,10,0);

            // Each label takes 30% of the screen width, so about three fit across; on a 1080 px
            // screen that is 324 px each.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( (width * 30) / 100, RelativeLayout.LayoutParams.MATCH_PARENT);
            textView.setLayoutParams(lp);
            scrollViewLayout.addView(textView);

            final int index = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Converts the array index back to the label position, which equals the pager
                    // page once the array is reversed.
                    mSelectedSectionIndex = mSections.length - 1 - index;
                    selectTextView(mSelectedSectionIndex);
                    // Changing the page also fires onPageSelected, which scrolls the strip and
                    // stores subSection.
                    mViewPager.setCurrentItem(mSelectedSectionIndex);
                }
            });
        }
        // Same conversion as in the click handler; with 4 subsections and a match at i = 1, the
        // position is 2.
        mSelectedSectionIndex = mSections.length - 1 - mSelectedSectionIndex;
        pagerIndex = mSelectedSectionIndex;

        moveHorizontalScrollViewToSection(mSelectedSectionIndex);
    }

    /**
     * The scroll runs 50 ms later on the view's queue, not at once, so it happens after the labels
     * just added can be laid out.
     */
    void moveHorizontalScrollViewToSection(final int index){
        horizontalScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Integer arithmetic from left to right; with width 1080 and index 2, 1080*90/100
                // = 972, 2*972 = 1944, *30 = 58320, /100 = 583 px.
                horizontalScrollView.scrollTo(index * (width * 90 / 100) * 30 / 100, 0);
            }
        },50);
    }

    /**
     * Colours the label at index blue and every other child white. The work is posted to a Handler
     * on the calling thread, so it runs after the current event. Every child of scrollViewLayout
     * must be a TextView.
     */
    void selectTextView(final int index){
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                for(int i = 0; i < scrollViewLayout.getChildCount(); i++){
                    if(i == index){
                        ((TextView)scrollViewLayout.getChildAt(i)).setTextColor(Color.parseColor("#3FA9F5"));
                    } else {
                        ((TextView)scrollViewLayout.getChildAt(i)).setTextColor(Color.WHITE);
                    }
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity){
        // The host activity must be a MainDrawerActivity, or the cast throws. It is told which
        // section is shown as soon as the fragment attaches.
        super.onAttach(activity);
        ((MainDrawerActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_IDENTIFIER));
    }

    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Creates a fresh MainFragment per page; with no subsections the single page shows the
         * parent section itself.
         */
        @Override
        public Fragment getItem(int position) {
            MainFragment fragment;
            if (mSections.length == 0) {
                fragment = MainFragment.newInstance(Globals.GetSectionIdentifier(section));
            } else {
                fragment = MainFragment.newInstance(Globals.GetSectionIdentifier(mSections[position]));
            }

            fragment.setMainSectionFragmentListener(new MainFragment.MainSectionListener() {
                @Override
                public void onItemClicked(Object object, int position) {
                    // Clicks are dropped while no listener has been set.
                    if(delegate != null){
                        delegate.onItemClicked(object, position);
                    }
                }

                // The section's pager has no indicator dots to hide or show.
                @Override
                public void hideIndicators() {
                }

                @Override
                public void showIndicators() {
                }
            });

            return fragment;
        }

        @Override
        public int getCount() {
            // An empty or null array still yields one page, matching the parent-section fallback
            // in getItem.
            if (mSections == null || mSections.length == 0) {
                return 1;
            }
            return mSections.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Pages carry no titles because the label strip names them.
            return "";
        }
    }

    /**
     * Receives item clicks from every page; it may be set or replaced at any time, since each
     * click reads it then.
     */
    DefaultSectionListener delegate;
    public void setDefaultSectionFragmentListener(DefaultSectionListener delegate){
        this.delegate = delegate;
    }

    public interface DefaultSectionListener {
        void onItemClicked(Object object, int position);
    }
}
