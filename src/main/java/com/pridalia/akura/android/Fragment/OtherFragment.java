/*
 * Lists other reports from Academics_API for the stored uid, token and proID, passing the endpoint
 * path "other/get" and a status string. onCreateView binds the list and the no-data view, then
 * calls webcall with "1". displayResult either shows lvNoData for an empty items array or builds
 * one ReportModel per item. No loading dialog is shown, and displayError is empty, so a failure
 * leaves the layout as inflated.
 */
package com.pridalia.akura.android.Fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pridalia.akura.android.ListView.OtherReportAdapter;
import com.pridalia.akura.android.ListView.ReportModel;
import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.Academics_API;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherFragment extends Fragment {

    String uid;
    private String proID;
    private String token;
    private MyPreference myPreference;
    private ListView listView;
    /**
     * Visible only when the reply's items array is empty; hidden as soon as one item is present.
     */
    private LinearLayout lvNoData;
    private OtherReportAdapter adapter;
    private ArrayList<ReportModel> reportModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_other, container,
                false);

        myPreference = MyPreference.getInstance(getActivity());
        uid = myPreference.getData("uid");
        token = myPreference.getData("token");
        proID = myPreference.getData("proID");

        listView = (ListView) view.findViewById(R.id.list);
        lvNoData = (LinearLayout) view.findViewById(R.id.lvNoData);

        webcall("1");

        return view;
    }

    /**
     * The status is passed to the request unchanged. Each call creates and starts a new request,
     * whose reply replaces the list's adapter.
     */
    private void webcall(String status) {

        Academics_API academics_api = new Academics_API(token, proID, status, "other/get", uid) {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void displayResult(JSONObject jSONObject) throws JSONException {
                // Writes the whole reply, then each item, to standard output.
                System.out.println("jSONObject " + jSONObject);
                JSONArray items = jSONObject.getJSONArray("items");

                if (items.length() == 0) {
                    lvNoData.setVisibility(View.VISIBLE);
                } else {
                    lvNoData.setVisibility(View.GONE);

                    reportModel = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject object = items.getJSONObject(i);
                        System.out.println("jSONObject " + object);
                        // The first field is always empty. Each item needs string values for date
                        // and name, or getString throws before the adapter is set.
                        reportModel.add(new ReportModel("", object.getString("date"), object.getString("name")));
                    }

                    adapter = new OtherReportAdapter(reportModel, getActivity());
                    listView.setAdapter(adapter);
                }

            }

            @Override
            public void displayError() {

            }
        };
        academics_api.execute();
    }
}
