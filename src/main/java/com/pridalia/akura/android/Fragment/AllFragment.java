/*
 * Lists the action records returned for the uid, token and proID kept in MyPreference, with a
 * progress dialog covering the load. onCreateView reads the stored values, starts one
 * Discipline_API request stamped with the current time in seconds, and the anonymous callbacks
 * fill the list or reveal ly_main when there is nothing to show or the call fails.
 */
package com.pridalia.akura.android.Fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pridalia.akura.android.ListView.DiciplineAdapter;
import com.pridalia.akura.android.ListView.DiciplineModel;
import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.Discipline_API;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllFragment extends Fragment {


    private MyPreference myPreference;
    private String token, proID, uid;
    private ListView listView;
    private DiciplineAdapter adapter;
    private ArrayList<DiciplineModel> diciplineModel;
    private LinearLayout ly_main;
    private ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_all, container, false);


        // The dialog is shown before the request starts and is dismissed from displayResult, or from
        // displayError when the request fails.
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading...");
        dialog.show();


        myPreference = MyPreference.getInstance(getActivity());

        uid = myPreference.getData("uid");
        token = myPreference.getData("token");
        proID = myPreference.getData("proID");

        listView = (ListView) v.findViewById(R.id.list);
        ly_main=(LinearLayout)v.findViewById(R.id.ly_main);



        long currentTimeStamp = System.currentTimeMillis();
        // Whole seconds since the epoch; the division truncates, so 5999 ms becomes "5".
        String currenttimeStr = Long.valueOf(currentTimeStamp / 1000).toString();

        // The third argument is fixed at "1"; only the time stamp differs from one creation of the
        // view to the next.
        new Discipline_API(token, proID, "1", uid, currenttimeStr) {
            @Override
            public void displayResult(JSONObject data) throws JSONException {
                // A reply that arrives after the screen has gone is dropped.
                if (!isAdded()) return;

                int status = data.getInt("status");

                // Only status 0 reads the "actions" array; any other status shows ly_main and
                // leaves the list as it was.
                if (status == 0) {

                    JSONArray jsonArray4 = data.getJSONArray("actions");
                    if (jsonArray4.length() == 0) {
                        ly_main.setVisibility(View.VISIBLE);

                    } else {
                        ly_main.setVisibility(View.GONE);
                    }
                    // A fresh list is built even for an empty array, so an empty reply still
                    // replaces the adapter with an empty one while ly_main is shown.
                    diciplineModel = new ArrayList<DiciplineModel>();
                    for (int j = 0; j < jsonArray4.length(); j++) {
                        JSONObject jsonMessages = jsonArray4.getJSONObject(j);
                        // The second model field is always passed as an empty string; the other
                        // four come from the action's JSON keys.
                        diciplineModel.add(new DiciplineModel(

                                jsonMessages.getString("date"),
                                "",
                                jsonMessages.getString("action"),
                                jsonMessages.getString("action_taken"),
                                jsonMessages.getString("action_approved")));


                    }

                    adapter = new DiciplineAdapter(diciplineModel, getActivity());
                    listView.setAdapter(adapter);


                } else {

                    ly_main.setVisibility(View.VISIBLE);

                }
                // The isShowing check keeps the dismiss from running on a dialog that is no longer
                // on screen.
                if(dialog.isShowing())
                {
                    dialog.dismiss();
                }


            }

            @Override
            public void displayError() {
                // Same guard as displayResult, so a late failure does not touch views of a
                // fragment that has been removed.
                if (!isAdded()) return;
                ly_main.setVisibility(View.VISIBLE);
                if(dialog.isShowing())
                {
                    dialog.dismiss();
                }
            }
        }.execute();






        return v;
    }



}
