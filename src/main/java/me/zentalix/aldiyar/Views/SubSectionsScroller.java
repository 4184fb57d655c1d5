/*
 * Shows a horizontal strip of sub-section tiles for one main section, each with a name and an
 * image, and reports taps to a SubSectionListener. setAdapter builds one tile per sub-section and
 * requests the sub-section data through the shared DataManager. When the request ends, parse
 * matches the returned ids to tile tags and loads each tile's image. Calling setAdapter again with
 * the same main section skips the rebuild and only reports the menu as opened. This view's layout
 * params must be set before setAdapter, because tile sizes come from them.
 */
package me.zentalix.aldiyar.Views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import java.util.ArrayList;
import java.util.HashMap;

import me.zentalix.aldiyar.Configuration.Globals;
import me.zentalix.aldiyar.Configuration.Globals.Section;
import me.zentalix.aldiyar.DataManager;
import me.zentalix.aldiyar.MainDrawerActivity;
import me.zentalix.aldiyar.R;
import me.zentalix.aldiyar.UILApplication;

public class SubSectionsScroller extends RelativeLayout {

	public SubSectionsScroller(Context context) {
		super(context);

		addView(inflate(getContext(), R.layout.component_sub_section_scroller,
				null));

		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);

		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.sectionHorizontalScrollView);

	}

	public SubSectionsScroller(Context context, AttributeSet attrs) {
		super(context, attrs);

		addView(inflate(getContext(), R.layout.component_sub_section_scroller,
				null));

		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);

		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.sectionHorizontalScrollView);

	}

	public void setAdapter(final Section mainSection,
			final Section[] subSections) {

		// Compared by reference: the same main section keeps its tiles and only triggers
		// onMenuOpened.
		if (this.mMainSection == mainSection) {
			Open();
			return;
		}

		clearAdapter();
		mMainSection = mainSection;
		this.mSections = subSections;

		DataManager dataManager = MainDrawerActivity.dataManager;

		// Cancel, failure and success all go to parse, which returns at once when the response or
		// its dictionary is null.
		RemoteResourceHandler handler = new RemoteResourceHandler();
		handler.setDidCancel(new Handler() {

			@Override
			public void handleMessage(Message msg) {
				ResponseDescriptor sender = (ResponseDescriptor) msg.obj;

				parse(sender);
			}
		});
		handler.setDidFail(new Handler() {

			@Override
			public void handleMessage(Message msg) {
				ResponseDescriptor sender = (ResponseDescriptor) msg.obj;

				parse(sender);
			}
		});
		handler.setDidFinish(new Handler() {

			@Override
			public void handleMessage(Message msg) {
				ResponseDescriptor sender = (ResponseDescriptor) msg.obj;

				parse(sender);
			}
		});

		dataManager.GetSubSection(Globals.GetSectionIdentifier(mainSection),
				handler);

		for (final Section subSection : mSections) {

			SectionItem item = new SectionItem(getContext());
			item.setPadding(10, 10, 10, 5);
			// The tag is how parse finds the tile whose image URL arrived.
			item.setTag(Globals.GetSectionIdentifier(subSection));

			// Tiles are 30% of this view's width and 10 less than its height, so 1000 by 150 gives
			// 300 by 140 tiles.
			item.setLayoutParams(new ViewGroup.LayoutParams(
					getLayoutParams().width * 30 / 100,
					getLayoutParams().height - 10));

			item.Load(subSection);
			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (delegate != null)
						delegate.onItemSelected(subSection);
				}
			});

			// Inserting at index 0 reverses the order, so the first sub-section ends up rightmost,
			// where scrollRight brings it into view.
			contentLayout.addView(item, 0);
		}

		scrollRight();

		// Posted 5 ms later, so the listener hears of the opening after the tiles have been added.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (delegate != null)
					delegate.onMenuOpened();
			}
		}, 5);

	}

	/**
	 * Only notifies the listener; hiding the strip, if any, is left to it.
	 */
	public void Close() {
		if (delegate != null)
			delegate.onMenuClosed();
	}

	public void Open() {
		if (delegate != null)
			delegate.onMenuOpened();
	}

	public class SectionItem extends RelativeLayout {

		TextView textView;
		ImageView imageView;

		public SectionItem(Context context) {
			super(context);

			addView(inflate(getContext(), R.layout.section_item, null));

			textView = (TextView) findViewById(R.id.text);
			textView.setTypeface(UILApplication.DefaultTypeFace);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			imageView = (ImageView) findViewById(R.id.image);

		}

		ImageLoaderConfiguration config;
		DisplayImageOptions options;

		/**
		 * Must run after the tile's layout params are set, as setAdapter does, because the heights
		 * come from them: a 140-high tile gives the text 43 and the image 96.
		 */
		public void Load(Section section) {

			// Shows the large placeholder while loading, on failure and for an empty URI, scales
			// the image to fill the view exactly and rounds its corners with a radius of 10.
			config = new ImageLoaderConfiguration.Builder(getContext())
					.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
					.build();

			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.placeholderbig)
					.showImageOnFail(R.drawable.placeholderbig)
					.showImageOnLoading(R.drawable.placeholderbig)
					.imageScaleType(ImageScaleType.EXACTLY)
					.displayer(new RoundedBitmapDisplayer(10)).cacheOnDisc(true)
					.build();

			textView.setText(Globals.GetName(Globals
					.GetSectionIdentifier(section)));

			textView.getLayoutParams().height = getLayoutParams().height * 31 / 100;
			imageView.getLayoutParams().height = getLayoutParams().height * 69 / 100;
		}

		/**
		 * Initialises the shared loader with this tile's config before each display.
		 */
		public void LoadImage(String url) {
			ImageLoader loader = ImageLoader.getInstance();
			loader.init(config);
			loader.displayImage(url, imageView, options);
		}

	}

	void scrollRight() {
		// Runs 10 ms later, after the layout pass has had a chance to measure the new tiles, so
		// the full width is known.
		horizontalScrollView.postDelayed(new Runnable() {

			@Override
			public void run() {
				horizontalScrollView.fullScroll(View.FOCUS_RIGHT);

			}
		}, 10);
	}

	HorizontalScrollView horizontalScrollView;

	LinearLayout contentLayout;
	Section mMainSection;
	Section[] mSections;

	void clearAdapter() {
		contentLayout.removeAllViews();
	}

	public static interface SubSectionListener {
		void onItemSelected(Section section);

		void onMenuOpened();

		void onMenuClosed();
	}

	SubSectionListener delegate;

	public void setSubSectionListener(SubSectionListener listener) {
		this.delegate = listener;
	}

	/**
	 * Reads the list under "data" in the first response entry; each map gives an id and an image
	 * URL.
	 */
	void parse(ResponseDescriptor sender) {
		if (sender == null || sender.getResponseDictionary() == null) {
			return;
		}

		@SuppressWarnings("unchecked")
		ArrayList<HashMap<String, String>> results = (ArrayList<HashMap<String, String>>) sender
				.getResponseDictionary().get(0).get("data");

		for (HashMap<String, String> map : results) {
			// findViewWithTag compares tags with equals, so a tile is found only when its section
			// identifier equals this Integer. An id that is not a decimal integer throws
			// NumberFormatException, and ids with no matching tile are skipped.
			Integer tag = Integer.valueOf(map.get("id"));
			SectionItem item = (SectionItem) contentLayout
					.findViewWithTag(tag);
			if (item != null)
				item.LoadImage(map.get("image"));

		}
	}
}
