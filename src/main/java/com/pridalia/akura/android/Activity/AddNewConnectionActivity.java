/*
 * Lets a signed-in user link another profile by entering a username and password and choosing a
 * school from a list fetched from the server. onCreate reads the stored token and the device's
 * ANDROID_ID, wires the button, then requests the school list, whose names fill the spinner behind
 * a placeholder entry. Pressing the button validates the fields, maps the chosen name back to a
 * school id through the cached list, and sends the add request. The response status picks one of
 * three popups or, on success, a move to the connection settings screen. The token and device id
 * are passed to every request made here, including sign-out.
 */
package com.pridalia.akura.android.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.AddProfile_API;
import com.pridalia.akura.android.WebCall.Logout_API;
import com.pridalia.akura.android.WebCall.SchoolList_API;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNewConnectionActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener{

    private EditText edUserName,edPassword;
    private Button btnAddConnection;
    private Spinner spinner;
    /**
     * Filled from the form in validate and again in addConnection; token is read from preferences
     * once in initialzed and reused by every request.
     */
    private String username,password,school,token;
    private ProgressDialog dialog;
    private MyPreference myPreference;
    /**
     * Raw school array from the list response. It is null until that response arrives and is used
     * to turn a selected name back into an id.
     */
    private JSONArray schoolList;
    private int schoolID;
    private PopupWindow mPopupWindow;
    private LinearLayout mLinearLayout,linearHelp;
    private TextView tvGotit,tvSGotit,tvSignin,tvEDGotit;
    /**
     * Device ANDROID_ID, read in onCreate and sent with each request.
     */
    String uid;
    /**
     * Id matched for the current attempt; 0 means no school was matched, which addConnection
     * treats as nothing selected.
     */
    private int schID = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_connection);
        myPreference = MyPreference.getInstance(getApplicationContext());
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        // uid must be set before webcall, which passes it to the school list request.
        uid = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // initialzed must run first, because onclick and webcall use the button, spinner and token
        // it assigns.
        initialzed();
        onclick();
        webcall();

    }

    private void onclick() {

        btnAddConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addConnection();
            }
        });
    }

    private void webcall() {

        // The adapter built below keeps this same list, so names added in the callback appear
        // after notifyDataSetChanged without a new adapter.
        final List<String> categories = new ArrayList<String>();
        // Placeholder at position 0. Unless the server sends a school with this exact name, it
        // matches nothing, so submitting with it selected ends in the "Please select school"
        // toast.
        categories.add("Choose a school");


        new SchoolList_API(token,uid) {
            @Override
            public void displayResult(JSONObject response) throws JSONException {

                // Kept in the field so addConnection can map a chosen name to its id. getJSONArray
                // throws JSONException if "schools" is absent, before any name is added.
                schoolList = response.getJSONArray("schools");

                // Names are appended in server order, so spinner position i+1 holds schoolList
                // entry i.
                for (int i = 0; i < schoolList.length(); i++) {
                    JSONObject jsonObject = schoolList.getJSONObject(i);
                    categories.add(jsonObject.getString("name"));
                }
                ((ArrayAdapter) spinner.getAdapter()).notifyDataSetChanged();


            }
            @Override
            public void displayError() {
                // The spinner then keeps only the placeholder and schoolList stays null, so any
                // submit ends in the missing-school branch.
                Toast.makeText(getApplicationContext(), "Loading failed", Toast.LENGTH_SHORT).show();
            }

        }.execute();

        // Set after execute() starts the request; the callback's cast of spinner.getAdapter()
        // relies on this adapter being in place before the response is delivered.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);


    }

    private void addConnection() {

        // validate marks each empty field with an error; on failure no request is sent and the
        // button stays enabled.
        if (!validate()) {
            addConnectionFail();
            return;
        }

        // Re-enabled only by the "Got it" buttons for status 4 and 206, a missing school, a failed
        // request, or by addConnectionFail().
        // Status 2 and success leave it disabled.
        btnAddConnection.setEnabled(false);

        dialog = new ProgressDialog(this);
        dialog.setMessage("Add New Connection...");
        dialog.show();

        username = edUserName.getText().toString();
        password = edPassword.getText().toString();
        school = spinner.getSelectedItem().toString();


        // No id from an earlier attempt is kept. schoolList stays null until the list response
        // arrives; then no id is found.
        schID = 0;
        // Linear search by name with no break, so when two schools share a name the last id wins.
        // For example, entries {A, id 5} and {A, id 9} with "A" chosen give schID 9.
        for (int i = 0; schoolList != null && i < schoolList.length(); i++) {
            try {
                JSONObject obj = schoolList.getJSONObject(i);

                if(obj.getString("name").equals(school)){
                    schID = obj.getInt("id");
                }

            } catch (JSONException e) {
                // A malformed entry is skipped and the search goes on with the next one.
                e.printStackTrace();
            }
        }


        // An id of 0 sent by the server is handled the same as no match.
        if(schID!=0) {

            // Sends the entered credentials with the matched id; the handlers below run when the
            // request ends.
            new AddProfile_API(token, username, password, schID,uid) {
                @Override
                public void displayResult(JSONObject response) throws JSONException {

                    dialog.dismiss();

                    // Only statuses 4, 2 and 206 get popups. Any other status value is handled as
                    // success.
                    if (response.getInt("status") == 4) {   // invalid credentials
                        // This local Dialog hides the outer name dialog only inside this branch.
                        final Dialog dialog = new Dialog(AddNewConnectionActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.add_invalid_credential_popup);
                        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();

                        // The close view lives in the popup layout, so it can only be looked up
                        // after setContentView.
                        tvSGotit = (TextView) dialog.findViewById(R.id.tvSGotit);
                        tvSGotit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dialog.dismiss();

                                // Lets the user correct the credentials and try again.
                                btnAddConnection.setEnabled(true);
                            }
                        });
                    } else if (response.getInt("status") == 2) {                 // invalid token
                        final Dialog dialog = new Dialog(AddNewConnectionActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.invalid_token_popup);
                        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();

                        tvSignin = (TextView) dialog.findViewById(R.id.tvVerifyAccount);
                        tvSignin.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dialog.dismiss();
                                // Sign-in is started without finish(), so this screen stays on the
                                // back stack.
                                Intent intent = new Intent(AddNewConnectionActivity.this, SignInActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            }
                        });
                    } else if (response.getInt("status") == 206) { // profile locked
                        final Dialog dialog = new Dialog(AddNewConnectionActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.add_profile_lock_popup);
                        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();

                        tvEDGotit = (TextView) dialog.findViewById(R.id.tvEDGotit);
                        tvEDGotit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dialog.dismiss();
                                // After a locked-profile popup the form can be submitted again.
                                btnAddConnection.setEnabled(true);
                            }
                        });

                    } else {            // success

                        Toast.makeText(getApplicationContext(), "Add Connection Success!", Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(AddNewConnectionActivity.this, ConnectionSettingActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        // finish() removes this screen, so going back from the settings screen
                        // does not return here.
                        finish();

                    }
                    // Runs after every branch on the same dialog closed at the top of this method;
                    // the isShowing check skips a second dismiss.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void displayError() {
                    // On a failed request the progress dialog is closed and the button re-enabled
                    // so the user can retry.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    btnAddConnection.setEnabled(true);
                }
            }.execute();
        }
        else {
            // Nothing matched: the placeholder was chosen, the list never loaded, or the id was 0.
            // No request is sent.
            btnAddConnection.setEnabled(true);
            dialog.dismiss();
            Toast.makeText(getApplicationContext(),"Please select school",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Closes the given dialog and re-enables the button.
     */
    public void addConnectionSuccess(ProgressDialog dialog) {

        dialog.dismiss();
        btnAddConnection.setEnabled(true);
    }

    public void addConnectionFail() {
        Toast.makeText(getBaseContext(), "Add Connection failed",
                Toast.LENGTH_LONG).show();
        // Re-enabling keeps the form usable after a failed validation.
        btnAddConnection.setEnabled(true);
    }


    /**
     * Checks both fields without stopping at the first, so both errors can show at once. Only
     * emptiness is tested, so a single space passes. It also stores the text in username and
     * password.
     */
    public boolean validate() {


        boolean valid = true;

         username = edUserName.getText().toString();
         password = edPassword.getText().toString();

        if (username.isEmpty()) {
            edUserName.setError("enter a username");
            valid = false;
        } else {
            // Clearing the error removes a message left from an earlier failed attempt.
            edUserName.setError(null);
        }

        if (password.isEmpty()) {
            edPassword.setError("enter valid password");
            valid = false;
        } else {
            edPassword.setError(null);
        }

        return valid;

    }

    private void initialzed() {

        linearHelp = (LinearLayout) findViewById(R.id.linearHelp);
        mLinearLayout = (LinearLayout) findViewById(R.id.mLinearLayout);
        edPassword = (EditText) findViewById(R.id.edPassword);
        edUserName = (EditText) findViewById(R.id.edUserName);
        btnAddConnection = (Button) findViewById(R.id.btnAddConnection);
        spinner = (Spinner) findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(this);

        myPreference = MyPreference.getInstance(this);
        // Read once here, so a token changed later in preferences is not seen by this screen's
        // requests.
        token = MyPreference.getData("token");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // Home behaves like onBackPressed: it opens the settings screen and finishes this
                // one.
                Intent intent = new Intent(getApplicationContext(), ConnectionSettingActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent);
                finish();
                return true;

            case R.id.action_sign_out:

                // logout() builds its request from the token field, so clearing the stored token
                // on the following line does not change that request.
                logout();
                myPreference.saveData("token", "");
                Intent intent1 = new Intent(getApplicationContext(), SplashActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent1);
                finish();
                return true;

            case R.id.action_about:
                Intent intent2 = new Intent(getApplicationContext(), AboutActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent2);
                finish();
                return true;

            case R.id.action_setting:
                Intent intent3 = new Intent(getApplicationContext(), SettingActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent3);
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The selection needs no handling here, because addConnection reads the spinner's current item
     * itself.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onBackPressed() {
        // Back starts the settings screen as a new activity and finishes this one, rather than
        // only popping the back stack.
        Intent intent = new Intent(getApplicationContext(), ConnectionSettingActivity.class);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        startActivity(intent);
        finish();
    }

    private void logout() {

        // Both handlers are empty, so sign-out goes ahead whatever the server answers.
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
