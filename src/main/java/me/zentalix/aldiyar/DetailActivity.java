/*
 * Shows the articles of one section in a swipeable pager, starting at the article passed in the
 * intent. The list is the one MainDrawerActivity's static dataManager holds in collection under
 * the section identifier. When that list lacks the article, the pager shows the article alone.
 * onCreate sizes the top bar from the screen height and wires the pager. It then posts load, so
 * the adapter is attached only after onCreate has returned.
 */
package me.zentalix.aldiyar;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.zentalix.aldiyar.Configuration.Globals;
import me.zentalix.aldiyar.Fragments.DetailFragment;

public class DetailActivity extends FragmentActivity {

	ViewPager pager;
	ArrayList<Object> feeds;
	int sectionIdentifier;
	int feedIndex;
	private static final String ARG_SECTION_IDENTIFIER = "section_identifier";
	private static final String ARG_OBJECT = "object";
	Object feed;
	
	int screenWidth;
    int screenHeight;
    
    TextView textView;
    Button backButton;
    
    DataManager dataManager;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
		setContentView(R.layout.activity_detail);
		// Replacing the thread policy with permitAll lets code on the main thread reach disk and
		// network without StrictMode penalties.
		if (Build.VERSION.SDK_INT > 9) 
		{
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		}
		
		//set layout
		Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        doTopLayout();
        doLayout();
        
		// The intent must carry extras; a null bundle throws on the next line.
		Bundle b = this.getIntent().getExtras();
		sectionIdentifier = b.getInt(ARG_SECTION_IDENTIFIER);
		dataManager = MainDrawerActivity.dataManager;
		feed = b.get(ARG_OBJECT);
		// If the list is null, or the feed is missing from it, the feed shows alone at
		// feedIndex 0.
		feeds = (ArrayList<Object>) dataManager.collection.get(String.valueOf(sectionIdentifier));
		if(feeds!=null)
			feedIndex = feeds.indexOf(feed);
		// An empty list also ends up null here, because indexOf returns -1. So the adapter never
		// sees an empty list.
		if(feedIndex < 0){
			feeds = null;
			feedIndex = 0;
		}
		
		//load
		new Handler().postDelayed(new Runnable(){
			
			@Override
			public void run() {
				load();	
			}
		}, 3);
	}
	
	void doTopLayout(){
    	 
    	 // The top bar is 8% of the screen height, using integer division. Example: 1920 px gives
    	 // 153; the back button is then 61 high (40%) and 114 wide (75%).
    	 int h = screenHeight*8/100;
    	 
    	 RelativeLayout topLayout = (RelativeLayout) this.findViewById(R.id.topLayout);
    	 topLayout.getLayoutParams().height = h;
    	 textView = (TextView) this.findViewById(R.id.mainSectionTextView);
    	 textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
    	 textView.setTextColor(Color.parseColor("#0D4050"));
    	 textView.setTypeface(UILApplication.DefaultTypeFace);
    	 // Tapping the section title goes back, the same as the button.
    	 textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				DetailActivity.this.onBackPressed();
			}
		});
    	 backButton = (Button) this.findViewById(R.id.backButton);
    	 backButton.getLayoutParams().height = h*40/100;
    	 backButton.getLayoutParams().width = h*75/100;
    	 backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				DetailActivity.this.onBackPressed();
			}
		});
     }
	
	void doLayout(){
		pager = (ViewPager) this.findViewById(R.id.pager);
		// Keeps one page alive on each side of the current one.
		pager.setOffscreenPageLimit(1);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				//arg0 is the page selected
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	void load(){
		FeedPagerAdapter adapter = new FeedPagerAdapter(this.getSupportFragmentManager());
		pager.setAdapter(adapter);
		// Must follow setAdapter, since the pager has no pages before it.
		pager.setCurrentItem(feedIndex);
		textView.setText(Globals.GetName(sectionIdentifier));
	}
	
	@Override
	public void onBackPressed() {
		this.finish();
		overridePendingTransition(R.anim.slide_in_2,R.anim.activity_slide_down);
	}
	
	public class FeedPagerAdapter extends FragmentStatePagerAdapter{

		public FeedPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			// Without a list, the single page shows the intent's article; otherwise position arg0
			// maps straight to feeds.
			if(feeds==null||feeds.size() == 0)
				return DetailFragment.newInstance(feed);
			return DetailFragment.newInstance(feeds.get(arg0));
		}

		@Override
		public int getCount() {
			// A missing list counts as one page. Since onCreate never leaves feeds empty, the
			// count is at least 1.
			if(feeds==null)
				return 1;
			return feeds.size();
		}
		
		@Override
		public Object instantiateItem(ViewGroup arg0, int arg1) {
			return super.instantiateItem(arg0, arg1);
		}
		
		@Override
		public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
			super.destroyItem(arg0, arg1, arg2);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}
		
	}
	
	/**
	 * Shrinks and fades the pages beside the current one. Example: position 0.1 gives scale 0.9
	 * and alpha 0.5 + (0.05 / 0.15) * 0.5 ≈ 0.67. From |position| 0.15 outward, the scale stays at
	 * 0.85 and alpha at 0.5.
	 */
	class DepthPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.85f;
        private static final float MIN_ALPHA = 0.5f;

        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                if (position < 0) {
                    // Left-side pages move right and right-side pages move left, by the horizontal
                    // margin less half the vertical one.
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                view.setAlpha(MIN_ALPHA +
                        (scaleFactor - MIN_SCALE) /
                        (1 - MIN_SCALE) * (1 - MIN_ALPHA));

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

}
