/*
 * Robolectric tests of the study section: Home's study tile, the menu whose tiles route by each
 * section's stored status, the material and past-paper search screens, homework submissions, live
 * discussions written to the device calendar, the link cards and the coming-soon screens. Each
 * test first picks a school with chosenStudent() or westfield(). It then builds activities, drives
 * them with clicks and spinner selections, and checks the next started intent, dialogs, toasts and
 * list rows. Steps that follow a server request go through waitFor on a visible condition instead
 * of asserting at once. Some tests stop the server to force the failure paths.
 */
package com.pridalia.akura.android;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridalia.akura.android.Activity.AboutActivity;
import com.pridalia.akura.android.Activity.ClassRoomActivity;
import com.pridalia.akura.android.Activity.HomeActivity;
import com.pridalia.akura.android.Activity.LiveDiscussionActivity;
import com.pridalia.akura.android.Activity.PaperCommonActivity;
import com.pridalia.akura.android.Activity.SettingActivity;
import com.pridalia.akura.android.Activity.SplashActivity;
import com.pridalia.akura.android.Activity.StudyMaterialActivity;
import com.pridalia.akura.android.Activity.SubmitionActivity;
import com.pridalia.akura.android.Activity.Webview.WebViewActivity;
import com.pridalia.akura.android.CommingSoon.EhubActivity;
import com.pridalia.akura.android.CommingSoon.GalleryActivity;
import com.pridalia.akura.android.MyPreference.MyPreference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // room for the whole result list below the choices
public class StudyTest extends BackendTestBase {

    /** Signs in as the chosen student's parent, taps Home's study tile and opens the menu it starts. */
    private StudyMaterialActivity studyMenu() throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.lvGallery).performClick();
        // The click's result appears later, so the started intent is only peeked until it exists.
        // The intent is then used to build the menu, so any extras Home put on it reach
        // StudyMaterialActivity.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(StudyMaterialActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    // ------------------------------------------------------------------ Home and the study menu

    @Test
    public void homeStudyTileSavesClassroomAndOpensStudyMenu() throws Exception {
        // chosenStudent() returns the preferences it filled. They are read back after the tile to
        // check what Home stored.
        MyPreference preference = chosenStudent();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.lvGallery).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);

        assertEquals(StudyMaterialActivity.class.getName(), started(shadowOf(home).getNextStartedActivity()));
        // metaData is a JSON object stored as a string. Here studyMaterials has status 2 and
        // quizzes status 1, the per-section values the menu's tiles are routed by in the tests
        // below.
        JSONObject meta = new JSONObject(preference.getData("metaData"));
        assertEquals(2, meta.getJSONObject("studyMaterials").getInt("status"));
        assertEquals(1, meta.getJSONObject("quizzes").getInt("status"));
        // Home finishes itself after starting the menu, so back does not return to it.
        assertTrue(home.isFinishing());
    }

    @Test
    public void ownScreenTilesOpenTheAppsScreens() throws Exception {
        chosenStudent(); // Akura: status 2 for materials, papers, homework and live discussions
        StudyMaterialActivity menu = studyMenu();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.lvMath).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.lvLink).getVisibility());

        // Status 2 sends a tile to the app's own screens. Study materials and past papers share
        // PaperCommonActivity and differ only in the tag extra; homework and live discussions each
        // have their own activity.
        menu.findViewById(R.id.lvStudyMaterial).performClick();
        // getNextStartedActivity consumes the intent it returns, so each click is checked against
        // its own intent before the next click is made.
        Intent study = shadowOf(menu).getNextStartedActivity();
        assertEquals(PaperCommonActivity.class.getName(), started(study));
        assertEquals("study", study.getStringExtra("tag"));
        menu.findViewById(R.id.lvPassPaper).performClick();
        assertEquals("paper", shadowOf(menu).getNextStartedActivity().getStringExtra("tag"));
        menu.findViewById(R.id.lvUpload).performClick();
        assertEquals(SubmitionActivity.class.getName(), started(shadowOf(menu).getNextStartedActivity()));
        menu.findViewById(R.id.lvClass).performClick();
        assertEquals(LiveDiscussionActivity.class.getName(), started(shadowOf(menu).getNextStartedActivity()));
        menu.findViewById(R.id.lvLink).performClick();
        assertEquals("link", shadowOf(menu).getNextStartedActivity().getStringExtra("tag"));
        menu.findViewById(R.id.lvMath).performClick();
        assertEquals("math", shadowOf(menu).getNextStartedActivity().getStringExtra("tag"));
    }

    @Test
    public void tilesOpenNothingWhenTheSectionsWereNeverStored() {
        chosenStudent(); // no metaData: Home's study tile was never used
        // The menu is built directly, without Home's intent, so no section status is known. A
        // single null check covers all five clicks, because any one of them that started a screen
        // would have queued an intent.
        StudyMaterialActivity menu = Robolectric.buildActivity(StudyMaterialActivity.class).setup().get();
        for (int tile : new int[]{R.id.lvStudyMaterial, R.id.lvPassPaper, R.id.lvQuiz, R.id.lvUpload, R.id.lvClass}) {
            menu.findViewById(tile).performClick();
        }
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void webTilesOpenTheSectionsPage() throws Exception {
        westfield(); // Westfield: status 0 for materials, papers, homework and quizzes
        StudyMaterialActivity menu = studyMenu();
        // With status 0 the upload tile is labelled Homework. The material and paper tiles then
        // start WebViewActivity with a title and a url extra.
        assertEquals("Homework", ((TextView) menu.findViewById(R.id.text_upload)).getText().toString());

        menu.findViewById(R.id.lvStudyMaterial).performClick();
        Intent web = shadowOf(menu).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started(web));
        assertEquals("Study Materials", web.getStringExtra("title"));
        String url = web.getStringExtra("url");
        assertTrue(url, url.startsWith("http://api.school-portal.example:3000/classroom/studyMaterials?"));

        // Building WebViewActivity from that same intent checks that it loads the url unchanged
        // and shows the title extra in its action bar.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Study Materials", page.getSupportActionBar().getTitle().toString());

        menu.findViewById(R.id.lvPassPaper).performClick();
        assertEquals("Past Papers", shadowOf(menu).getNextStartedActivity().getStringExtra("title"));
    }

    @Test
    public void comingSoonTilesOpenThePlaceholder() throws Exception {
        westfield(); // live discussions have status 1 at Westfield
        StudyMaterialActivity menu = studyMenu();
        menu.findViewById(R.id.lvClass).performClick();
        Intent soon = shadowOf(menu).getNextStartedActivity();
        // A status 1 tile reuses PaperCommonActivity with the quiz tag and the section's title.
        // The screen built from that intent shows only its coming-soon panel and hides both choice
        // forms and the search button.
        assertEquals(PaperCommonActivity.class.getName(), started(soon));
        assertEquals("quiz", soon.getStringExtra("tag"));
        assertEquals("Live Discussions", soon.getStringExtra("title"));

        PaperCommonActivity screen = Robolectric.buildActivity(PaperCommonActivity.class, soon).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_comming).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.lvStudy).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.lvPaper).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btnContinue).getVisibility());
        assertEquals("Live Discussions", screen.getSupportActionBar().getTitle().toString());
    }

    // ------------------------------------------------------------------ study materials and past papers

    @Test
    public void studyMaterialsListTheChosenSubjectsFiles() throws Exception {
        chosenStudent();
        // The tag study selects the study-material form and its title on the shared screen.
        final PaperCommonActivity screen = Robolectric.buildActivity(PaperCommonActivity.class,
                new Intent(app, PaperCommonActivity.class).putExtra("tag", "study")).setup().get();
        assertEquals("Study Materials", screen.getSupportActionBar().getTitle().toString());
        final Spinner year = screen.findViewById(R.id.spinnerYear);
        final Spinner grade = screen.findViewById(R.id.spinnerGrade);
        final Spinner subject = screen.findViewById(R.id.spinnerSubject);
        waitFor(() -> year.getAdapter().getCount() == 3); // prompt, 2023, 2024
        // Index 2 is 2024 in the prompt-first order. Each spinner gets its adapter only after the
        // one before it is chosen, so the test waits for a grade list of prompt plus Grade 10,
        // then a subject list of prompt plus two subjects.
        year.setSelection(2);
        waitFor(() -> grade.getAdapter() != null && grade.getAdapter().getCount() == 2);
        assertEquals("Grade 10", grade.getAdapter().getItem(1));
        grade.setSelection(1);
        waitFor(() -> subject.getAdapter() != null && subject.getAdapter().getCount() == 3);
        assertEquals("Mathematics", subject.getAdapter().getItem(1));
        subject.setSelection(1);
        // Spinner selection callbacks are delivered through the main looper. It is drained so the
        // screen has received the subject choice before the search button is clicked.
        shadowOf(Looper.getMainLooper()).idle();

        screen.findViewById(R.id.btnContinue).performClick();
        final RecyclerView list = screen.findViewById(R.id.my_recycler_view);
        // The list becomes visible and holds its two rows only after the search answer has been
        // bound.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 2);
        View row = list.getChildAt(0); // newest first
        assertEquals("Geometry slides.pptx", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        // The date is printed in LocalDate's ISO form. The expected value is twenty days before
        // the day the test runs.
        assertEquals("Date : " + LocalDate.now().minusDays(20), ((TextView) row.findViewById(R.id.tvDate)).getText().toString());
        assertEquals("Size : 2 MB", ((TextView) row.findViewById(R.id.tvSize)).getText().toString());
        ImageView icon = row.findViewById(R.id.profile_image);
        // The .pptx row must carry the pptx drawable. The bitmap's source resource id identifies
        // which drawable was set on the icon.
        assertEquals(R.drawable.pptx, shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId());
        assertEquals("Algebra notes.pdf", ((TextView) list.getChildAt(1).findViewById(R.id.tvName)).getText().toString());
        // The empty-result view stays hidden whenever rows were found.
        assertEquals(View.GONE, screen.findViewById(R.id.ly_main).getVisibility());
    }

    @Test
    public void studyMaterialsRefuseAMissingChoice() throws Exception {
        chosenStudent();
        PaperCommonActivity screen = Robolectric.buildActivity(PaperCommonActivity.class,
                new Intent(app, PaperCommonActivity.class).putExtra("tag", "study")).setup().get();
        final Spinner year = screen.findViewById(R.id.spinnerYear);
        final Spinner grade = screen.findViewById(R.id.spinnerGrade);
        final Spinner subject = screen.findViewById(R.id.spinnerSubject);
        View search = screen.findViewById(R.id.btnContinue);
        waitFor(() -> year.getAdapter().getCount() == 3);

        // Search checks year, then grade, then subject. Each failure opens the same alert layout
        // with the title in tv and the reason in tv1. Its cancel part is hidden, so tvResend is
        // the only button, and clicking it dismisses the alert.
        search.performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Failed to Search", ((TextView) alert.findViewById(R.id.tv)).getText().toString());
        assertEquals("Please select the year", ((TextView) alert.findViewById(R.id.tv1)).getText().toString());
        assertEquals(View.GONE, alert.findViewById(R.id.linear_cancel).getVisibility());
        alert.findViewById(R.id.tvResend).performClick();
        assertFalse(alert.isShowing());

        // Year index 1 loads a grade list too, and its subject list holds prompt plus one subject,
        // so the count waited for is 2 here rather than 3.
        year.setSelection(1);
        waitFor(() -> grade.getAdapter() != null && grade.getAdapter().getCount() == 2);
        search.performClick();
        assertEquals("Please select the grade", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv1)).getText().toString());

        grade.setSelection(1);
        waitFor(() -> subject.getAdapter() != null && subject.getAdapter().getCount() == 2);
        search.performClick();
        assertEquals("Please select the subject", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv1)).getText().toString());
        subject.setSelection(1);
        subject.setSelection(0); // the prompt again: the subject is no longer chosen
        search.performClick();
        assertEquals("Please select the subject", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv1)).getText().toString());
    }

    @Test
    public void termPapersListTheChosenGradeAndTerm() throws Exception {
        chosenStudent();
        PaperCommonActivity screen = Robolectric.buildActivity(PaperCommonActivity.class,
                new Intent(app, PaperCommonActivity.class).putExtra("tag", "paper")).setup().get();
        assertEquals("Past Papers", screen.getSupportActionBar().getTitle().toString());
        final Spinner type = screen.findViewById(R.id.spinnerPaper);
        final Spinner year = screen.findViewById(R.id.spinnerPYear);
        final Spinner grade = screen.findViewById(R.id.spinnerPGrade);
        // The type list is prompt, School Term Papers, Government Exam Papers. Choosing term
        // papers loads prompt plus one year and shows the grade and term rows while the exam row
        // stays gone.
        waitFor(() -> type.getAdapter().getCount() == 3);
        assertEquals("School Term Papers", type.getAdapter().getItem(1));
        type.setSelection(1);
        waitFor(() -> year.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_Grade).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_Term).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.linear_Exam).getVisibility());
        year.setSelection(1); // 2023
        waitFor(() -> grade.getAdapter().getCount() == 2);
        grade.setSelection(1); // Grade 10
        ((Spinner) screen.findViewById(R.id.spinnerPTerm)).setSelection(1);
        ((Spinner) screen.findViewById(R.id.spinnerPMedium)).setSelection(1); // English
        // Draining the looper delivers the pending term and medium selections before the search
        // runs.
        shadowOf(Looper.getMainLooper()).idle();

        screen.findViewById(R.id.btnContinue).performClick();
        final RecyclerView list = screen.findViewById(R.id.my_recycler_view);
        // Exactly one paper matches Grade 10, Term 1, English, 2023, and its size is shown in KB.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 1);
        assertEquals("Grade 10 Term 1 Mathematics 2023.pdf", ((TextView) list.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        assertEquals("Size : 300 KB", ((TextView) list.getChildAt(0).findViewById(R.id.tvSize)).getText().toString());
    }

    @Test
    public void termPapersRefuseMissingChoicesAndShowNoneFound() throws Exception {
        chosenStudent();
        PaperCommonActivity screen = Robolectric.buildActivity(PaperCommonActivity.class,
                new Intent(app, PaperCommonActivity.class).putExtra("tag", "paper")).setup().get();
        final Spinner type = screen.findViewById(R.id.spinnerPaper);
        final Spinner year = screen.findViewById(R.id.spinnerPYear);
        final Spinner grade = screen.findViewById(R.id.spinnerPGrade);
        Spinner term = screen.findViewById(R.id.spinnerPTerm);
        Spinner medium = screen.findViewById(R.id.spinnerPMedium);
        View search = screen.findViewById(R.id.btnContinue);
        waitFor(() -> type.getAdapter().getCount() == 3);
        type.setSelection(1);
        waitFor(() -> year.getAdapter().getCount() == 2);
        year.setSelection(1);
        waitFor(() -> grade.getAdapter().getCount() == 2);
        grade.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();

        // For term papers the medium is checked before the term. Each missing choice produces its
        // own message in the same alert.
        search.performClick();
        assertEquals("Please select the medium", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv1)).getText().toString());
        medium.setSelection(1);
        search.performClick();
        assertEquals("Please select the term", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv1)).getText().toString());

        term.setSelection(3); // no Term 3 paper: status 220
        search.performClick();
        // The no-result answer makes ly_main visible and keeps the list gone.
        final View none = screen.findViewById(R.id.ly_main);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.my_recycler_view).getVisibility());
    }

    @Test
    public void examPaperOpensAndDownloads() throws Exception {
        chosenStudent();
        PaperCommonActivity screen = Robolectric.buildActivity(PaperCommonActivity.class,
                new Intent(app, PaperCommonActivity.class).putExtra("tag", "paper")).setup().get();
        final Spinner type = screen.findViewById(R.id.spinnerPaper);
        final Spinner year = screen.findViewById(R.id.spinnerPYear);
        final Spinner exam = screen.findViewById(R.id.spinnerPExam);
        waitFor(() -> type.getAdapter().getCount() == 3);
        type.setSelection(2); // Government Exam Papers
        // Exam papers have two years plus the prompt, so 2023 sits at index 2 here but at index 1
        // for term papers. The exam row replaces the grade and term rows.
        waitFor(() -> year.getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_Exam).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.linear_Term).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.linear_Grade).getVisibility());
        year.setSelection(2); // 2023
        waitFor(() -> exam.getAdapter().getCount() == 2);
        assertEquals("Grade 5 Scholarship", exam.getAdapter().getItem(1));
        exam.setSelection(1);
        ((Spinner) screen.findViewById(R.id.spinnerPMedium)).setSelection(2); // Sinhala
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.btnContinue).performClick();
        final RecyclerView list = screen.findViewById(R.id.my_recycler_view);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 1);
        assertEquals("Scholarship 2023.pdf", ((TextView) list.getChildAt(0).findViewById(R.id.tvName)).getText().toString());

        // Tapping a paper row starts a view intent on the file's URL, with the space in the name
        // percent-encoded. It also downloads the file into the public Downloads folder and reports
        // the outcome in a toast.
        list.getChildAt(0).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://api.school-portal.example:3000/files/paper/4/Scholarship%202023.pdf", open.getDataString());
        waitFor(() -> "Downloaded Scholarship 2023.pdf".equals(ShadowToast.getTextOfLatestToast()));
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Scholarship 2023.pdf");
        // The downloaded bytes, read as UTF-8, must equal the server's file content exactly.
        assertEquals("Grade 5 scholarship paper, 2023 (Sinhala medium).", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        server.stop(); // the file cannot be fetched
        // With the server stopped, the same tap ends in the failure toast instead of the
        // downloaded one.
        list.getChildAt(0).performClick();
        waitFor(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ------------------------------------------------------------------ homework submissions

    @Test
    public void submissionDeleteAsksThenRemovesTheRow() throws Exception {
        chosenStudent();
        SubmitionActivity screen = Robolectric.buildActivity(SubmitionActivity.class).setup().get();
        final RecyclerView list = screen.findViewById(R.id.my_recycler_view);
        // SubmitionActivity loads the submissions when it is built. Each row's action image
        // carries the delete drawable.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 2);
        assertEquals("Algebra exercise 5.pdf", ((TextView) list.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        ImageView action = list.getChildAt(0).findViewById(R.id.img_download);
        assertEquals(R.drawable.delete, shadowOf(((BitmapDrawable) action.getDrawable()).getBitmap()).getCreatedFromResId());

        // Tapping the action starts no intent; it opens a confirm dialog instead. Confirming with
        // tvResend sends the delete, and the adapter drops to one row once the answer arrives.
        action.performClick();
        assertNull(shadowOf(screen).getNextStartedActivity()); // a submission row is not opened
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Delete confirm", ((TextView) ask.findViewById(R.id.tv)).getText().toString());
        assertEquals("Are you sure you want to delete ?", ((TextView) ask.findViewById(R.id.tv1)).getText().toString());
        ask.findViewById(R.id.tvResend).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Draining the looper lets the RecyclerView lay out again, so child 0 is the row that
        // moved up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Plant cell diagram.jpg", ((TextView) list.getChildAt(0).findViewById(R.id.tvName)).getText().toString());

        // A fresh screen reloads from the server. One row there shows the delete took effect
        // beyond the local adapter.
        final RecyclerView again = Robolectric.buildActivity(SubmitionActivity.class).setup().get().findViewById(R.id.my_recycler_view);
        waitFor(() -> again.getChildCount() == 1); // the server has dropped it too
        assertEquals("Plant cell diagram.jpg", ((TextView) again.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void submissionKeptWhenDeleteIsCancelledOrFails() throws Exception {
        chosenStudent();
        SubmitionActivity screen = Robolectric.buildActivity(SubmitionActivity.class).setup().get();
        final RecyclerView list = screen.findViewById(R.id.my_recycler_view);
        waitFor(() -> list.getChildCount() == 2);

        // Tapping the row itself asks for confirmation as well, and the dialog is the same as for
        // the action image.
        list.getChildAt(0).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Cancel dismisses the dialog and leaves both rows in the adapter.
        ask.findViewById(R.id.tvCancel).performClick();
        assertFalse(ask.isShowing());
        assertEquals(2, list.getAdapter().getItemCount());

        server.stop(); // the delete cannot reach the server
        list.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvResend).performClick();
        // Confirming shows a loading dialog, which becomes the latest dialog. After it closes on
        // the failed request, the adapter still holds both rows.
        final Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void noSubmissionsShowTheEmptyView() throws Exception {
        westfield();
        final SubmitionActivity screen = Robolectric.buildActivity(SubmitionActivity.class).setup().get();
        // westfield() has no submissions, so the empty view appears and the list stays gone.
        waitFor(() -> screen.findViewById(R.id.ly_main).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.my_recycler_view).getVisibility());
    }

    // ------------------------------------------------------------------ live discussions

    /**
     * The device calendar as LiveDiscussionActivity uses it: it inserts events and reminders and asks
     * for the instances in a span (content://com.android.calendar/instances/when/begin/end). Robolectric
     * has no calendar provider, so this keeps the rows in memory.
     */
    public static class DeviceCalendar extends ContentProvider {
        /**
         * Rows are kept per table in insert order. A row's id is its 1-based position, so the
         * first event gets id 1, the value the first reminder's event_id is checked against.
         */
        final List<ContentValues> events = new ArrayList<>(), reminders = new ArrayList<>();
        final List<Cursor> cursors = new ArrayList<>();
        boolean refuses; // as a device without calendar 1

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // With refuses set, every insert returns null and stores nothing, in both tables.
            if (refuses) return null;
            // Any path other than /events is stored as a reminder.
            List<ContentValues> table = uri.getPath().equals("/events") ? events : reminders;
            table.add(values);
            // The id appended to the uri is the table's new size, so the third event comes back as
            // uri/3.
            return ContentUris.withAppendedId(uri, table.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The path segments are instances, when, begin, end. Indices 2 and 3 are therefore the
            // span bounds in epoch milliseconds, the same scale as at() and the stored dtstart and
            // dtend.
            long begin = Long.parseLong(uri.getPathSegments().get(2)), end = Long.parseLong(uri.getPathSegments().get(3));
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues e : events) {
                // An event is skipped only if it starts after end or ends before begin. An event
                // touching either bound exactly is still returned.
                if (e.getAsLong("dtstart") > end || e.getAsLong("dtend") < begin) continue;
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++)
                    row[i] = e.get(projection[i].equals("begin") ? "dtstart" : projection[i].equals("end") ? "dtend" : projection[i]);
                cursor.addRow(row);
            }
            // Every cursor handed out is kept so a test can check afterwards that the screen
            // closed each one.
            cursors.add(cursor);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static long at(int days, int hour, int minute) {
        // Epoch milliseconds for a clock time a number of days from today, in the default zone.
        // For example, at(3, 9, 30) is 09:30 three days ahead, the dtstart expected for the first
        // discussion.
        return LocalDate.now().plusDays(days).atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** The calendar of a device whose user let the app read and write it when the screen asked. */
    private DeviceCalendar calendar() {
        // Granting both permissions before the screen is built makes its permission check succeed,
        // the case where the user allowed calendar access.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // Registering under the CalendarContract authority routes the screen's calendar resolver
        // calls to this instance. It is returned so tests can read its lists.
        return Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
    }

    @Test
    public void liveDiscussionsAreListedAddedToTheCalendarAndJoined() throws Exception {
        chosenStudent();
        DeviceCalendar calendar = calendar();
        LiveDiscussionActivity screen = Robolectric.buildActivity(LiveDiscussionActivity.class).setup().get();
        LocalDate today = LocalDate.now();
        // The from field starts at today in year-month-day form without zero padding, so month 3
        // and day 5 print as 3 and 5.
        assertEquals(today.getYear() + "-" + today.getMonthValue() + "-" + today.getDayOfMonth(),
                ((TextView) screen.findViewById(R.id.dateFrom)).getText().toString());

        screen.findViewById(R.id.btnContinue).performClick();
        final RecyclerView list = screen.findViewById(R.id.my_recycler_view);
        waitFor(() -> list.getChildCount() == 2); // from today on: days 3 and 10
        View row = list.getChildAt(0);
        assertEquals("Algebra revision", ((TextView) row.findViewById(R.id.text_name)).getText().toString());
        assertEquals("Grade 10 mathematics, chapter 5", ((TextView) row.findViewById(R.id.text_Details)).getText().toString());
        assertEquals("Date : " + today.plusDays(3), ((TextView) row.findViewById(R.id.tvDate)).getText().toString());
        // The hour is printed without padding and the minutes with two digits, as in 9:30.
        assertEquals("Time : 9:30 - 10:30", ((TextView) row.findViewById(R.id.tvTime)).getText().toString());
        assertEquals("akura-1001", ((TextView) row.findViewById(R.id.text_meeting)).getText().toString());
        assertEquals("alg5", ((TextView) row.findViewById(R.id.text_password)).getText().toString());
        assertEquals("Time : 14:00 - 15:00", ((TextView) list.getChildAt(1).findViewById(R.id.tvTime)).getText().toString());

        // Each listed discussion is written to the calendar once. The first one's reminder is 30
        // minutes ahead and tied to event id 1.
        assertEquals(2, calendar.events.size());
        ContentValues event = calendar.events.get(0);
        assertEquals("Algebra revision", event.getAsString("title"));
        assertEquals(at(3, 9, 30), (long) event.getAsLong("dtstart"));
        assertEquals(at(3, 10, 30), (long) event.getAsLong("dtend"));
        assertEquals(2, calendar.reminders.size());
        assertEquals(1L, (long) calendar.reminders.get(0).getAsLong("event_id"));
        assertEquals(30, (int) calendar.reminders.get(0).getAsInteger("minutes"));

        row.findViewById(R.id.button_join).performClick();
        Intent join = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, join.getAction());
        assertEquals("https://meet.example/akura-algebra", join.getDataString());
    }

    @Test
    public void discussionsAreListedWhenTheCalendarIsDeniedOrRefuses() throws Exception {
        chosenStudent();
        // The provider is registered without granting calendar permissions, so the screen still
        // lists the discussions but writes no events.
        DeviceCalendar calendar = Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        LiveDiscussionActivity screen = Robolectric.buildActivity(LiveDiscussionActivity.class).setup().get();
        final RecyclerView list = screen.findViewById(R.id.my_recycler_view);
        screen.findViewById(R.id.btnContinue).performClick(); // the user said no to the calendar
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(0, calendar.events.size());

        // Permission is now granted but every insert fails. The list still fills and no reminder
        // is recorded.
        calendar = calendar();
        calendar.refuses = true;
        screen = Robolectric.buildActivity(LiveDiscussionActivity.class).setup().get();
        final RecyclerView again = screen.findViewById(R.id.my_recycler_view);
        screen.findViewById(R.id.btnContinue).performClick();
        waitFor(() -> again.getChildCount() == 2);
        assertEquals(0, calendar.reminders.size());
    }

    @Test
    public void pickedDatesBoundTheSearchAndAddNoDuplicates() throws Exception {
        chosenStudent();
        DeviceCalendar calendar = calendar();
        ContentValues meeting = new ContentValues(); // another event in the same span, found first
        meeting.put("title", "Parents' meeting");
        meeting.put("dtstart", at(3, 9, 0));
        meeting.put("dtend", at(3, 11, 0));
        // The meeting is added straight to the list before the screen exists. It overlaps day 3
        // but has another title, so it must not count as the discussion already being present.
        calendar.events.add(meeting);
        LiveDiscussionActivity screen = Robolectric.buildActivity(LiveDiscussionActivity.class).setup().get();
        TextView from = screen.findViewById(R.id.dateFrom);
        TextView to = screen.findViewById(R.id.dateTo);
        final RecyclerView list = screen.findViewById(R.id.my_recycler_view);
        final View none = screen.findViewById(R.id.ly_main);
        View search = screen.findViewById(R.id.btnContinue);
        LocalDate week = LocalDate.now().plusDays(7), later = LocalDate.now().plusDays(30);

        // Months in DatePickerDialog are zero-based, hence the minus one. Confirming writes the
        // date into the field once the looper has run.
        to.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(week.getYear(), week.getMonthValue() - 1, week.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(week.getYear() + "-" + week.getMonthValue() + "-" + week.getDayOfMonth(), to.getText().toString());

        search.performClick(); // from today to a week on: day 3, not day 10
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Algebra revision", ((TextView) list.getChildAt(0).findViewById(R.id.text_name)).getText().toString());
        // Two events: the pre-added meeting plus the one discussion inside the week.
        assertEquals(2, calendar.events.size());
        search.performClick(); // already in the calendar: not added again
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(2, calendar.events.size());
        // The repeat search added neither event nor reminder, so there is one reminder for the one
        // discussion.
        assertEquals(1, calendar.reminders.size());
        // Every cursor the screen obtained from the provider must be closed.
        for (Cursor cursor : calendar.cursors) assertTrue(cursor.isClosed());

        from.performClick();
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(later.getYear(), later.getMonthValue() - 1, later.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        search.performClick(); // nothing from then on
        // A from date 30 days ahead lies past both discussions, so the empty view shows and the
        // list has no rows.
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getChildCount());
    }

    // ------------------------------------------------------------------ links, maths, eHub and gallery

    @Test
    public void liveLinkAndMathCardsOpenTheirSites() {
        ClassRoomActivity live = Robolectric.buildActivity(ClassRoomActivity.class,
                new Intent(app, ClassRoomActivity.class).putExtra("tag", "live")).setup().get();
        assertEquals("Live Discussion", live.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, live.findViewById(R.id.lvDoen).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(R.id.lvZoom).getVisibility());
        live.findViewById(R.id.lvZoom).performClick();
        assertEquals("https://zoom.us/signin", shadowOf(live).getNextStartedActivity().getDataString());
        assertEquals(View.VISIBLE, live.findViewById(R.id.lvMicrosoft).getVisibility());

        ClassRoomActivity links = Robolectric.buildActivity(ClassRoomActivity.class,
                new Intent(app, ClassRoomActivity.class).putExtra("tag", "link")).setup().get();
        assertEquals("Useful Links", links.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, links.findViewById(R.id.lvZoom).getVisibility());
        // Cards and expected pages are paired by index, and each click must start a view intent
        // for its own page.
        int[] cards = {R.id.lvDoen, R.id.lvedx, R.id.lvKhana, R.id.lvepd};
        String[] sites = {"https://www.doenets.lk/", "https://www.edx.org/", "https://www.khanacademy.org/",
                "http://www.edupub.gov.lk/BooksDownload.php"};
        for (int i = 0; i < cards.length; i++) {
            assertEquals(View.VISIBLE, links.findViewById(cards[i]).getVisibility());
            links.findViewById(cards[i]).performClick();
            Intent site = shadowOf(links).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, site.getAction());
            assertEquals(sites[i], site.getDataString());
        }

        ClassRoomActivity maths = Robolectric.buildActivity(ClassRoomActivity.class,
                new Intent(app, ClassRoomActivity.class).putExtra("tag", "math")).setup().get();
        assertEquals("DP Education", maths.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, maths.findViewById(R.id.lvDoen).getVisibility());
        // The math tag shows three video cards; each click must start an intent for the page at
        // the same index.
        cards = new int[]{R.id.lvMSinhala, R.id.lvMEnglish, R.id.lvMTamil};
        sites = new String[]{"https://www.youtube.com/channel/UC0CXMeU0432EMgBnlBaY_yA",
                "https://www.youtube.com/channel/UCuxrtzuww4HxlX2svMYdR0Q", "https://www.youtube.com/channel/UC2e0XCmPMHdo6Y9mO3XNjSQ"};
        for (int i = 0; i < cards.length; i++) {
            maths.findViewById(cards[i]).performClick();
            assertEquals(sites[i], shadowOf(maths).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void ehubAndGalleryShowComingSoonWithTheMenu() {
        MyPreference preference = chosenStudent();
        // Both coming-soon screens handle the menu the same way. Settings and about start their
        // screens, and home starts HomeActivity and finishes the screen.
        for (Class<? extends AppCompatActivity> screen : new Class[]{EhubActivity.class, GalleryActivity.class}) {
            AppCompatActivity soon = Robolectric.buildActivity(screen).setup().get();
            // The first child of the content root is the inflated layout, and its first child
            // holds the coming soon text.
            ViewGroup content = (ViewGroup) ((ViewGroup) soon.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals("Coming soon", ((TextView) content.getChildAt(0)).getText().toString());
            soon.onOptionsItemSelected(new RoboMenuItem(R.id.action_setting));
            assertEquals(SettingActivity.class.getName(), started(shadowOf(soon).getNextStartedActivity()));
            soon.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
            assertEquals(AboutActivity.class.getName(), started(shadowOf(soon).getNextStartedActivity()));
            soon.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            assertEquals(HomeActivity.class.getName(), started(shadowOf(soon).getNextStartedActivity()));
            assertTrue(soon.isFinishing());
        }
        AppCompatActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // Signing out starts the splash and empties the stored token in the same preferences.
        gallery.onOptionsItemSelected(new RoboMenuItem(R.id.action_sign_out));
        assertEquals(SplashActivity.class.getName(), started(shadowOf(gallery).getNextStartedActivity()));
        assertEquals("", preference.getData("token"));
    }

    @Test
    public void homeEhubItemOpensEhubForASchoolWithoutTransport() {
        westfield();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_ehub);
        assertEquals(EhubActivity.class.getName(), started(shadowOf(home).getNextStartedActivity()));
        assertTrue(home.isFinishing());
    }
}
