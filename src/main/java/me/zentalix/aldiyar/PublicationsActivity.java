/*
 * Shows the newspaper's publications in a list and lets the user open or download each issue's
 * PDF. onCreate sets up the screen. initializeHandler registers the reply callbacks before
 * initializeListView asks the static PublicationsManager for the feed. Every reply, whether
 * cancelled, failed or finished, replaces the list adapter with whatever parse returns. Taps on a
 * row's PublicationView store the chosen publication, check storage permission, and continue in
 * onSelectPublication, either directly or from onRequestPermissionsResult. An issue whose local
 * file exists opens in an external PDF viewer; otherwise the user confirms and
 * PublicationsManager.startDownload fetches it while a progress dialog tracks the bytes.
 */
package me.zentalix.aldiyar;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zentalix.datamanager.DataObjects.Descriptors.ResponseDescriptor;
import com.zentalix.datamanager.DataObjects.Handlers.RemoteResourceHandler;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;

import me.zentalix.aldiyar.Configuration.Configuration;
import me.zentalix.aldiyar.Configuration.Globals;
import me.zentalix.aldiyar.DataObjects.Publication;
import me.zentalix.aldiyar.Views.Alerts.AlertView;
import me.zentalix.aldiyar.Views.GifView;
import me.zentalix.aldiyar.Views.PublicationView;

public class PublicationsActivity extends Activity
{
    GifView loader;
    DatePickerDialog datePicker;
    int month, year;
    /**
     * Display size in pixels, read once in onCreate; the header, the back button and every row are
     * sized as percentages of these.
     */
    int screenWidth, screenHeight;
    RemoteResourceHandler handler;
    Button backButton;
    Button dateButton;
    ArrayList<Publication> objects;
    ListView listView;
    /**
     * Static, so it is shared by every instance of the activity; each onCreate replaces it with a
     * new manager bound to the application context.
     */
    public static PublicationsManager publicationManager;
    PublicationAdapter adapter;
    /**
     * Created anew each time a download starts and dismissed on finish or error; it is null until
     * the first download, which is why the callbacks check it.
     */
    ProgressDialog progressDialog;
    Tracker mTracker;

    /**
     * Publication last tapped for download. It is kept in a field because, when permission must be
     * requested, the flow resumes in onRequestPermissionsResult, which has no other way to know
     * which issue was chosen.
     */
    Publication mSelectedPublication;
    /**
     * Request code that ties the permission answer in onRequestPermissionsResult back to the
     * request made in checkStoragePermissions.
     */
    private static final int MY_PERMISSIONS_REQUEST_STORAGE=145;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publications);
        overridePendingTransition(R.anim.activity_slide_up, R.anim.no_change);

        // A policy built with permitAll lets the UI thread do disk and network work without
        // StrictMode reporting it.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

            StrictMode.setThreadPolicy(policy);
        }

        // Allow file:// URIs to be handed to the external PDF viewer
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            try {
                // The method is looked up by name through reflection and invoked with a null
                // receiver because it is static; if the lookup or call fails, the trace is printed
                // and startup continues.
                final Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Size is taken in pixels from the default display; for example, a 1080 x 1920 screen
        // gives screenWidth 1080 and screenHeight 1920.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // Must exist before initializeListView, which issues the feed request through it.
        publicationManager = new PublicationsManager(getApplicationContext());
        loader = (GifView) findViewById(R.id.loader);

        Calendar c = Calendar.getInstance();
        month = c.get(Calendar.MONTH);
        year = c.get(Calendar.YEAR);

        // Order matters: the handler must be built before initializeListView passes it to the
        // request.
        initializeHandler();
        initializeTopLayout();
        initializeListView();

        mTracker = ((UILApplication) getApplication()).getDefaultTracker();
        mTracker.setScreenName("PublicationsScreen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }


    /**
     * Sizes the header bar to 8% of the screen height and derives the back button from it with
     * integer division; with a screenHeight of 1920 the bar is 153 px tall and the button 61 px
     * high by 107 px wide. Tapping the title or the button closes the screen through
     * onBackPressed.
     */
    void initializeTopLayout() {
        int topHeight = screenHeight * 8 / 100;
        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        topLayout.getLayoutParams().height = topHeight;

        TextView textHeader = (TextView) findViewById(R.id.headerTextView);

        textHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        textHeader.setText("صفحات الجريدة");
        textHeader.setTextColor(Color.parseColor("#0D4050"));
        textHeader.setTypeface(UILApplication.DefaultTypeFace);
        textHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        backButton = (Button) findViewById(R.id.backButton);
        backButton.getLayoutParams().height = topHeight * 40 / 100;
        backButton.getLayoutParams().width = topHeight * 70 / 100;
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Builds the handler whose cancel, fail and finish callbacks all hide the loader, parse the
     * response and install a fresh adapter over the resulting list, falling back to an empty list.
     * Only the fail path also shows an error toast. The Handler objects are created on the UI
     * thread, so their messages run there and may touch views.
     */
    void initializeHandler() {
        handler = new RemoteResourceHandler();
        handler.setDidCancel(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                loader.setVisibility(View.GONE);
                ResponseDescriptor response = (ResponseDescriptor) msg.obj;

                objects = PublicationsManager.parse(response);
                if (objects == null)
                    objects = new ArrayList<>();
                adapter = new PublicationAdapter(getApplicationContext(), R.layout.component_listview_row, objects);
                listView.setAdapter(adapter);
            }
        });
        handler.setDidFail(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                loader.setVisibility(View.GONE);
                ResponseDescriptor response = (ResponseDescriptor) msg.obj;

                objects = PublicationsManager.parse(response);
                if (objects == null)
                    objects = new ArrayList<>();
                adapter = new PublicationAdapter(getApplicationContext(), R.layout.component_listview_row, objects);
                listView.setAdapter(adapter);
                Toast.makeText(getApplicationContext(), "حصل خطأ", Toast.LENGTH_LONG).show();
            }
        });
        handler.setDidFinish(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                loader.setVisibility(View.GONE);
                ResponseDescriptor response = (ResponseDescriptor) msg.obj;
                objects = PublicationsManager.parse(response);
                if (objects == null)
                    objects = new ArrayList<>();
                adapter = new PublicationAdapter(getApplicationContext(), R.layout.component_listview_row, objects);
                listView.setAdapter(adapter);
            }
        });
    }

    /**
     * Styles the divider as a 2 px line, then starts the feed request; listView is assigned first
     * because the reply callbacks set its adapter.
     */
    void initializeListView() {
        listView = (ListView) findViewById(R.id.publicationListView);

        ColorDrawable drawable = new ColorDrawable();
        drawable.setColor(Color.parseColor("#0D4050"));

        listView.setDivider(drawable);
        listView.setDividerHeight(2);

        publicationManager.RequestResourcePublications(handler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, not only on creation, so returning to the screen while offline
        // shows the warning again.
        if(!Globals.isConnected(getApplicationContext()))
        {
            Toast.makeText(getApplicationContext(),"لم نستطيع الوصول إلى الانترنت، بعض الفقرات قد تكون غير متوفرة  ",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Adapter that builds one PublicationView per row and wires its select, remove, download and
     * progress callbacks to this activity's dialogs and permission flow.
     */
    private class PublicationAdapter extends ArrayAdapter<Publication>{
        int mLastPosition=0;
        private PublicationAdapter(Context context, int resource, ArrayList<Publication> objects) {
            super(context, resource, objects);
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new view is built on every call and convertView is not reused; each row spans the
            // full screen width and 15% of its height, e.g. 288 px on a 1920 px screen.
            PublicationView view = new PublicationView(getContext());
            view.loadView(0, 0, screenWidth, screenHeight * 15 / 100);
            view.setData(getItem(position));
            view.loadData();
            view.setOnSelectPublicationForDownload(new PublicationView.IPublicationDownload() {
                @Override
                public void onSelect(Publication publication) {
                    // Store the choice before checking permission, since the check may finish
                    // later in onRequestPermissionsResult.
                    mSelectedPublication=publication;
                    checkStoragePermissions();
                }
                @Override
                public void onFinish(Publication publication) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    // Invalidating the data set makes the ListView rebuild its rows, so each
                    // PublicationView is recreated after the download.
                    notifyDataSetInvalidated();
                }

                @Override
                public void onErrorOccurred(final Publication publication, String error) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(PublicationsActivity.this, error, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onRemovePublication(final Publication publication) {
                    Point screenSize = new Point(screenWidth, screenHeight);
                    AlertView alert = new AlertView(PublicationsActivity.this, "هل تريد حذف هذا العدد ؟", screenSize);
                    alert.setOnAccept(new AlertView.IAcceptCallBack() {
                        @Override
                        public void accept(Dialog d) {
                            try {
                                // The local file is found from the PDF link the same way as when
                                // opening it; a null file or any exception just skips deletion,
                                // and the rows are still rebuilt.
                                Uri uri = Uri.parse(publication.getPdfLink());
                                File file = publicationFile(uri);
                                if (file != null)
                                    file.delete();
                            } catch (Exception e) {
                                //do nothing
                            }
                            notifyDataSetInvalidated();
                            d.dismiss();
                        }
                    });
                    alert.setOnDecline(new AlertView.IDeclineCallBack() {
                        @Override
                        public void decline(Dialog d) {
                            d.dismiss();
                        }
                    });
                    alert.show();
                }

                @Override
                public void onStartDownloading(int size) {
                    // A new dialog per download, with its max set to the size reported at start,
                    // so later onProgressChanged values show as a fraction of it;
                    // setCancelable(false) keeps it up until onFinish or onErrorOccurred dismisses
                    // it.
                    progressDialog = new ProgressDialog(PublicationsActivity.this);
                    progressDialog.setMax(size);
                    progressDialog.setProgress(0);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.show();
                }

                @Override
                public void onProgressChanged(PublicationView view, int progress) {
                    if (progressDialog != null) {
                        progressDialog.setProgress(progress);
                    }
                }
            });

            return view;
        }
    }

    /**
     * Asks for READ_EXTERNAL_STORAGE when it is not granted and otherwise goes straight to
     * onSelectPublication; after a request, the flow resumes in onRequestPermissionsResult.
     */
    public void checkStoragePermissions(){
        if (ContextCompat.checkSelfPermission(PublicationsActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(PublicationsActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(PublicationsActivity.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_STORAGE);
            } else {
                ActivityCompat.requestPermissions(PublicationsActivity.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_STORAGE);
            }
        }else{
            onSelectPublication(mSelectedPublication);
        }
    }

    /**
     * Maps a PDF link to its local file under Configuration.Physical_Path + "Publications/", using
     * the same name rule as PublicationsManager.fileNameOf, so it finds what a download wrote.
     * Only the last path segment is kept and File.getName drops any directory part, so a link
     * ending in /pdf/issue-12.pdf gives Publications/issue-12.pdf; an absent, empty, "." or ".."
     * name yields null.
     */
    private File publicationFile(Uri uri) {
        String segment = uri.getLastPathSegment();
        if (segment == null)
            return null;
        String name = new File(segment).getName();
        if (name.isEmpty() || name.equals(".") || name.equals(".."))
            return null;
        return new File(Configuration.Physical_Path + "Publications/" + name);
    }

    /**
     * Opens the issue when its file is already on disk, and otherwise asks the user to confirm a
     * download.
     */
    void onSelectPublication(final Publication publication){
        Uri uri = Uri.parse(publication.getPdfLink());
        File file = publicationFile(uri);
        if (file != null && file.exists()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            } catch (Exception e) {

            }
        } else {
            Point screenSize = new Point(screenWidth, screenHeight);
            AlertView alert = new AlertView(PublicationsActivity.this, "هل تريد تحميل عدد  " + publication.getName(), screenSize);
            alert.setOnAccept(new AlertView.IAcceptCallBack() {
                @Override
                public void accept(Dialog d) {
                    // publication.getHandler() is the handler that startDownload reports start,
                    // progress, finish and failure to.
                    publicationManager.startDownload(publication, publication.getHandler());
                    d.dismiss();
                }
            });
            alert.setOnDecline(new AlertView.IDeclineCallBack() {
                @Override
                public void decline(Dialog d) {
                    d.dismiss();
                }
            });
            alert.show();
        }

    }

    /**
     * Finishes and plays the slide-down animation, the reverse of the slide-up used on entry.
     */
    @Override
    public void onBackPressed() {
        this.finish();
        overridePendingTransition(R.anim.no_change, R.anim.activity_slide_down);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the storage request code is handled; the selection resumes only if the first result
        // is a grant, and otherwise nothing happens.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onSelectPublication(mSelectedPublication);

                }
                return;
            }

        }
    }
}
