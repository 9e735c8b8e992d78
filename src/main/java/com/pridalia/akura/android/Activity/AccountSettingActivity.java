/*
 * Lets a signed-in user change their password, and lets them move to other screens from the
 * options menu. initial() reads the stored e-mail, token and uid from MyPreference once, and every
 * web call made here uses those copies. Pressing update runs validate(), then sends
 * ChangePassword_API with a progress dialog shown and the button disabled. The request's callbacks
 * re-enable the button and choose a popup from the response status. Signing out fires Logout_API,
 * blanks the saved token and opens the splash screen.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.ChangePassword_API;
import com.pridalia.akura.android.WebCall.Logout_API;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSettingActivity extends AppCompatActivity {

    /**
     * validate() copies the text of these three inputs into currentPassword, newPassword and
     * newCPassword, and changePassword() sends the copies.
     */
    private EditText edCurrentPassword, edNewPassword, edNewCPassword;
    private Button btnUpdate;
    private String currentPassword, newPassword, newCPassword;
    private MyPreference myPreference;
    private String token;
    String uid;
    /**
     * Progress dialog for the pending change-password request; both request callbacks dismiss it
     * through this field.
     */
    private ProgressDialog dialog;
    private String email;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setting);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // initial() must run before onclick(), because registering the listener dereferences
        // btnUpdate, which stays null until initial() looks it up.
        initial();
        onclick();

    }

    private void onclick() {
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();

            }
        });
    }
    /**
     * When validation fails it shows a toast and returns without a network call. Otherwise the
     * button stays disabled until a callback re-enables it, so repeated taps cannot send a second
     * request while one is pending.
     */
    private void changePassword() {
        if (!validate())
        {
            onChangePasswordFailed();
            return;
        }
        btnUpdate.setEnabled(false);
        dialog = new ProgressDialog(AccountSettingActivity.this);
        dialog.setMessage("Change Password...");
        dialog.show();
        // Sends the password values captured by validate() together with the email, token and uid
        // that initial() read.
        ChangePassword_API cp = new ChangePassword_API(email, currentPassword, newPassword, token,uid) {
            @Override
            public void displayError() {
                if (dialog.isShowing())
                {
                    dialog.dismiss();
                }
                btnUpdate.setEnabled(true);

            }

            @Override
            public void displayResult(JSONObject jsonObject) throws JSONException {
                // Status 0 shows a success popup whose button opens SettingActivity and closes
                // this screen. Status 202 shows email_exists_popup, which links to SignInActivity.
                // Any other status falls to onChangePasswordFailed(). getInt throws JSONException
                // if the "status" key is missing.
                if (jsonObject.getInt("status") == 0) {
                    btnUpdate.setEnabled(true);
                    final Dialog dialog = new Dialog(AccountSettingActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.change_password_popup);
                    TextView tvHead = (TextView) dialog.findViewById(R.id.tvHead);
                    tvHead.setText("Your account has been updated successfully!");
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                    TextView tvOk = (TextView) dialog.findViewById(R.id.tvEDGotit);
                    tvOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(AccountSettingActivity.this,
                                    SettingActivity.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            finish();

                        }
                    });

                }
                else if (jsonObject.getInt("status") == 202)
                {
                    btnUpdate.setEnabled(true);
                    final Dialog dialog = new Dialog(AccountSettingActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.email_exists_popup);
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                    TextView tvSign = (TextView) dialog.findViewById(R.id.tvSign);
                    tvSign.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(AccountSettingActivity.this,
                                    SignInActivity.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            finish();

                        }
                    });

                }
                else
                {
                    onChangePasswordFailed();
                }
                // The Dialog locals above exist only inside their branches, so this dialog is the
                // ProgressDialog field. It is dismissed after whichever branch ran.
                if (dialog.isShowing())
                {
                    dialog.dismiss();
                }
            }

        };
        cp.execute();
    }

    /**
     * Each field is checked in turn and its error is set or cleared, so every bad field shows its
     * error at once; the result is false if any check failed. Example: a current password of
     * "abcdef" (6 characters) passes, while "abcde" (5) fails the <= 5 test.
     */
    private boolean validate()
    {
        boolean valid = true;

        currentPassword = edCurrentPassword.getText().toString();
        newPassword = edNewPassword.getText().toString();
        newCPassword = edNewCPassword.getText().toString();

        if (currentPassword.isEmpty() || currentPassword.length() <= 5)
        {
            edCurrentPassword.setError("enter a valid password");
            valid =  false;
        }
        else
        {
            edCurrentPassword.setError(null);
            valid = true;
        }
        if (newPassword.isEmpty() || newPassword.length() <= 5)
        {
            edNewPassword.setError("between 6 and 10 alphanumeric characters");
            valid = false;
        }
        else
        {
            edNewPassword.setError(null);
        }
        // The confirmation must equal the new password and be 5 to 10 characters long. Example:
        // new "abc123" with confirmation "abc123" passes; "abc124" fails on equals; an
        // 11-character matching pair fails here on length.
        if (newCPassword.isEmpty() || newCPassword.length() < 5 || newCPassword.length() >10 || !newCPassword.equals(newPassword))
        {
            edNewCPassword.setError("Password Do not match");
            valid = false;
        }
        else
        {
            edNewCPassword.setError(null);
        }

        return valid;

    }
    private void onChangePasswordFailed()
    {
        Toast.makeText(getBaseContext(), "Change Password failed", Toast.LENGTH_LONG).show();
        btnUpdate.setEnabled(true);
    }
    private void initial() {
        edCurrentPassword = (EditText)findViewById(R.id.edCurrentPassword);
        edNewPassword = (EditText)findViewById(R.id.edNewPassword);
        edNewCPassword = (EditText)findViewById(R.id.edNewCPassword);
        btnUpdate = (Button) findViewById(R.id.btnUpdate);
        // The preferences are read once, during onCreate; later changes to them are not seen by
        // this screen.
        myPreference = MyPreference.getInstance(getApplicationContext());
        email = myPreference.getData("usermail");
        token = myPreference.getData("token");
        uid = myPreference.getData("uid");

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow and the settings item both open SettingActivity and finish this screen.
        if (id == android.R.id.home) {
            // navigate to Setting
            Intent intentInfo = new Intent(
                    getApplicationContext(),
                    SettingActivity.class);
            // animation
            overridePendingTransition(R.anim.right_in, R.anim.left_out);

            startActivity(intentInfo);
            finish();
            return true;
        }
        if (id == R.id.action_setting) {
            // navigate to Setting
            Intent intentInfo = new Intent(
                    getApplicationContext(),
                    SettingActivity.class);
            // animation
            overridePendingTransition(R.anim.right_in, R.anim.left_out);

            startActivity(intentInfo);
            finish();
            return true;
        }
        if (id == R.id.action_about) {
            // navigate to About
            Intent intentInfo = new Intent(
                    getApplicationContext(),
                    AboutActivity.class);
            // animation
            overridePendingTransition(R.anim.right_in, R.anim.left_out);

            startActivity(intentInfo);
            finish();
            return true;
        }
        // logout() builds its request from the token field, which still holds the old value; only
        // the stored copy is blanked afterwards.
        if (id == R.id.action_sign_out) {
            // logout action
            logout();
            // delete old token
            myPreference.saveData("token", "");
            Intent intentSplash = new Intent(
                    getApplicationContext(),
                    SplashActivity.class);
            // animation
            overridePendingTransition(R.anim.right_in, R.anim.left_out);

            startActivity(intentSplash);
            finish();
            return true;
        }



        return super.onOptionsItemSelected(item);
    }

    /**
     * Back opens HomeActivity and finishes this activity rather than returning to the previous
     * screen on the stack.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(
                getApplicationContext(),
                HomeActivity.class);
        // animation
        overridePendingTransition(R.anim.right_in, R.anim.left_out);

        startActivity(intent);
        finish();
    }
    /**
     * The request is fire-and-forget: both callbacks are empty, so any error or result from the
     * logout call is discarded.
     */
    private void logout() {
        Logout_API api = new Logout_API(token, uid) {
            @Override
            public void displayError() {

            }

            @Override
            public void displayResult(JSONObject jsonObject) throws JSONException {

            }
        };
        api.execute();
    }
}
