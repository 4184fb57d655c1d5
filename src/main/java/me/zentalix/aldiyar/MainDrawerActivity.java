/*
 * Runs the app's main screen. A splash fragment comes first and waits for one section's data when
 * the launch Intent is a push. Then a ViewPager of section fragments takes over, with a row of
 * page dots, a top bar and a slide-down sub-section list. onCreate sizes the top bar in doLayout,
 * registers the device for GCM, and gives the splash a listener whose onFinish calls
 * loadMainFragment, which builds the pager and can open an article in DetailActivity. The drawer,
 * the top-bar buttons and the pager's page listener all switch the same header views, and
 * mSections, sectionIndex and mSelectedObject are shared by them.
 */
package me.zentalix.aldiyar;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import me.zentalix.aldiyar.Configuration.Configuration;
import me.zentalix.aldiyar.Configuration.Globals;
import me.zentalix.aldiyar.DataObjects.NewsFeedData;
import me.zentalix.aldiyar.Fragments.FavoritesFragment;
import me.zentalix.aldiyar.Fragments.LatestNewsFragment;
import me.zentalix.aldiyar.Fragments.MainFragment;
import me.zentalix.aldiyar.Fragments.SectionFragment;
import me.zentalix.aldiyar.GCM.GCMRegistrar;
import me.zentalix.aldiyar.GCM.ServerUtilities;
import me.zentalix.aldiyar.Menu.NavigationDrawerFragment;
import me.zentalix.aldiyar.Views.SubSectionsScroller;

public class MainDrawerActivity extends FragmentActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks
{
    /**
     * Found through the platform fragment manager, while the splash and pager fragments go through
     * the support manager; menuButton opens it.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * The adapter and mViewPager are created only in loadMainFragment, so they are null until the
     * splash reports onFinish.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    /**
     * sectionTextView shows the current section's name and toggles the sub-section scroller when
     * tapped. mainSectionTextView is set to GONE on every path that sets its visibility, except
     * the sub-section branch of the drawer handler.
     */
    TextView sectionTextView,mainSectionTextView;
    Button backButton;
    Button menuButton;
    Button favoritesButton;
    Button latestNewsButton;
    Button settingsButton;
    /**
     * Shown for the first-page look and hidden whenever a section title is shown instead.
     */
    ImageView logoDyiar;

    RelativeLayout topMenuLayout;
    ImageView dropDownArrow;
    /**
     * Built in code in doLayout rather than taken from the layout, and added to topMenuLayout.
     */
    SubSectionsScroller subSectionsScroller;

    Tracker mTracker;

    /**
     * Pager order: page position i shows mSections[i], and indicator dot i belongs to the same
     * section. It is null until loadMainFragment fills it.
     */
    Globals.Section mSections[];

    /**
     * Holds one dot ImageView per section, added in pager order, so getChildAt(position) is the
     * dot for that page.
     */
    RelativeLayout indicatorLayout;

    /**
     * Non-null only while the background server registration started in RegisterDevice is running.
     */
    AsyncTask<Void, Void, Void> mRegisterTask;

    /**
     * Pager position of the page currently shown, which is also the index of the dot drawn as
     * selected. loadMainFragment sets it to the last index.
     */
    int sectionIndex=0;

    /**
     * Either null or the NewsFeedData article being opened; the favorites button casts it to
     * NewsFeedData.
     */
    Object mSelectedObject;

    /**
     * Screen size in pixels, written once in onCreate; doLayout and loadMainFragment derive every
     * size and margin as a percentage of these.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * This is shared with the static SplashScreenFragment, which reaches it through the class.
     */
    public static DataManager dataManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must come before every findViewById below, since the views only exist after the layout
        // is inflated.
        setContentView(R.layout.activity_main_drawer);

        if (Build.VERSION.SDK_INT > 9)
        {
            StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        Display display= getWindowManager().getDefaultDisplay();
        Point size=new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // Created before the splash fragment is committed, because the splash reaches this static
        // field directly in load().
        dataManager=new DataManager(this.getApplicationContext());
        Configuration.Physical_Path= Globals.GetApplicationPhysicalPath(this.getApplicationContext());
        // ANDROID_ID from the secure settings is used as the device identifier.
        Configuration.DEVICE_IDENTIFIER=android.provider.Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        RegisterDevice();

        mNavigationDrawerFragment = (NavigationDrawerFragment)getFragmentManager()
                .findFragmentById(R.id.navigation_drawer);

        // Binds the drawer fragment to the DrawerLayout; the drawer handler methods below are its
        // callbacks.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout)findViewById(R.id.drawer_layout));

        mNavigationDrawerFragment.LockDrawerLayout();

        // Category 0 is the default, and for it SplashScreenFragment.load skips the data fetch and
        // calls onFinish straight away.
        splashScreenFragment = SplashScreenFragment.newInstance(0);

        Bundle extras = getIntent().getExtras();
        // For a push, a stub NewsFeedData is built from the extras, and the splash gets the
        // category so that section's data is fetched first.
        if(extras!=null && extras.getBoolean("push"))
        {
            mSelectedObject=new NewsFeedData();
            int categoryId=extras.getInt("category");
            ((NewsFeedData)mSelectedObject).setCategoryId(categoryId);
            ((NewsFeedData)mSelectedObject).setId(extras.getInt("articleId"));
            ((NewsFeedData)mSelectedObject).setTitle(extras.getString("title"));
            splashScreenFragment = SplashScreenFragment.newInstance(categoryId);
        }

        // The listener has to be in place before the fragment's onActivityCreated runs, or
        // onFinish is never delivered and the pager never loads. It is set here, before the
        // commit.
        splashScreenFragment.setSplashScreenCreated(new SplashScreenFragment.SplashScreenListener()
         {
            @Override
            public void onStartProcessing()
            {
            }

            @Override
            public void onFinish()
            {
                // The loaded list for the category is searched for the pushed article id. If a
                // match is found, the stub is replaced by the full object; otherwise the stub
                // built from the extras is kept.
                if(extras!=null) {

                    // The collection is keyed by the category id as a string; category 12, for
                    // example, is looked up under "12".
                    ArrayList<NewsFeedData> list = (ArrayList<NewsFeedData>) dataManager.collection.get(String.valueOf(extras.getInt("category")));

                    if(list!=null && list.size()>0) {

                        for (NewsFeedData data:list) {

                            if(data.getId()==extras.getInt("articleId")){

                                mSelectedObject=data;

                                break;
                            }
                        }

                        loadMainFragment(mSelectedObject);
                        return;
                    }
                }

                // Reached when there are no extras or no list for the category. For a normal
                // launch mSelectedObject is still null here, so only the pager is shown.
                loadMainFragment(mSelectedObject);
            }

            @Override
            public void onLatency()
            {

            }

             @Override
             public void onCreated()
             {

             }
         });

        // commit only schedules the transaction, so the splash is shown after onCreate returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.global_container,splashScreenFragment).commit();

        // This runs before the splash transaction executes, so the views that loadMainFragment
        // touches are already bound when onFinish arrives.
        doLayout();

        // Assigned last in onCreate; onSectionAttached checks it for null for this reason.
        mTracker=((UILApplication) getApplication()).getDefaultTracker();

    }

    void doLayout()
    {
        // The top bar is 8% of the screen height, using integer division. On a 1920-pixel-high
        // screen, for example, 8*1920/100 = 153, and the logo below gets 153*85/100 = 130 pixels
        // of height.
        int topLayoutHeight=(8*screenHeight)/100;

        RelativeLayout topLayout=(RelativeLayout)findViewById(R.id.topLayout);
        topLayout.getLayoutParams().height=topLayoutHeight;

        logoDyiar=(ImageView)findViewById(R.id.logoImageView);
        logoDyiar.getLayoutParams().height=(topLayoutHeight*85)/100;
        logoDyiar.getLayoutParams().width=(screenWidth*35)/100;

        menuButton=(Button)findViewById(R.id.menuButton);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigationDrawerFragment.openDrawer();
            }
        });
        // The button's width and height are both fractions of the bar height, so it keeps its
        // shape on any screen.
        menuButton.getLayoutParams().height=(topLayoutHeight*55)/100;
        menuButton.getLayoutParams().width=(topLayoutHeight*60)/100;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)menuButton.getLayoutParams();
        params.rightMargin=(screenWidth*5)/100;

        backButton=(Button)findViewById(R.id.backButton);
        backButton.getLayoutParams().height=(topLayoutHeight*60)/100;
        backButton.getLayoutParams().width=(topLayoutHeight*38)/100;
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Routing through onBackPressed means the back button and the system Back key
                // share one header reset.
                onBackPressed();

            }
        });

        sectionTextView=(TextView)findViewById(R.id.sectionTextView);
        sectionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        sectionTextView.setTypeface(UILApplication.DefaultTypeFace, Typeface.BOLD);
        sectionTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The tag on dropDownArrow is the open flag for the sub-section scroller: null
                // means closed and "Tagged" means open. This listener and the arrow's own listener
                // read it, and onMenuClosed clears it, so every path that closes the scroller
                // resets the tag.
                if(dropDownArrow.getVisibility()==View.VISIBLE && dropDownArrow.getTag()==null) {

                    // Reads the section of the page shown, so this needs loadMainFragment to have
                    // filled mSections.
                    Globals.Section section=mSections[sectionIndex];

                    subSectionsScroller.setAdapter(section,Globals.GetSubSections(section));

                    dropDownArrow.setTag("Tagged");

                }
                else{
                    subSectionsScroller.Close();
                }
            }
        });

        mainSectionTextView=(TextView)findViewById(R.id.mainSectionTextView);
        // Hidden from the start; only the sub-section branch of the drawer handler shows it.
        mainSectionTextView.setVisibility(View.GONE);
        mainSectionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        mainSectionTextView.setTypeface(UILApplication.DefaultTypeFace, Typeface.BOLD);

        settingsButton=(Button)findViewById(R.id.settingsButton);
        settingsButton.getLayoutParams().height=(topLayoutHeight*50)/100;
        settingsButton.getLayoutParams().width=(topLayoutHeight*50)/100;

        params = (RelativeLayout.LayoutParams)settingsButton.getLayoutParams();
        params.leftMargin=(screenWidth*3)/100;

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent();
                intent.setClass(getApplicationContext(), SettingsActivity.class);
                startActivity(intent);
            }
        });


        favoritesButton=(Button)findViewById(R.id.favoritesButton);
        // Hidden at start, and every path that sets its visibility sets it to GONE.
        favoritesButton.setVisibility(View.GONE);
        favoritesButton.getLayoutParams().width=(topLayoutHeight*40)/100;
        favoritesButton.getLayoutParams().height=(topLayoutHeight*40)/100;

        params = (RelativeLayout.LayoutParams)favoritesButton.getLayoutParams();
        params.rightMargin=(screenWidth*4)/100;

        favoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Works as a toggle. An article already in favorites asks for confirmation before
                // it is removed; any other article is added at once and the icon switches to the
                // selected drawable.
                if(dataManager.CheckIfFavorites((NewsFeedData)mSelectedObject))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainDrawerActivity.this);
                    builder.setTitle("هل تريد ازالته من قائمة التفضيلات؟");

                    builder.setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dataManager.RemoveFromFavorites((NewsFeedData)mSelectedObject);
                            // The icon is reset only after removal is confirmed; the negative
                            // button just dismisses the dialog.
                            favoritesButton.setBackgroundResource(R.drawable.favorites);

                        }
                    });

                    builder.setNegativeButton("كلا", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();

                        }
                    });

                    builder.show();

                }
                else{
                    dataManager.AddToFavorites((NewsFeedData)mSelectedObject);
                    v.setBackgroundResource(R.drawable.favoritesselected);

                }
            }
        });

        dropDownArrow=(ImageView)findViewById(R.id.arrowButton);
        dropDownArrow.getLayoutParams().width=(topLayoutHeight*37)/100;
        // The arrow's size and top margin follow the bar height, which places it under the section
        // title.
        dropDownArrow.getLayoutParams().height=(topLayoutHeight*23)/100;

        params = (RelativeLayout.LayoutParams)dropDownArrow.getLayoutParams();
        params.topMargin=((topLayoutHeight*52)/100);

        dropDownArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This uses the same tag toggle as the section title's listener, so tapping either
                // view opens or closes the same scroller.
                if(v.getTag()==null) {

                    Globals.Section section=mSections[sectionIndex];

                    subSectionsScroller.setAdapter(section,Globals.GetSubSections(section));

                    v.setTag("Tagged");

                }
                else{
                    subSectionsScroller.Close();
                }
            }
        });

        topMenuLayout=(RelativeLayout)findViewById(R.id.topMenuLayout);
        // A black overlay at alpha 140 out of 255 dims the page behind the sub-section list.
        ColorDrawable mColorDrawable=new ColorDrawable();
        mColorDrawable.setColor(Color.BLACK);
        mColorDrawable.setAlpha(140);
        topMenuLayout.setBackgroundDrawable(mColorDrawable);

        subSectionsScroller=new SubSectionsScroller(this.getApplicationContext());
        // The scroller spans the full width and 20% of the screen height, with an equal negative
        // top margin. On a 1920-pixel-high screen that is 384 pixels of height and a margin of
        // -384, which parks it just above the overlay's top edge.
        subSectionsScroller.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth,(screenHeight*20)/100));

        params = (RelativeLayout.LayoutParams)subSectionsScroller.getLayoutParams();
        params.topMargin=-(screenHeight*20)/100;

        topMenuLayout.addView(subSectionsScroller);

        subSectionsScroller.setSubSectionListener(new SubSectionsScroller.SubSectionListener() {
            @Override
            public void onMenuOpened() {

                // The overlay is made visible before the slide starts, so the list is shown
                // sliding into view.
                topMenuLayout.setVisibility(View.VISIBLE);

                // View.animate() returns the same ViewPropertyAnimator each time, and its listener
                // carries over to later animations. Setting an empty listener here stops the close
                // listener from hiding the overlay at the end of an opening slide.
                subSectionsScroller.animate().translationY((screenHeight*20)/100).setDuration(200).setListener(new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animation)
                    {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation)
                    {
                    }
                });
            }

            @Override
            public void onMenuClosed() {

                // Clearing the tag here resets the open flag on every close, whatever triggered
                // it.
                dropDownArrow.setTag(null);

                // The translation is set to minus 20% of the screen height, which moves the list
                // out of the visible area again.
                subSectionsScroller.animate().translationY(-(screenHeight*20)/100).setDuration(200).setListener(new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animation)
                    {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        // The overlay is hidden only once the slide has finished, so the list
                        // stays visible while it moves.
                        topMenuLayout.setVisibility(View.GONE);

                    }

                    @Override
                    public void onAnimationCancel(Animator animation)
                    {
                    }
                });
            }

            @Override
            public void onItemSelected(Globals.Section section)
            {
                subSectionsScroller.Close();

                SectionsPagerAdapter adapter=(SectionsPagerAdapter)mViewPager.getAdapter();

                // Asks the adapter for the live fragment at the current page and casts it to
                // MainFragment, which is then reloaded with the chosen sub-section.
                MainFragment mainFragment=(MainFragment)adapter.getRegisteredFragment(mViewPager.getCurrentItem());

                mainFragment.Load(Globals.GetSectionIdentifier(section));

                String name=Globals.GetName(Globals.GetSectionIdentifier(section));

                sectionTextView.setText(name);

                mTracker.setScreenName("SubSectionScreen- " + Globals.GetName(Globals.GetSectionIdentifier(section)));
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());

            }
        });

        // Tapping the dimmed area outside the list closes it.
        topMenuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subSectionsScroller.Close();

            }
        });

        latestNewsButton=(Button)findViewById(R.id.latestNewsButton);
        latestNewsButton.getLayoutParams().height=(topLayoutHeight*70)/100;
        latestNewsButton.getLayoutParams().width=(topLayoutHeight*70)/100;

        params = (RelativeLayout.LayoutParams)latestNewsButton.getLayoutParams();
        params.leftMargin=(screenWidth*4)/100;

        latestNewsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Switches the header to the section-title look for the headline section.
                favoritesButton.setVisibility(View.GONE);
                settingsButton.setVisibility(View.VISIBLE);
                latestNewsButton.setVisibility(View.VISIBLE);
                logoDyiar.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                sectionTextView.setVisibility(View.VISIBLE);
                mainSectionTextView.setVisibility(View.GONE);
                sectionTextView.setText(Globals.GetName(Globals.GetSectionIdentifier(Globals.Section.SECTIONHEADLINE)));

                // The headline section is the last page. Changing the page also fires
                // onPageSelected, which updates the dots and the header again.
                mViewPager.setCurrentItem(mSections.length-1);

                subSectionsScroller.Close();

            }
        });

    }

    void loadMainFragment(Object item)
    {
        // The section order comes from Globals; the adapter, the dots and the page listener all
        // index this array.
        mSections=Globals.GetMainSection();

        // Starts on the last page, which matches the dot marked selected in the loop below.
        sectionIndex=mSections.length-1;

        logoDyiar.setVisibility(View.GONE);
        sectionTextView.setVisibility(View.VISIBLE);
        sectionTextView.setText(Globals.GetName(Globals.GetSectionIdentifier(Globals.Section.SECTIONHEADLINE)));
        mainSectionTextView.setVisibility(View.GONE);
        dropDownArrow.setVisibility(View.GONE);

        mSectionsPagerAdapter=new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager=((ViewPager)findViewById(R.id.pager));
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // ViewPager clamps a position past the end to the last page. The page listener is only
        // attached afterwards, so the first page's dot and header are set here by hand rather than
        // through onPageSelected.
        mViewPager.setCurrentItem(mSections.length);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position)
            {
                Globals.Section section=mSections[position];

                // The new dot is marked first and the old one is unmarked next. sectionIndex still
                // holds the previous page at this point, so it is only updated after both dots are
                // drawn.
                ImageView newLinkSelected=(ImageView)indicatorLayout.getChildAt(position);
                newLinkSelected.setImageResource(R.drawable.selected);

                ImageView oldLinkSelected=(ImageView)indicatorLayout.getChildAt(sectionIndex);
                oldLinkSelected.setImageResource(R.drawable.notseleted);

                sectionIndex=position;

                // The first page shows the logo instead of a title, and it never shows the
                // sub-section arrow.
                if(section == Globals.Section.SECTIONFIRSTPAGE)
                {
                    logoDyiar.setVisibility(View.VISIBLE);
                    sectionTextView.setVisibility(View.GONE);
                    mainSectionTextView.setVisibility(View.GONE);
                    mainSectionTextView.setText(Globals.GetName(Globals.GetSectionIdentifier(section)));
                    dropDownArrow.setVisibility(View.GONE);

                }
                else{
                    logoDyiar.setVisibility(View.GONE);
                    sectionTextView.setVisibility(View.VISIBLE);
                    sectionTextView.setText(Globals.GetName(Globals.GetSectionIdentifier(section)));
                    mainSectionTextView.setVisibility(View.GONE);

                    // The arrow appears only for sections that have sub-sections, since it is the
                    // only way to open the scroller.
                    if(Globals.GetSubSections(section).length!=0) {

                        dropDownArrow.setVisibility(View.VISIBLE);

                    }
                    else{
                        dropDownArrow.setVisibility(View.GONE);
                    }
                }

                String sectionName=Globals.GetName(Globals.GetSectionIdentifier(mSections[position]));
                mTracker.setScreenName("Main Screen- " + sectionName);
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());



            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The dot row is 7% of the screen height. Each dot is 19% of that row and starts (10% +
        // 19%) of the row height after the previous one.
        int indicatorLayoutHeight=(7*screenHeight)/100;

        indicatorLayout=(RelativeLayout)findViewById(R.id.indicatiorLayout);
        indicatorLayout.getLayoutParams().width=screenWidth;
        indicatorLayout.getLayoutParams().height=indicatorLayoutHeight;


        for(int i=0;i<mSections.length;i++)
        {

            ImageView mImageView = new ImageView(this.getApplicationContext());

            if(i==mSections.length-1)
            {
                mImageView.setImageResource(R.drawable.selected);
            }
            else{
                mImageView.setImageResource(R.drawable.notseleted);
            }

            mImageView.setLayoutParams(new RelativeLayout.LayoutParams(
                                    (indicatorLayoutHeight*19)/100,
                                    (indicatorLayoutHeight*19)/100));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mImageView.getLayoutParams();
            // On a 1920-pixel-high screen, for example, the row is 134 pixels, so each dot is 25
            // pixels wide. Dot 2 gets a left margin of 2*134*10/100 + 2*134*19/100 = 26 + 50 = 76.
            params.leftMargin=(i*indicatorLayoutHeight*10)/100+(i*indicatorLayoutHeight*19)/100;

            params = (RelativeLayout.LayoutParams)mImageView.getLayoutParams();
            params.topMargin=((screenHeight*3)/100);

            indicatorLayout.addView(mImageView);

        }

        mainSectionTextView.setText(Globals.GetName(Globals.GetSectionIdentifier(mSections[sectionIndex])));
        // Removing the splash can throw, for example when the activity state is already saved, so
        // the loss of that state is allowed and the pager still loads.
        try{
            // Taking the splash out of global_container uncovers the pager beneath it.
            getSupportFragmentManager().beginTransaction().remove(splashScreenFragment).commitAllowingStateLoss();
        }
        catch (Exception exp){

        }

        // A non-null item comes from a push and is opened straight away in DetailActivity on top
        // of the pager.
        if(item!=null)
        {
            mSelectedObject=item;

            loadDetailFragment(mSelectedObject,0);

            // loadDetailFragment stores the item in mSelectedObject, so it is reset to null once
            // the detail activity has been started.
            mSelectedObject=null;

            // getExtras returns a copy, so the push flag is removed from the Intent itself, and a
            // recreated activity does not open the article again.
            if(getIntent().getExtras()!=null)
            {
                getIntent().removeExtra("push");
                getIntent().getExtras().clear();
            }


        }
        else{

            // The main-screen hit is sent only when no article is opened; otherwise
            // loadDetailFragment sends an article hit.
            mTracker.setScreenName("Main Screen- " + Globals.GetName(Globals.GetSectionIdentifier(mSections[sectionIndex])));
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }



    }

    @Override
    public void onNavigationDrawerItemSelected(Globals.Section section,Globals.Section subsection,int sectionIndex)
    {
        // A selection with neither a section nor a sub-section does nothing.
        if(section==null && subsection==null )
        {
            return;
        }

        if(section == Globals.Section.PUBLICATIONS)
        {
            Intent intent=new Intent();
            intent.setClass(getApplicationContext(), PublicationsActivity.class);
            startActivity(intent);
        }
        else if(section == Globals.Section.SETTINGS) {

            Intent intent=new Intent();
            intent.setClass(getApplicationContext(),SettingsActivity.class);
            startActivity(intent);

        }

        else if(section==Globals.Section.SECTIONFAVORITES)
        {
            // The favorites look shows the logo and the back button and hides the other top-bar
            // buttons.
            dropDownArrow.setVisibility(View.GONE);
            favoritesButton.setVisibility(View.GONE);
            settingsButton.setVisibility(View.GONE);
            latestNewsButton.setVisibility(View.GONE);
            logoDyiar.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            sectionTextView.setVisibility(View.GONE);
            mainSectionTextView.setVisibility(View.GONE);

            mainSectionTextView.setText(Globals.GetName(Globals.GetSectionIdentifier(Globals.Section.SECTIONFAVORITES)));

            // Any Favorites or Section screen already pushed is popped first, so the new one
            // replaces it instead of stacking on it.
            getSupportFragmentManager().popBackStack();

            FavoritesFragment favoritesFragment=FavoritesFragment.newInstance();
            favoritesFragment.setFavoritesSectionFragmentListener(new FavoritesFragment.FavoritesSectionListener() {
                @Override
                public void onItemClicked(Object obj, int position) {

                    loadDetailFragment(obj,0);

                }
            });

            // The favorites list goes into R.id.container under the back-stack name "Favorites",
            // so Back removes it again.
            getSupportFragmentManager().beginTransaction().addToBackStack("Favorites").replace(R.id.container,favoritesFragment).commit();

            subSectionsScroller.Close();
        }
        else if(section!=null && subsection==null)
        {
            if(section == Globals.Section.SECTIONFIRSTPAGE)
            {
                favoritesButton.setVisibility(View.GONE);
                settingsButton.setVisibility(View.VISIBLE);
                latestNewsButton.setVisibility(View.VISIBLE);
                logoDyiar.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                sectionTextView.setVisibility(View.GONE);
                mainSectionTextView.setVisibility(View.GONE);
                mainSectionTextView.setText(Globals.GetName(Globals.GetSectionIdentifier(section)));
                dropDownArrow.setVisibility(View.GONE);
            }
            else{
                favoritesButton.setVisibility(View.GONE);
                settingsButton.setVisibility(View.VISIBLE);
                latestNewsButton.setVisibility(View.VISIBLE);
                logoDyiar.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                sectionTextView.setVisibility(View.VISIBLE);
                mainSectionTextView.setVisibility(View.GONE);
                sectionTextView.setText(Globals.GetName(Globals.GetSectionIdentifier(section)));

                if(Globals.GetSubSections(section).length!=0) {

                    dropDownArrow.setVisibility(View.VISIBLE);

                }
                else{
                    dropDownArrow.setVisibility(View.GONE);
                }
            }

            // With exactly one pushed screen, that screen is popped so the pager shows again.
            if(getSupportFragmentManager().getBackStackEntryCount()==1)
            {
                getSupportFragmentManager().popBackStack();
            }

            // The drawer numbers sections in reverse pager order. The parameter sectionIndex hides
            // the field here. With 5 sections, for example, drawer index 0 opens page 5-0-1 = 4,
            // the last page.
            mViewPager.setCurrentItem((mSections.length)-sectionIndex-1);

            subSectionsScroller.Close();
        }
        else if(subsection!=null)
        {
            favoritesButton.setVisibility(View.GONE);
            logoDyiar.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            sectionTextView.setVisibility(View.GONE);
            mainSectionTextView.setVisibility(View.VISIBLE);

            // The fragment gets both the parent section's identifier and the sub-section's
            // identifier, as resolved through Globals.
            SectionFragment sectionFragment=SectionFragment.newInstance(Globals.GetSectionIdentifier(section),Globals.GetSectionIdentifier(subsection));
            sectionFragment.setDefaultSectionFragmentListener(new SectionFragment.DefaultSectionListener() {
                @Override
                public void onItemClicked(Object obj, int position) {

                    loadDetailFragment(obj,position);

                }
            });

            // As in the favorites branch, the previous pushed screen is popped before the new one
            // is added.
            getSupportFragmentManager().popBackStack();
            getSupportFragmentManager().beginTransaction().addToBackStack("Section").replace(R.id.container,sectionFragment).commit();

            subSectionsScroller.Close();
        }

    }

    /*
     * Load the selected item in a detail fragment
     * */
    void loadDetailFragment(Object item,int position)
    {
        // The item must be a NewsFeedData, because the casts below throw ClassCastException for
        // any other type and fail on null.
        mSelectedObject=item;

        Intent intent=new Intent();
        intent.setClass(getApplicationContext(),DetailActivity.class);
        // DetailActivity receives the article's category id and the article object itself as
        // extras.
        intent.putExtra("section_identifier",((NewsFeedData)mSelectedObject).getCategoryId());
        intent.putExtra("object",(NewsFeedData)mSelectedObject);


        startActivity(intent);

        mTracker.setScreenName("ArticleDetails- "+((NewsFeedData)item).getTitle());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void onSectionAttached(int number)
    {
        // number is a section identifier, which Globals.GetName turns into a display name.
        String strSectionName=Globals.GetName(number);
        mainSectionTextView.setText(strSectionName);

        // Skips only the analytics hit when the tracker has not been assigned yet; the text is
        // still set.
        if (mTracker == null)
        {
            return;
        }
        mTracker.setScreenName("SectionScreen " + strSectionName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * An empty id means the device has no GCM registration yet, so one is requested. If the server
     * already knows the device, the server registration is repeated on another thread. Otherwise it
     * runs in the background, and a failed server registration undoes the GCM registration.
     */
    private void RegisterDevice()
    {
        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);

        // An empty id selects the GCM registration branch; final lets the inner classes below
        // capture it.
        final String regId = GCMRegistrar.getRegistrationId(this);

        if (regId.equals(""))
        {
            // Automatically registers application on startup.
            GCMRegistrar.register(this.getApplicationContext(), "YOUR_GCM_SENDER_ID");
        }
        else
        {
            // Device is already registered on GCM, check server.

            if (GCMRegistrar.isRegisteredOnServer(this))
            {
                // Network calls are not allowed on the UI thread.
                final Context context = this;
                // The boolean result of this registration is not checked on this path.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ServerUtilities.register(context, regId);
                    }
                }).start();
            }
            else
            {
                // Try to register again, but not on the UI thread.
                final Context context = this;

                mRegisterTask = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        boolean registered = ServerUtilities.register(context, regId);
                        // Registering with the app server failed, so
                        // unregister the device from GCM.
                        if (!registered)
                        {
                            GCMRegistrar.unregister(context);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result)
                    {
                        // Clearing the field on completion keeps it non-null only while the task
                        // runs.
                        mRegisterTask = null;
                    }

                };

                // The three null arguments reach doInBackground as params, and it does not read
                // them.
                mRegisterTask.execute(null, null, null);

            }
        }
    }

    /**
     * The splash fragment is static, so it holds no reference to the activity. Its only input is
     * the category in its arguments, plus the listener given through setSplashScreenCreated.
     */
    public static class SplashScreenFragment extends Fragment
    {

        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * The section number goes into the argument Bundle; 0 means nothing is fetched.
         */
        public static SplashScreenFragment newInstance(int sectionNumber)
        {
            SplashScreenFragment fragment = new SplashScreenFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * The framework re-creates fragments through a public no-argument constructor, which is
         * why the factory method passes data through arguments.
         */
        public SplashScreenFragment()
        {
        }

        @Override
        public void onAttach(Activity activity)
        {
            super.onAttach(activity);
        }

        /**
         * Of these callbacks, the activity's listener does work only in onFinish; the others are
         * left empty there.
         */
        public interface SplashScreenListener
        {
             void onStartProcessing();

             void onFinish();

             void onLatency();

             void onCreated();
        }

        /**
         * Not part of the arguments, so it is only present when setSplashScreenCreated was called;
         * every call site checks it for null.
         */
        SplashScreenListener delegate;

        public void setSplashScreenCreated(SplashScreenListener delegate)
        {
            this.delegate=delegate;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState)
        {
            super.onActivityCreated(savedInstanceState);
            if(delegate!=null)
                delegate.onCreated();

            // The category chosen in newInstance is read back here, once the activity exists.
            int sectionIdentifier= getArguments().getInt(ARG_SECTION_NUMBER);
            load(sectionIdentifier);
        }

        void load(int categoryIdentifier)
        {

            // A Handler built with no Looper attaches to the current thread's Looper, which is the
            // main thread here, so onFinish runs on the UI thread.
            MainDrawerActivity.dataManager.UIInvocation=new Handler() {
                @Override
                public void handleMessage(Message msg)  {
                    if(delegate!=null)
                        delegate.onFinish();

                    // The data manager's reference to this handler is dropped after the first
                    // message.
                    MainDrawerActivity.dataManager.UIInvocation=null;

                }
            };

            if(delegate!=null)
                delegate.onStartProcessing();

            // For a non-zero category, onFinish is reached only through the handler above, after
            // GetSection is started.
            if(categoryIdentifier!=0)
            {
                dataManager.GetSection(categoryIdentifier);
            }
            else{
                // With no category to fetch, the handler is removed and onFinish is called
                // directly, with no wait.
                dataManager.UIInvocation=null;

                if(delegate!=null)
                    delegate.onFinish();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_splash, container, false);

            return rootView;
        }

    }

    /**
     * The pager adapter is an inner class because getItem reads mSections and its listeners call
     * loadDetailFragment and the indicator methods of this activity.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter
    {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Maps each position to the fragment the pager currently holds. Entries are added in
         * instantiateItem and removed in destroyItem.
         */
        SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

        @Override
        public Fragment getItem(int position)
        {
            Globals.Section section= mSections[position];

            // Only the headline section gets a LatestNewsFragment; every other section gets a
            // MainFragment for its identifier.
            if(section==Globals.Section.SECTIONHEADLINE)
            {
                LatestNewsFragment latestNewsFragment= LatestNewsFragment.newInstance();
                latestNewsFragment.setLatestNewsFragmentListener(new LatestNewsFragment.LatestNewsFragmentListener() {

                    @Override
                    public void onItemClicked(Object obj,int position) {

                        loadDetailFragment(obj,position);
                    }

                    @Override
                    public void hideIndicators() {
                        hideIndicatorsLayout();

                    }

                    @Override
                    public void showIndicators() {
                        showIndicatorsLayout();

                    }
                });

                return latestNewsFragment;
            }

            MainFragment mainFragment= MainFragment.newInstance(Globals.GetSectionIdentifier(mSections[position]));
            // Both fragment kinds forward item clicks to loadDetailFragment and can hide or show
            // the page dots.
            mainFragment.setMainSectionFragmentListener(new MainFragment.MainSectionListener() {

                @Override
                public void onItemClicked(Object obj,int position) {

                    loadDetailFragment(obj,position);
                }

                @Override
                public void hideIndicators() {
                    hideIndicatorsLayout();

                }

                @Override
                public void showIndicators() {
                    showIndicatorsLayout();
                }
            });

            return mainFragment;
        }

        /**
         * Returns null for a position whose fragment has not been instantiated or has already been
         * destroyed.
         */
        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }

        @Override
        public int getCount() {
            // One page per section, so getCount and the dot loop stay the same length.
            return mSections.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every page title is empty.
            return "";

        }
    }

    /**
     * Kept so loadMainFragment can remove the same fragment that onCreate committed.
     */
    SplashScreenFragment splashScreenFragment;

    @Override
    public void onBackPressed()
    {

        // Back always resets the header to the home look, with the logo shown and the back button
        // hidden.
        settingsButton.setVisibility(View.VISIBLE);
        latestNewsButton.setVisibility(View.VISIBLE);
        dropDownArrow.setVisibility(View.GONE);
        logoDyiar.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
        sectionTextView.setVisibility(View.GONE);
        mainSectionTextView.setVisibility(View.GONE);
        favoritesButton.setVisibility(View.GONE);

        // mSections is null if Back is pressed before the splash has finished.
        if(mSections!=null) {
            mainSectionTextView.setText(Globals.GetName(Globals.GetSectionIdentifier(mSections[sectionIndex])));
        }

        // The push extras are cleared here as well, so a later rebuild does not open the pushed
        // article again.
        if(getIntent().getExtras()!=null) {

            getIntent().removeExtra("push");
            getIntent().getExtras().clear();
        }

        mSelectedObject=null;

        // The superclass pops the fragment back stack if it has entries, and otherwise finishes
        // the activity.
        super.onBackPressed();
    }

    void hideIndicatorsLayout()
    {
        // indicatorLayout is null until loadMainFragment assigns it, and the visibility check
        // skips a call that would change nothing.
        if(indicatorLayout!=null && indicatorLayout.getVisibility()!=View.GONE)
        {
            indicatorLayout.setVisibility(View.GONE);
        }
    }

    void showIndicatorsLayout()
    {
        // Mirrors hideIndicatorsLayout: it is null-safe and sets the visibility only when it
        // actually changes.
        if(indicatorLayout!=null && indicatorLayout.getVisibility()!=View.VISIBLE)
        {
            indicatorLayout.setVisibility(View.VISIBLE);
        }

    }

}
