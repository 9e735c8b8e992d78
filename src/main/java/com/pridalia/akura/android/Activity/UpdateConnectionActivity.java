/*
 * Shows a fixed layout whose code only handles navigation and logout. The up arrow and back key
 * both lead to SettingActivity, and the menu items route to settings, about or sign-out. The
 * stored token and the device's ANDROID_ID are read at creation for logout(), which passes them to
 * Logout_API.
 */
package com.pridalia.akura.android.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.Logout_API;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateConnectionActivity extends AppCompatActivity {
    private MyPreference myPreference;
    private String token;
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_connection);
        myPreference = MyPreference.getInstance(getApplicationContext());
        ActionBar actionbar = getSupportActionBar();
        // The action bar may be absent depending on the theme, so the up arrow is enabled only
        // when one exists.
        if (actionbar != null)
        {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }
        token = myPreference.getData("token");
        uid = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            // The up arrow returns to SettingActivity, the same destination as the back key.
            case android.R.id.home:
                intent = new Intent(getApplicationContext(), SettingActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent);
                finish();
                return true;
            case R.id.action_setting:
                intent = new Intent(getApplicationContext(), SettingActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent);
                finish();
                return true;
            case R.id.action_about:
                intent = new Intent(getApplicationContext(), AboutActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent);
                finish();
                return true;
            case R.id.action_sign_out:
                // Signing out blanks the stored token locally and restarts at SplashActivity; no
                // server call is made in this branch.
                myPreference.saveData("token", "");
                intent = new Intent(getApplicationContext(), SplashActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent);
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back is overridden to start SettingActivity and finish this screen, following the same
        // route as the up arrow.
        Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        startActivity(intent);
        finish();
    }

    private void logout()
    {
        // Sends the token and device id through Logout_API; the empty callbacks mean neither the
        // result nor an error has any effect.
        new Logout_API(token, uid) {
            @Override
            public void displayResult(JSONObject result) throws JSONException {

            }

            @Override
            public void displayError() {

            }
        }.execute();
    }
}
