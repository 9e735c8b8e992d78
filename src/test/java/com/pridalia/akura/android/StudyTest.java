package com.pridalia.akura.android;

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
public class StudyTest extends BackendTestBase {

    /** Signs in as the chosen student's parent, taps Home's study tile and opens the menu it starts. */
    private StudyMaterialActivity studyMenu() throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.lvGallery).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(StudyMaterialActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private void westfield() {
        MyPreference preference = signedIn();
        preference.saveData("proID", "102");
        preference.saveData("proName", "Nimali Silva");
        preference.saveData("proSchool", "Example School - Westfield");
        preference.saveData("proImage", "0");
    }

    // ------------------------------------------------------------------ Home and the study menu

    @Test
    public void homeStudyTileSavesClassroomAndOpensStudyMenu() throws Exception {
        MyPreference preference = chosenStudent();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.lvGallery).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);

        assertEquals(StudyMaterialActivity.class.getName(), started(shadowOf(home).getNextStartedActivity()));
        JSONObject meta = new JSONObject(preference.getData("metaData"));
        assertEquals(2, meta.getJSONObject("studyMaterials").getInt("status"));
        assertEquals(1, meta.getJSONObject("quizzes").getInt("status"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void ownScreenTilesOpenTheAppsScreens() throws Exception {
        chosenStudent(); // Akura: status 2 for materials, papers, homework and live discussions
        StudyMaterialActivity menu = studyMenu();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.lvMath).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.lvLink).getVisibility());

        menu.findViewById(R.id.lvStudyMaterial).performClick();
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
    public void webTilesOpenTheSectionsPage() throws Exception {
        westfield(); // Westfield: status 0 for materials, papers, homework and quizzes
        StudyMaterialActivity menu = studyMenu();
        assertEquals("Homework", ((TextView) menu.findViewById(R.id.text_upload)).getText().toString());

        menu.findViewById(R.id.lvStudyMaterial).performClick();
        Intent web = shadowOf(menu).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started(web));
        assertEquals("Study Materials", web.getStringExtra("title"));
        String url = web.getStringExtra("url");
        assertTrue(url, url.startsWith("http://api.school-portal.example:3000/classroom/studyMaterials?"));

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
}
