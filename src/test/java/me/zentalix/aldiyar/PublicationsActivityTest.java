/*
 * Tests for the publications screen, which opens from drawer position 7 as its own activity. An
 * issue row is clicked and confirmed to download its PDF under Configuration.Physical_Path. Once
 * downloaded, a click opens the file, and a button with an empty label deletes it. The tests also
 * check date parsing under an Arabic locale, a failed download, and the toasts shown when offline
 * or when the feed fails.
 */
package me.zentalix.aldiyar;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import me.zentalix.aldiyar.Configuration.Configuration;
import me.zentalix.aldiyar.Configuration.Globals;
import me.zentalix.aldiyar.DataObjects.Publication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PublicationsActivityTest {

    MainDrawerActivity main;

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        // Read-storage permission is granted before any activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main = Robolectric.setupActivity(MainDrawerActivity.class);
    }

    PublicationsActivity open() {
        main.onNavigationDrawerItemSelected(Globals.Section.PUBLICATIONS, null, 7);
        // The intent that the drawer choice started is used to build and set up the
        // PublicationsActivity.
        return Robolectric.buildActivity(PublicationsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static ListView issues(PublicationsActivity activity) throws Exception {
        ListView list = activity.findViewById(R.id.publicationListView);
        // Later steps click rows with getChildAt, so the list must have its three row views
        // attached, not just an adapter.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        return list;
    }

    static void press(Dialog dialog, String label) {
        // The dialog's whole view tree is searched for the button to press.
        find(dialog.getWindow().getDecorView(), label).performClick();
        StandIn.idle();
    }

    static boolean shown(View view, String text) {
        // A depth-first search for any TextView with exactly this text. Button extends TextView,
        // so button labels also match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shown(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    static View find(View view, String label) {
        // Only Buttons match, and the first one found in depth-first order is returned, or null if
        // there is none.
        if (view instanceof Button && label.equals(((Button) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void downloadsOpensAndDeletesAnIssue() throws Exception {
        PublicationsActivity activity = open();
        ListView list = issues(activity);
        Publication issue = (Publication) list.getAdapter().getItem(0);
        assertEquals("عدد الأربعاء 09 كانون الثاني 2019", issue.getName());
        assertTrue(shown(list.getChildAt(0), issue.getName()));
        // The expected file path is Physical_Path + "Publications/" + the last path segment of the
        // PDF link. No file may exist before the download.
        File pdf = new File(Configuration.Physical_Path + "Publications/" + new File(issue.getPdfLink()).getName());
        assertFalse(pdf.exists());

        // A row click asks for confirmation, and pressing the button starts the download. The test
        // waits until the issue's handler stops downloading.
        list.getChildAt(0).performClick();
        press(ShadowDialog.getLatestDialog(), "نعم");
        StandIn.waitFor(() -> !issue.getHandler().isDownloading());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The dialog shown last is the progress dialog, and its maximum must equal the size of the
        // saved file.
        assertEquals(pdf.length(), progress.getMax());
        assertTrue(pdf.length() > 0);

        // Once downloaded, the row opens the file with ACTION_VIEW, type application/pdf and the
        // saved path.
        StandIn.waitFor(() -> list.getChildCount() == 3);
        list.getChildAt(0).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(pdf.getAbsolutePath(), view.getData().getPath());

        // The delete control is the first button in the row with an empty label. It is visible
        // once the issue is on disk, and confirming removes the file.
        View delete = find(list.getChildAt(0), "");
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        press(ShadowDialog.getLatestDialog(), "نعم");
        assertFalse(pdf.exists());
    }

    @Test
    public void issueDatesAreReadWhateverTheDeviceLanguage() throws Exception {
        // Under an Arabic default locale the issue date must still parse to 9 January 2019. The
        // finally block sets Locale.US so later tests run under a fixed locale.
        Locale.setDefault(new Locale("ar"));
        try {
            Publication issue = (Publication) issues(open()).getAdapter().getItem(0);
            assertEquals(new GregorianCalendar(2019, Calendar.JANUARY, 9).getTime(), issue.getDate());
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void failedDownloadShowsItsErrorAndLeavesNoFile() throws Exception {
        PublicationsActivity activity = open();
        ListView list = issues(activity);
        Publication issue = (Publication) list.getAdapter().getItem(1);
        // Only the second issue is pointed at a PDF path, which makes its download fail.
        issue.setPdfLink(StandIn.server().url() + "/pdf/missing.pdf");

        list.getChildAt(1).performClick();
        press(ShadowDialog.getLatestDialog(), "نعم");
        StandIn.waitFor(() -> !issue.getHandler().isDownloading());
        // The failure must show the download error toast and leave no partial file behind.
        assertEquals("لقد حصل خطأ في عمليّة التحميل. الرجاء المحاولة من جديد.", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Configuration.Physical_Path + "Publications/missing.pdf").exists());
    }

    @Test
    public void offlineAndAFailedFeedShowToasts() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes open show the no-internet toast at once. The failing feed
        // address later brings the second toast and leaves the list empty.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        System.setProperty("aldiyar.server", "http://127.0.0.1:9");
        PublicationsActivity activity;
        try {
            activity = open();
        } finally {
            System.setProperty("aldiyar.server", StandIn.server().url());
        }
        assertTrue(ShadowToast.showedToast("لم نستطيع الوصول إلى الانترنت، بعض الفقرات قد تكون غير متوفرة  "));
        StandIn.waitFor(() -> ShadowToast.showedToast("حصل خطأ"));
        assertEquals(0, ((ListView) activity.findViewById(R.id.publicationListView)).getAdapter().getCount());
    }
}
