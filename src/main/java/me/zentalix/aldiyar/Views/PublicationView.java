/*
 * Builds one publication tile: a background box holding a thumbnail, a two-line title, a delete
 * button and a bottom strip for download progress. It relays download and tap events to an
 * IPublicationDownload listener. Callers must call loadView to size the box and create its
 * children, then setData to bind a Publication and wire its download callbacks, then loadData to
 * position the children, show title and thumbnail and install the tap action. setData and loadData
 * use views that only loadView creates, and loadData reads the publication that setData stores.
 */
package me.zentalix.aldiyar.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

import me.zentalix.aldiyar.Configuration.Configuration;
import me.zentalix.aldiyar.DataObjects.Publication;
import me.zentalix.aldiyar.DataObjects.RemotePublicationHandler;
import me.zentalix.aldiyar.R;
import me.zentalix.aldiyar.UILApplication;

public class PublicationView extends RelativeLayout {

	/**
	 * Listener set by setOnSelectPublicationForDownload; null until then.
	 */
	IPublicationDownload delegate;

	/**
	 * Events a tile raises: download start with the size from the start message, progress values,
	 * failure messages, completion, a tap on an idle tile, and a delete-button tap.
	 */
	public static interface IPublicationDownload {

		public void onErrorOccurred(Publication entity, String message);

		public void onStartDownloading(int fileSize);

		public void onFinish(Publication entity);

		public void onProgressChanged(PublicationView view, int progress);
		
		public void onSelect(Publication entity);
		
		public void onRemovePublication(Publication entity);

	}

	/**
	 * Outer box that takes its size and margins from loadView and holds topLayout and the bottom
	 * strip.
	 */
	RelativeLayout layout = new RelativeLayout(getContext());

	/**
	 * Both containers exist from construction so setData can remove and re-add the bottom strip;
	 * only the top one is added until loadView rebuilds the box.
	 */
	public PublicationView(Context context) {
		super(context);

		layout.setBackgroundColor(Color.TRANSPARENT);
		topLayout = new RelativeLayout(getContext());
		bottomLayout = new LinearLayout(getContext());
		layout.addView(topLayout);
		addView(layout);
	}

	int customWidth, customHeight;
	RelativeLayout topLayout;
	LinearLayout bottomLayout;

	ImageView newsPaperImageThumb;

	TextView nameTextView;

	LayoutParams layoutParams;

	Button deleteButton;

	DisplayImageOptions options;
	
	/**
	 * Sizes the box from the four edge values. For left 20, top 10, right 320, bottom 210 the box
	 * is 300 by 200, with margins of 10 left and 5 top, since each margin is half the edge value.
	 */
	public void loadView(int left, int top, int right, int bottom) {
		
		// Thumbnails are disk-cached, decoded as RGB_565 and fade in over 100 ms, with the small
		// placeholder for an empty URI or a failed load; resetViewBeforeLoading clears the
		// previous image when the tile is reused.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.placeholdersmall)
				.showImageOnFail(R.drawable.placeholdersmall)
				.resetViewBeforeLoading(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(100)).build();

		// Clearing first lets loadView run again without topLayout being added twice to the same
		// parent.
		layout.removeAllViews();
		layout.setBackgroundColor(Color.parseColor("#F0F1F0"));

		customWidth = right - left;
		customHeight = bottom - top;

		layoutParams = new LayoutParams(customWidth, customHeight);
		layoutParams.topMargin = top / 2;
		layoutParams.leftMargin = left / 2;
		layout.setLayoutParams(layoutParams);
		layout.addView(topLayout);
		doTopLayout();
	}

	/**
	 * Creates the thumbnail, title and delete button inside topLayout; thumbnail and title get
	 * their final positions from refreshLayoutParams, so until loadData they fill the whole box.
	 */
	void doTopLayout() {
		int height = customHeight;
		int width = customWidth;

		layoutParams = new LayoutParams(width, height);
		layoutParams.topMargin = 0;
		layoutParams.addRule(RelativeLayout.ALIGN_RIGHT);
		topLayout.setLayoutParams(layoutParams);

		newsPaperImageThumb = new ImageView(getContext());
		newsPaperImageThumb.setScaleType(ImageView.ScaleType.FIT_XY);
		topLayout.addView(newsPaperImageThumb);

		nameTextView = new TextView(getContext());
		nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		nameTextView.setTypeface(UILApplication.DefaultTypeFace);
		nameTextView.setGravity(Gravity.RIGHT | Gravity.TOP);
		nameTextView.setTextColor(Color.parseColor("#0D4050"));
		nameTextView.setMaxLines(2);
		// Reuses the full-size params just given to topLayout; refreshLayoutParams replaces them.
		nameTextView.setLayoutParams(layoutParams);
		topLayout.addView(nameTextView);

		deleteButton = new Button(getContext());
		deleteButton.setBackgroundResource(R.drawable.delete);

		
		// Sized from the box height only: for a height of 200 the button is 44 wide and 48 tall,
		// with a left margin of 3% of the width, 9 for a width of 300.
		layoutParams = new LayoutParams(customHeight*22/100, customHeight*24/100);
		layoutParams.topMargin = 0;
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.leftMargin = width * 3 / 100 ;
		
		deleteButton.setLayoutParams(layoutParams);
		topLayout.addView(deleteButton);
		
		
		// The click passes whatever publication setData bound last, not one fixed when the button
		// was made.
		deleteButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(delegate != null)
					delegate.onRemovePublication(publication) ;
				
			}
		});
		
	}

	/**
	 * Puts the thumbnail on the right and the title to its left, as fractions of the box. For 300
	 * by 200 the thumbnail is 90 by 180 at top 10, left 205, and the title is 185 by 50 at top 80
	 * with a 115 right margin.
	 */
	void refreshLayoutParams() {

		int height = customHeight;
		int width = customWidth;

		layoutParams = new LayoutParams(width * 30 / 100, height * 90 / 100);
		layoutParams.topMargin = height * 5 / 100;
		layoutParams.leftMargin = width * 65 / 100 + 10;

		newsPaperImageThumb.setLayoutParams(layoutParams);

		layoutParams = new LayoutParams(width * 65 / 100 - 10, height * 25 / 100);
		layoutParams.topMargin = height * 40 / 100;
		layoutParams.rightMargin = width * 35 / 100 + 10;
		layoutParams.leftMargin = 5;

		nameTextView.setLayoutParams(layoutParams);

	}

	public void setOnSelectPublicationForDownload(IPublicationDownload delegate) {
		this.delegate = delegate;
	}

	/**
	 * Installs a callback for each of the publication's handler events; each one first updates the
	 * handler's own state so a rebound tile sees the current download status, then tells the
	 * listener.
	 */
	void setPublicationHandler() {
		publication
				.getHandler()
				.setDidStart(new Handler() {

					@Override
					public void handleMessage(Message msg) {
						// arg1 of the start message carries the file size.
						publication.getHandler().setFileSize(msg.arg1);
						if (delegate != null)
							delegate.onStartDownloading(msg.arg1);
					}
				});

		publication
				.getHandler()
				.setDidCancel(new Handler() {

					// Cancel only resets the state and tells the listener nothing.
					@Override
					public void handleMessage(Message msg) {
						publication.getHandler().setIsDownloading(false);
						publication.getHandler().setFileSize(0);
						publication.getHandler().setProgress(0);
					}
				});

		publication
				.getHandler()
				.setDidFail(new Handler() {

					@Override
					public void handleMessage(Message msg) {

						// arg1 selects the message. 1, and any value other than 2, report a failed
						// download and then reset the state below; 2 means the download is still
						// running.
						if (msg.arg1 == 1) {
							if (delegate != null)
								delegate.onErrorOccurred(
										publication,
										"لقد حصل خطأ في عمليّة التحميل. الرجاء المحاولة لاحقاً.");
						} else if (msg.arg1 == 2) {
							// Download still in progress: keep its state untouched
							delegate.onErrorOccurred(
									publication,
									"إنّ هذا العدد قيد التّحميل. الرجاء الإنتظار.");
							return;
						} else {
							if (delegate != null)
								delegate.onErrorOccurred(
										publication,
										"لقد حصل خطأ في عمليّة التحميل. الرجاء المحاولة من جديد.");
						}

						// Reached for every failure code except 2; clearing the flag, size and
						// progress lets the next tap go through onSelect again.
						publication.getHandler().setIsDownloading(false);
						publication.getHandler().setFileSize(0);
						publication.getHandler().setProgress(0);
					}
				});

		publication
				.getHandler()
				.setDidFinish(new Handler() {

					@Override
					public void handleMessage(Message msg) {
						// The file size and progress are kept; only the downloading flag is
						// cleared.
						publication.getHandler().setIsDownloading(false);
						if (delegate != null)
							delegate.onFinish(publication);
					}
				});

		publication
				.getHandler()
				.setOnProgress(new Handler() {

					@Override
					public void handleMessage(Message msg) {

						// arg1 carries the progress value, stored on the handler before the
						// listener sees it.
						int value = msg.arg1;
						publication.getHandler().setProgress(value);
						if (delegate != null)
							delegate.onProgressChanged(PublicationView.this, value);
					}
				});

	}

	ProgressBar horizontalProgressBar;

	/**
	 * Turns the bottom strip into a translucent dark band (alpha 60 of 255) holding a horizontal
	 * bar sized from the width only: for a width of 300 the bar is 240 by 42. The white rounded
	 * shape sits in a ClipDrawable clipped from the left, so the filled part grows with progress
	 * relative to maxProgress. The listener is then told 0, whatever progress was passed.
	 */
	private void publishProgress(int maxProgress, int progress) {

		bottomLayout.setBackgroundColor(Color.DKGRAY);
		bottomLayout.getBackground().setAlpha(60);

		horizontalProgressBar = new ProgressBar(getContext(), null,
				android.R.attr.progressBarStyleHorizontal);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				customWidth * 80 / 100, customWidth * 14 / 100);
		horizontalProgressBar.setLayoutParams(params);

		float r = 5;
		float[] outerRadii = new float[] { r, r, r, r, r, r, r, r };

		ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(outerRadii,
				null, null));
		sd.getPaint().setColor(Color.parseColor("#ffffff"));

		ClipDrawable clipDrawable = new ClipDrawable(sd, Gravity.LEFT,
				ClipDrawable.HORIZONTAL);
		horizontalProgressBar.setProgressDrawable(clipDrawable);

		horizontalProgressBar.setMax(maxProgress);
		horizontalProgressBar.setProgress(progress);

		bottomLayout.addView(horizontalProgressBar);
		if (delegate != null)
			delegate.onProgressChanged(PublicationView.this, 0);

	}

	Publication publication;

	/**
	 * Casts to Publication, so any other type throws ClassCastException; loadView must have run,
	 * since the thumbnail and delete button are used here.
	 */
	public void setData(Object data) {
		publication = (Publication) data;

		// Clears the previous tile's image before loadData loads the new one.
		newsPaperImageThumb.setImageDrawable(null);

		// A fresh strip replaces the old one, dropping any progress bar it held. For 300 by 200 it
		// is 175 by 40 at top 160, with margins of 10 left and 100 right.
		layout.removeView(bottomLayout);
		bottomLayout = new LinearLayout(getContext());
		bottomLayout.setGravity(Gravity.CENTER);
		int height = customHeight;
		int width = customWidth;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width * 65 / 100 - 20, height * 20 / 100);
		params.topMargin = height*80 / 100;
		params.rightMargin = width*30 / 100 + 10;
		params.leftMargin = 10;
		bottomLayout.setLayoutParams(params);

		layout.addView(bottomLayout);

		// The handler is created once per publication and kept on it, so download state survives
		// rebinding; only its callbacks are replaced on each setData.
		if (publication.getHandler() == null)
			publication.setHandler(new RemotePublicationHandler());

		setPublicationHandler();
		
		Uri pdf = Uri.parse(publication.getPdfLink()) ;
		// The button is hidden when the PDF is absent from the Publications folder, matched by the
		// link's last path segment, and shown again when a rebound tile's PDF is there.
		if(! new File(Configuration.Physical_Path + "Publications/" + pdf.getLastPathSegment()).exists())
			deleteButton.setVisibility(View.GONE);
		else
			deleteButton.setVisibility(View.VISIBLE);
		
	}

	/**
	 * Requires setData first, because it reads the bound publication.
	 */
	public void loadData() {

		refreshLayoutParams();

		nameTextView.setText(publication.getName());

		ImageLoader.getInstance().displayImage(publication.getImageThumb(),
				newsPaperImageThumb, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

					}
				});
		
		// A tap while the publication is downloading is not forwarded as a selection, and with no
		// listener set a tap does nothing.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(delegate != null) {
					if(! publication.getHandler().isDownloading())
						delegate.onSelect(publication);
					else {
						// Sending arg1 2 through getDidFail reaches the in-progress branch of the
						// fail callback, which shows the wait message and leaves the download
						// state untouched.
						Message msg = new Message() ;
						msg.arg1 = 2 ;
						publication.getHandler().getDidFail().sendMessage(msg);
					}
				}
				
			}
		});

	}
	
	

}
