/*
 * Shows a full-screen translucent dialog with an image backdrop and, centred on it, a box holding
 * a message above two buttons. The constructor sizes the box from the given screen size, then
 * builds its contents, so each child size is a fraction of the box size. Each button hands the
 * dialog to its registered callback, so dismissing it is left to that callback. A tap on the
 * backdrop goes through onBackPressed, which recycles the backdrop bitmap before the default back
 * handling.
 */
package me.zentalix.aldiyar.Views.Alerts;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.zentalix.aldiyar.R;
import me.zentalix.aldiyar.UILApplication;

public class AlertView extends Dialog {

    /**
     * Box whose layout params set the size that every inner row and button is scaled from.
     */
    LinearLayout mainLayout;
    TextView messageTextView;
    Button noButton;
    Button yesButton;
    /**
     * Both callbacks may stay null, and a tap on their button then does nothing.
     */
    IAcceptCallBack acceptDelegate;
    IDeclineCallBack declineDelegate;
    /**
     * Kept as a field so onBackPressed can recycle the decoded backdrop image.
     */
    Bitmap backgroundBitmap;
    int screenWidth, screenHeight;


    public static interface IAcceptCallBack {
        public void accept(Dialog dialog);
    }

    public static interface IDeclineCallBack {
        public void decline(Dialog dialog);
    }


    public AlertView(Context context, String message, Point screenSize) {
        // The translucent theme without a title bar lets the backdrop layout fill the window.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        LinearLayout superLayout = new LinearLayout(getContext());
        backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.alertpagebackground);
        superLayout.setBackgroundDrawable(new BitmapDrawable(context.getResources(), backgroundBitmap));
        // A tap anywhere on the backdrop acts like the back key, which also releases the bitmap.
        superLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        superLayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);


        // These must be stored before the box params below, since the box size is taken from them.
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;

        mainLayout = new LinearLayout(getContext());
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundResource(R.drawable.alertboxbackground);
        // Integer percentages: on a 1080x1920 screen the box is 702 by 384 pixels.
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 65/100, screenHeight * 20/100));

        superLayout.addView(mainLayout);
        setContentView(superLayout);
        // Must follow the box params, because layout reads the box width and height from them.
        layout(message);
    }

    public void setOnAccept(IAcceptCallBack acceptObj) {
        acceptDelegate = acceptObj;
    }

    public void setOnDecline(IDeclineCallBack declineObj) {
        declineDelegate = declineObj;
    }

    /**
     * Works once the constructor has run, since layout creates the text view.
     */
    public void setMessageText(String message) {
        messageTextView.setText(message);
    }

    /**
     * Splits the box into two rows of half its height each: the message on top and the buttons
     * below.
     */
    private void layout(String message) {
        LinearLayout messageLayout = new LinearLayout(getContext());
        messageLayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        messageLayout.setLayoutParams(new LinearLayout.LayoutParams(mainLayout.getLayoutParams().width, mainLayout.getLayoutParams().height/2));
        mainLayout.addView(messageLayout);

        messageTextView = new TextView(getContext());
        // Ten pixels narrower than the box, so the text does not touch its edges.
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(mainLayout.getLayoutParams().width - 10, LinearLayout.LayoutParams.WRAP_CONTENT);
        messageTextView.setLayoutParams(textLayoutParams);
        messageTextView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        messageTextView.setTypeface(UILApplication.DefaultTypeFace);
        // The message size is in dip, while the buttons' setTextSize(10) uses the default sp unit.
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        messageTextView.setText(message);
        messageTextView.setTextScaleX(1.0f);
        messageLayout.addView(messageTextView);




        LinearLayout buttonsLayout = new LinearLayout(getContext());
        buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonsLayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        buttonsLayout.setLayoutParams(new LinearLayout.LayoutParams(mainLayout.getLayoutParams().width, mainLayout.getLayoutParams().height/2));
        mainLayout.addView(buttonsLayout);

        noButton = new Button(getContext());
        noButton.setBackgroundResource(R.drawable.adbuttonbackground);
        // Integer math, left to right: a 702x384 box gives a button 245 wide and 384/2*60/100 =
        // 115 high.
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(mainLayout.getLayoutParams().width * 35/100, mainLayout.getLayoutParams().height/2 * 60/100);
        noButton.setLayoutParams(buttonLayoutParams);
        noButton.setText("كلا");
        noButton.setTextSize(10);
        noButton.setTypeface(UILApplication.DefaultTypeFace);
        noButton.setTextColor(Color.WHITE);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The decline callback receives this dialog, not the button, so it can dismiss the
                // dialog itself.
                if (declineDelegate != null) {
                    declineDelegate.decline(AlertView.this);
                }
            }
        });
        buttonsLayout.addView(noButton);


        yesButton = new Button(getContext());
        yesButton.setBackgroundResource(R.drawable.adbuttonbackground);
        LinearLayout.LayoutParams buttonLayoutYesParams = new LinearLayout.LayoutParams(mainLayout.getLayoutParams().width * 35/100, mainLayout.getLayoutParams().height/2 * 60/100);
        yesButton.setLayoutParams(buttonLayoutYesParams);
        yesButton.setText("نعم");
        yesButton.setTextSize(10);
        yesButton.setTextColor(Color.WHITE);
        yesButton.setTypeface(UILApplication.DefaultTypeFace);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (acceptDelegate != null) {
                    acceptDelegate.accept(AlertView.this);
                }
            }
        });
        buttonsLayout.addView(yesButton);


    }

    /**
     * Runs both for the back key and for a tap on the backdrop; the bitmap is recycled before the
     * parent handling runs.
     */
    public void onBackPressed() {
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
        }
        super.onBackPressed();
    }



}
