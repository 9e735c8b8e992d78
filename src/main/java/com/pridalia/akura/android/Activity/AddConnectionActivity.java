/*
 * Collects a username, password and school for a new connection and submits them to the server. On
 * creation it reads the token and uid, starts SchoolList_API to fill the school spinner, and wires
 * the help and add buttons. The downloaded school array is kept in schoolList so that
 * addConnection() can map the chosen school name back to its id before calling AddProfile_API. The
 * response status picks one of three popups for the listed codes; any other status opens
 * ConnectionActivity with the token.
 */
package com.pridalia.akura.android.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.pridalia.akura.android.WebCall.SchoolList_API;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddConnectionActivity extends Activity implements AdapterView.OnItemSelectedListener {

    private Button btnAddConnection;

    private PopupWindow mPopupWindow;
    private LinearLayout mLinearLayout;
    private TextView tvGotit;
    private Spinner spinner;
    private String password, username, school;
    /**
     * Id of the chosen school. The value 0 means no school matched the selection, and in that case
     * no request is sent.
     */
    private int schID=0;
    private EditText edPassword, edUserName;
    private String token;
    /**
     * Set only when the school-list response arrives. It stays null if that call fails, and then
     * addConnection() cannot find any school id.
     */
    private JSONArray schoolList;
    private ProgressDialog dialog;
    private TextView tvSignin;
    private TextView tvSGotit;
    private TextView tvEDGotit;
    private LinearLayout linearHelp;
    private MyPreference myPreference;
    /**
     * Read from preferences in initialzed() and passed to both web calls.
     */
    String uid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_connection);
        // initialzed() must run first: webcall() needs the spinner, token and uid, and onclick()
        // needs the views it attaches listeners to.
        initialzed();
        webcall();
        onclick();
    }
    /**
     * Shows a progress dialog, starts the school-list request and attaches an adapter whose first
     * entry is a prompt, so the spinner has content before any school arrives.
     */
    private void webcall() {
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading School...");
        dialog.show();
        // This list backs the spinner adapter created below. School names are appended to it only
        // when the response arrives, after the adapter is already attached, so displayResult notifies it.
        final List<String> categories = new ArrayList<String>();
        categories.add("Choose a school");

        System.out.println("jSONObject List : " + uid);

        SchoolList_API schoolList_api =new SchoolList_API(token, uid) {
            @Override
            public void displayError() {
                // On failure the spinner keeps only the prompt entry, so any later add attempt
                // ends with the "Please select school" toast.
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Loading failed", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void displayResult(JSONObject jsonObject) throws JSONException {
                System.out.println("jSONObject List : " + jsonObject);
                dialog.dismiss();

                // getJSONArray throws JSONException if "schools" is absent. Each entry needs a
                // "name", and names are appended in array order after the prompt at position 0.
                schoolList = jsonObject.getJSONArray("schools");

                for (int i = 0; i < schoolList.length(); i++)
                {
                    JSONObject schoolDetail = schoolList.getJSONObject(i);
                    categories.add(schoolDetail.getString("name"));


                }
                ((ArrayAdapter) spinner.getAdapter()).notifyDataSetChanged();
            }
        };
        schoolList_api.execute();

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);

        // Drop down layout style
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);
    }
    private void onclick() {
        linearHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(AddConnectionActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.help_popup);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
                tvGotit = (TextView)  dialog.findViewById(R.id.tvGotit);

                tvGotit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                    }
                });
            }
        });
    btnAddConnection.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addConnection();

        }
    });
}

    /**
     * Validation failure shows a toast and returns. Otherwise the button stays disabled and a
     * progress dialog shows until a callback, or the missing-school branch, re-enables it.
     */
    private void addConnection() {
        if (!validate())
        {
            addConnectionFail();
            return;
        }
        btnAddConnection.setEnabled(false);
        dialog = new ProgressDialog(AddConnectionActivity.this);
        dialog.setMessage("Add New Connection...");
        dialog.show();
        username = edUserName.getText().toString();
        password = edPassword.getText().toString();
        // The selected text is the spinner label, which is either the prompt or a school name
        // taken from schoolList.
        school = spinner.getSelectedItem().toString();

        // look up the id of the selected school
        schID = 0;
        // Matching uses the exact name. If two schools share a name, the loop keeps the id of the
        // last one. The prompt matches no entry unless a school has that exact name, so schID
        // stays 0. An entry that fails to parse is skipped and its stack trace printed.
        if (schoolList != null)
        {
            for (int i = 0; i < schoolList.length(); i++)
            {
                try {
                    JSONObject schoolDetail = schoolList.getJSONObject(i);
                    if (schoolDetail.getString("name").equals(school))
                    {
                        schID = schoolDetail.getInt("id");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Only a matched school sends the request. With schID still 0, the else branch re-enables
        // the button, dismisses the progress dialog and asks the user to pick a school.
        if (schID != 0)
        {
            // Sends the username and password read just above, the matched school id, and the
            // token and uid from initialzed().
            AddProfile_API addProfile_api = new AddProfile_API(token, username, password, schID, uid) {

                @Override
                public void displayError() {
                    if (dialog.isShowing())
                    {
                        dialog.dismiss();
                    }
                    btnAddConnection.setEnabled(true);
                }

                @Override
                public void displayResult(JSONObject jsonObject) throws JSONException {
                    // Dismisses the progress dialog before any branch runs. The Dialog locals
                    // declared below shadow the field only inside their own branches.
                    if (dialog.isShowing())
                    {
                        dialog.dismiss();
                    }
                    // Status 4 shows add_invalid_credential_popup. Status 2 shows
                    // invalid_token_popup, whose button opens SignInActivity without finishing
                    // this screen. Status 206 shows add_profile_lock_popup. Every other status is
                    // treated as success.
                    if (jsonObject.getInt("status") == 4)
                    {
                        btnAddConnection.setEnabled(true);
                        final Dialog dialog = new Dialog(AddConnectionActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.add_invalid_credential_popup);
                        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                        tvSGotit = (TextView)  dialog.findViewById(R.id.tvSGotit);

                        tvSGotit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dialog.dismiss();
                            }
                        });

                    }
                    else if(jsonObject.getInt("status") == 2)
                    {
                        btnAddConnection.setEnabled(true);
                        final Dialog dialog = new Dialog(AddConnectionActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.invalid_token_popup);
                        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                        tvSignin = (TextView)  dialog.findViewById(R.id.tvVerifyAccount);

                        tvSignin.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dialog.dismiss();
                                btnAddConnection.setEnabled(true);
                                Intent i = new Intent(AddConnectionActivity.this,
                                        SignInActivity.class);
                                startActivity(i);
                                overridePendingTransition(R.anim.right_in, R.anim.left_out);

                            }
                        });

                    }
                    else if (jsonObject.getInt("status") == 206)
                    {
                        btnAddConnection.setEnabled(true);
                        final Dialog dialog = new Dialog(AddConnectionActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.add_profile_lock_popup);
                        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                        tvEDGotit = (TextView)  dialog.findViewById(R.id.tvEDGotit);

                        tvEDGotit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dialog.dismiss();
                            }
                        });
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), "Add Connection Success!", Toast.LENGTH_SHORT).show();
                        btnAddConnection.setEnabled(true);
                        Intent i = new Intent(AddConnectionActivity.this,
                                ConnectionActivity.class);
                        // Passes the token in use here to ConnectionActivity through the intent.
                        i.putExtra("token", AddConnectionActivity.this.token);
                        startActivity(i);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        finish();

                    }
                }
            };
            addProfile_api.execute();
        }
        else
        {
            btnAddConnection.setEnabled(true);
            dialog.dismiss();
            Toast.makeText(getApplicationContext(), "Please select school", Toast.LENGTH_SHORT).show();
        }



    }
    /**
     * Dismisses the given dialog and re-enables the add button.
     */
    public void addConnectionSuccess(ProgressDialog dialog)
    {
        dialog.dismiss();
        btnAddConnection.setEnabled(true);
    }
    public void addConnectionFail() {
        Toast.makeText(getBaseContext(), "Add Connection failed", Toast.LENGTH_LONG).show();
        btnAddConnection.setEnabled(true);
    }
    /**
     * Both fields are only checked for emptiness; there is no length rule. Each failing field gets
     * its error shown, and the result is false if either field is empty.
     */
    public boolean validate()
    {
        boolean valid;

        username = edUserName.getText().toString();
        password = edPassword.getText().toString();

        if (username.isEmpty())
        {
            edUserName.setError("enter a username");
            valid = false;
        }
        else
        {
            edUserName.setError(null);
            valid = true;
        }
        if (password.isEmpty() )
        {
            edPassword.setError("enter valid password");
            valid = false;
        }

        else
        {
            edPassword.setError(null);
        }
        return valid;

    }

    /**
     * Looks up the views and registers this activity as the spinner's selection listener.
     */
    private void initialzed() {
        linearHelp= (LinearLayout)findViewById(R.id.linearHelp);
        mLinearLayout = (LinearLayout) findViewById(R.id.mLinearLayout);
        edPassword = (EditText) findViewById(R.id.edPassword);
        edUserName = (EditText) findViewById(R.id.edUserName);
        btnAddConnection = (Button) findViewById(R.id.btnAddConnection);
        spinner = (Spinner) findViewById(R.id.spinner);

        // spinner item select listener

        spinner.setOnItemSelectedListener(this);

        // initialize token from intent, falling back to the stored one
        Intent i = getIntent();
        // A "token" extra in the intent takes priority. If it is null or empty, the stored token
        // is used instead.
        token = i.getStringExtra("token");

        myPreference = MyPreference.getInstance(getApplicationContext());
        if (token == null || token.isEmpty()) {
            token = myPreference.getData("token");
        }
        uid = myPreference.getData("uid");
    }
    // spinner select listener
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // On selecting a spinner item
        String item = parent.getItemAtPosition(position).toString();
    }

    /**
     * The selection is read later in addConnection() through getSelectedItem(), so neither
     * selection callback needs to store anything.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    /**
     * Back only finishes this activity, which returns the user to whichever screen started it.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        finish();

    }
}
