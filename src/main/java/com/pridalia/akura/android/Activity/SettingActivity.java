/*
 * Shows the settings screen with two rows: the account row opens AccountSettingActivity and the
 * connection row opens ConnectionSettingActivity, and each finishes this activity. initial binds
 * both rows, enables the up arrow and reads the token and the device's ANDROID_ID, so it must run
 * before onclick. Up and Back return to HomeActivity.
 */
package com.pridalia.akura.android.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.Logout_API;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends AppCompatActivity {

    private LinearLayout lvAccount, lvConnection;
    private Toolbar toolbar;
    private MyPreference myPreference;
    private String token = "";
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initial();
        onclick();
    }

    private void onclick() {
        lvAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),AccountSettingActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent);
                finish();
            }
        });

        lvConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),ConnectionSettingActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent);
                finish();
            }
        });
    }

    private void initial() {
        lvAccount = (LinearLayout) findViewById(R.id.lvAccount);
        lvConnection = (LinearLayout) findViewById(R.id.lvConnection);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        myPreference = MyPreference.getInstance(getApplicationContext());
        token = myPreference.getData("token");
        // uid is the device ANDROID_ID, not a value read from preferences.
        uid = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns true without inflating a menu, so the toolbar has no items. Of the cases below, only
     * the up arrow, android.R.id.home, has an item on this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sign_out:
                // Sign-out here only clears the stored token before opening SplashActivity.
                myPreference.saveData("token","");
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
            // Choosing setting while already on this screen is consumed with no navigation.
            case R.id.action_setting:
                return true;
            case android.R.id.home:
                Intent intentHome = new Intent(getApplicationContext(),HomeActivity.class);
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
        Intent intent = new Intent(getApplicationContext(),HomeActivity.class);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        startActivity(intent);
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
