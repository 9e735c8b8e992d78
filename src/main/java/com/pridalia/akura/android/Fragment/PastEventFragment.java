/*
 * Lists events for the stored user, first for timeframe 2 and, after the button is tapped, for
 * timeframe 3. onCreateView loads the credentials, shows one loading dialog and starts the first
 * request. webcall sends token, proID, timeframe and uid, and its callbacks either fill the list
 * or show the empty placeholder, then dismiss the dialog. The button hides itself when tapped and
 * becomes visible again after any failed request.
 */
package com.pridalia.akura.android.Fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pridalia.akura.android.ListView.EventAdapter;
import com.pridalia.akura.android.ListView.EventModel;
import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.Event_API;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PastEventFragment extends Fragment {

    String uid;
    private String token, proID;
    private MyPreference myPreference;
    private LinearLayout lvNoData;
    private ProgressDialog dialog;
    private ListView listView;
    private ArrayList<EventModel> eventModel;
    private EventAdapter adapter;
    private Button btnPrevoiusActivity;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_past_event, container, false);

        // The dialog is shown only here, once; when the button-triggered request returns, it is
        // already dismissed and the isShowing check skips it.
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading...");
        dialog.show();

        myPreference = MyPreference.getInstance(getActivity());
        uid = myPreference.getData("uid");
        token = myPreference.getData("token");
        proID = myPreference.getData("proID");

        listView = (ListView) rootView.findViewById(R.id.list);
        lvNoData = (LinearLayout) rootView.findViewById(R.id.lvNoData);
        btnPrevoiusActivity = (Button) rootView.findViewById(R.id.btnPrevoiusActivity);
        btnPrevoiusActivity.setVisibility(View.VISIBLE);
        btnPrevoiusActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads timeframe 3; the reply replaces the list rather than appending to the rows
                // already shown.
                webcall("3");
                btnPrevoiusActivity.setVisibility(View.GONE);
            }
        });
        webcall("2");
        return rootView;
    }

    private void webcall(String timeframe) {
        Event_API api = new Event_API(token, proID, timeframe,uid) {
            @Override
            public void displayResult(JSONObject result) throws JSONException {
                // A reply that arrives after the screen has gone is dropped.
                if (!isAdded()) return;
                JSONObject jsonObject;
                JSONArray jsonArray = result.getJSONArray("events");
                // An empty events array only shows the placeholder; the list keeps whatever
                // adapter it had.
                if (jsonArray.length() == 0) {
                    lvNoData.setVisibility(View.VISIBLE);
                } else {
                    eventModel = new ArrayList<EventModel>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        // Each event needs title and detail strings, and getString throws
                        // JSONException if either is missing.
                        eventModel.add(new EventModel(jsonObject.getString("title"), jsonObject.getString("detail"), 2));
                    }
                    adapter = new EventAdapter(eventModel, getActivity());
                    listView.setAdapter(adapter);
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void displayError() {
                if (!isAdded()) return;
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Showing the button again lets the user request timeframe 3 after any failure,
                // including a failure of the first load.
                btnPrevoiusActivity.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), "Loading failed", Toast.LENGTH_SHORT).show();
            }
        };
        api.execute();
    }
}
