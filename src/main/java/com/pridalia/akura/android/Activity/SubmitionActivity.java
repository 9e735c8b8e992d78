/*
 * Loads the active student's homework submissions with one POST through Metarial_API to
 * study-materials/submission/get. The body carries the token and proID that the sign-in and
 * connection screens stored. The answer decides which of two views is visible: the RecyclerView
 * filled with MaterialAdapter rows, or the lvMain placeholder. The toolbar menu and Back each
 * start another screen and finish this one.
 */
package com.pridalia.akura.android.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.pridalia.akura.android.ListView.Material.MaterialAdapter;
import com.pridalia.akura.android.ListView.Material.MaterialModel;
import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.Logout_API;
import com.pridalia.akura.android.WebCall.Metarial_API;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the selected student's homework submissions. Each row has the url "delete", so
 * MaterialAdapter offers to delete it instead of opening it.
 */
public class SubmitionActivity extends AppCompatActivity {
    private RecyclerView my_recycler_view;
    private LinearLayout lvMain;
    private ProgressDialog dialog;
    private MyPreference myPreference;
    private String token, proID;
    /**
     * Holds the device ANDROID_ID, not the stored uid, and the same value goes to Metarial_API and
     * to Logout_API.
     */
    String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submition);
        initial();
        getSubmissions();
    }

    private void initial() {
        myPreference = MyPreference.getInstance(this);
        token = myPreference.getData("token");
        // The device's ANDROID_ID is sent as "uuid", as on the other study-material screens.
        uid = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // proID is the text form of the profile id that ConnectionActivity saved when a student
        // was picked.
        proID = myPreference.getData("proID");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Submissions of Assignments");
        }

        lvMain = (LinearLayout) findViewById(R.id.ly_main);
        my_recycler_view = (RecyclerView) findViewById(R.id.my_recycler_view);
    }

    private void getSubmissions() {
        // This dialog has no dark style, unlike the progress dialogs on the sign-in and connection
        // screens.
        dialog = new ProgressDialog(SubmitionActivity.this);
        dialog.setMessage("Loading...");
        dialog.show();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("uuid", uid);
            jsonObject.put("token", token);
            jsonObject.put("profile_id", proID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // uid is passed both to the API object and inside the body as "uuid".
        new Metarial_API(uid, jsonObject, "study-materials/submission/get") {
            @Override
            public void displayError() {
                // isShowing guards the dismiss, so a dialog already closed is left alone.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void displayResult(JSONObject jSONObject) throws JSONException {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Status 0 carries the submissions; status 220 and an empty list show lvMain.
                int status = jSONObject.getInt("status");
                // The && short-circuits, so the submissions array is read only when status is 0.
                if (status == 0 && jSONObject.getJSONArray("submissions").length() > 0) {

                    JSONArray jsonArray = jSONObject.getJSONArray("submissions");

                    ArrayList<MaterialModel> data = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i++) {

                        // Each row comes back with uuid, token and profile_id, because the
                        // adapter posts the row's own object as the delete request.
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        // name and type must be present in every entry; the whole entry goes along
                        // as the model's payload.
                        data.add(new MaterialModel("delete", jsonObject1.getString("name"), jsonObject1.getString("type"), jsonObject1));
                    }

                    // setHasFixedSize tells the RecyclerView that content changes will not alter
                    // its own size.
                    my_recycler_view.setHasFixedSize(true);

                    MaterialAdapter adapter = new MaterialAdapter(data, SubmitionActivity.this);
                    my_recycler_view.setLayoutManager(new LinearLayoutManager(SubmitionActivity.this, LinearLayoutManager.VERTICAL, false));
                    my_recycler_view.setAdapter(adapter);

                    // The two views are swapped so only one is visible: rows here, the placeholder
                    // in the branch below.
                    my_recycler_view.setVisibility(View.VISIBLE);
                    lvMain.setVisibility(View.GONE);
                } else if (status == 0 || status == 220) {
                    my_recycler_view.setVisibility(View.GONE);
                    lvMain.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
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
                // Up, like Back, opens StudyMaterialActivity and finishes this screen.
                Intent intent = new Intent(getApplicationContext(), StudyMaterialActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent);
                finish();
                return true;
            case R.id.action_about:
                Intent intent1 = new Intent(getApplicationContext(), AboutActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent1);
                finish();
                return true;
            case R.id.action_setting:
                Intent intent2 = new Intent(getApplicationContext(), SettingActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent2);
                finish();
                return true;
            case R.id.action_sign_out:
                // Logout_API was built with the token field, so blanking the stored token next
                // does not change the request.
                logout();
                myPreference.saveData("token", "");
                Intent intent3 = new Intent(getApplicationContext(), SplashActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent3);
                finish();
                return true;
        }
        // Items not handled above go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so this screen is replaced by StudyMaterialActivity
        // instead of simply closing.
        Intent intent = new Intent(getApplicationContext(), StudyMaterialActivity.class);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        startActivity(intent);
        finish();
    }

    private void logout() {
        // The uid sent is ANDROID_ID, where the other screens send the uid from preferences; the
        // result is ignored.
        new Logout_API(token, uid) {
            @Override
            public void displayError() {

            }

            @Override
            public void displayResult(JSONObject PostOutPut) throws JSONException {

            }
        }.execute();
    }
}
