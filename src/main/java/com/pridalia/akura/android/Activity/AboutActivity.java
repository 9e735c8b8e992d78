/*
 * Shows the installed app's version name and lets the user open a web page or place a phone call
 * from two text views. initial() wires everything once the layout is set, reading the stored token
 * and the device's Android ID for a later logout. Up and back both go to HomeActivity. The
 * settings items go to SettingActivity, and sign-out sends a logout request, clears the stored
 * token and returns to SplashActivity.
 */
package com.pridalia.akura.android.Activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.Permissions.RuntimePermissionsActivity;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.Logout_API;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends AppCompatActivity {

    private TextView tvVersion, txtWeb, txtPhone;
    private String token = "", uid;
    private MyPreference myPreference;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Must follow setContentView, because initial() looks up views in that layout.
        initial();
    }

    private void initial() {
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }

        myPreference = MyPreference.getInstance(getApplicationContext());
        token = myPreference.getData("token");
        // Unlike a stored value, uid here is the device's Android ID; it goes with the token to
        // the logout request.
        uid = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        tvVersion = findViewById(R.id.tvVersion);
        txtWeb = findViewById(R.id.txtWeb);
        txtPhone = findViewById(R.id.txtPhone);

        PackageInfo pInfo = null;
        try {
            // Flags 0 ask only for basic package data, which includes the manifest's versionName.
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = pInfo.versionName;
        tvVersion.setText(version);

        txtWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://www.vendor.example");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        txtPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials at once instead of opening the dialer; startActivity throws a
                // SecurityException unless the CALL_PHONE permission is granted, so it is asked
                // for first and the user taps again once it is granted.
                if (RuntimePermissionsActivity.askForCallPhone(AboutActivity.this, 1)) {
                    return;
                }
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:0005550100"));
                startActivity(callIntent);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up starts HomeActivity explicitly rather than popping the stack, and finish() drops
            // this screen, so back from home does not return here.
            Intent i = new Intent(getApplicationContext(), HomeActivity.class);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
            startActivity(i);
            finish();
            return true;
        } else if (id == R.id.action_about || id == R.id.action_setting) {
            Intent i = new Intent(getApplicationContext(), SettingActivity.class);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
            startActivity(i);
            finish();
            return true;
        } else if (id == R.id.action_sign_out) {

            // The request was given the token when it was built, so clearing the stored token on
            // the next line does not change what it sends. Navigation goes ahead at once without
            // waiting for the reply.
            logout();
            myPreference.saveData("token", "");
            Intent i = new Intent(getApplicationContext(), SplashActivity.class);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
            startActivity(i);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back mirrors the up button, so both leave this screen the same way.
        Intent i = new Intent(getApplicationContext(), HomeActivity.class);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        startActivity(i);
        finish();
    }

    private void logout() {

        // Both callbacks are empty, so success and failure of the logout request are ignored.
        Logout_API r = new Logout_API(token, uid) {
            @Override
            public void displayResult(JSONObject result) throws JSONException {

            }

            @Override
            public void displayError() {

            }
        };
        r.execute();
    }

}
