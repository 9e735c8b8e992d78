/*
 * Drives the account and connection screens end to end under Robolectric, against the backend and
 * helpers inherited from BackendTestBase (server, app, waitFor, started, signedIn and similar).
 * Each test builds a real activity, fills its views and clicks. It then polls until the
 * asynchronous web call has landed before checking the started Intent, toast, popup or saved
 * preference. Popups are reached only through ShadowDialog's latest dialog, so every popup check
 * looks at the newest dialog. Tests that stop the server restart it in finally, so later tests
 * find a live backend.
 */
package com.pridalia.akura.android;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridalia.akura.android.Activity.AboutActivity;
import com.pridalia.akura.android.Activity.AccountSettingActivity;
import com.pridalia.akura.android.Activity.AddConnectionActivity;
import com.pridalia.akura.android.Activity.AddNewConnectionActivity;
import com.pridalia.akura.android.Activity.ConnectionActivity;
import com.pridalia.akura.android.Activity.ConnectionSettingActivity;
import com.pridalia.akura.android.Activity.HelpAndSupportActivity;
import com.pridalia.akura.android.Activity.HomeActivity;
import com.pridalia.akura.android.Activity.SettingActivity;
import com.pridalia.akura.android.Activity.SignInActivity;
import com.pridalia.akura.android.Activity.SignUpActivity;
import com.pridalia.akura.android.Activity.SplashActivity;
import com.pridalia.akura.android.Activity.UpdateConnectionActivity;
import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.WebCall.OkHTTPClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends BackendTestBase {

    /** Waits until the latest dialog is a popup holding the view, and returns that view. */
    private View popupView(final int id) throws Exception {
        // All three conditions must hold at once. Requiring the view id stops the wait from
        // passing on an older dialog that is still latest before the new popup opens.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        // Looks the dialog up again instead of keeping a reference, so the view comes from
        // whichever dialog met the wait.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** Taps the button as a user can: only while it is enabled. */
    private static void press(View button) {
        // View.performClick fires the listener even when the view is disabled. This assertion is
        // what makes a test fail when a screen leaves its button disabled.
        assertTrue(button.isEnabled());
        button.performClick();
    }

    /** Links student103 at Eastbrook through an add-connection form; returns the screen it goes on to. */
    private Intent addStudent103(final Activity add) throws Exception {
        // The add form loads its school list over the network, so nothing is typed or pressed
        // until the list is in place.
        final Spinner spinner = add.findViewById(R.id.spinner);
        waitFor(() -> spinner.getCount() == 4); // the spinner itself, not only its list, has the schools
        assertEquals("Example School - Eastbrook", spinner.getAdapter().getItem(2));
        spinner.setSelection(2);
        // setSelection can post its selection callback. Idling the main looper runs that callback
        // before the form reads which school is chosen.
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) add.findViewById(R.id.edUserName)).setText("student103");
        ((TextView) add.findViewById(R.id.edPassword)).setText("pass103");
        // Uses press, so the add button must still be enabled at this point.
        press(add.findViewById(R.id.btnAddConnection));
        // peek leaves the Intent queued, so getNextStartedActivity can still return it below.
        waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
        assertEquals("Add Connection Success!", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity removes the Intent from the shadow's queue, so the caller
        // receives it exactly once.
        return shadowOf(add).getNextStartedActivity();
    }

    /** Adds student104 at Akura through an add-connection form: a wrong password, a locked profile, then a lost session. */
    private void refusalsShowTheirPopups(Activity add, TextView password) throws Exception {
        View button = add.findViewById(R.id.btnAddConnection);
        ((Spinner) add.findViewById(R.id.spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        press(button);
        // The wrong-password popup is found through its tvSGotit view, and clicking that view must
        // dismiss the dialog.
        popupView(R.id.tvSGotit).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With the correct password the request goes through again, and a different popup, found
        // through tvEDGotit, is expected.
        password.setText("pass104");
        press(button);
        popupView(R.id.tvEDGotit).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // forget receives the seed token in the e-mail field. The next press expects that token to
        // be no longer valid.
        new OkHTTPClient().forget("seed-token-parent", "test-device"); // the session ends elsewhere
        press(button);
        // The ended-session popup's tvVerifyAccount view is expected to lead to SignInActivity.
        popupView(R.id.tvVerifyAccount).performClick();
        assertEquals(SignInActivity.class.getName(), started(shadowOf(add).getNextStartedActivity()));
    }

    // ------------------------------------------------------------------ start

    @Test
    public void splashAsksForPermissionsOnceThenRoutes() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs one second of main-looper time so any delayed splash step has fired before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Manifest.permission.ACCESS_NETWORK_STATE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric also records the permission dialog as a started ACTION_REQUEST_PERMISSIONS
        // Intent. Consuming it here lets the later check read the routing Intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());

        // Robolectric does not answer permission requests, so the grant is delivered by calling
        // onRequestPermissionsResult directly with request code 1.
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_NETWORK_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(SignUpActivity.class.getName(), started(shadowOf(splash).getNextStartedActivity()));
        assertEquals("done", MyPreference.getInstance(app).getData("permission"));

        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A second splash, with the flag already saved, must not ask again, so its shadow records
        // no permission request at all.
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertEquals(SignUpActivity.class.getName(), started(shadowOf(again).getNextStartedActivity()));
    }

    @Test
    public void splashOfflineSaysSoAndRoutesWhenTheNetworkReturns() throws Exception {
        // signedIn returns the preference store, so the permission flag can be saved in the same
        // step and this splash skips the request.
        signedIn().saveData("permission", "done");
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ConnectivityManager manager = (ConnectivityManager) splash.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile and wifi are both marked disconnected, so every network type the splash might
        // check reports no connection.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("No Internet Access", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // Only wifi comes back. The wait relies on the same splash noticing this by itself and
        // routing without being rebuilt.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ConnectionActivity.class.getName(), started(next));
        // The stored session token is expected to travel into ConnectionActivity as the "token"
        // extra.
        assertEquals("seed-token-parent", next.getStringExtra("token"));
    }

    // ------------------------------------------------------------------ sign up

    @Test
    public void signUpVerifiesWithTheMailedCodeAndGoesToSignIn() throws Exception {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ((TextView) signUp.findViewById(R.id.edEmail)).setText("new.parent@example.com");
        ((TextView) signUp.findViewById(R.id.edPassword)).setText("secret456");
        signUp.findViewById(R.id.btnSignUp).performClick();
        // Waits for the toast text rather than a fixed delay, because the register call finishes
        // on another thread.
        waitFor(() -> "Verification code sent to your email".equals(ShadowToast.getTextOfLatestToast()));

        ((TextView) signUp.findViewById(R.id.edCode)).setText(server.verificationCode("new.parent@example.com"));
        signUp.findViewById(R.id.btnVerify).performClick();
        waitFor(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        assertEquals(SignInActivity.class.getName(), started(shadowOf(signUp).getNextStartedActivity()));
        assertEquals("Account verified, please sign in", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongCodeShowsItsPopupWhoseResendMailsANewCode() throws Exception {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ((TextView) signUp.findViewById(R.id.edEmail)).setText("new.parent@example.com");
        ((TextView) signUp.findViewById(R.id.edPassword)).setText("secret456");
        signUp.findViewById(R.id.btnSignUp).performClick();
        waitFor(() -> "Verification code sent to your email".equals(ShadowToast.getTextOfLatestToast()));

        ((TextView) signUp.findViewById(R.id.edCode)).setText("wrong");
        signUp.findViewById(R.id.btnVerify).performClick();
        // popupView waits for the wrong-code popup and returns its resend view. The dialog is also
        // kept so its state can be checked after the click.
        View resend = popupView(R.id.tvResend);
        Dialog popup = ShadowDialog.getLatestDialog();
        // Clears the earlier "sent" toast, so the wait below can only pass on the toast produced
        // by the resend.
        ShadowToast.reset();
        resend.performClick();
        // The resend click is expected to close the popup at once, before the new code arrives.
        assertFalse(popup.isShowing());
        waitFor(() -> "Verification code sent to your email".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void signUpRefusesBadInputAndOffersSignInForAKnownEmail() throws Exception {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        TextView email = signUp.findViewById(R.id.edEmail), password = signUp.findViewById(R.id.edPassword);
        // No "@", so the address must be refused locally with a field error before any request is
        // made.
        email.setText("parent.example.com");
        password.setText("secret123");
        signUp.findViewById(R.id.btnSignUp).performClick();
        assertEquals("enter a valid email address", email.getError().toString());
        email.setText("parent@example.com");
        // "abc12" has 5 characters, one below the minimum of 6.
        password.setText("abc12");
        signUp.findViewById(R.id.btnSignUp).performClick();
        assertEquals("between 6 and 10 alphanumeric characters", password.getError().toString());
        // Verify with an empty code field must also be refused locally.
        signUp.findViewById(R.id.btnVerify).performClick();
        assertEquals("enter the code from your email", ((TextView) signUp.findViewById(R.id.edCode)).getError().toString());
        // None of the three refusals may have opened a popup.
        assertNull(ShadowDialog.getLatestDialog());

        password.setText("secret123");
        signUp.findViewById(R.id.btnSignUp).performClick();
        popupView(R.id.tvSign).performClick();
        assertEquals(SignInActivity.class.getName(), started(shadowOf(signUp).getNextStartedActivity()));
    }

    // ------------------------------------------------------------------ sign in

    @Test
    public void signInSavesTheSessionAndOpensConnections() throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((TextView) signIn.findViewById(R.id.edEmail)).setText("parent@example.com");
        ((TextView) signIn.findViewById(R.id.edPassword)).setText("secret123");
        signIn.findViewById(R.id.btnSignIn).performClick();
        waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);

        Intent next = shadowOf(signIn).getNextStartedActivity();
        assertEquals(ConnectionActivity.class.getName(), started(next));
        // The token is whatever the server issued. The test checks only that it is non-empty and
        // that the same value is passed on as the extra.
        String token = MyPreference.getInstance(app).getData("token");
        assertFalse(token.isEmpty());
        assertEquals(token, next.getStringExtra("token"));
        assertEquals("parent@example.com", MyPreference.getInstance(app).getData("usermail"));
    }

    @Test
    public void signInSaysSoOnAWrongPasswordAndForgotPasswordMailsANewOne() throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        TextView email = signIn.findViewById(R.id.edEmail);
        email.setText("parent@example.com");
        ((TextView) signIn.findViewById(R.id.edPassword)).setText("wrong123");
        signIn.findViewById(R.id.btnSignIn).performClick();
        waitFor(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
        // A failed sign-in must leave no token saved.
        assertEquals("", MyPreference.getInstance(app).getData("token"));
        // The button must be enabled again so the user can retry.
        assertTrue(signIn.findViewById(R.id.btnSignIn).isEnabled());

        // Forgot password uses the address already in the field. Only a toast is expected, no
        // popup.
        signIn.findViewById(R.id.tvForget).performClick();
        waitFor(() -> "Password reset email sent".equals(ShadowToast.getTextOfLatestToast()));
        // The new password is generated, so only the fixed prefix of the latest mail to this
        // address is checked.
        assertTrue(server.lastMail("parent@example.com").startsWith("Your new password is "));

        email.setText("nobody@example.com");
        signIn.findViewById(R.id.tvForget).performClick();
        waitFor(() -> "No account for this email".equals(ShadowToast.getTextOfLatestToast()));
        email.setText("nobody");
        // An address without "@" must be refused locally, with the field error set before any
        // request.
        signIn.findViewById(R.id.tvForget).performClick();
        assertEquals("enter a valid email address", email.getError().toString());
    }

    // ------------------------------------------------------------------ connections

    @Test
    public void connectionsListTheStudentsAndPickingOneOpensHome() throws Exception {
        signedIn();
        ConnectionActivity screen = Robolectric.buildActivity(ConnectionActivity.class,
                new Intent(app, ConnectionActivity.class).putExtra("token", "seed-token-parent")).setup().get();
        final ListView list = screen.findViewById(R.id.lvConnection);
        waitFor(() -> list.getAdapter() != null);
        // The seed parent has two linked students on the test server.
        assertEquals(2, list.getAdapter().getCount());
        // getView builds row 1 directly, so its text views can be read without laying out or
        // scrolling the list.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Nimali Silva", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals("Example School - Westfield", ((TextView) row.findViewById(R.id.tvSchool)).getText().toString());

        // Position 1 and id 1 pick the second student, Nimali Silva.
        list.performItemClick(row, 1, 1);
        assertEquals(HomeActivity.class.getName(), started(shadowOf(screen).getNextStartedActivity()));
        MyPreference preference = MyPreference.getInstance(app);
        // The picked student's id, name, school and image are all expected in preferences, which
        // the Home test later relies on.
        assertEquals("102", preference.getData("proID"));
        assertEquals("Nimali Silva", preference.getData("proName"));
        assertEquals("Example School - Westfield", preference.getData("proSchool"));
        assertEquals("0", preference.getData("proImage"));
    }

    @Test
    public void connectionsOfflineShowTheRowsKeptFromTheLastLoad() throws Exception {
        signedIn();
        // This load runs while the server is up. It provides the rows that the offline screen
        // below is expected to show.
        final ListView first = Robolectric.buildActivity(ConnectionActivity.class).setup().get().findViewById(R.id.lvConnection);
        waitFor(() -> first.getAdapter() != null);
        // With the server stopped, a second screen can only show rows kept from the first load.
        server.stop();
        try {
            final ListView offline = Robolectric.buildActivity(ConnectionActivity.class).setup().get().findViewById(R.id.lvConnection);
            waitFor(() -> offline.getAdapter() != null);
            assertEquals(2, offline.getAdapter().getCount());
            assertEquals("Kasun Perera", ((TextView) offline.getAdapter().getView(0, null, offline).findViewById(R.id.tvName)).getText().toString());
        } finally {
            // Restarting in finally keeps later tests off a stopped backend, even when an
            // assertion above fails.
            restartServer();
        }
    }

    @Test
    public void connectionsWithNoneOpenAddConnectionAndWithABadTokenSignIn() throws Exception {
        newAccount();
        // newAccount is expected to leave a fresh account with no linked students signed in; its
        // token is read back here.
        String token = MyPreference.getInstance(app).getData("token");

        final ConnectionActivity none = Robolectric.buildActivity(ConnectionActivity.class,
                new Intent(app, ConnectionActivity.class).putExtra("token", token)).setup().get();
        // With no students, the screen is expected to move on to AddConnectionActivity by itself,
        // passing the same token.
        waitFor(() -> shadowOf(none).peekNextStartedActivity() != null);
        Intent next = shadowOf(none).getNextStartedActivity();
        assertEquals(AddConnectionActivity.class.getName(), started(next));
        assertEquals(token, next.getStringExtra("token"));

        // A token the server does not know must send the user back to sign in.
        final ConnectionActivity expired = Robolectric.buildActivity(ConnectionActivity.class,
                new Intent(app, ConnectionActivity.class).putExtra("token", "expired-token")).setup().get();
        waitFor(() -> shadowOf(expired).peekNextStartedActivity() != null);
        assertEquals(SignInActivity.class.getName(), started(shadowOf(expired).getNextStartedActivity()));
    }

    // ------------------------------------------------------------------ add a connection

    @Test
    public void addConnectionLinksAStudentAndReturnsToConnections() throws Exception {
        signedIn();
        Intent next = addStudent103(Robolectric.buildActivity(AddConnectionActivity.class,
                new Intent(app, AddConnectionActivity.class).putExtra("token", "seed-token-parent")).setup().get());
        assertEquals(ConnectionActivity.class.getName(), started(next));
        assertEquals("seed-token-parent", next.getStringExtra("token"));
        // The Intent returned by the add form builds the next screen, so that screen gets exactly
        // the extras the form sent.
        final ListView list = Robolectric.buildActivity(ConnectionActivity.class, next).setup().get().findViewById(R.id.lvConnection);
        waitFor(() -> list.getAdapter() != null);
        // Three rows: the two seed students plus the one just added, which is last at index 2.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Ravi Fernando", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void addConnectionRefusesEmptyFieldsNoSchoolAndShowsThePopupOfEachRefusal() throws Exception {
        signedIn();
        AddConnectionActivity add = Robolectric.buildActivity(AddConnectionActivity.class).setup().get();
        final Spinner spinner = add.findViewById(R.id.spinner);
        // Waits for all four spinner entries before any press, so the school list has arrived.
        waitFor(() -> spinner.getAdapter().getCount() == 4);
        Button button = add.findViewById(R.id.btnAddConnection);
        TextView username = add.findViewById(R.id.edUserName), password = add.findViewById(R.id.edPassword);
        // Only a password is set, so the username error and the failure toast are expected without
        // any request.
        password.setText("wrong");
        press(button);
        assertEquals("Add Connection failed", ShadowToast.getTextOfLatestToast());
        assertEquals("enter a username", username.getError().toString());
        username.setText("student104");
        // Then the username is filled and the password emptied, which moves the error to the
        // password field.
        password.setText("");
        press(button);
        assertEquals("enter valid password", password.getError().toString());
        password.setText("wrong");
        press(button);
        // Both fields are filled, but the spinner is still at its default position, which must
        // count as no school chosen.
        assertEquals("Please select school", ShadowToast.getTextOfLatestToast());
        // A local refusal must leave the button usable.
        assertTrue(button.isEnabled());
        refusalsShowTheirPopups(add, password);
    }

    @Test
    public void addNewConnectionLinksAStudentAndReturnsToManageConnections() throws Exception {
        signedIn();
        Intent next = addStudent103(Robolectric.buildActivity(AddNewConnectionActivity.class).setup().get());
        assertEquals(ConnectionSettingActivity.class.getName(), started(next));
        final ListView list = Robolectric.buildActivity(ConnectionSettingActivity.class, next).setup().get().findViewById(R.id.lvConnection);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("Ravi Fernando", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void addNewConnectionRefusesEmptyFieldsNoSchoolAndShowsThePopupOfEachRefusal() throws Exception {
        signedIn();
        AddNewConnectionActivity add = Robolectric.buildActivity(AddNewConnectionActivity.class).setup().get();
        final Spinner spinner = add.findViewById(R.id.spinner);
        waitFor(() -> spinner.getAdapter().getCount() == 4);
        Button button = add.findViewById(R.id.btnAddConnection);
        TextView username = add.findViewById(R.id.edUserName), password = add.findViewById(R.id.edPassword);
        // With both fields empty, both field errors are expected from a single press.
        press(button);
        assertEquals("Add Connection failed", ShadowToast.getTextOfLatestToast());
        assertEquals("enter a username", username.getError().toString());
        assertEquals("enter valid password", password.getError().toString());
        username.setText("student104");
        password.setText("wrong");
        press(button);
        assertEquals("Please select school", ShadowToast.getTextOfLatestToast());
        refusalsShowTheirPopups(add, password);
    }

    @Test
    public void addNewConnectionBeforeTheSchoolsArriveAsksForASchool() throws Exception {
        signedIn();
        server.stop(); // the school list never arrives
        AddNewConnectionActivity add = Robolectric.buildActivity(AddNewConnectionActivity.class).setup().get();
        ((TextView) add.findViewById(R.id.edUserName)).setText("student103");
        ((TextView) add.findViewById(R.id.edPassword)).setText("pass103");
        // Both fields are valid, but with no school list nothing can be chosen, so the school
        // toast is expected and the button stays enabled.
        press(add.findViewById(R.id.btnAddConnection));
        assertEquals("Please select school", ShadowToast.getTextOfLatestToast());
        assertTrue(add.findViewById(R.id.btnAddConnection).isEnabled());
    }

    @Test
    public void failedRequestsCloseTheirDialogsAndLetTheUserTryAgain() throws Exception {
        signedIn();
        // All four forms get valid input while the server is up, so each later press passes local
        // checks and can fail only on the network.
        AccountSettingActivity account = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        ((TextView) account.findViewById(R.id.edCurrentPassword)).setText("secret123");
        ((TextView) account.findViewById(R.id.edNewPassword)).setText("newpass1");
        ((TextView) account.findViewById(R.id.edNewCPassword)).setText("newpass1");
        HelpAndSupportActivity help = Robolectric.buildActivity(HelpAndSupportActivity.class).setup().get();
        ((TextView) help.findViewById(R.id.txtName)).setText("Sunil Perera");
        ((TextView) help.findViewById(R.id.txtEmail)).setText("parent@example.com");
        ((TextView) help.findViewById(R.id.txtMessage)).setText("The timetable does not open.");
        Activity[] forms = {Robolectric.buildActivity(AddConnectionActivity.class).setup().get(),
                Robolectric.buildActivity(AddNewConnectionActivity.class).setup().get()};
        for (Activity add : forms) {
            Spinner spinner = add.findViewById(R.id.spinner);
            // The add forms wait for their school lists before the server stops, so position 2 can
            // be selected.
            waitFor(() -> spinner.getAdapter().getCount() == 4);
            spinner.setSelection(2);
            ((TextView) add.findViewById(R.id.edUserName)).setText("student103");
            ((TextView) add.findViewById(R.id.edPassword)).setText("pass103");
        }
        server.stop();
        try {
            for (View button : new View[]{account.findViewById(R.id.btnUpdate), help.findViewById(R.id.btnSend),
                    forms[0].findViewById(R.id.btnAddConnection), forms[1].findViewById(R.id.btnAddConnection)}) {
                press(button);
                // Each press is expected to open a dialog that closes once its request fails. The
                // wait ends when the latest dialog is no longer showing.
                waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
                // After the failure the button must be enabled again, so the user can try once
                // more.
                assertTrue(button.isEnabled());
            }
        } finally {
            restartServer();
        }
    }

    // ------------------------------------------------------------------ manage connections

    @Test
    public void manageConnectionsListsThemAndOpensAddAndUpdate() throws Exception {
        signedIn();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // In settings the lvConnection id names a clickable entry, and clicking it is expected to
        // open connection management.
        setting.findViewById(R.id.lvConnection).performClick();
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(ConnectionSettingActivity.class.getName(), started(next));

        ConnectionSettingActivity manage = Robolectric.buildActivity(ConnectionSettingActivity.class, next).setup().get();
        final ListView list = manage.findViewById(R.id.lvConnection);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Kasun Perera", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvName)).getText().toString());
        // A null view and position 0 are enough to open the update screen for the first row.
        list.performItemClick(null, 0, 0);
        assertEquals(UpdateConnectionActivity.class.getName(), started(shadowOf(manage).getNextStartedActivity()));
        // The manage screen's add button is expected to open the second add form, not the first.
        manage.findViewById(R.id.btnAddConnection).performClick();
        assertEquals(AddNewConnectionActivity.class.getName(), started(shadowOf(manage).getNextStartedActivity()));
    }

    // ------------------------------------------------------------------ switch student on Home

    @Test
    public void homeSpinnerShowsTheStoredStudentAndSwitchesStudent() throws Exception {
        MyPreference preference = westfield(); // the second connection: Home must not jump to the first
        // the framework's own selection, as on a phone: Robolectric's default calls the listener itself
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            final Spinner spinner = home.findViewById(R.id.spinner);
            final TextView name = home.findViewById(R.id.tvProName);
            final ImageView photo = home.findViewById(R.id.tvProImage);
            // Three entries: the two students, then a Manage Connections item at the end.
            waitFor(() -> spinner.getCount() == 3);
            assertEquals("Kasun Perera", spinner.getItemAtPosition(0));
            assertEquals("Manage Connections", spinner.getItemAtPosition(2));
            waitFor(() -> "Nimali Silva".equals(spinner.getSelectedItem()));
            waitFor(() -> { // image "0": the bundled 48 px profile drawable; Picasso hands it over after a delay
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 48;
            });
            assertEquals("Nimali Silva", name.getText().toString());
            // Opening Home must not overwrite the stored profile id of the chosen student.
            assertEquals("102", preference.getData("proID"));

            // Goes through the framework selection path enabled above, so Home's listener runs as
            // it would on a phone.
            spinner.setSelection(0);
            // Switching is expected to update the name, the school and the stored profile id
            // together.
            waitFor(() -> name.getText().toString().equals("Kasun Perera"));
            assertEquals("Akura", ((TextView) home.findViewById(R.id.tvSchool)).getText().toString());
            assertEquals("101", preference.getData("proID"));
            waitFor(() -> { // the server's 32 px photo
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 32;
            });

            // The last entry is an action rather than a student: choosing it opens connection
            // management.
            spinner.setSelection(2);
            waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
            assertEquals(ConnectionSettingActivity.class.getName(), started(shadowOf(home).getNextStartedActivity()));
        } finally {
            // Cleared in finally, so later tests get Robolectric's default spinner behaviour
            // again.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    // ------------------------------------------------------------------ change password

    @Test
    public void changePasswordFromSettingsUpdatesTheAccount() throws Exception {
        signedIn();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.lvAccount).performClick();
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(AccountSettingActivity.class.getName(), started(next));

        AccountSettingActivity account = Robolectric.buildActivity(AccountSettingActivity.class, next).setup().get();
        ((TextView) account.findViewById(R.id.edCurrentPassword)).setText("secret123");
        ((TextView) account.findViewById(R.id.edNewPassword)).setText("newpass1");
        ((TextView) account.findViewById(R.id.edNewCPassword)).setText("newpass1");
        account.findViewById(R.id.btnUpdate).performClick();
        // The heading is read from the latest dialog while it is still showing, before gotIt
        // closes it.
        View gotIt = popupView(R.id.tvEDGotit);
        assertEquals("Your account has been updated successfully!",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvHead)).getText().toString());
        // A direct login with the new password must return status 0, which shows the change
        // reached the server.
        assertEquals(0, new JSONObject(new OkHTTPClient().login("parent@example.com", "newpass1", "test-device")).getInt("status"));
        gotIt.performClick();
        // Closing the success popup is expected to return the user to SettingActivity.
        assertEquals(SettingActivity.class.getName(), started(shadowOf(account).getNextStartedActivity()));
    }

    @Test
    public void changePasswordRefusesShortOrUnmatchedPasswords() {
        signedIn();
        AccountSettingActivity account = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        TextView current = account.findViewById(R.id.edCurrentPassword), fresh = account.findViewById(R.id.edNewPassword),
                confirm = account.findViewById(R.id.edNewCPassword);
        // "abc12" has 5 characters, so the current password is refused locally.
        current.setText("abc12");
        fresh.setText("newpass1");
        confirm.setText("newpass1");
        account.findViewById(R.id.btnUpdate).performClick();
        assertEquals("enter a valid password", current.getError().toString());
        assertEquals("Change Password failed", ShadowToast.getTextOfLatestToast());

        current.setText("secret123");
        fresh.setText("abc12");
        confirm.setText("abc12");
        account.findViewById(R.id.btnUpdate).performClick();
        assertEquals("between 6 and 10 alphanumeric characters", fresh.getError().toString());

        // newpass1 and newpass2 differ, so the confirm field gets the mismatch error.
        fresh.setText("newpass1");
        confirm.setText("newpass2");
        account.findViewById(R.id.btnUpdate).performClick();
        assertEquals("Password Do not match", confirm.getError().toString());

        // An 11-character pair, one over the maximum of 10, must also be refused before any
        // request.
        fresh.setText("newpassword");
        confirm.setText("newpassword");
        account.findViewById(R.id.btnUpdate).performClick();
        assertEquals("Password Do not match", confirm.getError().toString());
        // None of the four refusals opened a popup, and the button remains usable.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(account.findViewById(R.id.btnUpdate).isEnabled());
    }

    @Test
    public void changePasswordWithAWrongCurrentPasswordOffersSignIn() throws Exception {
        signedIn();
        AccountSettingActivity account = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        ((TextView) account.findViewById(R.id.edCurrentPassword)).setText("wrong123");
        ((TextView) account.findViewById(R.id.edNewPassword)).setText("newpass1");
        ((TextView) account.findViewById(R.id.edNewCPassword)).setText("newpass1");
        account.findViewById(R.id.btnUpdate).performClick();
        // A wrong current password is expected to bring the popup whose tvSign view leads to sign
        // in.
        popupView(R.id.tvSign).performClick();
        assertEquals(SignInActivity.class.getName(), started(shadowOf(account).getNextStartedActivity()));
        // The failed attempt must leave the old password working.
        assertEquals(0, new JSONObject(new OkHTTPClient().login("parent@example.com", "secret123", "test-device")).getInt("status"));
    }

    // ------------------------------------------------------------------ help and support

    @Test
    public void helpSendsTheMessageAndShowsItsPopup() throws Exception {
        signedIn();
        HelpAndSupportActivity help = Robolectric.buildActivity(HelpAndSupportActivity.class).setup().get();
        ((TextView) help.findViewById(R.id.txtName)).setText("Sunil Perera");
        ((TextView) help.findViewById(R.id.txtEmail)).setText("parent@example.com");
        ((TextView) help.findViewById(R.id.txtMessage)).setText("The timetable does not open.");
        help.findViewById(R.id.btnSend).performClick();
        // The success popup's tvSignin view is expected to lead to HomeActivity.
        popupView(R.id.tvSignin).performClick();
        assertEquals(HomeActivity.class.getName(), started(shadowOf(help).getNextStartedActivity()));
    }

    @Test
    public void helpRefusesABadEmailCutsTheMessageAt200AndOffersSignInForAnEndedSession() throws Exception {
        signedIn();
        HelpAndSupportActivity help = Robolectric.buildActivity(HelpAndSupportActivity.class).setup().get();
        TextView email = help.findViewById(R.id.txtEmail), message = help.findViewById(R.id.txtMessage);
        ((TextView) help.findViewById(R.id.txtName)).setText("Sunil Perera");
        email.setText("parent@");
        // new char[250] holds 250 NUL characters and replace turns each into 'a'. The next line
        // then shows that the field keeps only 200.
        message.setText(new String(new char[250]).replace('\0', 'a'));
        assertEquals(200, message.getText().length());
        help.findViewById(R.id.btnSend).performClick();
        assertEquals("enter a valid email address", email.getError().toString());
        // A local refusal shows the failure toast and no popup.
        assertEquals("Message Sending failed", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        email.setText("parent@example.com");
        new OkHTTPClient().forget("seed-token-parent", "test-device"); // the session ends elsewhere
        help.findViewById(R.id.btnSend).performClick();
        // With the session ended elsewhere, the send is expected to bring the popup whose
        // tvVerifyAccount view leads to sign in.
        popupView(R.id.tvVerifyAccount).performClick();
        assertEquals(SignInActivity.class.getName(), started(shadowOf(help).getNextStartedActivity()));
    }

    // ------------------------------------------------------------------ about

    @Test
    public void aboutShowsTheVersionAndStartsTheWebAndPhoneIntents() {
        signedIn();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version text shown is expected to be "1.0.0".
        assertEquals("1.0.0", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
        about.findViewById(R.id.txtWeb).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.vendor.example", web.getDataString());
        about.findViewById(R.id.txtPhone).performClick(); // not yet allowed to call: asks first
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(about).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric also records the permission request as a started Intent; it is consumed here
        // so the next read is the call Intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(about).getNextStartedActivity().getAction());
        // Once CALL_PHONE is granted, checkSelfPermission reports it held, so the second tap is
        // expected to start the call directly.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        about.findViewById(R.id.txtPhone).performClick();
        Intent call = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0005550100", call.getDataString());
    }

    // ------------------------------------------------------------------ sign out

    @Test
    public void signOutFromHomeEndsTheSessionAndSplashThenRoutesToSignUp() throws Exception {
        // chosenStudent returns the preference store. The permission flag is saved on it so the
        // later splash skips its request.
        chosenStudent().saveData("permission", "done");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Calling onOptionsItemSelected with a RoboMenuItem stands in for tapping the sign-out
        // menu entry.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_sign_out));
        assertEquals("", MyPreference.getInstance(app).getData("token"));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started(next));
        final OkHTTPClient client = new OkHTTPClient();
        // The server-side logout can finish after the screen has moved on. The test polls until
        // the seed token's profile list answers with status 2.
        waitFor(() -> new JSONObject(client.prolist("seed-token-parent", "test-device")).getInt("status") == 2);

        // The splash is built from the Intent that Home sent. With no token stored it is expected
        // to route to sign up.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(SignUpActivity.class.getName(), started(shadowOf(splash).getNextStartedActivity()));
    }

    @Test
    public void signOutFromTheOtherScreensClearsTheTokenAndReturnsToSplash() {
        Class<?>[] screens = {ConnectionSettingActivity.class, AddNewConnectionActivity.class, SettingActivity.class,
                UpdateConnectionActivity.class, AccountSettingActivity.class, HelpAndSupportActivity.class, AboutActivity.class};
        for (Class<?> screen : screens) {
            // signedIn runs every round because the previous round's sign-out cleared the token.
            signedIn();
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen).setup().get();
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_sign_out));
            // The screen's name is the assertion message, so a failure names the screen whose
            // sign-out went wrong.
            assertEquals(screen.getSimpleName(), "", MyPreference.getInstance(app).getData("token"));
            assertEquals(screen.getSimpleName(), SplashActivity.class.getName(), started(shadowOf(activity).getNextStartedActivity()));
        }
    }
}
