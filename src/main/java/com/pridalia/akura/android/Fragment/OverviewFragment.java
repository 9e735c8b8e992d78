/*
 * Shows a month calendar of one user's attendance, marks present days and absent days with circles
 * of two colors, and lists that month's detail lines beneath it. On creation, and again whenever
 * the calendar page turns back or forward, the month and year of the current page are read,
 * formatted and passed to webCall. webCall sends them with the stored uid, token and proID to the
 * attendance overview service. Its reply callback fills the calendar events, the two count labels
 * and the list. Each call creates a new progress dialog in the shared dialog field, which the
 * reply, the error path and onDestroyView dismiss.
 */
package com.pridalia.akura.android.Fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.listeners.OnCalendarPageChangeListener;
import com.applandeo.materialcalendarview.utils.DateUtils;
import com.pridalia.akura.android.Constant.DrawableUtilsGreen;
import com.pridalia.akura.android.Constant.DrawableUtilsRed;
import com.pridalia.akura.android.ListView.AttendanceAdapter;
import com.pridalia.akura.android.ListView.AttendanceModel;
import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.GetAttendance_API;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OverviewFragment extends Fragment {

    private CalendarView calendarView;
    private ListView list;
    private ProgressDialog dialog;
    private ArrayList<AttendanceModel> attendanceModels;
    private AttendanceAdapter adapter;
    private TextView tvAbsences,tvAttendance;
    /**
     * Read from MyPreference in onCreateView before the first webCall, which builds every request
     * from these three values.
     */
    private String uid, token, proID;
    private MyPreference myPreference;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_overview, container, false);
        calendarView = (CalendarView) rootview.findViewById(R.id.calendarView);
        list = (ListView) rootview.findViewById(R.id.list);
        tvAbsences = (TextView) rootview.findViewById(R.id.tvAbsences);
        tvAttendance = (TextView) rootview.findViewById(R.id.tvAttendance);
        // Marks today's date as selected; the attendance marks are added later, as events, once a
        // reply arrives.
        calendarView.setSelectedDates(getSelectedDays());
        Calendar calendar;
        String date,month,monthYear [];

        // The credentials must be loaded before the first webCall below, since the request takes
        // them from these fields.
        myPreference = MyPreference.getInstance(getActivity());
        uid = myPreference.getData("uid");
        token = myPreference.getData("token");
        proID = myPreference.getData("proID");

        calendar = calendarView.getCurrentPageDate();
        // MM pads the month to two digits, so June gives 06, then a hyphen, then the four-digit
        // year; split returns the month part first and the year part second.
        date = new SimpleDateFormat("MM-yyyy").format(calendar.getTime());
        monthYear = date.split("-");
        month = monthYear[0];
        // monthformat turns 06 into 6 before sending, while the year part is sent as it is.
        webCall(monthformat(month),monthYear[1]);
        // Turning to the previous or next page repeats the same steps for the newly shown month,
        // so every page change makes a new request and a new dialog.
        calendarView.setOnPreviousPageChangeListener(new OnCalendarPageChangeListener() {
            @Override
            public void onChange() {
                Calendar calendar;
                String date,month,monthYear[];

                calendar = calendarView.getCurrentPageDate();
                date = new SimpleDateFormat("MM-yyyy").format(calendar.getTime());
                monthYear = date.split("-");
                month = monthYear[0];
                webCall(monthformat(month),monthYear[1]);
            }
        });
        calendarView.setOnForwardPageChangeListener(new OnCalendarPageChangeListener() {
            @Override
            public void onChange() {
                Calendar calendar;
                String date,month,monthYear[];
                calendar = calendarView.getCurrentPageDate();
                date = new SimpleDateFormat("MM-yyyy").format(calendar.getTime());
                monthYear = date.split("-");
                month = monthYear[0];
                webCall(monthformat(month),monthYear[1]);
            }
        });
        return rootview;
    }

    // strips the leading zero from a two-digit month, e.g. "06" to "6"
    private String monthformat (String month) {
        int m;
        // The input must be a numeric string, or parseInt throws; from the MM pattern it always
        // has exactly two digits.
        m = Integer.parseInt(month);
        // Only 01 to 09 fall below 10, and each has one leading zero, so dropping the first
        // character leaves one digit; 10 to 12 pass through unchanged.
        if (m < 10) {
            month = month.substring(1,month.length());
        }
        return month;
    }

    /**
     * Returns a list holding one Calendar for the current date; adding zero days leaves that date
     * as it is.
     */
    private List<Calendar> getSelectedDays() {
        List<Calendar> calendars = new ArrayList<>();

            Calendar calendar = DateUtils.getCalendar();
            calendar.add(Calendar.DAY_OF_WEEK, 0);
            calendars.add(calendar);

        return calendars;
    }

    /**
     * Shows a loading dialog, then starts a request for the given month (without a leading zero)
     * and year; the result arrives through displayResult or displayError.
     */
    private void webCall(String month, String year) {
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading...");
        dialog.show();
        GetAttendance_API attendance_api = new GetAttendance_API(uid,token,proID,year,month,"attendance/overview") {
            @Override
            public void displayResult(JSONObject result) throws JSONException {
                if (dialog.isShowing()){
                    dialog.dismiss();
                }
                // The reply must hold three arrays, details of strings and presence and absence of
                // day-of-month integers; a missing key throws JSONException.
                JSONArray details = result.getJSONArray("details");
                JSONArray Presence = result.getJSONArray("presence");
                JSONArray Absence = result.getJSONArray("absence");

                // One list collects both the green present days and the red absent days, so each
                // setEvents call passes every mark built so far.
                final List<EventDay> events = new ArrayList<>();
                for (int i = 0 ; i < Presence.length() ; i++){
                    // Starts from now and overwrites year, month and day; the month is lowered by
                    // one because Calendar months count from zero, so 6 becomes index 5, June,
                    // while the time of day stays current.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR,Integer.parseInt(year));
                    calendar.set(Calendar.MONTH,Integer.parseInt(month)-1);
                    calendar.set(Calendar.DAY_OF_MONTH,Presence.getInt(i));
                    events.add(new EventDay(calendar, DrawableUtilsGreen.getCircleDrawableWithText
                            (getActivity(), "")));

                    calendarView.setEvents(events);
                }
                for (int j = 0 ; j < Absence.length() ; j++){
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR,Integer.parseInt(year));
                    calendar.set(Calendar.MONTH,Integer.parseInt(month)-1);
                    calendar.set(Calendar.DAY_OF_MONTH,Absence.getInt(j));
                    events.add(new EventDay(calendar, DrawableUtilsRed.getCircleDrawableWithText
                            (getActivity(), "")));
                    calendarView.setEvents(events);
                }
                // The counts are the array lengths, so a day listed twice in the reply counts
                // twice.
                tvAbsences.setText(String.valueOf(Absence.length()));
                tvAttendance.setText(String.valueOf(Presence.length()));

                // A new list and adapter replace the rows of the previously shown month instead of
                // adding to them.
                attendanceModels = new ArrayList<AttendanceModel>();
                for (int i= 0; i<details.length();i++){
                    attendanceModels.add(new AttendanceModel(details.getString(i)));
                }
                adapter = new AttendanceAdapter(attendanceModels,getActivity());
                list.setAdapter(adapter);
            }
            @Override
            public void displayError() {
                if (dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        };
        attendance_api.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reply that arrives later finds the dialog gone and leaves it be.
        if (dialog.isShowing()){
            dialog.dismiss();
        }
    }
}
