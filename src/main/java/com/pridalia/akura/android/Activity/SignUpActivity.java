/*
 * Two-step registration on one screen. signUp posts the email and password to Register_API; the
 * code that arrives by email is typed into edCode, and verify posts it with the email to
 * Verify_API. Each step reads and validates the email field again, so the code is checked against
 * whatever address is in the box at that moment. resend can be reached from tvResend and from the
 * wrong-code popup, and like verify it leaves the sign-up button alone. A verified account leads
 * to SignInActivity, not into the app.
 */
package com.pridalia.akura.android.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.Register_API;
import com.pridalia.akura.android.WebCall.ResendCode_API;
import com.pridalia.akura.android.WebCall.Verify_API;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates an account from an email and password, then verifies it with the code the server
 * emailed, then the user goes on to sign in.
 */
public class SignUpActivity extends AppCompatActivity {

    private EditText edEmail, edPassword, edCode;
    private Button btnSignUp, btnVerify;
    private TextView tvResend, tvSignIn;
    /**
     * email is overwritten by signUp, verify and resend alike; none of their callbacks read it.
     */
    private String email, uid;
    private MyPreference myPreference;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        initial();
        onclick();
    }

    private void initial() {
        edEmail = (EditText) findViewById(R.id.edEmail);
        edPassword = (EditText) findViewById(R.id.edPassword);
        edCode = (EditText) findViewById(R.id.edCode);
        btnSignUp = (Button) findViewById(R.id.btnSignUp);
        btnVerify = (Button) findViewById(R.id.btnVerify);
        tvResend = (TextView) findViewById(R.id.tvResend);
        tvSignIn = (TextView) findViewById(R.id.tvSignIn);
        myPreference = MyPreference.getInstance(getApplicationContext());
        // uid comes from preferences and goes with each of the three requests.
        uid = myPreference.getData("uid");
    }

    private void onclick() {
        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUp();
            }
        });
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify();
            }
        });
        tvResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resend();
            }
        });
        tvSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SignUpActivity.this, SignInActivity.class));
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                finish();
            }
        });
    }

    private void signUp() {
        email = edEmail.getText().toString().trim();
        String password = edPassword.getText().toString();
        // This is the same check SignInActivity uses, so both screens accept and mark addresses
        // alike.
        if (!SignInActivity.validEmail(edEmail, email)) {
            return;
        }
        // Only a minimum is enforced: a 5-character password such as "abc12" is rejected, and
        // "abc123" passes.
        if (password.length() <= 5) {
            edPassword.setError("between 6 and 10 alphanumeric characters");
            return;
        }
        edPassword.setError(null);
        // Disabled until a callback runs, so a second registration cannot start while one is
        // pending.
        btnSignUp.setEnabled(false);
        dialog = new ProgressDialog(SignUpActivity.this, R.style.AppTheme_Dark_Dialog);
        dialog.setIndeterminate(true);
        dialog.setMessage("Creating Account...");
        dialog.show();
        new Register_API(email, password, uid) {
            @Override
            public void displayResult(JSONObject result) throws JSONException {
                dialog.dismiss();
                btnSignUp.setEnabled(true);
                int status = result.getInt("status");
                // 0 means the code was sent and 202 means the account exists; any other status
                // falls through to the generic toast.
                if (status == 0) {
                    Toast.makeText(getApplicationContext(), "Verification code sent to your email", Toast.LENGTH_LONG).show();
                    // Focus moves to the code field, where the next step starts.
                    edCode.requestFocus();
                } else if (status == 202) {
                    // The email already has an account: its popup leads to sign in.
                    final Dialog popup = new Dialog(SignUpActivity.this);
                    // The title feature must be requested before setContentView, or the call
                    // fails.
                    popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    popup.setContentView(R.layout.email_exists_popup);
                    // The popup takes the full width and only the height its content needs.
                    popup.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    // A transparent window background lets the popup layout's own shape show
                    // through.
                    popup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    popup.show();
                    // tvSign lives in the popup's layout, so it is found through the popup and not
                    // through the activity.
                    TextView tvSign = (TextView) popup.findViewById(R.id.tvSign);
                    tvSign.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popup.dismiss();
                            startActivity(new Intent(SignUpActivity.this, SignInActivity.class));
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            finish();
                        }
                    });
                } else {
                    Toast.makeText(getApplicationContext(), "Sign up failed", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void displayError() {
                // On failure the button is enabled again so the user can retry.
                dialog.dismiss();
                btnSignUp.setEnabled(true);
                Toast.makeText(getApplicationContext(), "Sign up failed", Toast.LENGTH_LONG).show();
            }
        }.execute();
    }

    private void verify() {
        email = edEmail.getText().toString().trim();
        // The code is trimmed; the only local check is that it is not empty, and the server judges
        // the rest.
        String code = edCode.getText().toString().trim();
        if (!SignInActivity.validEmail(edEmail, email)) {
            return;
        }
        if (code.isEmpty()) {
            edCode.setError("enter the code from your email");
            return;
        }
        edCode.setError(null);
        dialog = new ProgressDialog(SignUpActivity.this, R.style.AppTheme_Dark_Dialog);
        dialog.setIndeterminate(true);
        dialog.setMessage("Verifying...");
        dialog.show();
        // Verify_API is given the email currently in the field, together with the code.
        new Verify_API(email, code, uid) {
            @Override
            public void displayResult(JSONObject result) throws JSONException {
                dialog.dismiss();
                if (result.getInt("status") == 0) {
                    Toast.makeText(getApplicationContext(), "Account verified, please sign in", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(SignUpActivity.this, SignInActivity.class));
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    finish();
                } else {
                    // Any status other than 0 opens the wrong-code popup. No separate message
                    // tells other server errors apart.
                    codeInvalid();
                }
            }

            @Override
            public void displayError() {
                // Only the dialog is closed; the user sees no message when the request fails.
                dialog.dismiss();
            }
        }.execute();
    }

    /**
     * The wrong-code popup: tvResend sends a new code, tvCancel closes it.
     */
    private void codeInvalid() {
        // Same popup setup as the email-exists popup in signUp: no title, full width, transparent
        // background.
        final Dialog popup = new Dialog(SignUpActivity.this);
        popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popup.setContentView(R.layout.code_invalid_popup);
        popup.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.show();
        TextView tvResendCode = (TextView) popup.findViewById(R.id.tvResend);
        TextView tvCancel = (TextView) popup.findViewById(R.id.tvCancel);
        tvResendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before resend, which may stop early and mark the email
                // field if it is invalid.
                popup.dismiss();
                resend();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
    }

    private void resend() {
        // The email is read again, so the code goes to whatever address the field holds now.
        email = edEmail.getText().toString().trim();
        if (!SignInActivity.validEmail(edEmail, email)) {
            return;
        }
        // No progress dialog; the outcome shows only as a toast.
        new ResendCode_API(email, uid) {
            @Override
            public void displayResult(JSONObject result) throws JSONException {
                if (result.getInt("status") == 0) {
                    Toast.makeText(getApplicationContext(), "Verification code sent to your email", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Resend code failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void displayError() {
                Toast.makeText(getApplicationContext(), "Resend code failed", Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }
}
