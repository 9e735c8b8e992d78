/*
 * Lists disciplinary actions returned by Discipline_API for the stored uid, token and proID,
 * passing "2" and the current time in whole seconds. No loading dialog is shown. displayResult
 * fills the list when status is 0 and otherwise shows ly_main. displayError does nothing, so a
 * failed request leaves the screen as first inflated.
 */
package com.pridalia.akura.android.Fragment;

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

public class MostFragment extends Fragment {

    private String uid;
    private String proID;
    private String token;
    private MyPreference myPreference;
    private ListView listView;
    private ArrayList<DiciplineModel> diciplineModel;
    private DiciplineAdapter adapter;
    /**
     * Empty-state view. It is made visible when the status is non-zero or the actions array is
     * empty, and hidden otherwise.
     */
    private LinearLayout ly_main;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_most, container,
                false);

        myPreference = MyPreference.getInstance(getActivity());
        uid = myPreference.getData("uid");
        token = myPreference.getData("token");
        proID = myPreference.getData("proID");

        listView = (ListView) view.findViewById(R.id.list);
        ly_main = (LinearLayout) view.findViewById(R.id.ly_main);

        // Integer division drops the milliseconds: 1234567890123 ms becomes "1234567890".
        Long tsLong = System.currentTimeMillis() / 1000;
        String timestamp = tsLong.toString();

        Discipline_API discipline_api = new Discipline_API(token, proID, "2", uid, timestamp) {
            @Override
            public void displayResult(JSONObject jSONObject) throws JSONException {

                // Only a status of 0 leads to reading the actions array. Any other value shows
                // ly_main and leaves the list without an adapter.
                if (jSONObject.getInt("status") == 0) {

                    JSONArray actions = jSONObject.getJSONArray("actions");

                    if (actions.length() == 0)
                        ly_main.setVisibility(View.VISIBLE);
                    else
                        ly_main.setVisibility(View.GONE);

                    // Built even when actions is empty, so the list then gets an adapter with zero
                    // rows beside the visible ly_main.
                    diciplineModel = new ArrayList<>();
                    for (int i = 0; i < actions.length(); i++) {

                        JSONObject object = actions.getJSONObject(i);

                        // The second constructor argument is always empty here. Every action needs
                        // date, action, action_taken and action_approved, or getString throws
                        // before the adapter is set.
                        diciplineModel.add(new DiciplineModel(object.getString("date"), "", object.getString("action"), object.getString("action_taken"), object.getString("action_approved")));

                    }

                    adapter = new DiciplineAdapter(diciplineModel, getActivity());
                    listView.setAdapter(adapter);

                } else {
                    ly_main.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void displayError() {

            }
        };

        discipline_api.execute();

        return view;
    }
}
