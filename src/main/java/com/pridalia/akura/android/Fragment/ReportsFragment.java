package com.pridalia.akura.android.Fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pridalia.akura.android.Activity.AcademicsAnalyticsActivity;
import com.pridalia.akura.android.ListView.ReportAdapter;
import com.pridalia.akura.android.ListView.ReportModel;
import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.Academics_API;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportsFragment extends Fragment {

    String uid;
    private String token, proID;
    private MyPreference myPreference;
    private LinearLayout lvNoData;
    private ListView listView;
    private ArrayList<ReportModel> reportModel;
    private static ReportAdapter adapter;
    private Button btnPrevoiusActivity;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_report, container, false);

        myPreference = MyPreference.getInstance(getActivity());
        uid = myPreference.getData("uid");
        token = myPreference.getData("token");
        proID = myPreference.getData("proID");

        listView = (ListView) rootview.findViewById(R.id.list);
        lvNoData = (LinearLayout) rootview.findViewById(R.id.lvNoData);
        btnPrevoiusActivity = (Button) rootview.findViewById(R.id.btnPrevoiusActivity);
        btnPrevoiusActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AcademicsAnalyticsActivity.class);
                startActivity(intent);
            }
        });
        webcall("1");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final LinearLayout lvDownload = view.findViewById(R.id.lvDownload);
                final TextView tvYear = view.findViewById(R.id.tvYear);
                final TextView tvTerm = view.findViewById(R.id.tvTerm);
                lvDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String year = tvYear.getText().toString();
                        String term = tvTerm.getText().toString();
                        Intent intent;
                        String url = "http://api.school-portal.example:3000/academics/reports/download?token=" + token + "&" + "profile_id=" + proID + "&year_id=" + year + "&term_id=" + term;
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                });
            }
        });
        return rootview;
    }

    private void webcall(String report) {
        Academics_API academics_api = new Academics_API(token, proID, report, "reports/get",uid) {
            @Override
            public void displayResult(JSONObject result) throws JSONException {
                JSONObject jsonObject;
                JSONArray jsonArray = result.getJSONArray("reports");
                if (jsonArray.length() == 0) {
                    lvNoData.setVisibility(View.VISIBLE);
                } else {
                    lvNoData.setVisibility(View.GONE);
                    reportModel = new ArrayList<ReportModel>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        reportModel.add(new ReportModel(String.valueOf(jsonObject.getInt("term_id")), String.valueOf(jsonObject.getInt("year_id")), jsonObject.getString("name")));
                    }
                    adapter = new ReportAdapter(reportModel, getActivity());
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
