package com.pridalia.akura.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.pridalia.akura.android.Activity.HomeActivity;
import com.pridalia.akura.android.Activity.NotifictionActivity;
import com.pridalia.akura.android.Activity.SplashActivity;
import com.pridalia.akura.android.Activity.ViewNotificationActivity;
import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.Notifications.MyFirebaseMessagingService;
import com.pridalia.akura.android.WebCall.OkHTTPClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends BackendTestBase {

    /** Opens the list (through the intent given, if any) and waits for its rows. */
    private NotifictionActivity list(Intent intent) throws Exception {
        // If the intent is null, Robolectric builds its own launch intent for the activity.
        final NotifictionActivity activity = Robolectric.buildActivity(NotifictionActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter is null until the load has answered, so a non-null adapter means the
                // rows are in place.
                return ((ListView) activity.findViewById(R.id.list)).getAdapter() != null;
            }
        });
        return activity;
    }

    @Test
    public void homeBottomBarListsNotifications() throws Exception {
        chosenStudent();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_notification);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(NotifictionActivity.class.getName(), started(next));

        // Opens the list with the very intent the home screen sent, not a default one.
        ListView listView = (ListView) list(next).findViewById(R.id.list);
        assertEquals(3, listView.getAdapter().getCount());
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("Kasun Perera", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Class Teacher", ((TextView) row.findViewById(R.id.tvFrom)).getText().toString());
        // The expected time is the day before today as dd/MM/yyyy, then two spaces, then 08:00.
        // That is how the first seeded notification is shown.
        assertEquals(LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + "  08:00",
                ((TextView) row.findViewById(R.id.tvTime)).getText().toString());
        // The loading dialog must have been dismissed once the rows were shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void listAfterPushRestoresStudentFromConnections() throws Exception {
        // as a push leaves them: the student's id and school id, no name or photo
        MyPreference preference = signedIn();
        preference.saveData("proID", "101");
        preference.saveData("proName", "0");
        preference.saveData("proSchool", "1");
        preference.saveData("proImage", "0");
        // Opens the list with "0" for the student name, which is the value a push leaves behind.
        list(null);
        // Rows can appear before the name has been restored, so this polls the preference itself
        // until it is no longer "0".
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !MyPreference.getData("proName").equals("0");
            }
        });
        // With only id 101 and school "1" known, the name, school name and image are all filled in
        // from the account's connections.
        assertEquals("Kasun Perera", MyPreference.getData("proName"));
        assertEquals("Akura", MyPreference.getData("proSchool"));
        assertEquals("101", MyPreference.getData("proImage"));
    }

    @Test
    public void tappingRowMarksItReadAndShowsIt() throws Exception {
        chosenStudent();
        final NotifictionActivity activity = list(null);
        ListView listView = (ListView) activity.findViewById(R.id.list);
        // Clicks the first row at position 0 with id 0, as a touch would.
        listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
        // The detail screen opens only after the click's call has answered, so this waits for a
        // started activity to appear.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewNotificationActivity.class.getName(), started(next));
        // Asks the backend directly to confirm that notification 1, the first row, now has status
        // 1.
        JSONObject first = new JSONObject(new OkHTTPClient().recentNotification("seed-token-parent", "test-device"))
                .getJSONArray("notifications").getJSONObject(0);
        assertEquals(1, first.getInt("id"));
        assertEquals(1, first.getInt("status"));

        // Builds the detail screen from the click's intent, so the text it shows comes only from
        // what that intent and the preferences carry.
        ViewNotificationActivity view = Robolectric.buildActivity(ViewNotificationActivity.class, next).setup().get();
        assertEquals("Term test timetable is now available.", ((TextView) view.findViewById(R.id.tvMessage)).getText().toString());
        assertEquals("Kasun Perera", ((TextView) view.findViewById(R.id.tvTo)).getText().toString());
        assertEquals("Class Teacher", ((TextView) view.findViewById(R.id.tvFrom)).getText().toString());
        assertEquals(LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + "  08:00",
                ((TextView) view.findViewById(R.id.tvDate)).getText().toString());
    }

    @Test
    public void accountWithoutNotificationsGetsEmptyList() throws Exception {
        // A new account has no connections, so the list gets an adapter with no rows.
        newAccount();

        NotifictionActivity activity = list(null);
        assertEquals(0, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedMarkOpensNothing() throws Exception {
        chosenStudent();
        NotifictionActivity activity = list(null);
        ListView listView = (ListView) activity.findViewById(R.id.list);
        // Stops the server only after the rows have loaded, so that only the mark call fails.
        server.stop();
        listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
        // the app's calls run one after another: this one ends once the mark has been answered
        final AtomicBoolean after = new AtomicBoolean();
        // This runnable waits behind the mark task, so once after is true the failed mark has run
        // its course off the main thread.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            public void run() {
                after.set(true);
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return after.get();
            }
        });
        // Runs any result the failed call posted to the main thread before checking that nothing
        // was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Nothing for the detail screen was stored, and a key that was never saved reads as "".
        assertEquals("", MyPreference.getData("tvMessage"));
        restartServer();
    }

    @Test
    public void failedLoadClosesItsDialog() throws Exception {
        chosenStudent();
        server.stop();
        // The finally block restarts the server even if the wait times out, which would otherwise
        // leave the after-step with a stopped server.
        try {
            Robolectric.buildActivity(NotifictionActivity.class).setup();
            // The dialog must close even when the load fails, or the screen would stay blocked.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            restartServer();
        }
    }

    @Test
    public void pushStoresStudentAndShowsNotification() {
        signedIn();
        // Only signedIn is called, so no student is chosen. The push carries a title, a body and
        // the school_id and profile_id data keys.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent().putExtra(RemoteMessage.EXTRA_TITLE, "Kasun Perera")
                .putExtra(RemoteMessage.EXTRA_BODY, "Term test timetable is out.").putExtra("school_id", "1")
                .putExtra("profile_id", "101")).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        // Android 8+ shows a notification only on a channel that exists
        assertNotNull(manager.getNotificationChannel(shown.get(0).getChannelId()));
        assertEquals("Kasun Perera", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Term test timetable is out.", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification should open the list screen.
        assertEquals(NotifictionActivity.class.getName(), started(shadowOf(shown.get(0).contentIntent).getSavedIntent()));
        // The push stores the profile id and school id but resets the name to "0". The list screen
        // later fills it in from the connections, as listAfterPushRestoresStudentFromConnections
        // checks.
        assertEquals("101", MyPreference.getData("proID"));
        assertEquals("1", MyPreference.getData("proSchool"));
        assertEquals("0", MyPreference.getData("proName"));
    }

    @Test
    public void pushWithoutDataClearsStudentAndStillShows() {
        chosenStudent();
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent().putExtra(RemoteMessage.EXTRA_TITLE, "School news")
                .putExtra(RemoteMessage.EXTRA_BODY, "Sports day is on Friday.")).create().startCommand(0, 1);
        // Without data keys the notification is still shown.
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        // The chosen student's id and school become "", and the name is reset to "0" as with any
        // push.
        assertEquals("", MyPreference.getData("proID"));
        assertEquals("", MyPreference.getData("proSchool"));
        assertEquals("0", MyPreference.getData("proName"));
    }

    @Test
    public void splashStoresPushTokenAsUid() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The splash screen saves the current instance token under uid, the key that signedIn
        // otherwise fills with "test-device".
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), MyPreference.getData("uid"));
    }
}
