/*
 * Builds a tabbed screen: a subclass passes its title to the constructor and supplies its pages in
 * addTabs, which onCreate calls through initial. initial reads uid and token from MyPreference,
 * sets up the action bar and fills a ViewPagerAdapter through addTabs. It then hands the adapter
 * to the ViewPager and links the TabLayout to that pager. The options menu opens Home, About or
 * Setting, or signs out, and each choice finishes this screen so it does not stay behind on the
 * back stack.
 */
package com.pridalia.akura.android.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.Logout_API;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen of the student's record that shows its fragments as tabs. Up and Back go to HomeActivity.
 */
public abstract class TabsActivity extends AppCompatActivity {
    /**
     * Kept after initial so that sign-out can overwrite the stored token.
     */
    private MyPreference myPreference;
    /**
     * Read once in initial; logout sends this copy, so blanking the stored token afterwards does
     * not change what was already passed.
     */
    private String token;
    /**
     * Package-visible and filled from the "uid" preference in initial, before addTabs runs.
     */
    String uid;
    private final String title;

    /**
     * Android creates activities through a no-argument constructor, so each concrete subclass
     * needs one that calls this with its title.
     */
    protected TabsActivity(String title) {
        this.title = title;
    }

    /** Adds the screen's fragments, each under its tab title. */
    protected abstract void addTabs(ViewPagerAdapter adapter);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        initial();
    }

    /**
     * The order matters: addTabs must fill the adapter before setAdapter, and setupWithViewPager
     * must come after it, because the tabs are built from the adapter's pages and titles.
     */
    private void initial() {
        myPreference = MyPreference.getInstance(getApplicationContext());
        uid = myPreference.getData("uid");
        token = myPreference.getData("token");

        ActionBar actionBar = getSupportActionBar();
        // The action bar is null when the theme has none; the title and Up arrow are then skipped,
        // and the rest of setup still runs.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        addTabs(adapter);
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Creates one tab per adapter page, labelled with getPageTitle, and keeps tab selection
        // and swiping in step.
        tabLayout.setupWithViewPager(viewPager);
    }

    //Menu start
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.main_tool_bar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up and Back both go explicitly to HomeActivity rather than relying on the back
            // stack.
            case android.R.id.home:
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent);
                finish();
                return true;
            case R.id.action_about:
                Intent onBoardIntent = new Intent(getApplicationContext(), AboutActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(onBoardIntent);
                finish();
                return true;
            case R.id.action_setting:
                Intent onBoardIntent1 = new Intent(getApplicationContext(), SettingActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(onBoardIntent1);
                finish();
                return true;
            // The logout request is built with the current token before the stored token is
            // blanked, so the request still carries it while any later read of the preference gets
            // "".
            case R.id.action_sign_out:
                logout();
                myPreference.saveData("token", "");
                Intent onBoardIntent2 = new Intent(getApplicationContext(), SplashActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(onBoardIntent2);
                finish();
                return true;
            default:
                // Items not handled here fall through to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the usual pop of the back stack never happens;
        // Back always opens HomeActivity.
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        startActivity(intent);
        finish();
    }
    //Menu End

    private void logout() {
        // Both callbacks are empty, so the sign-out steps in onOptionsItemSelected never wait on
        // or react to the request's outcome.
        new Logout_API(token, uid) {
            @Override
            public void displayResult(JSONObject jSONObject) throws JSONException {

            }

            @Override
            public void displayError() {

            }
        }.execute();
    }
}
