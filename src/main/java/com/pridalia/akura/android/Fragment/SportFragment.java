/*
 * Lists the stored user's activity items, first for timeframe 2 and, after the button is tapped,
 * for timeframe 1. onCreateView shows one loading dialog, reads the credentials and starts the
 * first request. The callbacks of webcall either fill the list or show the placeholder, and then
 * dismiss the dialog. On failure they show the button again and display a toast.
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

import com.pridalia.akura.android.ListView.ActivityAdapter;
import com.pridalia.akura.android.ListView.ActivityModel;
import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.Activity_API;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SportFragment extends Fragment {

    String uid;
    private String token, proID;
    private MyPreference myPreference;
    private LinearLayout lvNoData;
    private ProgressDialog dialog;
    private ListView listView;
    private ArrayList<ActivityModel> activityModel;
    private ActivityAdapter adapter;
    private Button btnPrevoiusActivity;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_sport, container, false);

        // The dialog is shown only here, once, before the first request; later requests run
        // without showing it again.
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading...");
        dialog.show();

        myPreference = MyPreference.getInstance(getActivity());
        uid = myPreference.getData("uid");
        token = myPreference.getData("token");
        proID = myPreference.getData("proID");

        listView = (ListView) rootview.findViewById(R.id.list);
        lvNoData = (LinearLayout) rootview.findViewById(R.id.lvNoData);
        btnPrevoiusActivity = (Button) rootview.findViewById(R.id.btnPrevoiusActivity);
        btnPrevoiusActivity.setVisibility(View.VISIBLE);
        btnPrevoiusActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden before the request starts, so it cannot be tapped again
                // while the call runs; displayError makes it visible again.
                btnPrevoiusActivity.setVisibility(View.GONE);
                webcall("1");
            }
        });

        webcall("2");

        return rootview;
    }

    private void webcall(String timeframe) {
        // The third argument is always "1"; only the timeframe changes between calls.
        Activity_API activity_api = new Activity_API(token, proID, "1", timeframe, uid) {
            @Override
            public void displayResult(JSONObject result) throws JSONException {
                // A reply that arrives after the screen has gone is dropped.
                if (!isAdded()) return;
                JSONObject jsonObject;
                JSONArray jsonArray = result.getJSONArray("items");
                // An empty reply shows the placeholder and keeps the current list, while a
                // non-empty one hides the placeholder and replaces the list.
                if (jsonArray.length() == 0) {
                    lvNoData.setVisibility(View.VISIBLE);
                } else {
                    lvNoData.setVisibility(View.GONE);
                    activityModel = new ArrayList<ActivityModel>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        // Each item needs title, detail and date strings, and a missing key throws
                        // JSONException.
                        activityModel.add(new ActivityModel(jsonObject.getString("title"), jsonObject.getString("detail"), jsonObject.getString("date"), 1));
                    }
                    adapter = new ActivityAdapter(activityModel, getActivity());
                    listView.setAdapter(adapter);
                }
                // After the button-triggered load, this check finds the dialog already dismissed
                // by the first reply and leaves it alone.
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
                btnPrevoiusActivity.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), "Loading failed", Toast.LENGTH_SHORT).show();
            }
        };
        activity_api.execute();
    }
}
