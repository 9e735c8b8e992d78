/*
 * Lists the stored user's reports and lets each row download its report file. onCreateView reads
 * the credentials, wires the button to open AcademicsAnalyticsActivity and calls webcall with
 * report value 1, which sends the request to reports/get. The reply builds one model per report
 * and an adapter subclass that attaches a click listener to each row's download area as the row is
 * bound. A click reads that row's year and term text, asks Report_API for the report and hands the
 * returned url to DownloadTask. A failed download call shows a toast, while a failed list request
 * changes nothing on screen.
 */
package com.pridalia.akura.android.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridalia.akura.android.Activity.AcademicsAnalyticsActivity;
import com.pridalia.akura.android.Download.DownloadTask;
import com.pridalia.akura.android.ListView.ReportAdapter;
import com.pridalia.akura.android.ListView.ReportModel;
import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.Academics_API;
import com.pridalia.akura.android.WebCall.Report_API;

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
    private ReportAdapter adapter;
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
        // Here the button leaves this screen for AcademicsAnalyticsActivity instead of loading
        // more rows.
        btnPrevoiusActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AcademicsAnalyticsActivity.class);
                startActivity(intent);
            }
        });
        webcall("1");
        return rootview;
    }

    private void webcall(String report) {
        Academics_API academics_api = new Academics_API(token, proID, report, "reports/get",uid) {
            @Override
            public void displayResult(JSONObject result) throws JSONException {
                JSONObject jsonObject;
                JSONArray jsonArray = result.getJSONArray("reports");
                // With no reports the placeholder is shown; otherwise it is hidden before the list
                // is built.
                if (jsonArray.length() == 0) {
                    lvNoData.setVisibility(View.VISIBLE);
                } else {
                    lvNoData.setVisibility(View.GONE);
                    reportModel = new ArrayList<ReportModel>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        // term_id and year_id must be JSON integers and are turned into strings
                        // with String.valueOf, so 3 becomes "3"; a missing or non-numeric field
                        // throws JSONException.
                        reportModel.add(new ReportModel(String.valueOf(jsonObject.getInt("term_id")), String.valueOf(jsonObject.getInt("year_id")), jsonObject.getString("name")));
                    }
                    // Each row's download area gets its listener as the row is bound, so the first
                    // tap on it downloads.
                    adapter = new ReportAdapter(reportModel, getActivity()) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // super.getView inflates or reuses the row and fills it, so the views
                            // found next hold this position's data.
                            View row = super.getView(position, convertView, parent);
                            final LinearLayout lvDownload = row.findViewById(R.id.lvDownload);
                            final TextView tvYear = row.findViewById(R.id.tvYear);
                            final TextView tvTerm = row.findViewById(R.id.tvTerm);
                            // A recycled row gets a new listener here that replaces the one from
                            // its previous position, so a click always acts on the row's current
                            // data.
                            lvDownload.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Year and term are read from the views at click time, so the
                                    // request sends whatever text the adapter bound there.
                                    String year = tvYear.getText().toString();
                                    String term = tvTerm.getText().toString();
                                    // The token goes in the request body; the reply names the
                                    // report's address, which is fetched in the app.
                                    new Report_API(token, proID, year, term, uid) {
                                        @Override
                                        public void displayResult(JSONObject result) throws JSONException {
                                            // The row view's own context is used for DownloadTask
                                            // and for the toast, rather than getActivity.
                                            new DownloadTask(lvDownload.getContext(), result.getString("url"));
                                        }

                                        @Override
                                        public void displayError() {
                                            Toast.makeText(lvDownload.getContext(), "Download failed", Toast.LENGTH_SHORT).show();
                                        }
                                    }.execute();
                                }
                            });
                            return row;
                        }
                    };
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
