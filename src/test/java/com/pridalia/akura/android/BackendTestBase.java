package com.pridalia.akura.android;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.WebCall.OkHTTPClient;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in on the port the JVM's proxy setting names, and waits for the app's
 * background calls by running the main looper.
 */
public abstract class BackendTestBase {
    protected BackendServer server;
    protected Application app;

    @Before
    public void startServer() {
        restartServer();
        app = RuntimeEnvironment.getApplication();
        // a device starts the manifest's providers with the app; Robolectric leaves it to the test
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the stand-in again, freshly seeded, after a test has stopped it to make calls fail. */
    protected void restartServer() {
        server = BackendServer.start(Integer.getInteger("http.proxyPort", 8765));
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    /** Stores the seeded parent's session, as sign-in does. */
    protected MyPreference signedIn() {
        MyPreference preference = MyPreference.getInstance(app);
        preference.saveData("token", "seed-token-parent");
        preference.saveData("usermail", "parent@example.com");
        preference.saveData("uid", "test-device");
        return preference;
    }

    /** Signs up, verifies and signs in a new account, which has no connections yet. */
    protected void newAccount() throws Exception {
        OkHTTPClient client = new OkHTTPClient();
        client.createAccount("new@example.com", "secret456", "test-device");
        client.accountVerify("new@example.com", server.verificationCode("new@example.com"), "test-device");
        signedIn().saveData("token", new JSONObject(client.login("new@example.com", "secret456", "test-device")).getString("token"));
    }

    /** Signs in and picks Kasun Perera (101, Akura), as the connection screen does. */
    protected MyPreference chosenStudent() {
        return chosen("101", "Kasun Perera", "Akura", "101");
    }

    /** Signs in and picks Nimali Silva (102, Westfield), the second connection. */
    protected MyPreference westfield() {
        return chosen("102", "Nimali Silva", "Example School - Westfield", "0");
    }

    private MyPreference chosen(String proID, String proName, String proSchool, String proImage) {
        MyPreference preference = signedIn();
        preference.saveData("proID", proID);
        preference.saveData("proName", proName);
        preference.saveData("proSchool", proSchool);
        preference.saveData("proImage", proImage);
        return preference;
    }

    /** Shows page index of a tabbed screen and returns its fragment's view. */
    protected View tab(AppCompatActivity screen, int index) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        pager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    protected static String started(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
