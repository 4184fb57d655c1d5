/*
 * Two-button toggle inflated from a layout resource. Each button takes half the width given in the
 * layout params, shows selected or unselected colours and backgrounds, and reports taps to a
 * SegmentViewListener. The buttons are looked up and wired only when setLayoutParams is called, so
 * setIsLeftSelected must not run before that.
 */
package me.zentalix.aldiyar.Views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import me.zentalix.aldiyar.R;
import me.zentalix.aldiyar.UILApplication;

public class SegmentView extends RelativeLayout {

	public SegmentView(Context context) {
		super(context);

		addView(inflate(getContext(), R.layout.component_segment_view, null));

	}

	public SegmentView(Context context, AttributeSet attrs) {
		super(context, attrs);

		addView(inflate(getContext(), R.layout.component_segment_view, null));

	}

	/**
	 * Every call resizes the buttons, shows the left one as selected and reattaches the click
	 * listeners.
	 */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);

		// A width of MATCH_PARENT (-1) gives each button 0 after integer division, so a pixel
		// width is expected; a width of 600 gives 300 each.
		doLayout(params.width);
		doEvents();
	}

	/**
	 * Children are laid out only when the bounds changed.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		if (changed)
			super.onLayout(changed, l, t, r, b);

	}

	/**
	 * Holds the side last chosen by a tap or by setIsLeftSelected.
	 */
	boolean isLeftSelected = true;

	Button leftButton, rightButton;

	void doLayout(int width) {

		leftButton = (Button) findViewById(R.id.leftButton);
		leftButton.setText("قرأت مؤخراً");
		leftButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		leftButton.setTypeface(UILApplication.DefaultTypeFace);
		leftButton.setGravity(Gravity.CENTER);
		leftButton.getLayoutParams().width = width / 2;
		setLeftSelected(leftButton);

		rightButton = (Button) findViewById(R.id.rightButton);
		rightButton.setText("التحفيظات");
		rightButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		rightButton.setTypeface(UILApplication.DefaultTypeFace);
		rightButton.setGravity(Gravity.CENTER);
		rightButton.getLayoutParams().width = width / 2;
		setRightUnselected(rightButton);

	}

	void setLeftSelected(Button button) {
		button.setTextColor(Color.WHITE);
		button.setBackgroundResource(R.drawable.segment_view_male_selected_background);
	}

	void setLeftUnSelected(Button button) {
		button.setTextColor(Color.parseColor("#0D4050"));
		button.setBackgroundResource(R.drawable.segment_view_male_unselected_background);
	}

	void setRightSelected(Button button) {
		button.setTextColor(Color.WHITE);
		button.setBackgroundResource(R.drawable.segment_view_female_selected_background);
	}

	void setRightUnselected(Button button) {
		button.setTextColor(Color.parseColor("#0D4050"));
		button.setBackgroundResource(R.drawable.segment_view_female_unselected_background);
	}

	/**
	 * Changes the look and the flag without notifying the listener, unlike a tap.
	 */
	public void setIsLeftSelected(boolean isLeftSelected) {
		if (isLeftSelected) {
			setLeftSelected(leftButton);
			setRightUnselected(rightButton);
			this.isLeftSelected = true;
		} else {
			setLeftUnSelected(leftButton);
			setRightSelected(rightButton);
			this.isLeftSelected = false;
		}
	}

	/**
	 * Each tap restyles both buttons, records the side and notifies the listener, even when that
	 * side was already selected.
	 */
	void doEvents() {

		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				setLeftSelected(leftButton);
				setRightUnselected(rightButton);

				isLeftSelected = true;

				if (delegate != null)
					delegate.onLeftSelected();

			}
		});

		rightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setRightSelected(rightButton);
				setLeftUnSelected(leftButton);

				isLeftSelected = false;
				if (delegate != null)
					delegate.onRightSelected();

			}
		});

	}
	
	public static interface SegmentViewListener {
		
		void onLeftSelected() ;
		
		void onRightSelected() ;
		
	}
	
	SegmentViewListener delegate ;
	
	public void setOnSegmentViewListener(SegmentViewListener listener) {
		this.delegate = listener ;
	}

}
