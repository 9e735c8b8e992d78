/*
 * Lists one child's transport tasks for a date window around the current week and lets the parent
 * confirm them with the device's last known location. onCreate calls initial first (intent extras,
 * preferences, views, location or a permission/GPS prompt), then onclick wires the confirm button,
 * then webcall loads the tasks into the RecyclerView and registers this activity as the adapter's
 * click listener. The "tag" extra, held in type, picks the mode: in "unavailability" a row click
 * confirms that booking at once with present=3, while in "pickup" clicks toggle booking ids in
 * trip_list and the confirm button sends present=2 for each. Each successful confirmation round
 * reloads the list through webcall.
 */
package com.pridalia.akura.android.Activity.Transport;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridalia.akura.android.Activity.AboutActivity;
import com.pridalia.akura.android.Activity.SettingActivity;
import com.pridalia.akura.android.Activity.SplashActivity;
import com.pridalia.akura.android.ListView.Transport.TaskAdapter;
import com.pridalia.akura.android.ListView.Transport.TaskModel;
import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.Get_API;
import com.pridalia.akura.android.WebCall.Logout_API;
import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TasksActivity extends AppCompatActivity implements TaskAdapter.OnItemClickListener{
    /**
     * Filled from intent extras in initial; parentId goes into the task query, transportId filters
     * the returned tasks by child_id, and type selects the mode used by webcall, initial and
     * onItemClick.
     */
    private String parentId = "";
    private String transportId = "";
    private String akuraID = "";
    private String type = "";
    private ImageView profile_image ;
    private TextView  text_name ;
    private TextView  text_school ;
    private TextView  text_location ;
    private RecyclerView list_task;
    private CardView card_task;
    private Button button_confirm;
    private MyPreference myPreference;
    private String token;
    private String uid;
    /**
     * Shared by the load and confirm flows; each flow replaces it, and every callback dismisses
     * whichever dialog is stored here at that moment.
     */
    private ProgressDialog dialog;
    /**
     * Last known fix taken once in initial; it stays null without permission, without an enabled
     * provider or without a cached fix, and then both confirm paths return without sending
     * anything.
     */
    private Location location;
    /**
     * Rebuilt on each non-empty load; onItemClick searches it to find the task_date of a clicked
     * booking.
     */
    private ArrayList<TaskModel> taskModels ;
    /**
     * Booking ids selected in pickup mode; the confirm flow removes each id as its request
     * succeeds.
     */
    private List<String> trip_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasks);

        initial();
        onclick();
        webcall();
    }

    /**
     * Shows a progress dialog, fetches the parent's tasks for the window, keeps only this child's
     * tasks that match the mode, and installs a fresh adapter.
     */
    private void webcall() {
        dialog = new ProgressDialog(TasksActivity.this);
        dialog.setMessage("Loading Your Trips...");
        dialog.show();

        // Moves to Sunday of the current calendar week, then back one day. If the week starts on
        // Sunday and today is Wednesday, Sunday is three days back and the start date is the
        // Saturday four days back.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        int year = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based, so January reads as 0 and is sent as 1.
        int month = m + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // The end of the window is simply today plus seven days; setFirstDayOfWeek does not change
        // an add on DAY_OF_MONTH.
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.add(Calendar.DAY_OF_MONTH, 7);
        Date d = c.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The start date is not zero-padded, so month 3 day 6 gives "-3-6", while to_date is
        // padded by the yyyy-MM-dd pattern.
        String from_date = year+"-"+month+"-"+day+" "+"00:00:00";
        String to_date = dateFormat.format(d)+" "+"23:59:59";

        // The server is asked only by parent id and dates; filtering by child happens below, on
        // the client.
        String host_url = "http://transport-backend.example/akura_transport/services/gettask_v1.php?parentid="+parentId+"&from="+from_date+"&to="+to_date+"";
        new Get_API(host_url) {

            @Override
            public void displayResult(JSONObject jsonResponse) throws JSONException {
                JSONArray jsonArray = jsonResponse.getJSONArray("data");
                // An empty "data" array leaves the previous list and adapter in place; only the
                // dialog is dismissed.
                if (jsonArray.length() > 0){
                    taskModels = new ArrayList<>();
                    for (int i = 0 ; i < jsonArray.length(); i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // A task is kept only when it belongs to this child and its task_type is
                        // "1" or "2".
                        if (jsonObject.getString("child_id").equals(transportId)) {
                            if (jsonObject.getString("task_type").equals("1") || jsonObject.getString("task_type").equals("2")){
                                if (type.equals("unavailability")){
                                    // Unavailability mode keeps child_present "3" or "2"; the
                                    // other branch keeps "1", "2" or "0", so a "2" task shows in
                                    // either mode.
                                    if (jsonObject.getString("child_present").equals("3") || jsonObject.getString("child_present").equals("2")){
                                        TaskModel model = new TaskModel(
                                                jsonObject.getString("booking_id"),
                                                jsonObject.getString("parent_id"),
                                                jsonObject.getString("child_id"),
                                                jsonObject.getString("task_id"),
                                                jsonObject.getString("task_date"),
                                                jsonObject.getString("task_status"),
                                                jsonObject.getString("task_name"),
                                                jsonObject.getString("task_description"),
                                                jsonObject.getString("task_start"),
                                                jsonObject.getString("driver_name"),
                                                jsonObject.getString("regno"),
                                                jsonObject.getString("task_type"),
                                                jsonObject.getString("child_present"),
                                                "unavailability"
                                        );
                                        taskModels.add(model);
                                    }
                                }else{
                                    if (jsonObject.getString("child_present").equals("1") || jsonObject.getString("child_present").equals("2") || jsonObject.getString("child_present").equals("0"))  {
                                        TaskModel model = new TaskModel(
                                                jsonObject.getString("booking_id"),
                                                jsonObject.getString("parent_id"),
                                                jsonObject.getString("child_id"),
                                                jsonObject.getString("task_id"),
                                                jsonObject.getString("task_date"),
                                                jsonObject.getString("task_status"),
                                                jsonObject.getString("task_name"),
                                                jsonObject.getString("task_description"),
                                                jsonObject.getString("task_start"),
                                                jsonObject.getString("driver_name"),
                                                jsonObject.getString("regno"),
                                                jsonObject.getString("task_type"),
                                                jsonObject.getString("child_present"),
                                                "pickup"
                                        );
                                        taskModels.add(model);
                                    }
                                }
                            }
                        }

                    }


                    // A new adapter replaces the old one on every load, which drops the previous
                    // checkbox states, although trip_list keeps its ids.
                    list_task.setHasFixedSize(true);
                    TaskAdapter adapter = new TaskAdapter(taskModels,getApplicationContext());
                    adapter.setOnItemClickListener(TasksActivity.this);
                    list_task.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayout.VERTICAL, false));
                    list_task.setAdapter(adapter);
                }
                // Runs whether or not any task matched, so the dialog also closes on an empty
                // result.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void displayError() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }.execute();
    }

    /**
     * The confirm button sends one confirmation per selected booking and reloads the list once all
     * of them have succeeded.
     */
    private void onclick() {
        button_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a location the click does nothing: no dialog and no message.
                if (location == null) {
                    return;
                }
                dialog = new ProgressDialog(TasksActivity.this);
                dialog.setMessage("Confirm...");
                dialog.show();
                System.out.println("location.getLatitude() : " +location.getLatitude());
                System.out.println("location.getLatitude() : " +trip_list.toString());
                if (trip_list.size() > 0){
                    // All requests start at once; each one carries the current time as
                    // confirmedtime and the same coordinates in both the drop and pick fields.
                    for (final String bookingId : trip_list){
                        String droptime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                        String host_url = "http://transport-backend.example/akura_transport/services/confimtrip_v1.php?bookingid="+bookingId+"&droplat="+location.getLatitude()+"&droplng="+location.getLongitude()+"&picklat="+location.getLatitude()+"&picklng="+location.getLongitude()+"&present=2&confirmedtime="+droptime+"&lsu=0";
                        new Get_API(host_url) {

                            @Override
                            public void displayResult(JSONObject jsonResponse) throws JSONException {
                                // Each success removes its own id, and only the response that
                                // empties the list shows the toast and reloads. Example: with
                                // three ids selected, if two succeed and one fails, the error
                                // dismisses the dialog and one id stays, so there is no toast and
                                // no reload.
                                if (trip_list.remove(bookingId) && trip_list.isEmpty()){
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                        trip_list.clear();
                                    }
                                    Toasty.success(TasksActivity.this, "Successfully confirm your trip/(s)", Toast.LENGTH_SHORT).show();
                                    webcall();
                                }
                            }

                            @Override
                            public void displayError() {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        }.execute();
                    }
                }else{
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toasty.warning(TasksActivity.this, "Please select trip before confirm", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


    /**
     * Reads the session values and extras, binds the views and tries to get a location. A return
     * inside this method only ends initial; onCreate still goes on to onclick and webcall.
     */
    private void initial() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        myPreference = MyPreference.getInstance(getApplicationContext());
        token = myPreference.getData("token");
        uid = myPreference.getData("uid");
        akuraID = getIntent().getStringExtra("akura_id");
        parentId = getIntent().getStringExtra("parent_id");
        transportId = getIntent().getStringExtra("transport_id");
        type = getIntent().getStringExtra("tag");
        String name = getIntent().getStringExtra("name");
        String school = getIntent().getStringExtra("school");
        String image = getIntent().getStringExtra("image");
        profile_image = (ImageView)findViewById(R.id.profile_image);
        text_name = (TextView)findViewById(R.id.text_name);
        text_school = (TextView)findViewById(R.id.text_school);
        text_location = (TextView)findViewById(R.id.text_location);
        list_task = (RecyclerView) findViewById(R.id.list_task);
        button_confirm = (Button)findViewById(R.id.button_confirm);
        // In unavailability mode each row click confirms on its own, so the batch button is
        // hidden.
        if (type.equals("unavailability")){
            button_confirm.setVisibility(View.GONE);
        }
        // An image value of "0" means the bundled placeholder; any other value is appended to the
        // profile image URL.
        if (image.equals("0")) {
            profile_image.setImageResource(R.drawable.profile);
        }else{
            Picasso.get()
                    .load("http://profile-images.example:3000/profile/image/"+image+"")
                    .into(profile_image);
        }
        text_name.setText(name);
        text_school.setText(school);
        trip_list = new ArrayList<>();
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // With enabledOnly set to true, this returns only an enabled provider, or null when none
        // is on.
        String provider = locationManager.getBestProvider(new Criteria(), true);
        // Only fine location is requested, with request code 1; onRequestPermissionsResult checks
        // that code and recreates the activity so this method runs again.
        if (ActivityCompat.checkSelfPermission(TasksActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(TasksActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(TasksActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else if (provider == null) {
            // No provider is enabled, so the user is sent to the location settings; location stays
            // null until the activity is created again.
            final AlertDialog.Builder dialog = new AlertDialog.Builder(TasksActivity.this);
            dialog.setTitle("GPS is not Enabled!");
            dialog.setMessage("Please turn on GPS?");
            dialog.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    dialogInterface.cancel();
                }
            });
            dialog.show();
            return;
        }else {
            // This can still be null if the provider has no cached fix.
            location = locationManager.getLastKnownLocation(provider);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_tool_bar, menu);
        return true;
    }

    /**
     * Home sends the tag back so StudentsActivity opens in the same mode, and it leaves this
     * activity on the stack; settings, about and sign-out finish it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                Intent intent_home = new Intent(getApplicationContext(), StudentsActivity.class);
                //After defining an intent we apply transaction using overridePendingTransition(Animation for Activity to come, Animation for Activity to Exit)
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                intent_home.putExtra("tag",type);
                startActivity(intent_home);
                return true;
            case R.id.action_setting:
                Intent intent_setting = new Intent(getApplicationContext(), SettingActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent_setting);
                finish();
                return true;
            case R.id.action_about:
                Intent intent_about = new Intent(getApplicationContext(), AboutActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent_about);
                finish();
                return true;
            // The logout request runs in the background and its result is ignored; the token is
            // cleared locally straight away and the app returns to the splash screen.
            case R.id.action_sign_out:
                logout();
                myPreference.saveData("token","");
                Intent intent_sign = new Intent(getApplicationContext(), SplashActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent_sign);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * super is not called and the activity is not finished, so StudentsActivity is started on top
     * of this one with the same tag.
     */
    @Override
    public void onBackPressed() {
        Intent intent_home = new Intent(getApplicationContext(), StudentsActivity.class);
        //After defining an intent we apply transaction using overridePendingTransition(Animation for Activity to come, Animation for Activity to Exit)
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        intent_home.putExtra("tag",type);
        startActivity(intent_home);
    }
    /**
     * Sends the logout call with the stored token and uid; both callbacks are empty, so failure is
     * silent.
     */
    private void logout() {
        new Logout_API(token,uid) {

            @Override
            public void displayResult(JSONObject jsonResponse) throws JSONException {

            }

            @Override
            public void displayError() {

            }
        }.execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // the trips are confirmed with the location the permission gives
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recreate();
        }
    }

    /**
     * Called by TaskAdapter. Unavailability mode confirms the clicked booking at once; pickup mode
     * only records the selection for the confirm button.
     */
    @Override
    public void onItemClick(String booking_id, Boolean isChecked) {
        if (type.equals("unavailability")){
            if (location == null) {
                return;
            }
            // The confirmed time is the task's own date, taken from the last model whose booking
            // id matches; it stays empty if none matches.
            String time = "";
            for (TaskModel model : taskModels){
                if (booking_id.equals(model.getBooking_id())){
                    time = model.getTask_date();
                }
            }
            // present=3 marks the child as not travelling, and the same coordinates are sent as
            // both drop and pick.
            String host_url_conform = "http://transport-backend.example/akura_transport/services/confimtrip_v1.php?bookingid="+booking_id+"&droplat="+location.getLatitude()+"&droplng="+location.getLongitude()+"&picklat="+location.getLatitude()+"&picklng="+location.getLongitude()+"&present=3&confirmedtime="+time+"&lsu=0";
            new Get_API(host_url_conform) {

                @Override
                public void displayResult(JSONObject jsonResponse) throws JSONException {
                    // No new dialog is shown on this path, so this dismisses whichever dialog was
                    // stored last, if it is still showing.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toasty.success(TasksActivity.this, "Successfully confirm your trip/(s)", Toast.LENGTH_SHORT).show();
                    webcall();
                }

                @Override
                public void displayError() {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }.execute();
        }else if (type.equals("pickup")){
            // add and remove each affect one occurrence, so checking and unchecking keep trip_list
            // matched to the checked rows.
            if (isChecked){
                trip_list.add(booking_id);
            }else {
                trip_list.remove(booking_id);
            }
        }

    }
}
