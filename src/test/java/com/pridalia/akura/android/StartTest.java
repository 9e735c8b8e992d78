/*
 * Robolectric tests of where the splash screen sends the user on start. Without a stored sign-in
 * it goes to sign-up, after signedIn() it goes to the connections screen, and on a device with
 * only a connected Wi-Fi network it goes to sign-up. Each test sets up its state first and then
 * calls launch(). It then reads the class name of the next started activity through started().
 */
package com.pridalia.akura.android;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.pridalia.akura.android.Activity.ConnectionActivity;
import com.pridalia.akura.android.Activity.SignUpActivity;
import com.pridalia.akura.android.Activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends BackendTestBase {

    private SplashActivity launch() {
        // Permissions are granted before the activity is built, so permission checks made during
        // setup already pass. launch() therefore must be called after any state a test prepares,
        // because the splash reads that state while it is built.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling the main looper for one second of virtual time runs every task posted with a
        // delay up to that span. Any screen the splash starts after a delay has then been queued
        // before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return splash;
    }

    @Test
    public void withoutTokenSplashStartsSignUp() {
        SplashActivity splash = launch();
        assertEquals(SignUpActivity.class.getName(), started(shadowOf(splash).getNextStartedActivity()));
    }

    @Test
    public void withTokenSplashStartsConnections() {
        // signedIn() runs before launch() so that the sign-in state exists when the splash chooses
        // its next screen.
        signedIn();
        SplashActivity splash = launch();
        assertEquals(ConnectionActivity.class.getName(), started(shadowOf(splash).getNextStartedActivity()));
    }

    @Test
    public void onAWifiOnlyTabletSplashStartsSignUp() {
        // The connectivity setup must come before launch(). A null entry for the mobile type plus
        // a connected Wi-Fi entry describes a Wi-Fi-only device. The expected outcome is the same
        // as with no sign-in.
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // no mobile radio
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        SplashActivity splash = launch();
        assertEquals(SignUpActivity.class.getName(), started(shadowOf(splash).getNextStartedActivity()));
    }
}
