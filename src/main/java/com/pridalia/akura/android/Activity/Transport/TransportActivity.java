/*
 * Entry menu of the transport section: three cards each open StudentsActivity with a "tag" extra
 * of "pickup", "track" or "unavailability", the same extra that TasksActivity later reads as its
 * mode. The toolbar menu leads to home, settings or about, or signs out. Each of these menu
 * actions and the back button start the next screen and finish this one.
 */
package com.pridalia.akura.android.Activity.Transport;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pridalia.akura.android.Activity.AboutActivity;
import com.pridalia.akura.android.Activity.HomeActivity;
import com.pridalia.akura.android.Activity.SettingActivity;
import com.pridalia.akura.android.Activity.SplashActivity;
import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.Logout_API;

import org.json.JSONException;
import org.json.JSONObject;

public class TransportActivity extends AppCompatActivity {
    /**
     * Bound in initial; onclick must run after initial, or these would still be null when the
     * listeners are set.
     */
    private CardView card_view_request ;
    private CardView card_view_track ;
    private CardView card_view_unavailability ;
    private MyPreference myPreference;
    /**
     * Read once at creation and used only by logout.
     */
    private String token;
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transport);

        initial();
        onclick();
    }

    /**
     * The three cards differ only in the tag they pass; the transition is set after startActivity,
     * so it applies to that launch.
     */
    private void onclick() {
        card_view_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), StudentsActivity.class);
                intent.putExtra("tag","pickup");
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        card_view_track.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), StudentsActivity.class);
                intent.putExtra("tag","track");
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        card_view_unavailability.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), StudentsActivity.class);
                intent.putExtra("tag","unavailability");
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
    }


    /**
     * Enables the up arrow, loads the stored session values and binds the three cards.
     */
    private void initial() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        myPreference = MyPreference.getInstance(getApplicationContext());
        token = myPreference.getData("token");
        uid = myPreference.getData("uid");

        card_view_request = (CardView)findViewById(R.id.card_view_request);
        card_view_track = (CardView)findViewById(R.id.card_view_track);
        card_view_unavailability = (CardView)findViewById(R.id.card_view_unavailability);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_tool_bar, menu);
        return true;
    }

    /**
     * Every menu branch finishes this activity after starting the target, so going back from there
     * does not return here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                Intent intent_home = new Intent(getApplicationContext(), HomeActivity.class);
                //After defining an intent we apply transaction using overridePendingTransition(Animation for Activity to come, Animation for Activity to Exit)
                startActivity(intent_home);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                finish();
                return true;
            case R.id.action_setting:
                Intent intent_setting = new Intent(getApplicationContext(), SettingActivity.class);
                startActivity(intent_setting);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                finish();
                return true;
            case R.id.action_about:
                Intent intent_about = new Intent(getApplicationContext(), AboutActivity.class);
                startActivity(intent_about);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                finish();
                return true;
            // Logout is sent in the background, and the local token is cleared without waiting for
            // the response.
            case R.id.action_sign_out:
                logout();
                myPreference.saveData("token","");
                Intent intent_sign = new Intent(getApplicationContext(), SplashActivity.class);
                startActivity(intent_sign);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Starts HomeActivity and finishes this one instead of calling super.
     */
    @Override
    public void onBackPressed() {
        Intent intent_home = new Intent(getApplicationContext(), HomeActivity.class);
        //After defining an intent we apply transaction using overridePendingTransition(Animation for Activity to come, Animation for Activity to Exit)
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        startActivity(intent_home);
        finish();
    }

    /**
     * Both callbacks are empty, so the server's reply or error is ignored.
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
}
