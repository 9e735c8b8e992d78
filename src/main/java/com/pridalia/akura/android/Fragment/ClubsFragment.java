/*
 * Lists items fetched through Activity_API, loading with tab flag "2" when the view is created.
 * Pressing btnPrevoiusActivity loads with flag "1" and hides the button, so that second load can
 * be requested once per view. Each reply that has items replaces the list adapter outright rather
 * than adding to it. No progress dialog is shown and errors are ignored.
 */
package com.pridalia.akura.android.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pridalia.akura.android.ListView.ActivityAdapter;
import com.pridalia.akura.android.ListView.ActivityModel;
import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.Activity_API;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubsFragment extends Fragment {

    private ActivityAdapter adapter;

    private ArrayList<ActivityModel> activityModel;
    private Button btnPrevoiusActivity;
    private LinearLayout lvNoData;

    private ListView listView;

    private MyPreference myPreference;

    /**
     * Read from MyPreference in onCreateView and sent with every request.
     */
    String uid;
    private String token, proID;

    public ClubsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_clubs, container, false);

        myPreference = MyPreference.getInstance(getActivity());

        uid = myPreference.getData("uid");
        token = myPreference.getData("token");
        proID = myPreference.getData("proID");

        listView = (ListView) v.findViewById(R.id.list);
        lvNoData = (LinearLayout) v.findViewById(R.id.lvNoData);
        btnPrevoiusActivity = (Button) v.findViewById(R.id.btnPrevoiusActivity);
        // The button is hidden as soon as the request starts, before its reply arrives.
        btnPrevoiusActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webcall("1");
                btnPrevoiusActivity.setVisibility(View.GONE);
            }
        });
        webcall("2");
        return v;
    }

    /**
     * tabF is passed unchanged to Activity_API; the fixed "2" argument and the 2 given to each
     * ActivityModel are the same for both loads.
     */
    private void webcall(String tabF) {

        new Activity_API(token, proID, "2", tabF, uid) {
            @Override
            public void displayResult(JSONObject result) throws JSONException {
                JSONArray itemsArray = result.getJSONArray("items");

                // An empty reply only shows lvNoData; an adapter set by an earlier load stays on
                // the list.
                if (itemsArray.length() == 0) {
                    lvNoData.setVisibility(View.VISIBLE);
                } else {
                    lvNoData.setVisibility(View.GONE);

                    activityModel = new ArrayList<>();

                    for (int i = 0; i < itemsArray.length(); i++) {
                        JSONObject jObj = itemsArray.getJSONObject(i);
                        // Every item needs title, detail and date, or getString throws and no
                        // adapter is set from that reply.
                        activityModel.add(new ActivityModel(jObj.getString("title"), jObj.getString("detail"), jObj.getString("date"), 2));
                    }
                    adapter = new ActivityAdapter(activityModel, getActivity());
                    listView.setAdapter(adapter);
                }

            }

            // Failures are ignored: no message is shown and the screen keeps its previous state.
            @Override
            public void displayError() {

            }

        }.execute();
    }
}
