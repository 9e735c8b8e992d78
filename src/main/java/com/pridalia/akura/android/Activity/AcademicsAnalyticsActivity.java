/*
 * Lets the user pick a term and then a subject, and plots two line graphs for that pair: per-term
 * marks and per-term averages. In onCreate, initial() sets up the views and a progress dialog,
 * webcall() fills the term spinner and the encoded subject list, and onclick() attaches the two
 * spinner listeners. Choosing a term rebuilds the subject spinner from the encoded list. Choosing
 * a subject requests analytics by term id and subject id and redraws both graphs. The term and
 * subject lists start with a placeholder at index 0, so spinner position p maps to index p - 1 in
 * the matching id list.
 */
package com.pridalia.akura.android.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.GetAnalytics_API;
import com.pridalia.akura.android.WebCall.GetResourcesData_API;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.helper.StaticLabelsFormatter;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcademicsAnalyticsActivity extends AppCompatActivity {

    private MyPreference myPreference;
    private GraphView graph, graph1;
    private Spinner spinner, spinner1;
    private StaticLabelsFormatter staticLabelsFormatter;
    private ProgressDialog dialog;
    private TextView tvNoDataTwo, tvNoDataOne;
    private String token, uid, proID;
    /**
     * categories holds "Select Term" then one label per year, and categoriesID holds the ids
     * without a placeholder. So term spinner position 2 maps to categoriesID index 1. subjectID is
     * aligned the same way with subject.
     */
    private List<String> categories, categoriesID, subjectID;
    private String[] termsList;
    /**
     * Last term spinner position chosen; it is used as selectOne - 1 into categoriesID.
     */
    private int selectOne = 1;
    private List<String> categoriesSubject, subject;
    private ArrayAdapter termAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_academics_analytics);
        initial();
        webcall();
        onclick();
    }

    private void onclick() {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (categoriesSubject != null) {
                    // Choosing the placeholder adds only subjects whose term text is "Select
                    // Term".
                    selectOne = position;
                    String subTerm = spinner.getSelectedItem().toString();
                    // New lists on each term change, so the subject spinner shows just this term's
                    // subjects and subjectID stays aligned with them.
                    subject = new ArrayList<>();
                    subjectID = new ArrayList<>();

                    subject.add("Select Subject");
                    // entries are stored as "term,subjectName-subjectId"
                    for (int i = 0; i < categoriesSubject.size(); i++) {
                        // Terms must not contain ',', because the term is recovered by splitting
                        // on it; the id follows the last '-', so a name may hold ',' and '-':
                        // "2023,Maths-12" gives term "2023", name "Maths", id "12".
                        String[] subSplit = categoriesSubject.get(i).split(",");
                        String term = subSplit[0];
                        // Matching is on the term's display text, not its id, so two years with
                        // the same value would share subjects.
                        if (term.equals(subTerm)) {
                            // Limit 2 splits only at the first ',', keeping any later commas in
                            // the subject name.
                            String[] subjectAll = categoriesSubject.get(i).split(",", 2);

                            // lastIndexOf means a name such as "Art-Craft" in "2024,Art-Craft-7"
                            // keeps its dash, giving id "7".
                            int dash = subjectAll[1].lastIndexOf('-');
                            subject.add(subjectAll[1].substring(0, dash));

                            subjectID.add(subjectAll[1].substring(dash + 1));
                        }
                    }

                    // A new adapter puts the subject spinner back at position 0, the placeholder,
                    // which the check on its listener ignores.
                    ArrayAdapter arrayAdapter = new ArrayAdapter(getApplicationContext(), R.layout.spinner_item_data, subject);

                    spinner1.setAdapter(arrayAdapter);
                }
                // The dialog can close here as well as in the network callbacks, because setting
                // the term adapter fires a selection; whichever comes first dismisses it.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Acts only once subjects are listed and a real term and a real subject (position
                // above 0) are chosen.
                if (subjectID.size() > 0 && selectOne > 0 && position > 0) {

                    // With term position 2 and subject position 1, this sends categoriesID[1] and
                    // subjectID[0].
                    GetAnalytics_API r = new GetAnalytics_API(uid, token, proID,
                            categoriesID.get(selectOne - 1),
                            subjectID.get(position - 1)) {
                        @Override
                        public void displayResult(JSONObject result) throws JSONException {
                            JSONArray averagesArray = result.getJSONArray("averages");
                            JSONArray marksArray = result.getJSONArray("marks");
                            DataPoint point;

                            // Clears the previous selection's lines so each graph shows only the
                            // current subject.
                            graph.removeAllSeries();
                            graph1.removeAllSeries();

                            // A StaticLabelsFormatter is bound to one graph, so each graph gets
                            // its own.
                            staticLabelsFormatter = new StaticLabelsFormatter(graph1);

                            if (averagesArray.length() > 0) {

                                termsList = null;

                                tvNoDataTwo.setVisibility(View.GONE);
                                graph1.setVisibility(View.VISIBLE);
                                termsList = new String[averagesArray.length()];
                                LineGraphSeries<DataPoint> series1 = new LineGraphSeries<>();

                                for (int i = 0; i < averagesArray.length(); i++) {
                                    JSONObject object = averagesArray.getJSONObject(i);
                                    // x is the array index, so points sit evenly spaced in
                                    // response order; y is drawn on the fixed 0–100 axis set in
                                    // initial().
                                    point = new DataPoint(i, object.getInt("value"));

                                    String term = object.getString("term");
                                    // The label is "T" plus the last character of the term, so
                                    // "Term 3" becomes "T3".
                                    termsList[i] = "T" + term.substring(term.length() - 1);

                                    // The maximum point count equals the array length, so no
                                    // earlier point is dropped as the series grows.
                                    series1.appendData(point, true, averagesArray.length());
                                }

                                // One label per point, so each x index gets its own term label.
                                staticLabelsFormatter.setHorizontalLabels(termsList);
                                graph1.getGridLabelRenderer().setLabelFormatter(staticLabelsFormatter);
                                graph1.getGridLabelRenderer().setHorizontalAxisTitle("Terms");
                                graph1.getGridLabelRenderer().setLabelHorizontalHeight(30);
                                graph1.addSeries(series1);
                            } else {
                                // INVISIBLE keeps the graph's space in the layout while the
                                // no-data text shows.
                                graph1.setVisibility(View.INVISIBLE);
                                tvNoDataTwo.setVisibility(View.VISIBLE);
                            }


                            staticLabelsFormatter = new StaticLabelsFormatter(graph);

                            // Marks go on graph with tvNoDataOne, while averages went on graph1
                            // with tvNoDataTwo.
                            if (marksArray.length() > 0) {

                                termsList = null;

                                graph.setVisibility(View.VISIBLE);
                                tvNoDataOne.setVisibility(View.GONE);
                                termsList = new String[marksArray.length()];
                                LineGraphSeries<DataPoint> series = new LineGraphSeries<>();
                                for (int i = 0; i < marksArray.length(); i++) {
                                    JSONObject object = marksArray.getJSONObject(i);
                                    point = new DataPoint(i, object.getInt("value"));

                                    String term = object.getString("term");
                                    termsList[i] = "T" + term.substring(term.length() - 1);

                                    series.appendData(point, true, marksArray.length());
                                }
                                staticLabelsFormatter.setHorizontalLabels(termsList);
                                graph.getGridLabelRenderer().setLabelFormatter(staticLabelsFormatter);
                                graph.getGridLabelRenderer().setHorizontalAxisTitle("Terms");
                                graph.getGridLabelRenderer().setLabelHorizontalHeight(30);
                                graph.addSeries(series);
                            } else {
                                graph.setVisibility(View.INVISIBLE);
                                tvNoDataOne.setVisibility(View.VISIBLE);
                            }
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void displayError() {
                            // The graphs of the subject chosen before are not this one's.
                            graph.setVisibility(View.INVISIBLE);
                            graph1.setVisibility(View.INVISIBLE);
                        }
                    };
                    r.execute();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initial() {
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }

        myPreference = MyPreference.getInstance(getApplicationContext());
        uid = myPreference.getData("uid");

        spinner = findViewById(R.id.spinner);
        spinner1 = findViewById(R.id.spinner1);
        token = myPreference.getData("token");
        proID = myPreference.getData("proID");

        graph = findViewById(R.id.graph);
        graph1 = findViewById(R.id.graph1);


        // Both graphs use a fixed 0–100 range instead of one fitted to the data, so different
        // subjects share one scale.
        graph.getViewport().setYAxisBoundsManual(true);
        graph.getViewport().setMinY(0);
        graph.getViewport().setMaxY(100);
        // enable scaling and scrolling
        graph.getViewport().setScalable(true);

        graph1.getViewport().setYAxisBoundsManual(true);
        graph1.getViewport().setMinY(0);
        graph1.getViewport().setMaxY(100);
        // enable scaling and scrolling
        graph1.getViewport().setScalable(true);


        // Shown until term data arrives, a term is selected or analytics load, whichever comes
        // first.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading...");
        dialog.show();

        tvNoDataTwo = findViewById(R.id.tvNoDataTwo);
        tvNoDataOne = findViewById(R.id.tvNoDataOne);


        // Both graphs stay hidden until a subject's analytics arrive.
        graph.setVisibility(View.INVISIBLE);
        graph1.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up returns to AcademicsActivity and finish() removes this screen from the stack.
            Intent i = new Intent(getApplicationContext(), AcademicsActivity.class);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
            startActivity(i);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void webcall() {
        // Fresh lists with the placeholder first, keeping the p - 1 mapping to categoriesID.
        categories = new ArrayList<>();
        categoriesID = new ArrayList<>();
        categoriesSubject = new ArrayList<>();

        categories.add("Select Term");

        GetResourcesData_API r = new GetResourcesData_API(uid, token, proID, "academics/reference/get") {
            @Override
            public void displayResult(JSONObject result) throws JSONException {

                // Each "years" entry gives a label ("value"), an "id" and a "subjects" array whose
                // items have "name" and an integer "id".
                JSONArray termsArray = result.getJSONArray("years");
                JSONObject termsObject;
                for (int i = 0; i < termsArray.length(); i++) {
                    termsObject = termsArray.getJSONObject(i);
                    categories.add(termsObject.getString("value"));
                    categoriesID.add(termsObject.getString("id"));
                    for (int j = 0; j < termsObject.getJSONArray("subjects").length(); j++) {
                        JSONObject object = termsObject.getJSONArray("subjects").getJSONObject(j);
                        // Packs term, name and id into one string, for example "2023,Maths-12",
                        // which the term listener splits apart again.
                        String sub = termsObject.getString("value") + "," + object.getString("name") + "-" + object.getInt("id");
                        categoriesSubject.add(sub);
                    }
                }
                // The term adapter wraps this same categories list, so notifying it is enough to
                // show the new terms.
                termAdapter.notifyDataSetChanged();

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void displayError() {
            }
        };
        r.execute();

        // Built on the categories list itself rather than a copy of it, which is why
        // notifyDataSetChanged in the callback updates the spinner.
        termAdapter = new ArrayAdapter(getApplicationContext(), R.layout.spinner_item_data, categories);

        spinner.setAdapter(termAdapter);
    }
}
