/*
 * Robolectric tests that drive the transport screens against a live backend. The flow runs from
 * the home hub to the transport cards, then the children list, then either the trip list (pickup
 * or unavailability) or the bus status map. Most tests prepare state in a fixed order before
 * building a screen: first a signed-in account with a chosen child, then a location fix and its
 * permission, then the intent extras. The status and controller fields carry the last built screen
 * between a test and its helpers, and the @After hook uses status to stop the timer.
 */
package com.pridalia.akura.android;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.pridalia.akura.android.Activity.HomeActivity;
import com.pridalia.akura.android.Activity.SignInActivity;
import com.pridalia.akura.android.Activity.Transport.StatusActivity;
import com.pridalia.akura.android.Activity.Transport.StudentsActivity;
import com.pridalia.akura.android.Activity.Transport.TasksActivity;
import com.pridalia.akura.android.Activity.Transport.TransportActivity;
import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.WebCall.OkHTTPClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Timer;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TransportTest extends BackendTestBase {

    /**
     * Base address of the backend's service scripts, called directly in the unavailability test to
     * set up and then read back server state outside the app.
     */
    private static final String SERVICES = "http://transport-backend.example/akura_transport/services/";
    private StatusActivity status;
    /**
     * Controller of the most recently built screen, kept so tests can pause and stop it, or fetch
     * the current activity after a permission grant restarts it.
     */
    private ActivityController<? extends Activity> controller;

    @After
    public void stopPolling() {
        // a StatusActivity left started keeps its five-second fleet poll; stop it so it cannot reach later tests
        if (status != null) {
            // The timer is read by its field name through reflection, so renaming it in
            // StatusActivity breaks this hook at run time rather than at compile time; cancel
            // drops any scheduled poll.
            ReflectionHelpers.<Timer>getField(status, "timer").cancel();
        }
    }

    /** Signs in with Kasun chosen, puts the phone at Akura's gate (on the best provider Robolectric offers),
     *  opens the screen with Kasun's extras as StudentsActivity passes them and waits for the list's rows (list 0: none). */
    private <T extends Activity> T open(Class<T> screen, final int list, String tag, String transportId) throws Exception {
        // The order matters: the account must exist before the screen loads its data.
        chosenStudent();
        // The location must be in place before start, because the screen reads its fix while being
        // set up.
        atTheGate();
        // Delegates to start, which needs the account and location that the two calls above
        // prepared.
        return start(screen, list, tag, transportId);
    }

    /**
     * Grants fine location and plants a last known fix, which the server later turns into the bus
     * distance.
     */
    private void atTheGate() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // getBestProvider with enabledOnly true names an enabled provider, and the fix is stored
        // under that name, so a screen asking a different provider finds no fix.
        Location here = new Location(manager.getBestProvider(new Criteria(), true));
        here.setLatitude(6.8649);
        here.setLongitude(79.8997);
        shadowOf(manager).setLastKnownLocation(here.getProvider(), here);
    }

    /** Opens the screen as open does, with the location and its permission as the test left them. */
    private <T extends Activity> T start(Class<T> screen, final int list, String tag, String transportId) throws Exception {
        // Every extra except tag and transport_id is fixed to the first child's values; setup runs
        // the activity through create, start and resume before returning.
        ActivityController<T> built = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("tag", tag)
                .putExtra("akura_id", "101").putExtra("parent_id", "301").putExtra("transport_id", transportId)
                .putExtra("name", "Kasun Perera").putExtra("school", "Akura").putExtra("image", "101")).setup();
        controller = built;
        final T activity = built.get();
        // A list id of 0 skips the wait, which the status screen needs because it has no list.
        if (list != 0) {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // A child count above zero means at least one row is attached, which row()
                    // needs before it can find views.
                    return ((RecyclerView) activity.findViewById(list)).getChildCount() > 0;
                }
            });
        }
        return activity;
    }

    /** The view with this id in the list's row at position, or null while that row is not laid out. */
    private static View row(Activity activity, int list, int position, int id) {
        // findViewHolderForAdapterPosition gives null for a position not yet bound, so callers
        // inside waitFor treat null as "not ready yet" rather than failing.
        RecyclerView.ViewHolder holder = ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView.findViewById(id);
    }

    @Test
    public void ehubOpensTransportWhoseCardsOpenTheChildrenList() {
        chosenStudent();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.action_ehub).performClick();
        // Clicking the hub action must queue an intent for TransportActivity; that screen is then
        // built separately below.
        assertEquals(TransportActivity.class.getName(), started(shadowOf(home).getNextStartedActivity()));

        TransportActivity transport = Robolectric.buildActivity(TransportActivity.class).setup().get();
        int[] cards = {R.id.card_view_request, R.id.card_view_track, R.id.card_view_unavailability};
        String[] tags = {"pickup", "track", "unavailability"};
        // Each click queues one intent and getNextStartedActivity consumes it, so the cards are
        // checked strictly in order, each against its own tag.
        for (int i = 0; i < cards.length; i++) {
            transport.findViewById(cards[i]).performClick();
            Intent next = shadowOf(transport).getNextStartedActivity();
            assertEquals(StudentsActivity.class.getName(), started(next));
            assertEquals(tags[i], next.getStringExtra("tag"));
        }
    }

    @Test
    public void childrenAreListedAndATransportChildsCardOpensItsTrips() throws Exception {
        StudentsActivity students = open(StudentsActivity.class, R.id.my_recycler_students, "pickup", null);
        // Two children are listed, but child_data below holds one; only that child has transport,
        // which is why the row 1 click starts nothing.
        assertEquals(2, ((RecyclerView) students.findViewById(R.id.my_recycler_students)).getAdapter().getItemCount());
        assertEquals("Kasun Perera", ((TextView) row(students, R.id.my_recycler_students, 0, R.id.text_name)).getText().toString());
        assertEquals("Akura", ((TextView) row(students, R.id.my_recycler_students, 0, R.id.text_school)).getText().toString());
        // the server matched the father's NIC and the children it decoded from the salted "validate" body
        JSONArray childData = new JSONArray(MyPreference.getInstance(app).getData("child_data"));
        assertEquals(1, childData.length());
        assertEquals("401", childData.getJSONObject(0).getJSONObject("child").getString("id"));

        row(students, R.id.my_recycler_students, 1, R.id.cardlist_item).performClick(); // Nimali has no transport
        assertNull(shadowOf(students).getNextStartedActivity());
        row(students, R.id.my_recycler_students, 0, R.id.cardlist_item).performClick();
        Intent next = shadowOf(students).getNextStartedActivity();
        assertEquals(TasksActivity.class.getName(), started(next));
        String[] extras = {"tag", "pickup", "akura_id", "101", "parent_id", "301", "transport_id", "401",
                "name", "Kasun Perera", "school", "Akura", "image", "101"};
        // The extras array alternates key and value, so the loop steps by two and compares the
        // value at i + 1 with the extra named at i.
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i + 1], next.getStringExtra(extras[i]));
        }
    }

    @Test
    public void trackCardOpensTheBusStatus() throws Exception {
        StudentsActivity students = open(StudentsActivity.class, R.id.my_recycler_students, "track", null);
        row(students, R.id.my_recycler_students, 0, R.id.cardlist_item).performClick();
        Intent next = shadowOf(students).getNextStartedActivity();
        assertEquals(StatusActivity.class.getName(), started(next));
        assertEquals("101", next.getStringExtra("akura_id"));
        assertEquals("301", next.getStringExtra("parent_id"));
        assertEquals("401", next.getStringExtra("transport_id"));
    }

    @Test
    public void accountWithoutConnectionsClosesTheLoadingDialog() throws Exception {
        newAccount();
        // A fresh account with no linked children: the test passes once a dialog exists and is no
        // longer showing.
        Robolectric.buildActivity(StudentsActivity.class, new Intent(app, StudentsActivity.class).putExtra("tag", "pickup")).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog loading = ShadowDialog.getLatestDialog();
                return loading != null && !loading.isShowing();
            }
        });
    }

    @Test
    public void invalidTokenPopupLeadsToSignIn() throws Exception {
        // chosenStudent hands back the preference store, so the saved token is overwritten before
        // the screen sends its first request.
        chosenStudent().saveData("token", "expired-token");
        StudentsActivity students = Robolectric.buildActivity(StudentsActivity.class,
                new Intent(app, StudentsActivity.class).putExtra("tag", "pickup")).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog popup = ShadowDialog.getLatestDialog();
                return popup != null && popup.findViewById(R.id.tvVerifyAccount) != null;
            }
        });
        // Tapping the popup's verify view must both start sign-in and finish the children list.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvVerifyAccount).performClick();
        assertEquals(SignInActivity.class.getName(), started(shadowOf(students).getNextStartedActivity()));
        assertTrue(students.isFinishing());
    }

    @Test
    public void pickupConfirmsEveryTickedTrip() throws Exception {
        final TasksActivity tasks = open(TasksActivity.class, R.id.list_task, "pickup", "401");
        assertEquals("Morning pickup", ((TextView) row(tasks, R.id.list_task, 0, R.id.text_title)).getText().toString());
        assertEquals("Nuwan Bandara - WP-KA-1234", ((TextView) row(tasks, R.id.list_task, 0, R.id.text_driver)).getText().toString());
        // Both rows are ticked before Confirm so that one tap sends two confirmations.
        row(tasks, R.id.list_task, 0, R.id.check_stu).performClick();
        row(tasks, R.id.list_task, 1, R.id.check_stu).performClick();
        tasks.findViewById(R.id.button_confirm).performClick();
        // both confirmations answered: a success toast, and the reloaded list shows the trips ticked and locked (present 2)
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View box = row(tasks, R.id.list_task, 1, R.id.check_stu);
                // Checking the toast alone could pass before the list reloads; the disabled box on
                // row 1 shows the reload has landed.
                return "Successfully confirm your trip/(s)".equals(ShadowToast.getTextOfLatestToast()) && box != null && !box.isEnabled();
            }
        });
        for (int i = 0; i < 2; i++) {
            CheckBox box = (CheckBox) row(tasks, R.id.list_task, i, R.id.check_stu);
            assertTrue(box.isChecked());
            assertFalse(box.isEnabled());
        }
        // The loading dialog shown for the confirm must be dismissed once the replies arrive.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void confirmWithNoTripTickedWarns() throws Exception {
        TasksActivity tasks = open(TasksActivity.class, R.id.list_task, "pickup", "401");
        tasks.findViewById(R.id.button_confirm).performClick();
        // The warning is checked without waiting: it appears synchronously on the click, before
        // any request goes out.
        assertEquals("Please select trip before confirm", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tripsAskForTheLocationPermissionAndConfirmNothingWithoutIt() throws Exception {
        chosenStudent();
        // start is used instead of open, so no permission is granted and the screen must ask for
        // it on launch.
        TasksActivity tasks = start(TasksActivity.class, R.id.list_task, "pickup", "401");
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(tasks).getLastRequestedPermission().requestedPermissions[0]);
        row(tasks, R.id.list_task, 0, R.id.check_stu).performClick();
        tasks.findViewById(R.id.button_confirm).performClick();
        // Idling runs any work posted by the click; with no toast and no dialog showing, nothing
        // was sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unavailabilityReportsAbsenceOnTheTripsDate() throws Exception {
        Calendar day = Calendar.getInstance();
        // Moves a weekend day forward to the next weekday; from a Saturday the loop adds a day
        // twice and lands on Monday.
        while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The date is in yyyy-MM-dd form; the booking id below uses the same date with the dashes
        // removed, as yyyyMMdd.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        // only confirmed trips can be reported: the server has this weekday's morning pickup confirmed
        new OkHTTPClient().getCall(SERVICES + "confimtrip_v1.php?bookingid=501-" + date.replace("-", "") + "&present=2");

        // with no location known yet the absent icon reports nothing
        chosenStudent();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Permission is granted but no provider has a fix, so this screen has no location to
        // report.
        TasksActivity unplaced = start(TasksActivity.class, R.id.list_task, "unavailability", "401");
        row(unplaced, R.id.list_task, 0, R.id.image_absent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        // A second screen is opened after open() sets the fix; the first screen is left as it was.
        final TasksActivity tasks = open(TasksActivity.class, R.id.list_task, "unavailability", "401");
        // In unavailability mode only the one confirmed trip is listed and the Confirm button is
        // hidden.
        assertEquals(1, ((RecyclerView) tasks.findViewById(R.id.list_task)).getAdapter().getItemCount());
        assertEquals(View.GONE, tasks.findViewById(R.id.button_confirm).getVisibility());
        row(tasks, R.id.list_task, 0, R.id.image_absent).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View absent = row(tasks, R.id.list_task, 0, R.id.image_absent);
                // The absent icon turns disabled once the reloaded list reflects the report, and
                // the toast shows the request succeeded.
                return "Successfully confirm your trip/(s)".equals(ShadowToast.getTextOfLatestToast()) && absent != null && !absent.isEnabled();
            }
        });
        // Reads back this date's tasks from midnight to noon straight from the server and takes
        // the first one.
        JSONObject trip = new JSONObject(new OkHTTPClient().getCall(SERVICES + "gettask_v1.php?parentid=301&from="
                + date + " 00:00:00&to=" + date + " 12:00:00")).getJSONArray("data").getJSONObject(0);
        // child_present moves from the 2 set above to 3, and the confirmed time on the trip's date
        // is checked.
        assertEquals("3", trip.getString("child_present"));
        assertEquals(date + " 06:45:00", trip.getString("confirmed_time"));
    }

    @Test
    public void trackShowsTheDispatchedBusFollowsItAndDialsTheDriver() throws Exception {
        // Stored in the field so that the @After hook cancels this screen's poll.
        status = open(StatusActivity.class, 0, null, "401");
        // A one-element array lets the anonymous callback hand the map back out.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) status.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        final TextView driver = (TextView) status.findViewById(R.id.text_driver);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return driver.length() > 0;
            }
        });
        // the distance shows the server read the phone's location from the salted "ready" body
        assertEquals("Morning pickup: WP-KA-1234 is on the way, 3.5 km from you",
                ((TextView) status.findViewById(R.id.text_message)).getText().toString());
        assertEquals("Nuwan Bandara", driver.getText().toString());
        assertEquals("WP-KA-1234", ((TextView) status.findViewById(R.id.text_plate)).getText().toString());
        assertEquals("0719876543", ((TextView) status.findViewById(R.id.text_mobile)).getText().toString());
        assertEquals(View.VISIBLE, status.findViewById(R.id.linearLayout).getVisibility());
        // Exactly one marker, placed at the bus's first reported point.
        assertEquals(1, map[0].getMarkers().size());
        assertEquals(new LatLng(6.8480, 79.9265), map[0].getMarkers().get(0).getPosition());

        // the next fleet poll (every five seconds) turns the camera to the bus's next point; the marker glides there
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return map[0].getCameraPosition().target.equals(new LatLng(6.8502, 79.9231));
            }
        });
        // Advancing the main looper's clock by six seconds lets the marker animation finish at the
        // new point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(new LatLng(6.8502, 79.9231), map[0].getMarkers().get(0).getPosition());

        // the call asks for the phone permission first
        status.findViewById(R.id.btnCall).performClick();
        // Without CALL_PHONE, the first tap must not start a dial intent; it asks for the
        // permission instead.
        assertFalse(Intent.ACTION_CALL.equals(shadowOf(status).getNextStartedActivity().getAction()));
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(status).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // With the permission granted, the same tap dials the number shown in the panel.
        status.findViewById(R.id.btnCall).performClick();
        Intent call = shadowOf(status).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0719876543", call.getDataString());

        // right after a poll, Back opens the children list, which stops this screen: no poll follows
        final LatLng at = map[0].getCameraPosition().target;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A camera move marks a poll that has just happened, so the next one is about five
                // seconds away.
                return !map[0].getCameraPosition().target.equals(at);
            }
        });
        status.onBackPressed();
        // Pausing and stopping through the controller drives the lifecycle that Back alone does
        // not run here.
        controller.pause().stop();
        LatLng left = map[0].getCameraPosition().target;
        // Thirty-five sleeps of 200 ms make seven seconds of real time, longer than one poll
        // period, and idling after each sleep runs anything posted; an unchanged camera proves no
        // poll fired.
        for (int i = 0; i < 35; i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(left, map[0].getCameraPosition().target);
    }

    @Test
    public void statusAsksForTheLocationPermissionAndLoadsOnceGranted() throws Exception {
        chosenStudent();
        status = start(StatusActivity.class, 0, null, "401");
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(status).getLastRequestedPermission().requestedPermissions[0]);
        // The fix is planted before the grant callback so the restarted screen finds a location.
        atTheGate();
        // Calls the result handler directly with request code 1 and a granted result, just as the
        // system would deliver it.
        status.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle(); // the screen starts again
        // Re-reads the activity from the controller so the wait looks at the current instance's
        // views.
        status = (StatusActivity) controller.get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Nuwan Bandara".equals(((TextView) status.findViewById(R.id.text_driver)).getText().toString());
            }
        });
    }

    @Test
    public void statusOpensWithoutALocationFixAndWithLocationOff() throws Exception {
        chosenStudent();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        status = start(StatusActivity.class, 0, null, "401"); // no provider has a last known location
        shadowOf(Looper.getMainLooper()).idle();
        // With no fix, no request is made, so the driver field stays empty.
        assertEquals("", ((TextView) status.findViewById(R.id.text_driver)).getText().toString());
        // The first screen is stopped before the second is built.
        controller.pause().stop();

        // every provider off: the user is sent to the location settings
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Each provider the location service lists is switched off, so none is enabled at the next
        // launch.
        for (String provider : manager.getAllProviders()) {
            shadowOf(manager).setProviderEnabled(provider, false);
        }
        status = start(StatusActivity.class, 0, null, "401");
        shadowOf(Looper.getMainLooper()).idle();
        // With no provider enabled, the screen opens a dialog whose message asks the user to turn
        // on GPS.
        assertEquals("Please turn on GPS?", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void childWithoutDispatchedBusShowsNoPanel() throws Exception {
        status = open(StatusActivity.class, 0, null, "402"); // a child id with no booking on the server: nothing dispatched
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A child with no dispatched bus hides the panel once the reply is handled.
                return status.findViewById(R.id.linearLayout).getVisibility() == View.GONE;
            }
        });
        assertEquals("", ((TextView) status.findViewById(R.id.text_driver)).getText().toString());
        status.findViewById(R.id.btnCall).performClick();
        // With no driver loaded, the call button starts nothing.
        assertNull(shadowOf(status).getNextStartedActivity());
    }
}
