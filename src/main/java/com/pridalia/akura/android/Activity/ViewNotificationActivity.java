/*
 * Displays one notification read from preferences under the keys tvMessage, tvTo, tvFrom and
 * tvTime, with the stored timestamp formatted as a date and time. All of the loading happens in
 * initial() during onCreate, so these keys must already be saved when the screen opens. The up
 * arrow and the back key both return to NotifictionActivity, and the menu routes to settings,
 * about or sign-out.
 */
package com.pridalia.akura.android.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.Logout_API;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewNotificationActivity extends AppCompatActivity {

    private MyPreference myPreference;
    private String uid;
    /**
     * Read only for logout(), together with uid.
     */
    private String token;
    private TextView tvTo, tvFrom, tvMessage, tvDate, tvTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_notification);
    initial();
    }

    private void initial() {
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null)
        {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }
        myPreference = MyPreference.getInstance(getApplicationContext());
        token = myPreference.getData("token");
        uid = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        tvMessage = findViewById(R.id.tvMessage);
        tvTo = findViewById(R.id.tvTo);
        tvFrom = findViewById(R.id.tvFrom);
        tvDate = findViewById(R.id.tvDate);
        tvTime = findViewById(R.id.tvTime);
        // Day/month/year, two spaces, then 24-hour time, in the default locale and time zone; for
        // example, timestamp 0 shows as 01/01/1970  00:00 when that zone is UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy  HH:mm");
        // The stored tvTime must be a decimal count of milliseconds since the epoch. A non-numeric
        // value makes Long.parseLong throw NumberFormatException, which this method does not
        // catch.
        long timestamp = Long.parseLong(myPreference.getData("tvTime"));
        String formattedTime = sdf.format(new Date(timestamp));
        tvMessage.setText(myPreference.getData("tvMessage"));
        tvTo.setText(myPreference.getData("tvTo"));
        tvFrom.setText(myPreference.getData("tvFrom"));
        // The date and the time both go into tvDate as one string.
        tvDate.setText(formattedTime);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_tool_bar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow returns to NotifictionActivity, the same destination as the back
                // key.
                Intent intent2 = new Intent(getApplicationContext(), NotifictionActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent2);
                finish();
                return true;
            case R.id.action_setting:
                Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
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
                // Signing out only blanks the stored token and restarts at SplashActivity, with no
                // server call.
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
        // Overrides the default back behaviour: it starts NotifictionActivity explicitly and
        // finishes this screen.
        Intent intent = new Intent(getApplicationContext(), NotifictionActivity.class);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        startActivity(intent);
        finish();
    }

    private void logout()
    {
        // Sends the token and device id through Logout_API; both callbacks are empty, so the
        // outcome is ignored.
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
