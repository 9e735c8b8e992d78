/*
 * Loads the user's notifications into a ListView once on create. A tap marks that notification
 * through MarkNotification_API and then passes its fields to ViewNotificationActivity through
 * preferences. initial must run first: it reads token and uid from preferences and binds the list
 * that onclick and webcall use. When the stored profile name is "0", initial also fetches the
 * connection list and saves name, image and school from each connection whose profile_id equals
 * the stored proID. Sign-out, about, setting, up and Back each start another activity and finish
 * this one.
 */
package com.pridalia.akura.android.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pridalia.akura.android.ListView.NotificationAdapter;
import com.pridalia.akura.android.ListView.NotificationModel;
import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.Logout_API;
import com.pridalia.akura.android.WebCall.MarkNotification_API;
import com.pridalia.akura.android.WebCall.Notification_API;
import com.pridalia.akura.android.WebCall.ProList_API;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifictionActivity extends AppCompatActivity {

    private ListView listView;
    /**
     * Static, so all instances share it; it is replaced each time webcall gets a result.
     */
    private static NotificationAdapter adapter;
    /**
     * Set only when the notifications response arrives; a tap's position indexes into it, and the
     * adapter is built from the same list.
     */
    private ArrayList<NotificationModel> notificationModels;
    private ProgressDialog dialog;
    private MyPreference myPreference;
    private String token;
    String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifiction);
        initial();
        onclick();
        webcall();
    }

    private void onclick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // model is final so the callback can still read it after the mark request returns.
                final NotificationModel model = notificationModels.get(position);
                new MarkNotification_API(token,model.getId(),uid){

                    @Override
                    public void displayResult(JSONObject result) throws JSONException {
                        // Message, title, sender and time reach ViewNotificationActivity through
                        // the preference keys tvMessage, tvTo, tvFrom and tvTime. They are saved
                        // before startActivity so they are in place when it opens. This activity
                        // is not finished and stays on the stack.
                        Intent intent = new Intent(NotifictionActivity.this, ViewNotificationActivity.class);
                        myPreference.saveData("tvMessage", model.getMessage());
                        myPreference.saveData("tvTo", model.getTitle());
                        myPreference.saveData("tvFrom", model.getFrom());
                        myPreference.saveData("tvTime", model.getTime());
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }

                    // If marking fails, nothing opens.
                    @Override
                    public void displayError() {

                    }
                }.execute();

            }
        });
    }

    private void webcall() {
        dialog = new ProgressDialog(NotifictionActivity.this);
        dialog.setMessage("Loading...");
        dialog.show();
        new Notification_API(token,uid) {
            @Override
            public void displayResult(JSONObject result) throws JSONException {
                // Each id arrives as an int and is stored as its string form, and every other
                // field is read as a string. A missing key throws JSONException out of
                // displayResult.
                JSONArray jsonArray = result.getJSONArray("notifications");
                notificationModels = new ArrayList<NotificationModel>();
                for(int i = 0; i< jsonArray.length(); i++) {
                    JSONObject c = jsonArray.getJSONObject(i);
                    NotificationModel notificationModel = new NotificationModel(String.valueOf(c.getInt("id")),
                            c.getString("time"), c.getString("status"),
                            c.getString("from"), c.getString("title"),
                            c.getString("message"));
                    notificationModels.add(notificationModel);
                }
                adapter= new NotificationAdapter(notificationModels, getApplicationContext());
                listView.setAdapter(adapter);
                // The dialog closes only after the adapter is set; if parsing throws first, this
                // line is not reached.
                if (dialog.isShowing()){
                    dialog.dismiss();
                }
            }

            @Override
            public void displayError() {
                if (dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        }.execute();
    }

    private void initial() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        myPreference = MyPreference.getInstance(getApplicationContext());
        token = myPreference.getData("token");
        uid = myPreference.getData("uid");
        listView = (ListView) findViewById(R.id.list);
        // profile details not stored yet: fetch them from the connection list
        if (myPreference.getData("proName").equals("0")){
            new ProList_API(token,uid) {
                @Override
                public void displayError() {

                }

                @Override
                public void displayResult(JSONObject result) throws JSONException {
                    JSONArray _connections = result.getJSONArray("connections");
                    for (int i=0;i<_connections.length();i++){
                        JSONObject _conObj = _connections.getJSONObject(i);
                        // proID is compared with profile_id as text; if several connections match,
                        // the last match's values are the ones left saved.
                        if (myPreference.getData("proID").equals(String.valueOf(_conObj.getInt("profile_id")))){
                            myPreference.saveData("proImage",_conObj.getString("image"));
                            myPreference.saveData("proName",_conObj.getString("name"));
                            myPreference.saveData("proSchool",_conObj.getString("school"));
                        }
                    }
                }
            }.execute();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_tool_bar, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sign_out:
                logout();
                // The stored token is cleared after the logout request has started, so that
                // request still carries the token value passed to its constructor.
                myPreference.saveData("token","");
                Intent intent = new Intent(getApplicationContext(),SplashActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                finish();
                return true;
            case R.id.action_about:
                Intent intentabout = new Intent(getApplicationContext(),AboutActivity.class);
                startActivity(intentabout);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                finish();
                return true;
            case R.id.action_setting:
                Intent intentsetting = new Intent(getApplicationContext(),SettingActivity.class);
                startActivity(intentsetting);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                finish();
                return true;
            case android.R.id.home:
                // Up and Back both go to HomeActivity.
                Intent intentHome = new Intent(getApplicationContext(),HomeActivity.class);
                startActivity(intentHome);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(),HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        finish();
    }

    private void logout() {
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
