/*
 * Shows where the vehicle dispatched for a parent's booking is, and keeps its marker moving on a
 * map. On creation the screen reads ids from the intent and from preferences. It posts the
 * device's last known location to the ready endpoint and stores each dispatched vehicle from the
 * reply in vehicleModels, filling the driver panel and placing a bus marker for the first vehicle.
 * While the screen is started, a timer polls the fleet endpoint every five seconds for that
 * vehicle's plate. Each poll reply glides the marker, turns it toward the reported bearing and
 * makes the camera follow it. Camera listeners slide the driver panel away during gestures and
 * back when the camera settles.
 */
package com.pridalia.akura.android.Activity.Transport;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridalia.akura.android.Activity.AboutActivity;
import com.pridalia.akura.android.Activity.SettingActivity;
import com.pridalia.akura.android.Activity.SplashActivity;
import com.pridalia.akura.android.Constant.Utility;
import com.pridalia.akura.android.ListView.Transport.VehicleModel;
import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.Permissions.RuntimePermissionsActivity;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.Get_API;
import com.pridalia.akura.android.WebCall.Logout_API;
import com.pridalia.akura.android.WebCall.Post_API;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusActivity extends AppCompatActivity  implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs, so code that draws markers must check it or run only after the
     * map is ready.
     */
    private GoogleMap map;
    /**
     * The single bus marker. It is created either by the booking reply or by the first poll, and
     * it is animated on every later poll.
     */
    private Marker userLocationMarker;
    private Button btnCall;
    /**
     * Made anew in each onStart, because a cancelled Timer cannot take new tasks; onStop cancels
     * it.
     */
    private Timer timer;
    private TextView text_message, text_mobile, text_driver, text_plate;
    /**
     * Rebuilt on every booking reply and holds only the bus marker.
     */
    private List<Marker> markers;

    /**
     * True while the camera is moving from a developer animation, so the idle listener leaves the
     * panel alone after automatic camera moves.
     */
    private Boolean isMapMovingAnimately = false;
    private RelativeLayout linearLayout;
    /**
     * Set once any booking in the reply has a vehicle, driver and fleet monitor; it decides
     * whether the driver panel may be shown.
     */
    private boolean isDispatch = false;
    /**
     * Filled from the driver of the dispatched booking and sent with every fleet poll; while it is
     * still empty, no poll runs, because the vehicle list is also empty.
     */
    private String school_id = "";
    /**
     * Filled only by the booking reply with vehicles of distinct plates; index 0 drives the panel,
     * the call button and the polling.
     */
    private List<VehicleModel> vehicleModels;

    private BitmapDescriptor driverIcon;
    private ProgressDialog dialog;

    private MyPreference myPreference;

    private String token;
    private String uid;
    private String parent;
    private String child;

    private Double pre_latitude = 0.0;
    private Double pre_longitude = 0.0;

    private String parentId = "";
    /**
     * Sent as the childids field of the ready request.
     */
    private String transportId = "";
    private String akuraID = "";
    /**
     * The last rotation written by rotateMarker, passed back in on the next poll.
     */
    private float start_rotation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);

        // Views must be bound and the vehicle list created before the click listener can use them.
        initial();
        onclick();
    }

    private void onclick() {

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until the booking reply has stored a vehicle, so an early tap is
                // ignored.
                if (vehicleModels.size() > 0) {

                    // When the permission helper returns true, this tap places no call.
                    if (RuntimePermissionsActivity.askForCallPhone(StatusActivity.this, 2)) {
                        return;
                    }
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    // Dials the first stored vehicle's driver number straight away with
                    // ACTION_CALL rather than opening the dialer.
                    callIntent.setData(Uri.parse("tel:" + vehicleModels.get(0).getMobile()));
                    startActivity(callIntent);
                }

            }
        });

    }

    private void initial() {

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        btnCall = findViewById(R.id.btnCall);
        text_message = findViewById(R.id.text_message);
        text_mobile = findViewById(R.id.text_mobile);
        text_driver = findViewById(R.id.text_driver);
        text_plate = findViewById(R.id.text_plate);
        linearLayout = findViewById(R.id.linearLayout);

        driverIcon = BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_sky_view_3);

        // These extras may be null if the caller did not supply them; a null would be concatenated
        // into the request body as the text null.
        akuraID = getIntent().getStringExtra("akura_id");
        parentId = getIntent().getStringExtra("parent_id");
        transportId = getIntent().getStringExtra("transport_id");

        //shared preference
        myPreference = MyPreference.getInstance(getApplicationContext());
        token = myPreference.getData("token");
        uid = myPreference.getData("uid");
        parent = myPreference.getData("parentid");
        child = myPreference.getData("childids");

        //new vehicle
        vehicleModels = new ArrayList<>();

        //web call
        webCall();

        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called back later on the main thread with the map.
        mapFragment.getMapAsync(this);

    }

    @Override
    protected void onStart() {
        super.onStart();

        timer = new Timer();
        // Runs at once and then every 5000 ms; the first run usually finds no vehicle yet and
        // skips the request.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                // on the UI thread, which fills the vehicle list the poll reads
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getVehicleData();
                    }
                });

            }
        }, 0, 5000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops polling while the screen is hidden; the marker and camera animations already
        // posted still finish.
        timer.cancel();
    }

    /**
     * First call creates a flat bus marker centred on the point. Later calls glide it over five
     * seconds, which is the same as the poll period, so each glide ends about when the next fix
     * arrives. They also rotate it toward the bearing and zoom the camera to 18 on the new point.
     */
    private void setUserLocationMarker(final LatLng latLng, Float bearing) {
        if (userLocationMarker == null) {
            //create a new marker
            userLocationMarker = map.addMarker(
                    new MarkerOptions()
                            .position(latLng)
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.bus))
                            .anchor(0.5f, 0.5f)
                            .flat(true));
        } else {

            // Starts from wherever the marker is now, so a glide still running is taken over from
            // its current point.
            moveVechile(userLocationMarker, latLng);

            rotateMarker(userLocationMarker, bearing, start_rotation);

            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(latLng);
            builder.zoom(18);
            map.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));

        }

    }

    /**
     * Moves the marker by linear interpolation between its current position and the target, using
     * t = elapsed / 5000 and repeating every 100 ms. For example, at 2500 ms t is 0.5, so the
     * marker sits halfway. When t reaches 1 or more, the marker stops being reposted and is made
     * visible.
     */
    public void moveVechile(final Marker myMarker, final LatLng finalPosition) {

        final LatLng startPosition = myMarker.getPosition();

        final Handler handler = new Handler();
        // uptimeMillis does not jump when the wall clock changes, so elapsed time stays monotonic.
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();
        final float durationInMs = 5000;

        handler.post(new Runnable() {
            long elapsed;
            float t;
            float v;

            @Override
            public void run() {
                // Calculate progress
                elapsed = SystemClock.uptimeMillis() - start;
                t = elapsed / durationInMs;
                v = interpolator.getInterpolation(t);

                // Both coordinates use the same t, so the path is a straight line in degrees; the
                // last frame can pass the target slightly when elapsed is more than 5000 ms.
                LatLng currentPosition = new LatLng(
                        startPosition.latitude * (1 - t) + (finalPosition.latitude) * t,
                        startPosition.longitude * (1 - t) + (finalPosition.longitude) * t);
                myMarker.setPosition(currentPosition);

                // Repeat till progress is complete.
                if (t < 1) {
                    // Post again 100ms later.
                    handler.postDelayed(this, 100);
                } else {
                    myMarker.setVisible(true);
                }
            }
        });
    }

    /**
     * Turns the marker from its current rotation toward toRotation over 1555 ms, updating about
     * every 16 ms, and records each written value in start_rotation.
     */
    public void rotateMarker(final Marker marker, final float toRotation, final float st) {

        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final float startRotation = marker.getRotation();
        final long duration = 1555;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed / duration);
                // Linear blend of the angles. For example, halfway from 0 to 90 gives 45; there is
                // no wrap at 360, so 350 to 10 turns the long way through 180.
                float rot = t * toRotation + (1 - t) * startRotation;
                // A blended value below -180 is halved before it is written. For example, -200
                // becomes -100; values from -180 upward are written unchanged.
                marker.setRotation(-rot > 180 ? rot / 2 : rot);
                start_rotation = -rot > 180 ? rot / 2 : rot;
                // t is not capped, so the last frame uses t of 1 or a little more before the
                // reposting stops.
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    private void getVehicleData() {
        String plat = "";

        // Polls only once the booking reply has stored a vehicle, and always asks for the first
        // one's plate.
        if (vehicleModels.size() > 0) {
            plat = vehicleModels.get(0).getPlate();
            String base_url = "http://transport-api.example/akura_transport/services/fleetdata_v1.php?";
            // Parameters are concatenated without URL encoding, so a plate with spaces or
            // ampersands changes the query.
            String URL = base_url + "schoolId=" + school_id + "&plateno=" + plat;

            new Get_API(URL) {
                @Override
                public void displayResult(JSONObject jSONObject) throws JSONException {
                    System.out.println("jSONObject :  Transport " + jSONObject.getString("isArray"));
                    // Only the first entry of data is used; an empty array leaves the marker where
                    // it is.
                    JSONArray list = jSONObject.getJSONArray("data");

                    if (list.length() > 0) {

                        // The coordinates and bearing come as strings and are parsed here; a
                        // non-numeric value throws NumberFormatException, which the JSONException
                        // clause does not cover.
                        Double lng = Double.parseDouble(list.getJSONObject(0).getString("last_location_longtitude"));
                        Double lat = Double.parseDouble(list.getJSONObject(0).getString("last_location_latitude"));
                        Float bearing = Float.parseFloat(list.getJSONObject(0).getString("bearing"));

                        LatLng latLng = new LatLng(lat, lng);
                        setUserLocationMarker(latLng, bearing);

                    }

                }

                @Override
                public void displayError() {
                    // Shown on every failed poll, so with no connection it repeats every five
                    // seconds.
                    Toast.makeText(StatusActivity.this, "Error", Toast.LENGTH_SHORT).show();
                }
            }.execute();
        }
    }

    /**
     * Requests the location permission if missing; if no provider is enabled, offers the location
     * settings instead. Otherwise it picks the most accurate last known fix, posts it with the
     * booking ids, and builds the vehicle list and first marker from the reply.
     */
    private void webCall() {

        try {

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Asks with request code 1; onRequestPermissionsResult recreates the screen on
                // grant, which calls this method again.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else if (((LocationManager) getSystemService(Context.LOCATION_SERVICE)).getBestProvider(new Criteria(), true) == null) {
                AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(
                        this);

                // Setting Dialog Title
                alertDialog2.setTitle("GPS is not Enabled!");

                // Setting Dialog Message
                alertDialog2.setMessage("Please turn on GPS?");

                // On pressing Settings button
                alertDialog2.setPositiveButton("Go to Settings",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                                dialog.cancel();

                            }
                        });

                alertDialog2.show();
            } else {
                LocationManager lmg = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                List<String> providers = lmg.getProviders(true);
                Location l = null;
                // Keeps the fix with the smallest accuracy radius. For example, of 20 m and 5 m
                // the 5 m fix wins; providers with no fix are skipped.
                for (String provider : providers) {
                    Location aLoc = lmg.getLastKnownLocation(provider);
                    if (aLoc == null) continue;

                    if (l == null || aLoc.getAccuracy() < l.getAccuracy()) {
                        l = aLoc;
                    }
                }
                // With no fix from any provider the request is never sent, so the panel keeps its
                // layout values and polling never starts.
                if (l == null) return;

                // getting the current time
                String confirmTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                String url = "http://transport-api.example/akura_transport/api/readytogo.php"; //string url

                // Form-encoded body with unencoded values, with transportId sent as childids.
                String data = "parentid=" + parentId + "&loclat=" + l.getLatitude() + "&loclng=" + l.getLongitude() + "&confirmtime=" + confirmTime + "&childids=" + transportId;

                // The salting input is an ordered array of the prefixed URL, the body, the method
                // and the timestamp; the result is posted as the single Data field.
                String[] saltingArray = new String[]{"h" + url, data, "post", confirmTime};

                String salt = Utility.getInstance().saltingStringArray(saltingArray);
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("Data", salt);

                new Post_API("ready", postDataParams.toString()) {

                    @Override
                    public void displayResult(final JSONObject object) throws JSONException {

                        System.out.println("jSONObject :  Transport " + object);

                        JSONArray jArray = object.getJSONArray("bookings");

                        for (int i = 0; i < jArray.length(); i++) {

                            JSONObject object_item = jArray.getJSONObject(i);
                            JSONObject object_booking = object_item.getJSONObject("booking_placed");

                            // A booking counts as dispatched only when all three objects are
                            // non-null; others are skipped, though their booking_placed object
                            // must still exist or getJSONObject throws.
                            if (!object_item.isNull("dispatched_vehicle") && !object_item.isNull("dispatched_driver") && !object_item.isNull("fleet_monitor")) {

                                isDispatch = true;

                                JSONObject object_vhicle = object_item.getJSONObject("dispatched_vehicle");
                                JSONObject object_driver = object_item.getJSONObject("dispatched_driver");
                                JSONObject object_monitor = object_item.getJSONObject("fleet_monitor");

                                text_message.setText(object_item.getString("message"));

                                // Overwritten by every dispatched booking, so the last one in the
                                // array sets the school sent with the polls.
                                school_id = object_driver.getString("allocated_school_id");

                                VehicleModel vehicleModel = new VehicleModel(object_vhicle.getString("regno"),
                                        object_driver.getString("name"),
                                        object_driver.getString("mobile"),
                                        object_item.getString("message"),
                                        Double.parseDouble(object_monitor.getString("last_location_longtitude")),
                                        Double.parseDouble(object_monitor.getString("last_location_latitude")),
                                        object_driver.getString("image_id"),
                                        object_booking.getString("id"));

                                // Adds the vehicle only if no stored one has the same plate. With
                                // plates A and B stored, C fails at j=0, and at j=1 it is the last
                                // index, so it is added. B matches at j=1 and breaks first, so it
                                // is not added again.
                                if (vehicleModels.size() > 0) {
                                    for (int j = 0; j < vehicleModels.size(); j++) {
                                        if (vehicleModels.get(j).getPlate().equals(vehicleModel.getPlate())) {
                                            break;
                                        } else if (j == vehicleModels.size() - 1) {
                                            vehicleModels.add(vehicleModel);
                                            break;
                                        }
                                    }

                                } else {
                                    vehicleModels.add(vehicleModel);
                                }
                            }
                        }

                        // The panel always shows the first stored vehicle even when later bookings
                        // add more.
                        if (vehicleModels.size() > 0) {
                            text_message.setText(vehicleModels.get(0).getMessage());
                            text_driver.setText(vehicleModels.get(0).getName());
                            text_plate.setText(vehicleModels.get(0).getPlate());
                            text_mobile.setText(vehicleModels.get(0).getMobile());

                            markers = new ArrayList<>();

                            // If the map is not ready yet, no marker is drawn here, and the first
                            // poll creates it through setUserLocationMarker.
                            if (map != null) {

                                pre_latitude = vehicleModels.get(0).getLat();
                                pre_longitude = vehicleModels.get(0).getLon();

                                LatLng latLng = new LatLng(vehicleModels.get(0).getLat(), vehicleModels.get(0).getLon());

                                // Each reply adds a new marker and repoints userLocationMarker at
                                // it; earlier markers stay on the map.
                                userLocationMarker = map.addMarker(
                                        new MarkerOptions()
                                                .position(latLng)
                                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.bus))
                                                .anchor(0.5f, 0.5f)
                                                .flat(true));

                                markers.add(userLocationMarker);
                                CameraPosition cameraPosition = new CameraPosition.Builder()
                                        .target(latLng)      // Sets the center of the map to the vehicle location
                                        .zoom(15)                   // Sets the zoom
                                        .bearing(0)                // Sets the orientation of the camera to north
                                        .tilt(30)                   // Sets the tilt of the camera to 30 degrees
                                        .build();                   // Creates a CameraPosition from the builder
                                // moveCamera jumps without animation, unlike the polling updates,
                                // which animate.
                                map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                            }
                        }

                        // Hidden only when no booking was dispatched; a dispatched reply leaves
                        // the panel as laid out.
                        if (!isDispatch) {
                            linearLayout.setVisibility(View.GONE);
                        }
                    }

                    // Failures of the booking request are silent, so the panel keeps its layout
                    // text.
                    @Override
                    public void displayError() {

                    }

                }.execute();

            }
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.main_tool_bar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case R.id.action_setting:
                Intent intentStatus = new Intent(getApplicationContext(), SettingActivity.class);
                // Each menu target except home also finishes this screen, so back from there does
                // not return here.
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intentStatus);
                finish();
                return true;
            case R.id.action_sign_out:

                // The logout request is built from the token and uid read in initial before the
                // stored token is cleared, so clearing it does not affect the request.
                logout();
                myPreference.saveData("token", "");
                Intent intentSignOut = new Intent(getApplicationContext(), SplashActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intentSignOut);
                finish();
                return true;
            case R.id.action_about:
                Intent intentAbout = new Intent(getApplicationContext(), AboutActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intentAbout);
                finish();
                return true;

            case android.R.id.home:
                // Returns to the students list in its track mode without finishing this screen.
                Intent intent = new Intent(getApplicationContext(), StudentsActivity.class);
                intent.putExtra("tag", "track");
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent);
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Does not call super, so back opens the students list on top instead of closing this screen.
     */
    public void onBackPressed() {

        Intent intent = new Intent(getApplicationContext(), StudentsActivity.class);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        intent.putExtra("tag", "track");
        startActivity(intent);
    }

    private void logout() {

        new Logout_API(token, uid) {
            @Override
            public void displayResult(JSONObject jSONObject) throws JSONException {

            }

            @Override
            public void displayError() {

            }
        }.execute();
    }

    /**
     * Stores the map and, when location permission is held, shows the my-location layer without
     * its button. It centres on the last known fix and installs the camera listeners that move the
     * driver panel.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // webCall has asked for the permission; the screen starts again once it is granted
            return;
        }
        map.setMyLocationEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(false);

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        Criteria criteria = new Criteria();

        String provider = locationManager.getBestProvider(criteria, true);
        // getBestProvider can return null when all providers are off, so the lookup is guarded.
        Location location = provider == null ? null : locationManager.getLastKnownLocation(provider);
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            LatLng latLng = new LatLng(latitude, longitude);
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLng)      // Sets the center of the map to location user
                    .zoom(15)                   // Sets the zoom
                    .bearing(0)                // Sets the orientation of the camera to north
                    .tilt(30)                   // Sets the tilt of the camera to 30 degrees
                    .build();                   // Creates a CameraPosition from the builder
            map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // After a gesture the flag is false and the panel slides back; after a developer
                // animation the flag is true and the panel is left alone.
                if (!isMapMovingAnimately) {
                    showViewBookNowPanel(linearLayout);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });

        map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(final int reason) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Other reasons, such as API responsive moves, leave the flag as it was.
                        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                            isMapMovingAnimately = false;
                            hideViewBookNowPanel(linearLayout);
                        } else if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION) {
                            isMapMovingAnimately = true;
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // the bookings and the map need the location the permission gives
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recreate();
        }
    }

    /**
     * Plays the slide-out-down animation and sets the panel to GONE only when it ends, so it stays
     * clickable while it slides.
     */
    private void hideViewBookNowPanel(final RelativeLayout panel) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_down);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                panel.setVisibility(View.GONE);
            }
        });
        panel.startAnimation(animation);
    }

    /**
     * The slide animation plays even when nothing is dispatched, but the panel becomes visible at
     * the end only if isDispatch is true.
     */
    private void showViewBookNowPanel(final RelativeLayout panel) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_up);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                if (isDispatch) {
                    panel.setVisibility(View.VISIBLE);
                }
            }
        });
        panel.startAnimation(animation);
    }

}
