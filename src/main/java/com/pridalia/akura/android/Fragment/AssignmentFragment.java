/*
 * Lists assignment marks for the uid, token and proID kept in MyPreference, starting with request
 * type "1" and offering type "2" through a button. Each webcall shows the shared progress dialog,
 * sends one Academics_API request to "assignments/get", and its callbacks either fill the list or
 * show the no-data panel before dismissing the dialog. A failed request shows the button again so
 * the load can be tried once more.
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

import com.pridalia.akura.android.ListView.AssigmentAdapter;
import com.pridalia.akura.android.ListView.ReportModel;
import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.Academics_API;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignmentFragment extends Fragment {

    private ListView listView;
    private AssigmentAdapter adapter;
    private ArrayList<ReportModel> reportModel;
    private MyPreference myPreference;
    String uid;
    private String token, proID;
    private Button btnPrevoiusActivity;
    private LinearLayout lvNoData;
    private ProgressDialog dialog;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_assignment, container, false);

        // The dialog has to exist before the webcall below, since webcall calls dialog.show() on
        // it.
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading...");
        dialog.show();


        myPreference = MyPreference.getInstance(getActivity());
        uid = myPreference.getData("uid");
        token = myPreference.getData("token");
        proID = myPreference.getData("proID");

        listView = (ListView) v.findViewById(R.id.list);
        lvNoData=(LinearLayout)v.findViewById(R.id.lvNoData);
        btnPrevoiusActivity=(Button)v.findViewById(R.id.btnPrevoiusActivity);

        btnPrevoiusActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
             // Hidden before the request starts; displayError makes it visible again so a failed
             // type "2" load can be retried.
             btnPrevoiusActivity.setVisibility(View.GONE);
                webcall("2");

            }
        });





        // The view opens on type "1"; type "2" is reached only through the button.
        webcall("1");




        return v;

    }

    private void webcall(String type) {
        // Each call shows the shared dialog again; displayResult or displayError dismisses it.
        dialog.show();
        new Academics_API(token, proID, type, "assignments/get",uid) {

            @Override
            public void displayResult(JSONObject data) throws JSONException {
                // A reply that arrives after the screen has gone is dropped.
                if (!isAdded()) return;
                JSONArray jsonArray2 = data.getJSONArray("assignments");
                // An empty array only shows the no-data panel and keeps the previous adapter, so
                // after an empty type "2" reply the type "1" items stay listed beneath it.
                if (jsonArray2.length() == 0) {
                    lvNoData.setVisibility(View.VISIBLE);

                } else {
                    lvNoData.setVisibility(View.GONE);


                    // Each assignment becomes one ReportModel built from its "mark", "date" and
                    // "name" strings in that order.
                    reportModel = new ArrayList<ReportModel>();
                    for (int j = 0; j < jsonArray2.length(); j++) {
                        JSONObject jsonObject2 = jsonArray2.getJSONObject(j);
                        reportModel.add(new ReportModel(jsonObject2.getString("mark"), jsonObject2.getString("date"), jsonObject2.getString("name")));

                    }

                    adapter = new AssigmentAdapter(reportModel, getActivity());
                    listView.setAdapter(adapter);
                }
                // Dismissal happens on both the empty and the filled path, since it comes after
                // the if-else.
                if(dialog.isShowing())
                {
                    dialog.dismiss();
                }
            }

            @Override
            public void displayError() {
                // The same guard keeps a late failure from touching the dialog or button of a
                // removed fragment.
                if (!isAdded()) return;
                if(dialog.isShowing())
                {
                    dialog.dismiss();
                }
                btnPrevoiusActivity.setVisibility(View.VISIBLE);
            }
        }.execute();

    }


}
