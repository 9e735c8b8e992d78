/*
 * Shows the activity_ehub layout with an up arrow and the shared toolbar menu. Each menu choice,
 * the up arrow and the back key start another activity with the same right-in, left-out slide and
 * then finish this one, so it does not stay beneath the new screen. Sign-out first overwrites the
 * value saved under "token" with an empty string, then opens the splash screen.
 */
package com.pridalia.akura.android.CommingSoon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.pridalia.akura.android.Activity.AboutActivity;
import com.pridalia.akura.android.Activity.HomeActivity;
import com.pridalia.akura.android.Activity.SettingActivity;
import com.pridalia.akura.android.Activity.SplashActivity;
import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.R;

public class EhubActivity extends AppCompatActivity {

    /**
     * Set in initial() during onCreate, before any menu callback can run; only the sign-out branch
     * reads it.
     */
    private MyPreference myPreference;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ehub);

        initial();
    }

    private void initial() {
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme provides no action bar; the up arrow is
        // then simply not shown.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        myPreference = MyPreference.getInstance(getApplicationContext());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_tool_bar, menu);
        // Returning true makes the inflated items visible in the toolbar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_setting:
                Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                // finish() after startActivity removes this screen from the back stack rather than
                // leaving it under the new one.
                finish();
                return true;
            case R.id.action_about:
                intent = new Intent(getApplicationContext(), AboutActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                finish();
                return true;
            case R.id.action_sign_out:
                myPreference.saveData("token", "");
                intent = new Intent(getApplicationContext(), SplashActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                finish();
                return true;

            // This is the up arrow enabled in initial(); it opens HomeActivity explicitly instead
            // of using parent-activity navigation.
            case android.R.id.home:
                intent = new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                finish();
                return true;
        }

        // Ids not matched above fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back is overridden without calling super, so rather than only closing, it opens
        // HomeActivity and then finishes this screen.
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        finish();
    }
}
