/*
 * Tests the home tiles, Up and Back navigation, and the student profile, parent, academics, health
 * and finance screens under Robolectric, against the backend held by BackendTestBase. Each test
 * picks a student with chosenStudent(), builds the screen, takes its pages through tab(), and uses
 * waitFor() or an idle main looper before it asserts on views, toasts, dialogs or started intents.
 * Started intents are reduced by started() to a name that is compared with the expected activity
 * class. Failure cases stop the shared server so requests fail, and check that every loading
 * dialog is dismissed and that a toast or a no-data view appears. Two tests line up work on
 * AsyncTask's serial executor so they can control or observe when the app's queued requests
 * finish.
 */
package com.pridalia.akura.android;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.pridalia.akura.android.Activity.AcademicsActivity;
import com.pridalia.akura.android.Activity.AcademicsAnalyticsActivity;
import com.pridalia.akura.android.Activity.AttendanceActivity;
import com.pridalia.akura.android.Activity.CoCurricularActivity;
import com.pridalia.akura.android.Activity.DisciplineActivity;
import com.pridalia.akura.android.Activity.EventActivity;
import com.pridalia.akura.android.Activity.HealthActivity;
import com.pridalia.akura.android.Activity.HomeActivity;
import com.pridalia.akura.android.Activity.ParentProfileActivity;
import com.pridalia.akura.android.Activity.StudentProfileActivity;
import com.pridalia.akura.android.Activity.Webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's tiles and the record screens of profile, parents, academics, health and finance (Kasun Perera, 101). */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest extends BackendTestBase {

    @Test
    public void homeTilesOpenTheRecordScreens() {
        chosenStudent();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The two arrays run in parallel: the tile at index i must start the screen at the same
        // index, seven pairs in all.
        int[] tiles = {R.id.lvProfile, R.id.lvAcademics, R.id.lvAttendance, R.id.lvHealth, R.id.lvCocurricular, R.id.lvDiscipline, R.id.lvEvent};
        Class<?>[] screens = {StudentProfileActivity.class, AcademicsActivity.class, AttendanceActivity.class, HealthActivity.class,
                CoCurricularActivity.class, DisciplineActivity.class, EventActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            // getNextStartedActivity() removes the intent it returns, so each loop pass sees only
            // the screen started by its own tile.
            assertEquals(screens[i].getName(), started(shadowOf(home).getNextStartedActivity()));
        }
    }

    @Test
    public void upAndBackReturnHome() {
        chosenStudent();
        HealthActivity up = Robolectric.buildActivity(HealthActivity.class).setup().get();
        // android.R.id.home is the Up button. It must be consumed, must start Home explicitly, and
        // must finish the health screen.
        assertTrue(up.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals(HomeActivity.class.getName(), started(shadowOf(up).getNextStartedActivity()));
        assertTrue(up.isFinishing());
        HealthActivity back = Robolectric.buildActivity(HealthActivity.class).setup().get();
        // Back behaves the same way as Up: it starts Home and finishes the screen instead of only
        // closing it.
        back.onBackPressed();
        assertEquals(HomeActivity.class.getName(), started(shadowOf(back).getNextStartedActivity()));
        assertTrue(back.isFinishing());
    }

    @Test
    public void studentProfileShowsRecordAndPhoto() throws Exception {
        chosenStudent();
        StudentProfileActivity profile = Robolectric.buildActivity(StudentProfileActivity.class).setup().get();
        TextView fullName = (TextView) profile.findViewById(R.id.tvSFullName);
        ImageView photo = (ImageView) profile.findViewById(R.id.tvProImage);
        // the stand-in's photo is 32 px square, the layout's placeholder 48
        waitFor(() -> fullName.length() > 0 && photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 32);
        // Every field is read only after the wait, because all of them are filled from the same
        // reply that brings the photo.
        assertEquals("Kasun Nuwan Perera", fullName.getText().toString());
        assertEquals("Kasun Perera", ((TextView) profile.findViewById(R.id.tvProName)).getText().toString());
        assertEquals("Student of Class 10-A", ((TextView) profile.findViewById(R.id.tvProClass)).getText().toString());
        assertEquals("K. N. Perera", ((TextView) profile.findViewById(R.id.tvSInitialName)).getText().toString());
        assertEquals("AK-2015-101", ((TextView) profile.findViewById(R.id.tvSClass)).getText().toString());
        assertEquals("200812345678", ((TextView) profile.findViewById(R.id.tvSNIC)).getText().toString());
        assertEquals("Sunil Perera", ((TextView) profile.findViewById(R.id.tvEOName)).getText().toString());
        assertEquals("0771234567", ((TextView) profile.findViewById(R.id.tvEOMobile)).getText().toString());
        assertEquals("Mother", ((TextView) profile.findViewById(R.id.tvETRelation)).getText().toString());
        assertEquals("0777654321", ((TextView) profile.findViewById(R.id.tvETMobile)).getText().toString());
    }

    @Test
    public void studentProfileWhoseLoadFailsDismissesItsDialog() throws Exception {
        chosenStudent();
        server.stop();
        // Only setup is needed here, because the test looks at nothing but the dialog and the
        // toast that the failed load leaves.
        Robolectric.buildActivity(StudentProfileActivity.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        assertEquals("Loading failed", ShadowToast.getTextOfLatestToast());
        restartServer();
    }

    @Test
    public void callWithoutThePhonePermissionAsksForIt() throws Exception {
        chosenStudent();
        // The permission is denied before any screen is built, so each number tap takes the path
        // that requests the permission.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        StudentProfileActivity profile = Robolectric.buildActivity(StudentProfileActivity.class).setup().get();
        ParentProfileActivity parents = Robolectric.buildActivity(ParentProfileActivity.class).setup().get();
        HealthActivity health = Robolectric.buildActivity(HealthActivity.class).setup().get();
        AppCompatActivity[] screens = {profile, parents, health};
        // The three numbers are the emergency mobile on the profile, the father's mobile on the
        // first parent page, and the doctor's contact on the first health page.
        View[] numbers = {profile.findViewById(R.id.tvEOMobile), tab(parents, 0).findViewById(R.id.txtFMobile), tab(health, 0).findViewById(R.id.txtContact)};
        for (int i = 0; i < screens.length; i++) {
            numbers[i].performClick();
            // Robolectric records a permission request as a started intent with
            // ACTION_REQUEST_PERMISSIONS, and records the permission asked for separately.
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screens[i]).getNextStartedActivity().getAction());
            assertEquals(Manifest.permission.CALL_PHONE, shadowOf(screens[i]).getLastRequestedPermission().requestedPermissions[0]);
        }
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Once the permission is granted, the same tap dials at once with ACTION_CALL and no
        // longer asks.
        numbers[0].performClick();
        assertEquals(Intent.ACTION_CALL, shadowOf(profile).getNextStartedActivity().getAction());
    }

    @Test
    public void viewParentShowsFatherAndMother() throws Exception {
        chosenStudent();
        StudentProfileActivity profile = Robolectric.buildActivity(StudentProfileActivity.class).setup().get();
        profile.findViewById(R.id.btnViewParent).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(ParentProfileActivity.class.getName(), started(next));
        // The parent screen is built from the intent the button started, so any extras it carries
        // reach the new activity.
        ParentProfileActivity parents = Robolectric.buildActivity(ParentProfileActivity.class, next).setup().get();
        View father = tab(parents, 0), mother = tab(parents, 1);
        // scData turns visible only when a page has shown its record, so both pages must have had
        // their replies.
        waitFor(() -> father.findViewById(R.id.scData).getVisibility() == View.VISIBLE
                && mother.findViewById(R.id.scData).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, father.findViewById(R.id.lvNoData).getVisibility());
        assertEquals("Sunil Perera", ((TextView) father.findViewById(R.id.txtFFullName)).getText().toString());
        assertEquals("198012345678", ((TextView) father.findViewById(R.id.txtFNIC)).getText().toString());
        assertEquals("0771234567", ((TextView) father.findViewById(R.id.txtFMobile)).getText().toString());
        assertEquals("Ceylon Bank", ((TextView) father.findViewById(R.id.txtFWork)).getText().toString());
        // The SMS line is a fixed sentence chosen by whether the parent is subscribed: the
        // father's record gives the subscribed wording and the mother's the other one.
        assertEquals("User subscribed to the SMS service.", ((TextView) father.findViewById(R.id.txtFSMS)).getText().toString());
        assertEquals("Kamala Perera", ((TextView) mother.findViewById(R.id.txtFFullName)).getText().toString());
        assertEquals("User not subscribed to the SMS service.", ((TextView) mother.findViewById(R.id.txtFSMS)).getText().toString());
    }

    @Test
    public void absentGuardianShowsNoDataView() throws Exception {
        chosenStudent();
        ParentProfileActivity parents = Robolectric.buildActivity(ParentProfileActivity.class).setup().get();
        View guardian = tab(parents, 2);
        // The latest dialog is the guardian page's, because that page was made last.
        Dialog loading = ShadowDialog.getLatestDialog(); // the guardian page's, dismissed once its reply is shown
        waitFor(() -> !loading.isShowing());
        // An absent guardian is shown as no data, with the data scroll view hidden.
        assertEquals(View.VISIBLE, guardian.findViewById(R.id.lvNoData).getVisibility());
        assertEquals(View.GONE, guardian.findViewById(R.id.scData).getVisibility());
    }

    @Test
    public void failedParentLoadsDismissTheirDialogsAndShowNoData() throws Exception {
        chosenStudent();
        server.stop();
        ParentProfileActivity parents = Robolectric.buildActivity(ParentProfileActivity.class).setup().get();
        View father = tab(parents, 0), mother = tab(parents, 1); // the guardian's page is made beside the mother's
        // The three dialogs are those of the father, mother and guardian pages, and all of them
        // must be closed once their requests fail.
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 3 && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // Each failed parent page falls back to its no-data view.
        for (View page : new View[]{father, mother, tab(parents, 2)}) assertEquals(View.VISIBLE, page.findViewById(R.id.lvNoData).getVisibility());
        restartServer();
    }

    @Test
    public void leavingBeforeTheRepliesDismissesTheDialogs() throws Exception {
        chosenStudent();
        CountDownLatch held = new CountDownLatch(1);
        // A task that waits on the latch takes the serial executor first, so the screens' requests
        // queue up behind it and none of them can reply before the screens are destroyed. The wait
        // gives up after 10 seconds.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { // the app's calls run one after another: these wait behind it
            try { held.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { throw new RuntimeException(e); }
        });
        ActivityController<ParentProfileActivity> parents = Robolectric.buildActivity(ParentProfileActivity.class).setup();
        tab(parents.get(), 1); // the guardian's page is made beside the mother's
        ActivityController<StudentProfileActivity> profile = Robolectric.buildActivity(StudentProfileActivity.class).setup();
        // Four dialogs are up: three from the parent pages and one from the profile.
        assertEquals(4, ShadowDialog.getShownDialogs().size());
        // Both screens are destroyed while their requests are still queued, and destroying them
        // must dismiss their dialogs.
        parents.pause().stop().destroy();
        profile.pause().stop().destroy();
        held.countDown();
        // This is checked straight after the latch is released, with no wait, because the
        // dismissal has to have happened during destroy rather than in the late replies.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
    }

    @Test
    public void reportsListAndDownloadOpensTheReport() throws Exception {
        chosenStudent();
        AcademicsActivity academics = Robolectric.buildActivity(AcademicsActivity.class).setup().get();
        ListView list = (ListView) tab(academics, 0).findViewById(R.id.list);
        // Four reports are expected, and the first row is read only once it has been laid out.
        waitFor(() -> list.getCount() == 4 && list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("2024 Term 1 Report", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        row.findViewById(R.id.lvDownload).performClick(); // the first tap, with no tap on the row before it
        // the app asks where the report is and fetches it itself: no browser is handed an address
        waitFor(() -> "Downloaded Kasun Perera - 2024 Term 1 Report.html".equals(ShadowToast.getTextOfLatestToast()));
        // No activity is started, since the report is saved by the app itself.
        assertNull(shadowOf(academics).getNextStartedActivity());
        // The file name in the public Downloads directory matches the one in the toast, and the
        // saved page carries that same title.
        File report = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Kasun Perera - 2024 Term 1 Report.html");
        assertTrue(new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8).contains("Kasun Perera - 2024 Term 1 Report"));

        server.stop(); // the report cannot be asked for
        row.findViewById(R.id.lvDownload).performClick();
        // A second tap on the same row while the server is down ends with a failure toast, not a
        // saved file.
        waitFor(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void assignmentsThenPreviousAndOtherItems() throws Exception {
        chosenStudent();
        AcademicsActivity academics = Robolectric.buildActivity(AcademicsActivity.class).setup().get();
        View assignments = tab(academics, 1);
        ListView list = (ListView) assignments.findViewById(R.id.list);
        waitFor(() -> list.getCount() == 2 && list.getChildCount() > 0);
        assertEquals("Algebra exercise 5", ((TextView) list.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        assertEquals("A", ((TextView) list.getChildAt(0).findViewById(R.id.tvMark)).getText().toString());
        View previous = assignments.findViewById(R.id.btnPrevoiusActivity);
        previous.performClick();
        // The button is hidden as soon as it is tapped, before the previous assignments arrive.
        assertEquals(View.GONE, previous.getVisibility());
        // The single previous assignment replaces the two current ones in the same list.
        waitFor(() -> list.getCount() == 1 && list.getChildCount() > 0);
        assertEquals("Essay: My village", ((TextView) list.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        ListView other = (ListView) tab(academics, 2).findViewById(R.id.list);
        waitFor(() -> other.getCount() == 1 && other.getChildCount() > 0);
        assertEquals("Reading programme certificate", ((TextView) other.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void analyticsDrawsMarksAndAveragesOfTermAndSubject() throws Exception {
        chosenStudent();
        AcademicsActivity academics = Robolectric.buildActivity(AcademicsActivity.class).setup().get();
        // On the first academics page this button opens the analytics screen instead of listing
        // previous items.
        tab(academics, 0).findViewById(R.id.btnPrevoiusActivity).performClick();
        Intent next = shadowOf(academics).getNextStartedActivity();
        assertEquals(AcademicsAnalyticsActivity.class.getName(), started(next));
        AcademicsAnalyticsActivity analytics = Robolectric.buildActivity(AcademicsAnalyticsActivity.class, next).setup().get();
        Spinner term = (Spinner) analytics.findViewById(R.id.spinner), subject = (Spinner) analytics.findViewById(R.id.spinner1);
        // The term spinner holds three entries once its reply has arrived.
        waitFor(() -> term.getAdapter().getCount() == 3);
        term.setSelection(1); // 2023
        // Idling the main looper delivers the selection callback, which loads the subjects for
        // 2023 before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // The subject spinner holds four entries, and Mathematics is at index 1.
        assertEquals(4, subject.getAdapter().getCount());
        assertEquals("Mathematics", subject.getAdapter().getItem(1));
        subject.setSelection(1);
        GraphView marks = (GraphView) analytics.findViewById(R.id.graph), averages = (GraphView) analytics.findViewById(R.id.graph1);
        waitFor(() -> marks.getVisibility() == View.VISIBLE && averages.getVisibility() == View.VISIBLE);
        List<Double> shown = new ArrayList<>();
        for (GraphView graph : new GraphView[]{marks, averages}) {
            // Each graph's first series is read over the x range 0 to 10, and the y values of both
            // graphs are collected in order into one list.
            Iterator<DataPoint> points = ((LineGraphSeries<DataPoint>) graph.getSeries().get(0)).getValues(0, 10);
            while (points.hasNext()) shown.add(points.next().getY());
        }
        // Kasun's marks by term, then the average of Akura's students (Kasun and Dilani)
        assertEquals(List.of(72.0, 78.0, 81.0, 66.0, 72.0, 76.0), shown);

        // Up from analytics returns to Academics rather than to Home.
        assertTrue(analytics.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals(AcademicsActivity.class.getName(), started(shadowOf(analytics).getNextStartedActivity()));
    }

    @Test
    public void medicalInformationShowsDoctorBloodGroupAndConditions() throws Exception {
        chosenStudent();
        HealthActivity health = Robolectric.buildActivity(HealthActivity.class).setup().get();
        View medical = tab(health, 0);
        ListView conditions = (ListView) medical.findViewById(R.id.list);
        // The doctor's fields are read only after the conditions list has two rows, because they
        // come with the same reply.
        waitFor(() -> conditions.getCount() == 2 && conditions.getChildCount() > 0);
        assertEquals("Dr. R. Silva", ((TextView) medical.findViewById(R.id.txtName)).getText().toString());
        assertEquals("0112555666", ((TextView) medical.findViewById(R.id.txtContact)).getText().toString());
        assertEquals("O+", ((TextView) medical.findViewById(R.id.txtBloodGroup)).getText().toString());
        assertEquals("Asthma", ((TextView) conditions.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void bmiOfTwoTermsDrawsTheThreeGraphs() throws Exception {
        chosenStudent();
        HealthActivity health = Robolectric.buildActivity(HealthActivity.class).setup().get();
        View bmi = tab(health, 1);
        Spinner from = (Spinner) bmi.findViewById(R.id.spinner1), to = (Spinner) bmi.findViewById(R.id.spinner);
        // Five entries are expected: "Select Year" at index 0 and four terms after it.
        waitFor(() -> from.getAdapter().getCount() == 5);
        assertEquals(5, from.getCount()); // both spinners are told of the terms
        assertEquals(5, to.getCount());
        // The looper is idled between the two selections so that the first selection's callback
        // runs before the second selection is made.
        from.setSelection(1); // 2023 Term 1: the pair starts at the first term
        shadowOf(Looper.getMainLooper()).idle();
        // Terms 1 to 3 give three points per graph, so nine values across the BMI, weight and
        // height graphs.
        to.setSelection(3);   // 2023 Term 3
        GraphView[] graphs = {(GraphView) bmi.findViewById(R.id.graphBMI), (GraphView) bmi.findViewById(R.id.graphWeight), (GraphView) bmi.findViewById(R.id.graphHeight)};
        // The wait is on the height graph, the last of the three.
        waitFor(() -> graphs[2].getVisibility() == View.VISIBLE);
        List<Double> shown = new ArrayList<>();
        for (GraphView graph : graphs) {
            // Each of the three graphs draws a black grid.
            assertEquals(Color.BLACK, graph.getGridLabelRenderer().getGridColor());
            Iterator<DataPoint> points = ((LineGraphSeries<DataPoint>) graph.getSeries().get(0)).getValues(0, 10);
            while (points.hasNext()) shown.add(points.next().getY());
        }
        // BMI, weight (kg), height (cm) of 2023 Terms 1 to 3
        assertEquals(List.of(18.0, 18.0, 19.0, 40.0, 42.0, 46.0, 150.0, 152.0, 155.0), shown);
    }

    @Test
    public void bmiRefusesTwoEqualTerms() throws Exception {
        chosenStudent();
        HealthActivity health = Robolectric.buildActivity(HealthActivity.class).setup().get();
        View bmi = tab(health, 1);
        Spinner from = (Spinner) bmi.findViewById(R.id.spinner1), to = (Spinner) bmi.findViewById(R.id.spinner);
        waitFor(() -> from.getAdapter().getCount() == 5);
        // Selecting the same index on both spinners is refused with a toast, and the BMI graph
        // stays invisible.
        from.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        to.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please select different term", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, bmi.findViewById(R.id.graphBMI).getVisibility());
        to.setSelection(0); // "Select Year": no request, so no "Loading..." left up
        // The latest dialog must not be showing after "Select Year" is chosen, because no request
        // was made for it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedHealthLoadsDismissTheirDialogs() throws Exception {
        chosenStudent();
        server.stop();
        HealthActivity health = Robolectric.buildActivity(HealthActivity.class).setup().get();
        // Taking the BMI page starts its term request next to the medical page's request, so the
        // test expects two dialogs, both closed after the failures.
        tab(health, 1);
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 2 && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertEquals("Loading failed", ShadowToast.getTextOfLatestToast()); // from the medical page, which has no no-data view
        restartServer();
        // A fresh screen built after the restart loads the terms successfully.
        View bmi = tab(Robolectric.buildActivity(HealthActivity.class).setup().get(), 1);
        Spinner from = (Spinner) bmi.findViewById(R.id.spinner1), to = (Spinner) bmi.findViewById(R.id.spinner);
        waitFor(() -> from.getAdapter().getCount() == 5);
        // The server is stopped only after the terms have arrived, so only the BMI request for the
        // chosen pair fails.
        server.stop();
        from.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        to.setSelection(3);
        Dialog loading = ShadowDialog.getLatestDialog();
        // A loading dialog is up while the BMI request is outstanding, and it must close when the
        // request fails.
        assertTrue(loading.isShowing());
        waitFor(() -> !loading.isShowing());
        assertTrue(ShadowToast.shownToastCount() > 1); // the medical page's, then this one's
        restartServer();
    }

    @Test
    public void financeTileOpensTheSummaryPage() throws Exception {
        chosenStudent();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.lvHelp).performClick();
        // A one-element array holds the intent because the lambda cannot assign a local variable.
        // The result is stored because getNextStartedActivity() removes the intent it returns.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(WebViewActivity.class.getName(), started(next[0]));
        assertEquals("Finance", next[0].getStringExtra("title"));
        // The expected address carries the stored token and profile 101 as query parameters.
        String url = "http://api.school-portal.example:3000/finance/summary?token=seed-token-parent&profile_id=101";
        assertEquals(url, next[0].getStringExtra("url"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next[0]).setup().get();
        // The web view loads exactly the address passed in the extra, and the action bar shows the
        // title extra.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Finance", page.getSupportActionBar().getTitle());
    }

    @Test
    public void financeTileWithRefusedTokenStaysHome() throws Exception {
        // With a refused token the tile's request fails, and Home must neither start the finance
        // page nor finish.
        chosenStudent().saveData("token", "expired-token");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.lvHelp).performClick();
        // tasks run one after another: once this one is done, the tile's call has been answered
        boolean[] done = {false};
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... nothing) {
                return null;
            }

            // onPostExecute runs on the main thread after the tile's task, so by the time the flag
            // is set the tile's reply has already been handled.
            protected void onPostExecute(Void nothing) {
                done[0] = true;
            }
        }.execute();
        waitFor(() -> done[0]);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }
}
