/*
 * Decides which student the rest of the app works on. onCreate wires the list, then starts the
 * ProList_API request at once. Its answer does one of three things: sends the user back to sign
 * in, forwards to adding a first connection, or rewrites the local connection table. The list is
 * always drawn from DBHelper rather than from the JSON, so the online and offline paths show rows
 * in the same way. A tap copies the chosen row into MyPreference under the pro* keys, and
 * SubmitionActivity reads proID back from there.
 */
package com.pridalia.akura.android.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.pridalia.akura.android.DB.ConnectionModel;
import com.pridalia.akura.android.DB.DBHelper;
import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.ProList_API;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the account's connections. The list from ProList_API replaces the rows of the connection
 * table, and the screen shows the table. Picking one stores it as the active profile and opens
 * HomeActivity; with no connections AddConnectionActivity opens instead.
 */
public class ConnectionActivity extends AppCompatActivity {

    private ListView lvConnection;
    private MyPreference myPreference;
    private DBHelper dbHelper;
    /**
     * Set only by showConnections. Tap positions index into it because the adapter rows are built
     * from this list in the same order. It is null until the first load ends, while the list has
     * no adapter and so cannot be tapped.
     */
    private List<ConnectionModel> connections;
    private ProgressDialog dialog;
    private String token, uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection);
        initial();
        webCall();
    }

    private void initial() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Choose a student");
        }
        lvConnection = (ListView) findViewById(R.id.lvConnection);
        dbHelper = new DBHelper(getApplicationContext());
        myPreference = MyPreference.getInstance(getApplicationContext());
        // The token from the intent comes first; the stored one is the fallback.
        token = getIntent().getStringExtra("token");
        if (token == null || token.isEmpty()) {
            token = myPreference.getData("token");
        }
        // uid is only read here and sent with the list request; this screen never writes it.
        uid = myPreference.getData("uid");

        lvConnection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConnectionModel connection = connections.get(position);
                // Stored as text: profile 42 becomes "42", the form SubmitionActivity sends as
                // profile_id.
                myPreference.saveData("proID", String.valueOf(connection.getProfile_id()));
                myPreference.saveData("proName", connection.getName());
                myPreference.saveData("proSchool", connection.getSchool());
                myPreference.saveData("proImage", connection.getImage());
                startActivity(new Intent(ConnectionActivity.this, HomeActivity.class));
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                // Finishing removes this screen from the back stack, so Back from HomeActivity
                // does not return to the chooser.
                finish();
            }
        });
    }

    private void webCall() {
        // The dialog is shown before the request starts and dismissed first thing in both
        // callbacks.
        dialog = new ProgressDialog(ConnectionActivity.this, R.style.AppTheme_Dark_Dialog);
        dialog.setIndeterminate(true);
        dialog.setMessage("Loading Connections...");
        dialog.show();
        new ProList_API(token, uid) {
            @Override
            public void displayResult(JSONObject result) throws JSONException {
                dialog.dismiss();
                // This path returns before the table is touched, so the rows from the previous
                // load stay intact.
                if (result.getInt("status") == 2) {
                    // invalid token
                    startActivity(new Intent(ConnectionActivity.this, SignInActivity.class));
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    finish();
                    return;
                }
                JSONArray connectionArray = result.getJSONArray("connections");
                // A null where clause deletes every row, so connections dropped on the server do
                // not linger next to the new inserts.
                dbHelper.getWritableDatabase().delete(DBHelper.CONNECTION_TABLE_NAME, null, null);
                for (int i = 0; i < connectionArray.length(); i++) {
                    JSONObject connection = connectionArray.getJSONObject(i);
                    dbHelper.insertConnection(connection.getInt("profile_id"), connection.getString("school"),
                            connection.getInt("type"), connection.getString("name"), "", connection.getString("image"));
                }
                // The table has just been emptied, so nothing is left to choose. The token is
                // forwarded in the extra, just as SignInActivity hands it here.
                if (connectionArray.length() == 0) {
                    Intent intent = new Intent(ConnectionActivity.this, AddConnectionActivity.class);
                    intent.putExtra("token", token);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    finish();
                    return;
                }
                showConnections();
            }

            @Override
            public void displayError() {
                // Offline: the rows kept from the last load are shown.
                dialog.dismiss();
                // Reading the table again shows whatever the last successful load stored, which
                // may be nothing.
                showConnections();
            }
        }.execute();
    }

    private void showConnections() {
        // This reads the table again after every change, so the list and the connections field
        // always match what is stored.
        connections = dbHelper.getAllConnections();
        List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        for (ConnectionModel connection : connections) {
            HashMap<String, String> row = new HashMap<String, String>();
            row.put("name", connection.getName());
            row.put("school", connection.getSchool());
            rows.add(row);
        }
        // The keys in the from array map in order onto tvName and tvSchool in connection_row.
        lvConnection.setAdapter(new SimpleAdapter(this, rows, R.layout.connection_row,
                new String[]{"name", "school"}, new int[]{R.id.tvName, R.id.tvSchool}));
    }
}
