/*
 * Builds a settings screen whose layout sizes are percentages of the display size, loads the
 * stored text-size and notification preferences into a seek bar and a toggle, and writes each
 * change straight back through Globals. onCreate must measure the screen before
 * initializeTopLayout and loadViews, because both read screenWidth and screenHeight. loadViews
 * must run before initializeEvents, since the listeners are attached to views that loadViews
 * assigns. Back navigation, whether from the header, the back button or the system key, ends in
 * onBackPressed, which plays the reverse of the opening slide animation.
 */
package me.zentalix.aldiyar;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import me.zentalix.aldiyar.Configuration.Configuration;
import me.zentalix.aldiyar.Configuration.Globals;

public class SettingsActivity extends Activity {

	SeekBar sizeSeekBar;
	ToggleButton notificationsToggleButton;
	TextView fontSizeTextView;
	TextView sampleTextView;
	/**
	 * Stay zero until onCreate reads the display, so the layout methods are only valid after that
	 * point.
	 */
	int screenHeight, screenWidth;
	Tracker mTracker;
	Button backButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		overridePendingTransition(R.anim.activity_slide_up, R.anim.no_change);

		// Permit all operations on the main thread
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;

		initializeTopLayout();
		loadViews();
		initializeEvents();

		// Initiate Google Analytics Screen
		mTracker = ((UILApplication) getApplication()).getDefaultTracker();
		mTracker.setScreenName("SettingsScreen");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	void initializeTopLayout() {
		// Initiate the Top Layout
		int topLayoutHeight = 8 * screenHeight / 100;
		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.topLayout);
		topLayout.getLayoutParams().height = topLayoutHeight;

		TextView headerTv = (TextView) findViewById(R.id.headerTextView);
		headerTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		headerTv.setText("الإعدادات");
		headerTv.setTextColor(Color.parseColor("#0D4050"));
		headerTv.setTypeface(UILApplication.DefaultTypeFace);
		headerTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		backButton = (Button) findViewById(R.id.backButton);
		// Sized from the top bar rather than the screen, so a 153 px bar gives a button 61 px high
		// and 107 px wide after integer division.
		backButton.getLayoutParams().height = 40 * topLayoutHeight / 100;
		backButton.getLayoutParams().width = 70 * topLayoutHeight / 100;
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	void loadViews() {
		RelativeLayout fontRl = (RelativeLayout) findViewById(R.id.textSizeRelativeLayout);
		RelativeLayout.LayoutParams fontRlLp = (RelativeLayout.LayoutParams) fontRl.getLayoutParams();
		fontRlLp.topMargin = 5 * screenHeight / 100;
		fontRl.setLayoutParams(fontRlLp);

		RelativeLayout notificationRl = (RelativeLayout) findViewById(R.id.notificationRelativeLayout);
		RelativeLayout.LayoutParams notificationRlLp = (RelativeLayout.LayoutParams) notificationRl.getLayoutParams();
		notificationRlLp.topMargin = 10 * screenHeight / 100;
		notificationRl.setLayoutParams(notificationRlLp);

		sizeSeekBar = (SeekBar) findViewById(R.id.textSizeSeekBar);
		// Mirroring the bar horizontally makes the progress grow from the right edge, and the
		// LEFT-gravity clip below is mirrored along with it.
		sizeSeekBar.setRotationY(180);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(80 * screenWidth / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
		sizeSeekBar.setLayoutParams(param);

		// Eight values give an x and y radius for each of the four corners, all 15 px.
		float[] outerR = new float[] { 15, 15, 15, 15, 15, 15, 15, 15 };

		RoundRectShape mRoundRectShape = new RoundRectShape(outerR, null, null);
		ShapeDrawable mProgressDrawable = new ShapeDrawable(mRoundRectShape);
		mProgressDrawable.getPaint().setColor(Color.parseColor("#0D4050"));

		ClipDrawable progressDrawable = new ClipDrawable(mProgressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);

		sizeSeekBar.setProgressDrawable(progressDrawable);

		notificationsToggleButton = (ToggleButton) findViewById(R.id.notificationsToggleButton);
		notificationsToggleButton.setTextColor(Color.parseColor("#0D4050"));
		// Only the stored string "1" turns the toggle on, and the default "1" means notifications
		// start enabled; a non-numeric stored value would make Integer.valueOf throw.
		if (Integer.valueOf(Globals.ReadSharedPreferences(getApplicationContext(), "notifications", "1")) == 1)
			notificationsToggleButton.setChecked(true);
		else
			notificationsToggleButton.setChecked(false);

		int fontSizeGlobal = Integer.valueOf(Globals.ReadSharedPreferences(getApplicationContext(), "textSize",
				String.valueOf(Configuration.DEFAULT_FONT_SIZE)));

		// Progress is set before initializeEvents attaches the change listener, so loading the
		// saved value does not write it back.
		sizeSeekBar.setProgress(fontSizeGlobal);

		fontSizeTextView = (TextView) findViewById(R.id.textSizetextView);
		fontSizeTextView.setTypeface(UILApplication.DefaultTypeFace);
		fontSizeTextView.setText(String.valueOf(fontSizeGlobal));

		TextView textSizeTextView = (TextView) findViewById(R.id.textSizeHeaderTextView);
		textSizeTextView.setTypeface(UILApplication.DefaultTypeFace);

		TextView pushNotificationHeadertextView = (TextView) findViewById(R.id.pushNotificationHeadertextView);
		pushNotificationHeadertextView.setTypeface(UILApplication.DefaultTypeFace, Typeface.BOLD);

		TextView textView = (TextView) findViewById(R.id.textView);
		textView.setTypeface(UILApplication.DefaultTypeFace);

		TextView textView4 = (TextView) findViewById(R.id.textView4);
		textView4.setTypeface(UILApplication.DefaultTypeFace);

		TextView versionTextView = (TextView) findViewById(R.id.versionTextView);
		versionTextView.setTypeface(UILApplication.DefaultTypeFace);

		sampleTextView = (TextView) findViewById(R.id.sampleTextView);
		sampleTextView.setTypeface(Configuration.LIGHT_TYPE_FACE);
		// The sample text is shown 5 units larger than the stored value, the same offset
		// onProgressChanged applies, so for example a stored 14 displays at 19.
		sampleTextView.setTextSize(fontSizeGlobal + 5);
	}

	private void initializeEvents() {
		sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
				fontSizeTextView.setText(String.valueOf(progressValue));
				sampleTextView.setTextSize(progressValue + 5);
				// Saves on every progress step, including during a drag and for changes not made
				// by the user, because fromUser is ignored.
				Globals.SaveToSharedPreferences(getApplicationContext(), "textSize", String.valueOf(progressValue));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		notificationsToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// Stores "1" or "0" as strings, the same format that loadViews parses when it
				// restores the toggle.
				if (isChecked) {
					Globals.SaveToSharedPreferences(getApplicationContext(), "notifications", "1");
				} else {
					Globals.SaveToSharedPreferences(getApplicationContext(), "notifications", "0");
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// finish comes first and the transition is overridden right after it, so the screen slides
		// down instead of using the default exit animation.
		finish();
		overridePendingTransition(R.anim.no_change, R.anim.activity_slide_down);
	}
}
