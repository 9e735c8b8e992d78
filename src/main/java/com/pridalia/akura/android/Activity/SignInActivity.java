/*
 * The authentication entry screen. login and forget both trim the email field and pass it through
 * validEmail before any request is built, so no call starts with a malformed address. A Login_API
 * answer with status 0 hands the token to ConnectionActivity in the intent as well as in
 * preferences, and that screen prefers the intent copy. validEmail is static and package-visible,
 * so SignUpActivity uses the same rule without an instance of this class.
 */
package com.pridalia.akura.android.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.Forget_API;
import com.pridalia.akura.android.WebCall.Login_API;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in with email and password. The token and email are stored as "token" and "usermail", and
 * ConnectionActivity opens with the token. Forgot password sends the email field to Forget_API.
 */
public class SignInActivity extends AppCompatActivity {

    private EditText edEmail, edPassword;
    private Button btnSignIn;
    private TextView tvForget, tvSignUp;
    /**
     * email is shared by login and forget, and login's callback reads it, so the address saved is
     * the one just validated.
     */
    private String email, uid;
    private MyPreference myPreference;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        initial();
        onclick();
    }

    private void initial() {
        edEmail = (EditText) findViewById(R.id.edEmail);
        edPassword = (EditText) findViewById(R.id.edPassword);
        btnSignIn = (Button) findViewById(R.id.btnSignIn);
        tvForget = (TextView) findViewById(R.id.tvForget);
        tvSignUp = (TextView) findViewById(R.id.tvSignUp);
        myPreference = MyPreference.getInstance(getApplicationContext());
        // uid is only read here and goes with every request; this screen never sets it.
        uid = myPreference.getData("uid");
    }

    private void onclick() {
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        tvForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forget();
            }
        });
        tvSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SignInActivity.this, SignUpActivity.class));
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                finish();
            }
        });
    }

    private void login() {
        email = edEmail.getText().toString().trim();
        String password = edPassword.getText().toString();
        // The email is checked first. If it is invalid, the method returns before the password is
        // examined.
        if (!validEmail(edEmail, email)) {
            return;
        }
        // The only password rule here is that it is not empty; it is not trimmed, and sign up's
        // six-character minimum is not applied.
        if (password.isEmpty()) {
            edPassword.setError("enter valid password");
            return;
        }
        edPassword.setError(null);
        // The button stays disabled until one of the two callbacks enables it again, so repeated
        // taps cannot start a second login.
        btnSignIn.setEnabled(false);
        dialog = new ProgressDialog(SignInActivity.this, R.style.AppTheme_Dark_Dialog);
        dialog.setIndeterminate(true);
        dialog.setMessage("Authenticating...");
        dialog.show();
        new Login_API(email, password, uid) {
            @Override
            public void displayResult(JSONObject result) throws JSONException {
                dialog.dismiss();
                btnSignIn.setEnabled(true);
                // Any status other than 0 counts as bad credentials. The server's own message is
                // not shown.
                if (result.getInt("status") == 0) {
                    String token = result.getString("token");
                    myPreference.saveData("token", token);
                    myPreference.saveData("usermail", email);
                    Intent intent = new Intent(SignInActivity.this, ConnectionActivity.class);
                    // The token also goes in the extra, which ConnectionActivity reads before it
                    // falls back to preferences.
                    intent.putExtra("token", token);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Invalid email or password", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void displayError() {
                // A transport failure restores the button just as a result does, so the user can
                // try again.
                dialog.dismiss();
                btnSignIn.setEnabled(true);
                Toast.makeText(getApplicationContext(), "Login failed", Toast.LENGTH_LONG).show();
            }
        }.execute();
    }

    private void forget() {
        email = edEmail.getText().toString().trim();
        if (!validEmail(edEmail, email)) {
            return;
        }
        // Unlike login, no dialog is shown and no button is disabled while the reset request runs.
        new Forget_API(email, uid) {
            @Override
            public void displayResult(JSONObject result) throws JSONException {
                if (result.getInt("status") == 0) {
                    Toast.makeText(getApplicationContext(), "Password reset email sent", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "No account for this email", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void displayError() {
                Toast.makeText(getApplicationContext(), "Password reset failed", Toast.LENGTH_LONG).show();
            }
        }.execute();
    }

    /** Marks edEmail when email is no address; SignUpActivity checks its email the same way. */
    static boolean validEmail(EditText edEmail, String email) {
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            edEmail.setError("enter a valid email address");
            return false;
        }
        // The error is cleared on success, so a mark left by an earlier attempt goes away.
        edEmail.setError(null);
        return true;
    }
}
