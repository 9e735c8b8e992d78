/*
 * Screen where a signed-in user sends a help message made of a name, an email address and free
 * text. initial() binds the views and reads the token and uid from MyPreference, onclick() wires
 * the Send button to send(), and send() runs validate() before building a Help_API request from
 * those five values. The reply's status opens one of three outcomes: a success popup leading to
 * HomeActivity, an invalid-token popup leading to SignInActivity, or a failure toast. The Send
 * button stays disabled while a request is outstanding. The toolbar menu and the Back key move to
 * other screens and finish this one, and sign-out also blanks the stored token.
 */
package com.pridalia.akura.android.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.Help_API;
import com.pridalia.akura.android.WebCall.Logout_API;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpAndSupportActivity extends AppCompatActivity {
    private Button btnSend;
    private TextView txtMessage;
    private TextView txtEmail;
    private TextView txtName;
    /**
     * Progress indicator for the current send. send() creates a new one on each attempt, and the
     * reply and error callbacks dismiss it.
     */
    private ProgressDialog dialog;
    private Toolbar toolbar;

    /**
     * The form values are copied here by both validate() and send(). token is read from
     * preferences once, in initial().
     */
    private  String email,message,name,token;
    String uid;
    private MyPreference myPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_and_support);
        myPreference = MyPreference.getInstance(getApplicationContext());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // initial() must run before onclick(), because onclick() uses btnSend, which initial()
        // looks up.
        initial();
        onclick();
    }

    private void onclick() {
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    /**
     * When validate() fails, this returns early with a toast and makes no request. Otherwise Send
     * is disabled, so a second tap cannot start another request until a reply branch or
     * displayError() enables it again.
     */
    private void send(){
        if (!validate()){
            onsendFailed();
            return;
        }
            btnSend.setEnabled(false);
            dialog = new ProgressDialog(this);
            dialog.setMessage("Sending Message...");
            dialog.show();

            email = txtEmail.getText().toString();
            message = txtMessage.getText().toString();
            name = txtName.getText().toString();

        // The server reply carries an integer "status". 0 shows the success popup, 2 shows the
        // invalid-token popup, and any other value says the sending failed.
        new Help_API(token,name,email,message, uid) {
            @Override
            public void displayResult(JSONObject result) throws JSONException {
                // getInt throws JSONException if the reply has no integer status, and
                // displayResult passes that exception up.
                int statusID = result.getInt("status");
                if (statusID == 0){
                    btnSend.setEnabled(true);
                    // This local popup named dialog hides the progress field only inside this
                    // branch.
                    final Dialog dialog = new Dialog(HelpAndSupportActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.help_success_popup);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();

                    TextView tvSignin = (TextView) dialog.findViewById(R.id.tvSignin);
                    tvSignin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent intent = new Intent(HelpAndSupportActivity.this, HomeActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            // finish() removes the help form, so this screen is not left running
                            // under HomeActivity.
                            finish();
                        }
                    });

                }else if(statusID == 2){
                    btnSend.setEnabled(true);
                    final Dialog dialog = new Dialog(HelpAndSupportActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.invalid_token_popup);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();

                    TextView txtVerify = (TextView) dialog.findViewById(R.id.tvVerifyAccount);
                    txtVerify.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent signin = new Intent(HelpAndSupportActivity.this, SignInActivity.class);
                            startActivity(signin);
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            finish();
                        }
                    });
                }else {
                    onsendFailed();
                }
                // Outside the branches, dialog again names the ProgressDialog field. The progress
                // indicator therefore closes for every status, after the popup or toast has been
                // shown.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void displayError() {
                // A failed call closes the progress indicator and lets the user send again. No
                // popup or toast is shown.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                btnSend.setEnabled(true);
            }
        }.execute();
    }

    /**
     * Shared by a failed validation and by any status other than 0 or 2. In the validation case
     * Send was never disabled, so enabling it changes nothing.
     */
    private void onsendFailed() {
        Toast.makeText(getBaseContext(), "Message Sending failed", Toast.LENGTH_LONG).show();
        btnSend.setEnabled(true);
    }
    /**
     * Checks all three fields without stopping at the first failure, so every invalid field gets
     * its error marker at once. For example, an empty name with a good email and message returns
     * false and marks only txtName. Fields that pass have any error from an earlier attempt
     * cleared.
     */
    private boolean validate() {
        boolean valid = true;

        email = txtEmail.getText().toString();
        message = txtMessage.getText().toString();
        name = txtName.getText().toString();

        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            txtEmail.setError("enter a valid email address");
            valid = false;
        } else {
            txtEmail.setError(null);
        }
        if (name.isEmpty()) {
            txtName.setError("enter a valid name");
            valid = false;
        } else {
            txtName.setError(null);
        }
        if (message.isEmpty()) {
            txtMessage.setError("enter a valid message");
            valid = false;
        } else {
            txtMessage.setError(null);
        }

        return valid;
    }
    private void initial() {
        btnSend = (Button) findViewById(R.id.btnSend);
        txtMessage = (TextView) findViewById(R.id.txtMessage);
        txtEmail = (TextView) findViewById(R.id.txtEmail);
        txtName = (TextView) findViewById(R.id.txtName);
        myPreference = MyPreference.getInstance(HelpAndSupportActivity.this);
        token = myPreference.getData("token");
        uid = myPreference.getData("uid");

        // Caps the message at 200 characters, whether typed or pasted.
        txtMessage.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(200)});
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_tool_bar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case android.R.id.home:
                Intent b = new Intent(getApplicationContext(), HomeActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(b);
                finish();
                return true;
            case R.id.action_about:
                Intent c = new Intent(getApplicationContext(), AboutActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(c);
                finish();
                return true;
            case R.id.action_setting:
                Intent e = new Intent(getApplicationContext(), SettingActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(e);
                finish();
                return true;
            case R.id.action_sign_out:
                // logout() builds its request from the token field before the stored token is
                // blanked, so the request still carries the old token. Its reply is ignored.
                logout();
                myPreference.saveData("token", "");
                Intent d = new Intent(getApplicationContext(), SplashActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(d);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        Intent b = new Intent(getApplicationContext(), HomeActivity.class);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        startActivity(b);
        finish();
    }

    private void logout(){
        new Logout_API(token,uid){

            @Override
            public void displayResult(JSONObject result) throws JSONException {

            }

            @Override
            public void displayError() {

            }
        }.execute();
    }
}
