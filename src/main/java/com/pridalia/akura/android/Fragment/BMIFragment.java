/*
 * Plots BMI, weight and height for two chosen terms as three line graphs. onCreateView reads uid,
 * token and proID from MyPreference, fixes each graph's Y range, hides the graphs and calls
 * webcall, which fills one term list that both spinners share. Picking a term in spinner1 only
 * records its position in selectTwo. Picking one in spinner sends both term ids to GetBMI_API and
 * redraws all three graphs from the reply. One ProgressDialog is shown while either request runs
 * and is dismissed by that request's result or error callback.
 */
package com.pridalia.akura.android.Fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.GetBMI_API;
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

public class BMIFragment extends Fragment {

    private MyPreference myPreference;
    /**
     * Session values read from MyPreference in onCreateView and passed to both web calls.
     */
    private String uid, token, proID;

    /**
     * Spinner labels, where index 0 is the "Select Year" placeholder, so these run one position
     * ahead of categoriesID.
     */
    private List<String> categories;
    /**
     * Term ids in the order the reply lists them, with no placeholder: spinner position p maps to
     * categoriesID.get(p - 1).
     */
    private List<String> categoriesID;

    /**
     * Both spinners use the same adapter over categories; spinner triggers the BMI request and
     * spinner1 only supplies the first term id.
     */
    private Spinner spinner, spinner1;

    private GraphView graphBMI, graphWeight, graphHeight;
    /**
     * Rebuilt for each graph in displayResult; termsList holds one label per plotted point of the
     * graph being drawn.
     */
    private StaticLabelsFormatter staticLabelsFormatter;
    private String[] termsList;

    private int selectOne = 1;
    /**
     * Last position chosen in spinner1, starting at 1; it picks the first term id of each BMI
     * request, and while it is 0 (the placeholder) no request is sent.
     */
    private int selectTwo = 1;

    private TextView tvNoDataOne, tvNoDataTwo, tvNoDataThree;

    private ProgressDialog dialog;
    private ArrayAdapter<String> spinnerAdapter;

    public BMIFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        myPreference = MyPreference.getInstance(getActivity());
        uid = myPreference.getData("uid");
        token = myPreference.getData("token");
        proID = myPreference.getData("proID");

        View v = inflater.inflate(R.layout.fragment_bmi, container, false);
        spinner = (Spinner) v.findViewById(R.id.spinner);
        spinner1 = (Spinner) v.findViewById(R.id.spinner1);
        graphBMI = (GraphView) v.findViewById(R.id.graphBMI);
        graphWeight = (GraphView) v.findViewById(R.id.graphWeight);
        graphHeight = (GraphView) v.findViewById(R.id.graphHeight);

        // Fixed Y ranges of 0 to 100 for BMI and weight and 0 to 300 for height, so the Y axis
        // does not adapt to the data.
        graphBMI.getViewport().setYAxisBoundsManual(true);
        graphBMI.getViewport().setMinY(0);
        graphBMI.getViewport().setMaxY(100);
        graphBMI.getViewport().setScalable(true); // enables horizontal zooming and scrolling
        graphWeight.getViewport().setYAxisBoundsManual(true);
        graphWeight.getViewport().setMinY(0);
        graphWeight.getViewport().setMaxY(100);
        graphWeight.getViewport().setScalable(true); // enables horizontal zooming and scrolling
        graphHeight.getViewport().setYAxisBoundsManual(true);
        graphHeight.getViewport().setMinY(0);
        graphHeight.getViewport().setMaxY(300);
        graphHeight.getViewport().setScalable(true); // enables horizontal zooming and scrolling

        tvNoDataOne = (TextView) v.findViewById(R.id.tvNoDataOne);
        tvNoDataTwo = (TextView) v.findViewById(R.id.tvNoDataTwo);
        tvNoDataThree = (TextView) v.findViewById(R.id.tvNoDataThree);

        // The graphs stay hidden until a reply holds points for them; INVISIBLE keeps their space
        // in the layout.
        graphBMI.setVisibility(View.INVISIBLE);
        graphWeight.setVisibility(View.INVISIBLE);
        graphHeight.setVisibility(View.INVISIBLE);

        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading...");

        // webcall shows the dialog, so it must run after the dialog is built above.
        webcall();

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {

                // Nothing is requested until the term list has arrived; before that categoriesID
                // is empty and get(p - 1) would throw.
                if (categoriesID.size() > 0) {

                    // Both spinners must be off the placeholder at position 0, and they must
                    // differ, because choosing the same term twice is refused with a toast.
                    if (selectTwo > 0) {
                        if (position > 0) {
                            if (selectTwo == position) {
                                dialog.dismiss();
                                Toast.makeText(getActivity(), "Please select different term", Toast.LENGTH_SHORT).show();
                            } else {

                                dialog.show();
                                // Example: with categories [Select Year, 2019 T1, 2019 T2] and ids
                                // [a, b], spinner1 at 1 and spinner at 2 send a as the first term
                                // and b as the second.
                                new GetBMI_API(uid, token, proID, categoriesID.get(selectTwo - 1), categoriesID.get(position - 1)) {
                                    @Override
                                    public void displayResult(JSONObject result) throws JSONException {

                                        // All three arrays are read before any graph changes, so a
                                        // reply missing one of the keys throws before anything on
                                        // screen is altered.
                                        JSONArray bmiArray = result.getJSONArray("bmi");
                                        JSONArray weightArray = result.getJSONArray("weight");
                                        JSONArray heightArray = result.getJSONArray("height");

                                        // Old series are cleared from every graph, even one whose
                                        // new array is empty, so no graph keeps lines from an
                                        // earlier pair of terms.
                                        graphBMI.removeAllSeries();
                                        graphHeight.removeAllSeries();
                                        graphWeight.removeAllSeries();

                                        staticLabelsFormatter = new StaticLabelsFormatter(graphBMI);

                                        // Each of the three blocks follows the same steps: an
                                        // empty array shows that graph's no-data text and hides
                                        // the graph, otherwise one point is built per entry with x
                                        // as the array index.
                                        if (bmiArray.length() > 0) {
                                            tvNoDataOne.setVisibility(View.GONE);
                                            graphBMI.setVisibility(View.VISIBLE);

                                            termsList = new String[bmiArray.length()];

                                            LineGraphSeries<DataPoint> series = new LineGraphSeries<DataPoint>();
                                            for (int i = 0; i < bmiArray.length(); i++) {
                                                JSONObject jObj = bmiArray.getJSONObject(i);

                                                // getInt drops any fractional part, so a value of
                                                // 22.7 is plotted as 22.
                                                DataPoint dp = new DataPoint(i, jObj.getInt("value"));

                                                // The label is "T" plus the term's last character,
                                                // so a term "2019 Term 3" becomes "T3"; the term
                                                // must be non-empty or substring throws.
                                                termsList[i] = "T" + jObj.getString("term").substring(jObj.getString("term").length() - 1);

                                                // maxDataPoints equals the array length, so no point
                                                // is dropped; true scrolls the view to the newest
                                                // point.
                                                series.appendData(dp, true, bmiArray.length());

                                            }
                                            series.setThickness(3);
                                            // One label per point, in index order, so label i sits
                                            // under x = i.
                                            staticLabelsFormatter.setHorizontalLabels(termsList);

                                            graphBMI.getGridLabelRenderer().setLabelFormatter(staticLabelsFormatter);

                                            graphBMI.getGridLabelRenderer().setHorizontalAxisTitle("Terms");
                                            graphBMI.getGridLabelRenderer().setLabelHorizontalHeight(30);
                                            graphBMI.getGridLabelRenderer().setGridColor(getResources().getColor(R.color.black));
                                            graphBMI.addSeries(series);
                                        } else {
                                            tvNoDataOne.setVisibility(View.VISIBLE);
                                            graphBMI.setVisibility(View.INVISIBLE);
                                        }

                                        // Each graph keeps the formatter it was given, so this
                                        // field is only a working reference that is reassigned for
                                        // each graph.
                                        staticLabelsFormatter = new StaticLabelsFormatter(graphWeight);
                                        if (weightArray.length() > 0) {

                                            tvNoDataTwo.setVisibility(View.GONE);
                                            graphWeight.setVisibility(View.VISIBLE);

                                            termsList = new String[weightArray.length()];

                                            LineGraphSeries<DataPoint> series = new LineGraphSeries<DataPoint>();
                                            for (int i = 0; i < weightArray.length(); i++) {
                                                JSONObject jObj = weightArray.getJSONObject(i);

                                                DataPoint dp = new DataPoint(i, jObj.getInt("value"));

                                                // Same label rule as the BMI graph: "T" plus the
                                                // term's last character.
                                                termsList[i] = "T" + jObj.getString("term").substring(jObj.getString("term").length() - 1);

                                                series.appendData(dp, true, weightArray.length());

                                            }
                                            series.setThickness(3);
                                            staticLabelsFormatter.setHorizontalLabels(termsList);

                                            graphWeight.getGridLabelRenderer().setLabelFormatter(staticLabelsFormatter);

                                            graphWeight.getGridLabelRenderer().setHorizontalAxisTitle("Terms");
                                            graphWeight.getGridLabelRenderer().setLabelHorizontalHeight(30);
                                            graphWeight.getGridLabelRenderer().setGridColor(getResources().getColor(R.color.black));
                                            graphWeight.addSeries(series);
                                        } else {
                                            tvNoDataTwo.setVisibility(View.VISIBLE);
                                            graphWeight.setVisibility(View.INVISIBLE);
                                        }

                                        staticLabelsFormatter = new StaticLabelsFormatter(graphHeight);
                                        if (heightArray.length() > 0) {

                                            tvNoDataThree.setVisibility(View.GONE);
                                            graphHeight.setVisibility(View.VISIBLE);

                                            termsList = new String[heightArray.length()];

                                            LineGraphSeries<DataPoint> series = new LineGraphSeries<DataPoint>();
                                            for (int i = 0; i < heightArray.length(); i++) {
                                                JSONObject jObj = heightArray.getJSONObject(i);

                                                DataPoint dp = new DataPoint(i, jObj.getInt("value"));

                                                // Same label rule again; an empty term string throws
                                                // here too.
                                                termsList[i] = "T" + jObj.getString("term").substring(jObj.getString("term").length() - 1);

                                                series.appendData(dp, true, heightArray.length());

                                            }
                                            series.setThickness(3);
                                            staticLabelsFormatter.setHorizontalLabels(termsList);

                                            graphHeight.getGridLabelRenderer().setLabelFormatter(staticLabelsFormatter);

                                            graphHeight.getGridLabelRenderer().setHorizontalAxisTitle("Terms");
                                            graphHeight.getGridLabelRenderer().setLabelHorizontalHeight(30);
                                            graphHeight.getGridLabelRenderer().setGridColor(getResources().getColor(R.color.black));
                                            graphHeight.addSeries(series);
                                        } else {
                                            tvNoDataThree.setVisibility(View.VISIBLE);
                                            graphHeight.setVisibility(View.INVISIBLE);
                                        }
                                        // Dismissed only after all three graphs have been updated.
                                        if (dialog.isShowing())
                                            dialog.dismiss();
                                    }

                                    @Override
                                    public void displayError() {
                                        if (dialog.isShowing())
                                            dialog.dismiss();
                                        // A failed request leaves the previous graphs and their
                                        // visibility as they were.
                                        Toast.makeText(spinner.getContext(), "Loading failed", Toast.LENGTH_SHORT).show();
                                    }
                                }.execute();
                            }
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only records the choice; no request is sent until spinner changes, so picking a
                // new term here alone does not redraw the graphs.
                selectTwo = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return v;
    }

    private void webcall() {

        // The dialog stays up until the term list reply or its error arrives.
        dialog.show();

        // New lists on each call; the adapter built below is bound to these instances.
        categories = new ArrayList<>();
        categoriesID = new ArrayList<>();
        // The placeholder goes only into categories, which offsets spinner positions by one
        // against categoriesID.
        categories.add("Select Year");
        new GetResourcesData_API(uid, token, proID, "health/data") {
            @Override
            public void displayResult(JSONObject result) throws JSONException {
                JSONArray terms = result.getJSONArray("data");

                for (int i = 0; i < terms.length(); i++) {
                    JSONObject jsonObject = terms.getJSONObject(i);
                    categories.add(jsonObject.getString("term"));
                    categoriesID.add(jsonObject.getString("id"));
                }
                // spinnerAdapter is assigned after execute() returns, so this line relies on the
                // reply being handled after that assignment has run.
                spinnerAdapter.notifyDataSetChanged();

                if (dialog.isShowing())
                    dialog.dismiss();
            }

            @Override
            public void displayError() {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        }.execute();

        // One adapter serves both spinners, so both show the same terms and a single
        // notifyDataSetChanged updates both.
        spinnerAdapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.spinner_item_data,
                categories);

        spinner.setAdapter(spinnerAdapter);
        spinner1.setAdapter(spinnerAdapter);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reply that arrives later finds the dialog gone and leaves it be.
        if (dialog.isShowing())
            dialog.dismiss();
    }
}
