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

/**
 * Shows the activity items fetched for the stored uid, token and proID, starting with timeframe "2"
 * and offering the other timeframe through a one-shot button.
 */
public class AchievementFragment extends Fragment {
    private ListView listView;
    private static ActivityAdapter adapter;
    private ArrayList<ActivityModel> activityModel;
    private MyPreference myPreference;
    String uid;
    private String token, proID;
    private Button btnPrevoiusActivity;
    private LinearLayout lvNoData;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_achievement, container, false);


        myPreference = MyPreference.getInstance(getActivity());
        uid = myPreference.getData("uid");
        token = myPreference.getData("token");
        proID = myPreference.getData("proID");

        listView = (ListView) v.findViewById(R.id.list);
        lvNoData=(LinearLayout)v.findViewById(R.id.lvNoData);
        btnPrevoiusActivity=(Button)v.findViewById(R.id.btnPrevoiusActivity);

        // The button fetches timeframe "1" and then hides itself, so it can be used only once per
        // created view.
        btnPrevoiusActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webcall("1");
                btnPrevoiusActivity.setVisibility(View.GONE);
            }
        });

        // The view opens on timeframe "2"; timeframe "1" only arrives through the button.
        webcall("2");


        return v; }


    private void webcall(String timeframe) {

        // The third argument is always "3" here; only the timeframe varies between calls.
        new Activity_API(token, proID,"3",timeframe, uid) {

            @Override
            public void displayResult(JSONObject data) throws JSONException {

                JSONArray jsonArray2 = data.getJSONArray("items");
                // An empty result only reveals lvNoData, so an adapter set by an earlier call
                // keeps showing its rows.
                if (jsonArray2.length() == 0) {
                    lvNoData.setVisibility(View.VISIBLE);

                } else {
                    lvNoData.setVisibility(View.GONE);

                    // Each non-empty result builds a new list and adapter, so the rows are
                    // replaced, not appended.
                    activityModel = new ArrayList<ActivityModel>();
                    for (int j = 0; j < jsonArray2.length(); j++) {
                        JSONObject jsonObject2 = jsonArray2.getJSONObject(j);
                        // Every model gets the constant 3 as its last argument; a missing title,
                        // detail or date key throws JSONException.
                        activityModel.add(new ActivityModel(jsonObject2.getString("title"), jsonObject2.getString("detail"), jsonObject2.getString("date"),3)
                        );
                    }

                    adapter = new ActivityAdapter(activityModel, getActivity());
                    listView.setAdapter(adapter);
                }
            }
            @Override
            public void displayError() {

            }
        }.execute();

    }





}
