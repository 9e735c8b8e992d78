package com.pridalia.akura.android.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.Permissions.RuntimePermissionsActivity;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.Logout_API;
import com.pridalia.akura.android.WebCall.ProfileInfo_API;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the selected student's details and up to two emergency contacts. Header values come from
 * preferences and the rest from ProfileInfo_API.
 */
public class StudentProfileActivity extends AppCompatActivity {
    private String token;
    private TextView tvSFullName, tvSInitialName, tvSNIC, tvSClass, tvEOName, tvEORelation, tvEOPhone, tvEOMobile, tvETName, tvETRelation, tvETPhone, tvETMobile, tvProClass;
    private TextView tvProSchool, tvProName;
    private ImageView tvProImage;
    private String proID;
    private String proName;
    private String proSchool;
    private String proImage;
    private ProgressDialog dialog;
    private MyPreference myPreference;
    private Button btnViewParent;
    String uid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_profile);

        initial();
        onclick();
    }

    private void onclick() {
        btnViewParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ParentProfileActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent);
                // Finishing here and on every menu route keeps a single profile screen from piling
                // up in the back stack.
                StudentProfileActivity.this.finish();
            }
        });
    }

    private void initial() {
        myPreference = MyPreference.getInstance(getApplicationContext());
        // "uid" is saved by the splash screen's token callback and may be empty if that has not
        // completed yet.
        uid = myPreference.getData("uid");
        token = myPreference.getData("token");
        proImage = myPreference.getData("proImage");
        proName = myPreference.getData("proName");
        proSchool = myPreference.getData("proSchool");
        proID = myPreference.getData("proID");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(proName);
        }

        tvProImage = (ImageView) findViewById(R.id.tvProImage);
        tvProName = (TextView) findViewById(R.id.tvProName);
        tvProSchool = (TextView) findViewById(R.id.tvProSchool);
        tvProClass = (TextView) findViewById(R.id.tvProClass);

        tvSFullName = (TextView) findViewById(R.id.tvSFullName);
        tvSInitialName = (TextView) findViewById(R.id.tvSInitialName);
        tvSClass = (TextView) findViewById(R.id.tvSClass);
        tvSNIC = (TextView) findViewById(R.id.tvSNIC);
        tvEOMobile = (TextView) findViewById(R.id.tvEOMobile);
        tvEOPhone = (TextView) findViewById(R.id.tvEOPhone);
        tvEORelation = (TextView) findViewById(R.id.tvEORelation);
        tvEOName = (TextView) findViewById(R.id.tvEOName);
        tvETMobile = (TextView) findViewById(R.id.tvETMobile);
        tvETPhone = (TextView) findViewById(R.id.tvETPhone);
        tvETRelation = (TextView) findViewById(R.id.tvETRelation);
        tvETName = (TextView) findViewById(R.id.tvETName);
        btnViewParent = (Button) findViewById(R.id.btnViewParent);
        tvProName.setText(proName);
        tvProSchool.setText(proSchool);
        // "0" marks a student without a photo. Any other value is appended as the image id and
        // loaded into tvProImage.
        if (!proImage.equals("0"))
            Picasso.get().load("http://api.profiles.example:3000/profile/image/" + proImage).into(tvProImage);

        // The request starts before the call listeners are attached. Each listener reads the view
        // text at click time, so it dials whatever is shown then.
        webcall();
        tvEOMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials without confirmation and needs CALL_PHONE, which the splash
                // screen requests; while it is not granted, a tap asks for it instead.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + tvEOMobile.getText().toString()));
                if (RuntimePermissionsActivity.askForCallPhone(StudentProfileActivity.this, 1)) {
                    return;
                }
                startActivity(intent);
            }
        });

        tvEOPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + tvEOPhone.getText().toString()));
                if (RuntimePermissionsActivity.askForCallPhone(StudentProfileActivity.this, 1)) {
                    return;
                }
                startActivity(intent);
            }
        });

        tvETMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + tvETMobile.getText().toString()));
                if (RuntimePermissionsActivity.askForCallPhone(StudentProfileActivity.this, 1)) {
                    return;
                }
                startActivity(intent);
            }
        });

        tvETPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + tvETPhone.getText().toString()));
                if (RuntimePermissionsActivity.askForCallPhone(StudentProfileActivity.this, 1)) {
                    return;
                }
                startActivity(intent);
            }
        });
    }

    private void webcall() {
        dialog = new ProgressDialog(StudentProfileActivity.this);
        dialog.setMessage("Loading...");
        dialog.show();
        ProfileInfo_API profileInfo_api = new ProfileInfo_API(token, proID, uid) {
            @Override
            public void displayResult(JSONObject jSONObject) throws JSONException {
                System.out.println("jSONObject :" + jSONObject);
                // getString throws JSONException on a missing key, which skips everything below;
                // displayError then dismisses the dialog.
                tvProClass.setText("Student of Class " + jSONObject.getString("class"));
                tvSFullName.setText(jSONObject.getString("full_name"));
                tvSInitialName.setText(jSONObject.getString("init_name"));
                tvSClass.setText(jSONObject.getString("index"));
                tvSNIC.setText(jSONObject.getString("nic"));
                JSONArray emJsonArray = jSONObject.getJSONArray("emergency");
                // The first contact fills the EO views and the second the ET views. Entries past
                // two are ignored, and missing ones leave the views as laid out.
                if (emJsonArray.length() > 0) {
                    JSONObject emJsonObject = emJsonArray.getJSONObject(0);
                    tvEOName.setText(emJsonObject.getString("name"));
                    tvEORelation.setText(emJsonObject.getString("relationship"));
                    tvEOPhone.setText(emJsonObject.getString("residence"));
                    tvEOMobile.setText(emJsonObject.getString("mobile"));
                }
                if (emJsonArray.length() > 1) {
                    JSONObject emJsonObject = emJsonArray.getJSONObject(1);
                    tvETName.setText(emJsonObject.getString("name"));
                    tvETRelation.setText(emJsonObject.getString("relationship"));
                    tvETPhone.setText(emJsonObject.getString("residence"));
                    tvETMobile.setText(emJsonObject.getString("mobile"));
                }

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void displayError() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "Loading failed", Toast.LENGTH_LONG).show();
            }
        };
        profileInfo_api.execute();
    }

    //Menu start
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_tool_bar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            // Up and Back both go explicitly to HomeActivity rather than relying on the back
            // stack.
            case android.R.id.home:
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent);
                StudentProfileActivity.this.finish();
                return true;
            case R.id.action_about:
                Intent onBoardIntent = new Intent(getApplicationContext(), AboutActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(onBoardIntent);
                StudentProfileActivity.this.finish();
                return true;
            case R.id.action_setting:
                Intent onBoardIntent1 = new Intent(getApplicationContext(), SettingActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(onBoardIntent1);
                StudentProfileActivity.this.finish();
                return true;
            case R.id.action_sign_out:
                // The logout request is built with the current token first, so clearing the stored
                // token next does not affect it. An empty token makes the splash screen route to
                // sign-up.
                logout();
                myPreference.saveData("token", "");
                Intent onBoardIntent2 = new Intent(getApplicationContext(), SplashActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(onBoardIntent2);
                StudentProfileActivity.this.finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        startActivity(intent);
        StudentProfileActivity.this.finish();
    }
    //Menu End


    //Logout start
    private void logout() {
        // Both callbacks are empty, so sign-out continues locally whatever the server replies.
        Logout_API logout_api = new Logout_API(token, uid) {
            @Override
            public void displayResult(JSONObject jSONObject) throws JSONException {

            }

            @Override
            public void displayError() {

            }
        };
        logout_api.execute();
    }
    //Logout End

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A reply that arrives later finds the dialog gone and leaves it be.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
