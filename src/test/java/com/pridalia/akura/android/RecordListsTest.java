/*
 * Drives the attendance, co-curricular, discipline and event screens under Robolectric against the
 * backend held by BackendTestBase, plus the academics tabs when the replies are empty. Each test
 * picks a student through chosenStudent(), builds an activity, takes one of its pages with tab(),
 * and then uses waitFor() to hold until the asynchronous reply has reached the views before it
 * asserts. The failure cases stop the shared server before the screen is built, so the first
 * request fails, and some of them call restartServer() afterwards so later calls can reach the
 * backend again. The refused and empty cases change the stored token or profile id instead.
 */
package com.pridalia.akura.android;

import android.app.Dialog;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.pridalia.akura.android.Activity.AcademicsActivity;
import com.pridalia.akura.android.Activity.AttendanceActivity;
import com.pridalia.akura.android.Activity.CoCurricularActivity;
import com.pridalia.akura.android.Activity.DisciplineActivity;
import com.pridalia.akura.android.Activity.EventActivity;
import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.WebCall.OkHTTPClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The listing record screens: attendance, co-curricular, discipline, events (Kasun Perera, 101), and their empty and refused replies. */
@RunWith(RobolectricTestRunner.class)
public class RecordListsTest extends BackendTestBase {

    /**
     * The calendar is stepped month by month, and after each reply three things are checked: every
     * event falls in the month on show, each event is drawn either green or red, and the two
     * counters and the details list agree with those colours.
     */
    @Test
    public void overviewMarksTheMonthAndRefetchesWhenItTurns() throws Exception {
        chosenStudent();
        View overview = tab(Robolectric.buildActivity(AttendanceActivity.class).setup().get(), 0);
        CalendarView calendar = (CalendarView) overview.findViewById(R.id.calendarView);
        TextView present = (TextView) overview.findViewById(R.id.tvAttendance), absent = (TextView) overview.findViewById(R.id.tvAbsences);
        ListView details = (ListView) overview.findViewById(R.id.list);
        YearMonth month = YearMonth.now();
        // The first reply is awaited before the loop, so that turn 0 checks the current month
        // without moving the calendar.
        waitFor(() -> details.getAdapter() != null);
        // The turns add up to 0 - 4 + 1 = -3, so the loop visits the current month, goes four
        // months back, and ends one month forward, three months before now; the checks after the
        // loop depend on that end point.
        for (int turn : new int[]{0, -1, -1, -1, -1, 1}) {
            // The adapter object is captured before each turn, because a new adapter object is the
            // only sign used here that the new month's reply has arrived.
            Object before = details.getAdapter();
            if (turn < 0) calendar.showPreviousMonthPage();
            if (turn > 0) calendar.showNextMonthPage();
            if (turn != 0) waitFor(() -> details.getAdapter() != before); // each turn's reply brings a new list
            month = month.plusMonths(turn);
            for (EventDay day : calendar.getEvents())
                assertEquals(month, YearMonth.of(day.getCalendar().get(Calendar.YEAR), day.getCalendar().get(Calendar.MONTH) + 1));
            int green = 0, red = 0;
            for (EventDay day : calendar.getEvents()) {
                // Each event image is a LayerDrawable, and the resource its first layer was
                // inflated from tells whether the day is marked present or absent.
                int art = shadowOf(((LayerDrawable) day.getImageDrawable()).getDrawable(0)).getCreatedFromResId();
                if (art == R.drawable.sample_circle) green++;
                if (art == R.drawable.sample_circle_red) red++;
            }
            // the counts are the green (present) and red (absent) days; each absence has its line of details
            assertEquals(calendar.getEvents().size(), green + red);
            assertEquals(String.valueOf(green), present.getText().toString());
            assertEquals(String.valueOf(red), absent.getText().toString());
            assertEquals(red, details.getCount());
        }
        // three months back every school day is marked, and four months back Kasun was never absent
        int schoolDays = 0;
        // Weekdays are counted over the month that the loop ended on. For example, a 31-day month
        // starting on a Monday has 20 weekdays in days 1 to 28, plus days 29 to 31 (Monday to
        // Wednesday), giving 23.
        for (LocalDate d = month.atDay(1); !d.isAfter(month.atEndOfMonth()); d = d.plusDays(1))
            if (d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY) schoolDays++;
        assertEquals(schoolDays, calendar.getEvents().size());
        Object before = details.getAdapter();
        calendar.showPreviousMonthPage();
        waitFor(() -> details.getAdapter() != before);
        // get(0) expects at least one event in the earlier month, and its month value must be one
        // before the loop's end month.
        assertEquals(month.minusMonths(1).getMonthValue(), calendar.getEvents().get(0).getCalendar().get(Calendar.MONTH) + 1);
        assertEquals("0", absent.getText().toString());
        assertEquals(0, details.getCount());
    }

    @Test
    public void overviewWhoseLoadFailsDismissesItsDialog() throws Exception {
        chosenStudent();
        // The server is stopped before the activity is built, so the overview's first load already
        // fails and its loading dialog has to be closed by the failure path.
        server.stop();
        tab(Robolectric.buildActivity(AttendanceActivity.class).setup().get(), 0);
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        // Restarting here gives the following tests a working backend again.
        restartServer();
    }

    @Test
    public void analyticsMonthDrawsThePieOfPresenceAbsenceAndNoMark() throws Exception {
        chosenStudent();
        View analytics = tab(Robolectric.buildActivity(AttendanceActivity.class).setup().get(), 1);
        Spinner months = (Spinner) analytics.findViewById(R.id.spinner);
        int year = LocalDate.now().getYear();
        // this year's months since attendance was kept (for Kasun, all of them)
        waitFor(() -> months.getAdapter().getCount() == LocalDate.now().getMonthValue() + 1);
        assertEquals(months.getAdapter().getCount(), months.getCount()); // the spinner is told of the months
        // The label has two spaces between the month name and the year.
        assertEquals("January  " + year, months.getAdapter().getItem(1));
        // January's figures are fetched directly through the app's OkHTTPClient with the same
        // token, profile 101, device name, year, month "1" and path, so the expected slices follow
        // whatever the backend reports today.
        JSONObject counts = new JSONObject(new OkHTTPClient().getAttendance("seed-token-parent", "101", "test-device",
                String.valueOf(year), "1", "attendance/analytics"));
        months.setSelection(1);
        PieChart pie = (PieChart) analytics.findViewById(R.id.piechart);
        // The wait ends either when a chart appears or when a toast appears, because an empty
        // month gives a toast and no pie.
        waitFor(() -> pie.getData() != null || ShadowToast.getTextOfLatestToast() != null);
        if (counts.getInt("presence") == 0 && counts.getInt("absence") == 0) { // only on a weekend 1st or 2nd of January
            assertEquals("No data", ShadowToast.getTextOfLatestToast());
            return;
        }
        float days = counts.getInt("school_days");
        PieDataSet slices = pie.getData().getDataSet();
        assertEquals("Presence", slices.getEntryForIndex(0).getLabel());
        // The presence slice is a percentage of school days, computed in float. For example, 18
        // present out of 20 school days gives 18 * 100 / 20.0 = 90.0.
        assertEquals(counts.getInt("presence") * 100 / days, slices.getEntryForIndex(0).getValue(), 0.01);
        float total = 0;
        for (int i = 0; i < slices.getEntryCount(); i++) total += slices.getEntryForIndex(i).getValue();
        // Presence, absence and no-mark slices must together make up the whole month, 100 percent,
        // within 0.01.
        assertEquals(100, total, 0.01);
        server.stop(); // the next month's call fails: no chart is left of the month before
        months.setSelection(months.getAdapter().getCount() - 1);
        // Waiting for the data to become null shows that the failed request clears the earlier
        // chart rather than leaving it on show.
        waitFor(() -> pie.getData() == null);
        restartServer();
    }

    @Test
    public void coCurricularTypesListCurrentThenPreviousActivities() throws Exception {
        chosenStudent();
        CoCurricularActivity screen = Robolectric.buildActivity(CoCurricularActivity.class).setup().get();
        // Row i holds the current and previous titles expected on tab i.
        String[][] titles = {{"Cricket", "Athletics"}, {"Science Society", "Chess Club"}, {"Mathematics Olympiad", "Art Competition"}};
        for (int i = 0; i < 3; i++) {
            View page = tab(screen, i);
            ListView list = (ListView) page.findViewById(R.id.list);
            String current = titles[i][0], previous = titles[i][1];
            // Requiring getChildCount() > 0 makes sure a row has been laid out before its title
            // view is read.
            waitFor(() -> list.getCount() == 1 && list.getChildCount() > 0
                    && ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString().equals(current));
            // The button swaps the list for the previous activities, which replace the current
            // ones rather than being added to them.
            page.findViewById(R.id.btnPrevoiusActivity).performClick();
            waitFor(() -> list.getCount() == 1 && list.getChildCount() > 0
                    && ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString().equals(previous));
            // After the swap the button is hidden, so the previous list can be asked for only once
            // per page.
            assertEquals(View.GONE, page.findViewById(R.id.btnPrevoiusActivity).getVisibility());
        }
    }

    @Test
    public void disciplineRowsExpandAndCollapse() throws Exception {
        chosenStudent();
        DisciplineActivity screen = Robolectric.buildActivity(DisciplineActivity.class).setup().get();
        // Both tabs are taken before waiting, so the two discipline lists load together: the first
        // tab is expected to hold two rows and the second one.
        ListView all = (ListView) tab(screen, 0).findViewById(R.id.list), most = (ListView) tab(screen, 1).findViewById(R.id.list);
        waitFor(() -> all.getCount() == 2 && all.getChildCount() > 0 && most.getCount() == 1 && most.getChildCount() > 0);
        View row = all.getChildAt(0);
        assertEquals("Late to school three times", ((TextView) row.findViewById(R.id.tvAction)).getText().toString());
        assertEquals("Action taken : Warning letter to parents", ((TextView) row.findViewById(R.id.tvActionTaken)).getText().toString());
        row.findViewById(R.id.lvDown).performClick(); // the first tap, with no tap on the row before it
        assertEquals(View.VISIBLE, row.findViewById(R.id.lvBody).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.lvUP).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.lvDown).getVisibility());
        // Collapsing hides the body again and brings the down arrow back.
        row.findViewById(R.id.lvUP).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.lvBody).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.lvDown).getVisibility());
        // A row on the second tab expands on its own first tap too, independent of the row on the
        // first tab.
        View mostRow = most.getChildAt(0);
        mostRow.findViewById(R.id.lvDown).performClick();
        assertEquals(View.VISIBLE, mostRow.findViewById(R.id.lvBody).getVisibility());
    }

    @Test
    public void eventsComingPastAndOlder() throws Exception {
        chosenStudent();
        EventActivity screen = Robolectric.buildActivity(EventActivity.class).setup().get();
        ListView coming = (ListView) tab(screen, 0).findViewById(R.id.list);
        // The first tab of events lists the coming ones, and its first row is the earliest title
        // expected.
        waitFor(() -> coming.getCount() == 2 && coming.getChildCount() > 0);
        assertEquals("Annual Sports Meet", ((TextView) coming.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        View past = tab(screen, 1);
        ListView list = (ListView) past.findViewById(R.id.list);
        waitFor(() -> list.getCount() == 1 && list.getChildCount() > 0);
        assertEquals("Science Exhibition", ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        // Older events replace the past list, and the button is then hidden, the same as on the
        // co-curricular pages.
        past.findViewById(R.id.btnPrevoiusActivity).performClick();
        waitFor(() -> list.getChildCount() > 0 && ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString().equals("Prize Giving"));
        assertEquals(View.GONE, past.findViewById(R.id.btnPrevoiusActivity).getVisibility());
    }

    @Test
    public void failedListLoadsDismissTheirDialogs() throws Exception {
        chosenStudent();
        server.stop(); // no list can be fetched
        // The three screens are built while the server is down, so every request they make in
        // setup fails.
        View all = tab(Robolectric.buildActivity(DisciplineActivity.class).setup().get(), 0);
        View sport = tab(Robolectric.buildActivity(CoCurricularActivity.class).setup().get(), 0);
        View past = tab(Robolectric.buildActivity(EventActivity.class).setup().get(), 1);
        assertEquals(4, ShadowDialog.getShownDialogs().size()); // discipline's All, Sport, Coming and Past events
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // A failed discipline load shows the same layout as an empty reply.
        assertEquals(View.VISIBLE, all.findViewById(R.id.ly_main).getVisibility());
        assertEquals("Loading failed", ShadowToast.getTextOfLatestToast());
        for (View page : new View[]{sport, past}) { // a failed load of the previous items gives the button back
            page.findViewById(R.id.btnPrevoiusActivity).performClick();
            // The page waits for the button to show again, because a failed request for the
            // previous items must not leave it hidden.
            waitFor(() -> page.findViewById(R.id.btnPrevoiusActivity).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void emptyRepliesShowTheNoDataViews() throws Exception {
        MyPreference nimali = chosenStudent(); // Nimali Silva has no assignments, other items, sports or discipline actions
        // Switching the stored profile id to 102 makes every following screen ask about the other
        // student, whose lists come back empty.
        nimali.saveData("proID", "102");
        AcademicsActivity academics = Robolectric.buildActivity(AcademicsActivity.class).setup().get();
        View assignments = tab(academics, 1), other = tab(academics, 2);
        View sport = tab(Robolectric.buildActivity(CoCurricularActivity.class).setup().get(), 0);
        View all = tab(Robolectric.buildActivity(DisciplineActivity.class).setup().get(), 0);
        // The academics and co-curricular pages mark an empty reply with lvNoData, while the
        // discipline page uses ly_main; all four are awaited together.
        waitFor(() -> assignments.findViewById(R.id.lvNoData).getVisibility() == View.VISIBLE
                && other.findViewById(R.id.lvNoData).getVisibility() == View.VISIBLE
                && sport.findViewById(R.id.lvNoData).getVisibility() == View.VISIBLE
                && all.findViewById(R.id.ly_main).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) assignments.findViewById(R.id.list)).getCount());
        assertEquals(0, ((ListView) all.findViewById(R.id.list)).getCount());
    }

    @Test
    public void refusedTokenShowsTheDisciplineNoDataView() throws Exception {
        // The stored token is replaced with one the backend refuses, and the discipline pages are
        // expected to treat that like an empty reply on both tabs.
        chosenStudent().saveData("token", "expired-token");
        DisciplineActivity screen = Robolectric.buildActivity(DisciplineActivity.class).setup().get();
        View all = tab(screen, 0), most = tab(screen, 1);
        waitFor(() -> all.findViewById(R.id.ly_main).getVisibility() == View.VISIBLE
                && most.findViewById(R.id.ly_main).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) all.findViewById(R.id.list)).getCount());
    }
}
