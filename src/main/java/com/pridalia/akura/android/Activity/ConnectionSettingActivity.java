/*
 * A connection management screen. Unlike ConnectionActivity, it puts the ProList_API answer
 * straight into the list and never touches the local table or the active profile. onCreate sets up
 * the views, attaches the listeners, then fires the request; the list has no adapter until
 * displayResult builds one. Each navigation here starts the next screen and then finishes this
 * one, so it does not stay on the back stack. Sign out also blanks the stored token before opening
 * SplashActivity.
 */
package com.pridalia.akura.android.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.Logout_API;
import com.pridalia.akura.android.WebCall.ProList_API;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the account's connections from ProList_API. The button adds one (AddNewConnectionActivity),
 * a tap on a row opens UpdateConnectionActivity. Up and Back return to HomeActivity.
 */
public class ConnectionSettingActivity extends AppCompatActivity {

    private ListView lvConnection;
    private Button btnAddConnection;
    private MyPreference myPreference;
    /**
     * Read once in initial, so initial must run before webCall or logout use them.
     */
    private String token, uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_setting);
        // initial must come before onclick, which attaches listeners to the views that initial
        // looks up.
        initial();
        onclick();
        webCall();
    }

    private void initial() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Manage Connections");
        }
        lvConnection = (ListView) findViewById(R.id.lvConnection);
        btnAddConnection = (Button) findViewById(R.id.btnAddConnection);
        myPreference = MyPreference.getInstance(getApplicationContext());
        token = myPreference.getData("token");
        uid = myPreference.getData("uid");
    }

    private void onclick() {
        btnAddConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing after the start means leaving AddNewConnectionActivity does not land
                // back on this list.
                Intent intent = new Intent(getApplicationContext(), AddNewConnectionActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent);
                finish();
            }
        });
        lvConnection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), UpdateConnectionActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent);
                finish();
            }
        });
    }

    private void webCall() {
        new ProList_API(token, uid) {
            @Override
            public void displayResult(JSONObject result) throws JSONException {
                // No status is checked: the rows come straight from the connections array, with
                // name and school laid out as ConnectionActivity lays them.
                JSONArray connectionArray = result.getJSONArray("connections");
                List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < connectionArray.length(); i++) {
                    JSONObject connection = connectionArray.getJSONObject(i);
                    HashMap<String, String> row = new HashMap<String, String>();
                    row.put("name", connection.getString("name"));
                    row.put("school", connection.getString("school"));
                    rows.add(row);
                }
                // The adapter is attached only here, so the list stays blank until a response
                // arrives.
                lvConnection.setAdapter(new SimpleAdapter(ConnectionSettingActivity.this, rows, R.layout.connection_row,
                        new String[]{"name", "school"}, new int[]{R.id.tvName, R.id.tvSchool}));
            }

            // A failure changes nothing on screen; no progress dialog was shown, so there is none
            // to dismiss.
            @Override
            public void displayError() {
            }
        }.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This screen shares the main_tool_bar menu, so its items need the cases below.
        getMenuInflater().inflate(R.menu.main_tool_bar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sign_out:
                // Logout_API was built with the token field, so blanking the stored token on the
                // next line does not change what the request sends.
                logout();
                // The stored token is cleared straight away, whatever the server later answers.
                myPreference.saveData("token", "");
                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent);
                finish();
                return true;
            case R.id.action_about:
                Intent intentabout = new Intent(getApplicationContext(), AboutActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intentabout);
                finish();
                return true;
            case R.id.action_setting:
                Intent intentSetting = new Intent(getApplicationContext(), SettingActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intentSetting);
                finish();
                return true;
            // Up is handled like Back: HomeActivity opens and this screen finishes.
            case android.R.id.home:
                Intent intentHome = new Intent(getApplicationContext(), HomeActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intentHome);
                finish();
                return true;
            default:
                // Items this switch does not handle go to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back always opens HomeActivity instead of simply
        // closing this screen.
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        startActivity(intent);
        finish();
    }

    private void logout() {
        // Both callbacks are empty, so the outcome of the logout request is ignored.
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
