/*
 * Home screen that shows the selected profile and links to each section of the app. initial()
 * binds the toolbar, bottom navigation and profile header, then loads the stored profile through
 * profileChnaged(). webCall() fetches the user's connections with ProList_API to fill the profile
 * spinner, and onclick() wires the section tiles. Picking a spinner entry fetches the connections
 * again, saves the chosen profile's id, name, school and image to MyPreference and redraws the
 * header; the last entry opens connection management instead. The token, proID, uid and proSchool
 * values read from preferences feed the web calls and the e-hub routing, and most navigation
 * starts another activity and finishes this one.
 */
package com.pridalia.akura.android.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridalia.akura.android.Activity.Transport.TransportActivity;
import com.pridalia.akura.android.Activity.Webview.WebViewActivity;
import com.pridalia.akura.android.CommingSoon.EhubActivity;
import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.Logout_API;
import com.pridalia.akura.android.WebCall.MetaData_API;
import com.pridalia.akura.android.WebCall.ProList_API;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private Toolbar toolbar;
    private Spinner spinner;
    private BottomNavigationView bottom_navigation;
    private TextView tvProName,tvSchool;
    private ImageView tvProImage;
    /**
     * Section tiles. onclick() gives each tile its own destination.
     */
    private LinearLayout lvProfile,lvHelp,lvGallery,lvEvent,lvHealth,lvCocurricular,lvDiscipline,lvAcademics,lvAttendance,lvMaterial;
    private MyPreference myPreference;
    /**
     * Profile values cached from MyPreference. profileChnaged() refreshes them whenever a new
     * profile is saved.
     */
    private String proName, proImage,token,proSchool,proID;
    /**
     * Connections from the ProList_API reply in webCall(). They are used to match the stored proID
     * to a spinner position.
     */
    private JSONArray connectionArray;
    /**
     * Progress indicator shown while a spinner choice is applied. onDestroy() dismisses it if it
     * is still visible.
     */
    private ProgressDialog dialog;
    String uid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Order matters: initial() reads token, proID and uid and binds the spinner and tiles that
        // webCall() and onclick() then use.
        initial();
        webCall();
        onclick();
    }

    private void onclick() {
        lvProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent e = new Intent(getApplicationContext(), StudentProfileActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(e);
                finish();
            }
        });

        lvHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches metadata for the current profile and opens the finance summary URL in
                // WebViewActivity. Nothing happens unless the reply status and the finance summary
                // status are both 0. Errors are ignored, and the user stays on Home.
                new MetaData_API(token,proID,uid){
                    @Override
                    public void displayResult(JSONObject result) throws JSONException {
                        int status = result.getInt("status");
                        if (status == 0){
                            JSONObject finance = result.getJSONObject("finance");
                            JSONObject summary = finance.getJSONObject("summary");
                            int financeStatus = summary.getInt("status");
                            if (financeStatus == 0){

                                Intent e = new Intent(getApplicationContext(), WebViewActivity.class);
                                e.putExtra("url", summary.getString("url"));
                                e.putExtra("title","Finance");
                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                startActivity(e);
                                finish();
                            }
                        }
                    }

                    @Override
                    public void displayError() {

                    }
                }.execute();
            }
        });

        lvGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MetaData_API(token,proID,uid){
                    @Override
                    public void displayResult(JSONObject result) throws JSONException {
                        int status = result.getInt("status");
                        if ( status == 0){
                            JSONObject virtualClassRoom = result.getJSONObject("virtualClassRoom");
                            // The virtualClassRoom object is stored as a JSON string under the
                            // metaData key before StudyMaterialActivity is opened. A non-0 status
                            // or an error leaves the user on Home.
                            myPreference.saveData("metaData", String.valueOf(virtualClassRoom));
                            Intent e = new Intent(getApplicationContext(), StudyMaterialActivity.class);
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            startActivity(e);
                            finish();
                        }

                    }

                    @Override
                    public void displayError() {

                    }
                }.execute();

            }
        });

        lvEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent e = new Intent(getApplicationContext(), EventActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(e);
                finish();
            }
        });

        lvHealth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent e = new Intent(getApplicationContext(), HealthActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(e);
                finish();
            }
        });

        lvCocurricular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent e = new Intent(getApplicationContext(), CoCurricularActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(e);
                finish();
            }
        });

        lvDiscipline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent e = new Intent(getApplicationContext(), DisciplineActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(e);
                finish();
            }
        });

        lvAcademics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent e = new Intent(getApplicationContext(), AcademicsActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(e);
                finish();
            }
        });

        lvAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent e = new Intent(getApplicationContext(), AttendanceActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(e);
                finish();
            }
        });

        lvMaterial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void webCall(){
        // This list is filled inside the reply callback, after which the callback asks the adapter
        // to refresh. Until the reply arrives, the spinner has no entries.
        final List<String> categories = new ArrayList<String>();

        new ProList_API(token,uid) {
            @Override
            public void displayResult(JSONObject r) throws JSONException {
                connectionArray = r.getJSONArray("connections");
                for(int i=0; i<connectionArray.length(); i++){
                    JSONObject connection = connectionArray.getJSONObject(i);
                    categories.add(connection.getString("name"));
                }
                // Manage Connections is always appended last, so spinner index i matches
                // connection index i. With three connections, positions 0 to 2 are profiles and
                // position 3 is this entry.
                categories.add("Manage Connections");
                // Selecting the stored profile shows its name, so Home does not jump to the first one.
                ((ArrayAdapter) spinner.getAdapter()).notifyDataSetChanged();
                for (int i = 0; i < connectionArray.length(); i++) {
                    // profile_id is an int in the reply but proID is stored as a string, so it is
                    // converted before comparing. If no connection matches, the selection is left
                    // unchanged.
                    if (String.valueOf(connectionArray.getJSONObject(i).getInt("profile_id")).equals(proID)) {
                        spinner.setSelection(i);
                    }
                }
            }
            @Override
            public void displayError() {
            }
        }.execute();
        ArrayAdapter<String> dataAdapter;
        // The adapter wraps the same categories list that the reply callback fills, which is why
        // notifyDataSetChanged() there is enough to show the names.
        dataAdapter = new ArrayAdapter<String>(this,R.layout.spinner_item,categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
    }
    private void initial() {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));

        bottom_navigation = (BottomNavigationView)findViewById(R.id.bottom_navigation);
        bottom_navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Marks Home as current in the bottom bar. The listener answers action_home with true and
        // does no navigation.
        bottom_navigation.setSelectedItemId(R.id.action_home);
        tvProImage = (ImageView)findViewById(R.id.tvProImage) ;
        tvProName = (TextView)findViewById(R.id.tvProName);
        tvSchool = (TextView) findViewById(R.id.tvSchool);

        myPreference = MyPreference.getInstance(getApplicationContext());
        uid = myPreference.getData("uid");
        // profileChnaged() needs myPreference and the header views assigned above this call.
        profileChnaged();

        lvProfile = (LinearLayout) findViewById(R.id.lvProfile);
        lvHelp = (LinearLayout) findViewById(R.id.lvHelp);
        lvGallery = (LinearLayout) findViewById(R.id.lvGallery);
        lvEvent = (LinearLayout) findViewById(R.id.lvEvent);
        lvHealth = (LinearLayout) findViewById(R.id.lvHealth);
        lvCocurricular = (LinearLayout) findViewById(R.id.lvCocurricular);
        lvDiscipline = (LinearLayout) findViewById(R.id.lvDiscipline);
        lvAcademics = (LinearLayout) findViewById(R.id.lvAcademics);
        lvAttendance = (LinearLayout) findViewById(R.id.lvAttendance);
        lvMaterial = (LinearLayout) findViewById(R.id.lvMaterial);
    }

    /**
     * Reloads the token and profile fields from preferences and redraws the header, so calling it
     * after saving a new profile shows that profile. It also looks up the spinner and registers
     * this activity as the spinner's selection listener.
     */
    private void profileChnaged(){
        token = myPreference.getData("token");
        proImage =myPreference.getData("proImage");
        proName = myPreference.getData("proName");
        proSchool =myPreference.getData("proSchool");
        proID = myPreference.getData("proID");
        spinner = (Spinner) findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(this);

        tvProName.setText(proName);
        tvSchool.setText(proSchool);
        // A stored image value of "0" selects the bundled profile drawable. Any other value is
        // appended to the profile image URL and loaded with Picasso.
        if (proImage.equals("0")){
            Picasso.get().load(R.drawable.profile).into(tvProImage);
        }else {
            Picasso.get().load("http://api.school-portal.example:3000/profile/image/"+proImage).into(tvProImage);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case R.id.action_about:
                Intent a = new Intent(getApplicationContext(), AboutActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(a);
                finish();
                return true;
            case R.id.action_setting:
                Intent e = new Intent(getApplicationContext(), SettingActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(e);
                finish();
                return true;
            case R.id.action_sign_out:
                // logout() takes the token from the field before the stored token is blanked, so
                // the server call still receives the old token.
                logout();
                myPreference.saveData("token", "");
                Intent d = new Intent(getApplicationContext(), SplashActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(d);
                finish();
                return true;
            case R.id.action_help:
                Intent h = new Intent(getApplicationContext(), HelpAndSupportActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(h);
                finish();
                return true;
            case R.id.action_delete:
                delete();
                myPreference.saveData("token", "");
                Intent g = new Intent(getApplicationContext(), SplashActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(g);
                finish();
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_tool_bar, menu);
        return true;
    }
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            switch (item.getItemId()) {
                case R.id.action_home:
                    return true;

                case R.id.action_notification:
                    Intent c = new Intent(getApplicationContext(), NotifictionActivity.class);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    startActivity(c);
                    finish();
                    return true;

                case R.id.action_ehub:
                    // Profiles whose trimmed school is exactly one of these two names go to
                    // TransportActivity, and every other school goes to EhubActivity. The
                    // comparison is case-sensitive.
                    if (proSchool.trim().equals("Akura".trim()) || proSchool.trim().equals("Example School - Eastbrook".trim())) {
                        Intent d = new Intent(getApplicationContext(), TransportActivity.class);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        startActivity(d);
                        finish();
                    }else {
                        Intent d = new Intent(getApplicationContext(), EhubActivity.class);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        startActivity(d);
                        finish();
                    }
                    return true;
            }

            // Returning false for any other id tells BottomNavigationView not to mark that item as
            // selected.
            return false;
        }
    };

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {

        final String items = parent.getItemAtPosition(position).toString();
        dialog = new ProgressDialog(HomeActivity.this,R.style.AppTheme_Dark_Dialog);
        dialog.setIndeterminate(true);
        dialog.setMessage("Change Your Connections...");
        dialog.show();

        if (! items.equals("Manage Connections")) {
            new ProList_API(token,uid) {
                @Override
                public void displayResult(JSONObject r) throws JSONException {
                    // This local array shadows the field and matches by position in the fresh
                    // reply. That works only while the server returns connections in the same
                    // order as when the spinner was filled.
                    JSONArray connectionArray = r.getJSONArray("connections");
                    for (int i = 0; i < connectionArray.length(); i++) {
                        JSONObject profile = connectionArray.getJSONObject(i);
                        if (position == i) {
                            myPreference.saveData("proID", String.valueOf(profile.getInt("profile_id")));
                            myPreference.saveData("proName", profile.getString("name"));
                            myPreference.saveData("proSchool", profile.getString("school"));
                            myPreference.saveData("proImage", profile.getString("image"));

                            // Saving comes before profileChnaged(), because that method rereads
                            // every value from preferences.
                            profileChnaged();
                        }
                    }
                    // Dismissed after every successful reply, even when no index equals position.
                    dialog.dismiss();
                }

                @Override
                public void displayError() {
                    dialog.dismiss();
                }
            }.execute();
        }else {
            dialog.dismiss();
            Intent e = new Intent(getApplicationContext(), ConnectionSettingActivity.class);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
            startActivity(e);
            finish();
        }
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A reply that arrives later finds the dialog gone and leaves it be.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    /**
     * Both callbacks are empty, so the outcome of the server logout never reaches the user.
     */
    private void logout(){
        new Logout_API(token, uid){

            @Override
            public void displayResult(JSONObject result) throws JSONException {

            }

            @Override
            public void displayError() {

            }
        }.execute();
    }
    private void delete(){

        new Logout_API(token, uid){

            @Override
            public void displayResult(JSONObject result) throws JSONException {

            }

            @Override
            public void displayError() {

            }
        }.execute();
    }
}
