/*
 * Shows a screen of link cards to outside web pages and picks the visible cards and the action bar
 * title from the "tag" extra it was started with. Three tags are handled, "live", "math" and
 * "link", and each shows its own group of cards and hides the rest. Tapping a card opens its fixed
 * address with an ACTION_VIEW intent, so the browser or a matching app handles it. The menu offers
 * back navigation, sign-out, about and settings. The stored token and device id are read only for
 * the sign-out request.
 */
package com.pridalia.akura.android.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.Logout_API;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassRoomActivity extends AppCompatActivity {

    /**
     * Each card opens one fixed address; which cards show depends on the tag.
     */
    private CardView lvZoom,lvMicrosoft,lvMSinhala,lvMEnglish,lvMTamil,lvDoen,lvedx,lvKhana,lvepd;
    private Toolbar toolbar;
    /**
     * Starts empty and is replaced from preferences at the end of initial().
     */
    private String token = "";
    private MyPreference myPreference;
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_room);

        // initial must run before onclick, since it assigns every card the listeners are set on.
        initial();
        onclick();
    }

    private void onclick() {

        // Listeners are attached to all cards, hidden ones included, so visibility alone decides
        // which can be tapped.
        lvZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://zoom.us/signin"));
                // This activity is not finished, so leaving the opened page returns here.
                startActivity(browserIntent);
            }
        });
        lvMicrosoft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.microsoft.com/en-us/education/products/teams"));
                startActivity(browserIntent);
            }
        });
        lvMSinhala.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three channel cards differ only in their address and are shown together
                // under the "math" tag.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/UC0CXMeU0432EMgBnlBaY_yA"));
                startActivity(browserIntent);
            }
        });
        lvMEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/UCuxrtzuww4HxlX2svMYdR0Q"));
                startActivity(browserIntent);
            }
        });
        lvMTamil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/UC2e0XCmPMHdo6Y9mO3XNjSQ"));
                startActivity(browserIntent);
            }
        });
        lvDoen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This card and the next three form the "link" group.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.doenets.lk/"));
                startActivity(browserIntent);
            }
        });
        lvepd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.edupub.gov.lk/BooksDownload.php"));
                startActivity(browserIntent);
            }
        });
        lvKhana.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.khanacademy.org/"));
                startActivity(browserIntent);
            }
        });
        lvedx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.edx.org/"));
                startActivity(browserIntent);
            }
        });

    }

    private void initial() {

        lvZoom = (CardView) findViewById(R.id.lvZoom);
        lvMicrosoft = (CardView) findViewById(R.id.lvMicrosoft);
        lvMSinhala = (CardView) findViewById(R.id.lvMSinhala);
        lvMEnglish = (CardView) findViewById(R.id.lvMEnglish);
        lvMTamil = (CardView) findViewById(R.id.lvMTamil);
        lvDoen = (CardView) findViewById(R.id.lvDoen);
        lvedx = (CardView) findViewById(R.id.lvedx);
        lvKhana = (CardView) findViewById(R.id.lvKhana);
        lvepd = (CardView) findViewById(R.id.lvepd);


        // Stays empty if the tag matches none of the three values; then every card keeps its
        // layout visibility and the title is blank.
        String header = "";

        // Callers must pass a "tag" extra. getStringExtra returns null when it is absent, and
        // tag.equals would then throw NullPointerException.
        String tag = getIntent().getStringExtra("tag");

        // "live" shows only the meeting cards, Zoom and Teams.
        if(tag.equals("live")){
            header = "Live Discussion";

            lvZoom.setVisibility(View.VISIBLE);
            lvMicrosoft.setVisibility(View.VISIBLE);
            lvMSinhala.setVisibility(View.GONE);
            lvMEnglish.setVisibility(View.GONE);
            lvMTamil.setVisibility(View.GONE);
            lvDoen.setVisibility(View.GONE);
            lvedx.setVisibility(View.GONE);
            lvKhana.setVisibility(View.GONE);
            lvepd.setVisibility(View.GONE);

        }
        else if (tag.equals("math")){
            // The "math" group shows only the three channel cards.
            header = "DP Education";

            lvZoom.setVisibility(View.GONE);
            lvMicrosoft.setVisibility(View.GONE);
            lvMSinhala.setVisibility(View.VISIBLE);
            lvMEnglish.setVisibility(View.VISIBLE);
            lvMTamil.setVisibility(View.VISIBLE);
            lvDoen.setVisibility(View.GONE);
            lvedx.setVisibility(View.GONE);
            lvKhana.setVisibility(View.GONE);
            lvepd.setVisibility(View.GONE);

        }
        else if (tag.equals("link")){
            // The "link" group shows the four reference-site cards and hides the meeting and
            // channel cards.
            header = "Useful Links";

            lvZoom.setVisibility(View.GONE);
            lvMicrosoft.setVisibility(View.GONE);
            lvMSinhala.setVisibility(View.GONE);
            lvMEnglish.setVisibility(View.GONE);
            lvMTamil.setVisibility(View.GONE);
            lvDoen.setVisibility(View.VISIBLE);
            lvedx.setVisibility(View.VISIBLE);
            lvKhana.setVisibility(View.VISIBLE);
            lvepd.setVisibility(View.VISIBLE);

        }


        // The title and up arrow are set only when an action bar exists; the up arrow sends the
        // home item to onOptionsItemSelected.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(header);
        }

        myPreference = MyPreference.getInstance(getApplicationContext());
        // Read only to build the sign-out request in logout().
        token = MyPreference.getData("token");
        uid = Settings.Secure.getString(
                getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_tool_bar, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // Home returns to the study material screen the same way as back.
                Intent intent = new Intent(getApplicationContext(), StudyMaterialActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent);
                finish();
                return true;

            case R.id.action_sign_out:

                // The request is built from the token field before the stored token is cleared on
                // the following line.
                logout();
                myPreference.saveData("token", "");
                Intent intent2 = new Intent(getApplicationContext(), SplashActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent2);
                finish();
                return true;

            case R.id.action_about:
                Intent intent3 = new Intent(getApplicationContext(), AboutActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent3);
                finish();
                return true;

            case R.id.action_setting:
                Intent intent4 = new Intent(getApplicationContext(), SettingActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent4);
                finish();
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Starts the study material screen anew and finishes this one rather than popping the back
        // stack, so back and home reach the same place.
        Intent intent = new Intent(getApplicationContext(), StudyMaterialActivity.class);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        startActivity(intent);
        finish();
    }

    private void logout() {

        // Both handlers are empty, so the screen change after sign-out does not wait for the
        // server.
        new Logout_API(token,uid) {
            @Override
            public void displayResult(JSONObject response) throws JSONException {

            }

            @Override
            public void displayError() {

            }
        }.execute();
    }

}
