/*
 * Lets the user pick a date range, sends it with the stored token, the profile id and the device's
 * ANDROID_ID to the discussion/search call, and lists the returned discussions in a RecyclerView.
 * onCreate asks for the calendar permissions first. initial then binds the views and reads
 * preferences, and onclick wires the date pickers and the search button that use those views. For
 * each discussion found, setReminders turns its date and times into epoch milliseconds. If both
 * calendar permissions are granted and no instance in that span already has the same title, it
 * inserts a calendar event and a 30-minute alert reminder. Menu items and Back open another
 * activity and finish this one.
 */
package com.pridalia.akura.android.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridalia.akura.android.ListView.Material.DiscussionAdapter;
import com.pridalia.akura.android.ListView.Material.DiscussionModel;
import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.Logout_API;
import com.pridalia.akura.android.WebCall.Metarial_API;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveDiscussionActivity extends AppCompatActivity {
    private Button btnContinue;
    private TextView dateFrom,dateTo;
    private RecyclerView my_recycler_view;
    private ProgressDialog dialog;
    private LinearLayout ly_main;
    private MyPreference myPreference;
    /**
     * proID and token are replaced from preferences in initial and sent with every search; the
     * empty defaults last only until then.
     */
    private String proID = "";
    /**
     * Device ANDROID_ID, set in initial; it is both the uuid search parameter and the first
     * argument of each API call in this class.
     */
    String uid;
    private String token = "";
    /**
     * Column keys and the fixed location used to build the Events and Reminders rows in
     * pushEventToCalender; each key is the matching CalendarContract column name.
     */
    private static final String  CALENDER_LOCATION = "Online";
    private static final String CONTENT_VALUE_END = "dtend";

    private static final String CONTENT_VALUE_HAS_ALARM
            = "hasAlarm";
    private static final String
            CONTENT_VALUE_METHOD = "method";
    private static final String CONTENT_VALUE_STATUS
            = "eventStatus";
    private static final String
            CONTENT_VALUE_TIME_ZONE = "eventTimezone";
    private static final String
            CONTENT_VALUE_START = "dtstart";
    private static final String
            CONTENT_VALUE_TITLE = "title";

    private static final String
            CONTENT_VALUE_EVENT_LOCATION = "eventLocation";
    private static final String
            CONTENT_VALUE_DESCRIPTION = "description";

    private static final String
            CONTENT_VALUE_CALENDER_ID = "calendar_id";
    private static final String
            CONTENT_VALUE_EVENT_ID = "event_id";

    private static final String
            CONTENT_VALUE_MINUTES = "minutes";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_discussion);
        // The permission answer comes back later through onRequestPermissionsResult, which uses
        // the myPreference that initial sets up.
        checkCalenderPermission();
        initial();
        // onclick must run after initial because it uses the views that initial looks up.
        onclick();

    }

    private void onclick() {
        // Today's date seeds dateFrom and is where both pickers open. Calendar.MONTH counts from
        // zero, so month index 0 is written as 1, and neither month nor day is zero-padded.
        final Calendar c = Calendar.getInstance();
        final int mYear = c.get(Calendar.YEAR);
        final int mMonth = c.get(Calendar.MONTH);
        final int mDay = c.get(Calendar.DAY_OF_MONTH);
        dateFrom.setText(mYear + "-" + (mMonth + 1) + "-" + mDay);

        dateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on the date captured when onclick ran, not on the text
                // the field currently shows.
                DatePickerDialog datePickerDialog = new DatePickerDialog(LiveDiscussionActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                dateFrom.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        dateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(LiveDiscussionActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                dateTo.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each search makes a new progress dialog and keeps it in the field so the
                // callbacks below can dismiss it.
                dialog = new ProgressDialog(LiveDiscussionActivity.this);
                dialog.setMessage("Loading...");
                dialog.show();
                JSONObject parameter = new JSONObject();
                try {
                    parameter.put("uuid",uid);
                    parameter.put("token",token);
                    parameter.put("profile_id",proID);
                    // start_date and end_date are the dateFrom and dateTo texts as the pickers
                    // wrote them, year-month-day without padding; an unpicked dateTo is empty.
                    parameter.put("start_date",dateFrom.getText().toString());
                    parameter.put("end_date",dateTo.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Clearing the adapter first means an empty or failed search does not leave the
                // previous results on screen.
                my_recycler_view.setAdapter(null);
                // The parameters and the discussion/search path are passed in, and the overridden
                // callbacks below handle the outcome.
                new Metarial_API(uid,parameter,"discussion/search") {
                    @Override
                    public void displayError() {
                        // On error only the dialog is closed; the list stays cleared and ly_main
                        // keeps its current visibility.
                        if (dialog.isShowing()){
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void displayResult(JSONObject result) throws JSONException {
                        dialog.dismiss();
                        if (dialog.isShowing()){
                            dialog.dismiss();
                        }
                        ArrayList<DiscussionModel> _findData = new ArrayList<>();
                        // The list is filled only when status is 0 and the discussions array is
                        // non-empty; any other status, or an empty array, shows ly_main instead.
                        if (result.getInt("status") == 0){
                            JSONArray _discussions = result.getJSONArray("discussions");
                            if (_discussions.length()>0){
                                for (int i=0;i<_discussions.length();i++){
                                    JSONObject _discussion = _discussions.getJSONObject(i);
                                    DiscussionModel model = new DiscussionModel(
                                            _discussion.getString("name"),
                                            _discussion.getString("description"),
                                            _discussion.getString("date"),
                                            _discussion.getString("startTime"),
                                            _discussion.getString("endTime"),
                                            _discussion.getString("url"),
                                            _discussion.getString("username"),
                                            _discussion.getString("password"));
                                    _findData.add(model);
                                    // Date and start or end time are joined with a space to fit
                                    // dateMil's yyyy-MM-dd HH:mm:ss pattern; a time without
                                    // seconds fails to parse and gives 0.
                                    String _date_start_time = _discussion.getString("date")+" "+_discussion.getString("startTime");
                                    String _date_end_time = _discussion.getString("date")+" "+_discussion.getString("endTime");
                                    // Reminders are handled inside the loop, so each discussion is
                                    // checked against the calendar, and possibly added, before the
                                    // list is shown.
                                    setReminders(dateMil(_date_start_time),dateMil(_date_end_time),_discussion.getString("name"),_discussion.getString("description"));
                                }
                                // A new adapter and a vertical layout manager are built on every
                                // search that returns discussions.
                                my_recycler_view.setHasFixedSize(true);
                                DiscussionAdapter adapter = new DiscussionAdapter(_findData,LiveDiscussionActivity.this);
                                my_recycler_view.setLayoutManager(new LinearLayoutManager(LiveDiscussionActivity.this, LinearLayout.VERTICAL,false));
                                my_recycler_view.setAdapter(adapter);
                                my_recycler_view.setVisibility(View.VISIBLE);
                                ly_main.setVisibility(View.GONE);
                            }else {
                                ly_main.setVisibility(View.VISIBLE);
                            }

                        }else {
                            ly_main.setVisibility(View.VISIBLE);
                        }
                    }
                }.execute();

            }
        });
    }

    private void checkCalenderPermission() {
        // Request code 1 ties this request to case 1 in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_CALENDAR,
                        Manifest.permission.WRITE_CALENDAR},
                1);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only the first result, READ_CALENDAR, decides here; a grant is recorded as
                // permission=done. setReminders checks both permissions again before it touches
                // the calendar.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    myPreference.saveData("permission", "done");

                } else {
                    Toast.makeText(getApplicationContext(),
                            "Permission denied!",
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Parses in the device's default time zone and makes a new formatter on each call. For
     * example, text with hour 09, minute 30 and second 00 gives the epoch millis of 09:30:00 local
     * time on that day.
     */
    private long dateMil(String date_str){
        long mill = 0;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate;
        try {
            startDate = formatter.parse(date_str);
            mill = startDate.getTime();
            System.out.println("eventID : "+startDate);
        } catch (ParseException e) {
            // unparsable dates fall back to 0
        }
        return mill;
    }

    private void initial() {
        myPreference = MyPreference.getInstance(getApplicationContext());
        token = myPreference.getData("token");
        uid = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        proID = myPreference.getData("proID");
        btnContinue = (Button)findViewById(R.id.btnContinue);
        dateFrom = (TextView)findViewById(R.id.dateFrom);
        dateTo = (TextView)findViewById(R.id.dateTo);
        ly_main = (LinearLayout)findViewById(R.id.ly_main);
        my_recycler_view = (RecyclerView)findViewById(R.id.my_recycler_view);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }}

    // Adds a calendar event with a 30-minute reminder unless an instance in the range already has this title;
    // without the calendar permissions the calendar is left alone.
    public void setReminders(long start_time,long end_time,String title,String description) {
        // Both permissions are needed: isEventInCalendar reads the calendar and
        // pushEventToCalender writes to it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (!isEventInCalendar(this,start_time,end_time,title)){
            pushEventToCalender(this,1, CalendarContract.Events.STATUS_CONFIRMED, start_time,end_time, 30, true, title,description);
        }
    }


    /**
     * Queries the calendar instances that overlap start to end, reading begin, end and title, and
     * returns true at the first title that matches ignoring case. A null cursor counts as no
     * match. The finally block closes the cursor on every exit, including the early return true.
     */
    private static boolean isEventInCalendar(Context context, long start, long end,String title) {
        String[] INSTANCE_PROJECTION = new String[]{CalendarContract.Instances.BEGIN, CalendarContract.Instances.END, CalendarContract.Instances.TITLE};
        Cursor cursor =
                CalendarContract
                        .Instances
                        .query(context.getContentResolver(), INSTANCE_PROJECTION, start,end);
        if (cursor == null) {
            return false;
        }
        try {
            while (cursor.moveToNext()) {
                String calName = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.TITLE));
                if (title.equalsIgnoreCase(calName)){
                    return true;
                }
            }
            return false;
        } finally {
            cursor.close();
        }
    }


    /**
     * Inserts an Events row and then, when isReminderSet is true, a Reminders row for the new
     * event. The row always gets calendar_id 1, the location Online and the device's default
     * time-zone ID.
     */
    private static void pushEventToCalender(
            Activity activity, int calendarId, int status, long startMillis, long endMillis,
            int eventBeforeInMinutes, boolean isReminderSet,
            String title, String des
    ) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(CONTENT_VALUE_CALENDER_ID, 1);
        contentValues.put(CONTENT_VALUE_TITLE, title);
        contentValues.put(CONTENT_VALUE_DESCRIPTION,des);
        contentValues.put(CONTENT_VALUE_EVENT_LOCATION, CALENDER_LOCATION);
        contentValues.put(CONTENT_VALUE_START, startMillis);
        contentValues.put(CONTENT_VALUE_END, endMillis);
        contentValues.put(CONTENT_VALUE_STATUS, status);
        contentValues.put(CONTENT_VALUE_HAS_ALARM, 1);
        contentValues.put(CONTENT_VALUE_TIME_ZONE, TimeZone.getDefault().getID());
        Uri eventsInsert = activity.getApplicationContext().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, contentValues);
        // A calendar that refuses the row returns no URI, and then there is no event to remind of.
        if (eventsInsert == null) {
            return;
        }
        // The new event's id is the last path segment of the returned URI; the reminder row needs
        // it as event_id.
        long eventID = Long.parseLong(eventsInsert.getLastPathSegment());
        System.out.println("eventID  N : "+eventID);
        if (isReminderSet) {
            ContentValues reminders = new ContentValues();


            reminders.put(CONTENT_VALUE_EVENT_ID, eventID);
            // setReminders passes 30 here, so the alert fires 30 minutes before dtstart.
            reminders.put(CONTENT_VALUE_MINUTES, eventBeforeInMinutes);
            reminders.put(CONTENT_VALUE_METHOD, CalendarContract.Reminders.METHOD_ALERT);
            Uri uri = activity.getApplicationContext().getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminders);
            System.out.println("eventID : "+uri);

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared toolbar menu that holds the sign-out, about and setting items
        // handled below.
        getMenuInflater().inflate(R.menu.main_tool_bar, menu);
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sign_out:
                // logout only starts the request; the screen does not wait for a reply before
                // opening SplashActivity and finishing.
                logout();
                Intent intent = new Intent(getApplicationContext(),SplashActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent);
                finish();
                return true;
            case R.id.action_about:
                Intent intentabout = new Intent(getApplicationContext(),AboutActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intentabout);
                finish();
                return true;
            case R.id.action_setting:
                Intent intentsetting = new Intent(getApplicationContext(),SettingActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intentsetting);
                finish();
                return true;
            // The up arrow enabled in initial arrives as android.R.id.home and, like Back, returns
            // to StudyMaterialActivity.
            case android.R.id.home:
                Intent intentHome = new Intent(getApplicationContext(),StudyMaterialActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intentHome);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back starts StudyMaterialActivity explicitly and finishes, instead of popping the back
        // stack.
        Intent intent = new Intent(getApplicationContext(),StudyMaterialActivity.class);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        startActivity(intent);
        finish();
    }

    private void logout() {
        // Both callbacks are empty, so the result of the sign-out request is ignored.
        new Logout_API(token, uid) {
            @Override
            public void displayError() {

            }

            @Override
            public void displayResult(JSONObject result) throws JSONException {

            }
        }.execute();
    }

}
