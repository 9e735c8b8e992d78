/*
 * Fills a month spinner with the current year's months that have attendance data, and on each
 * choice fetches that month's attendance figures and draws them as a percentage pie chart. webcall
 * keeps three parallel lists: spinner labels with a "Select Month" placeholder at index 0, month
 * numbers and years, so spinner position p maps to list index p-1. The spinner listener starts one
 * GetAttendance_API request per real choice, and its callback turns presence, absence and the
 * remaining school days into up to three pie slices.
 */
package com.pridalia.akura.android.Fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.GetAttendance_API;
import com.pridalia.akura.android.WebCall.GetResourcesData_API;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsFragment extends Fragment {
    private Spinner spinner;
    private ArrayAdapter<String> dataAdapter;
    private List<String> categories,categoriesID;
    private List<String> categoriesYearID;
    private int selectOne = 1;
    private int selectTwo = 1;
    private MyPreference myPreference;
    private String uid;
    private String token, proID;

    /**
     * Raw counts from the latest attendance reply; they are overwritten on every selection.
     */
    private int school_days = 0;
    private int presence = 0;
    private int absence = 0;


    /**
     * Percentages of school_days derived from the counts above; school_daysf holds the remainder
     * that is neither presence nor absence.
     */
    private float school_daysf = 0;
    private float presencef = 0;
    private float absencef =0;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        myPreference = MyPreference.getInstance(getActivity());
        uid = myPreference.getData("uid");
        token = myPreference.getData("token");
        proID = myPreference.getData("proID");

        View v = inflater.inflate(R.layout.fragment_analytics, container, false);
        spinner = (Spinner) v.findViewById(R.id.spinner);
        webcall();

        final PieChart pieChart = (PieChart) v.findViewById(R.id.piechart);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "Select Month" placeholder, so choosing it sends no request
                // and leaves the chart as it is.
                if(position > 0)
                {
                    // The placeholder shifts labels by one, so position 3 reads index 2 of
                    // categoriesYearID and categoriesID, the third month loaded.
                    new GetAttendance_API(uid, token, proID, categoriesYearID.get(position-1), categoriesID.get(position-1), "attendance/analytics") {

                    @Override
                    public void displayResult(JSONObject data) throws JSONException {

                        // Clearing first means a reply with no data leaves an empty chart instead
                        // of the previous month's slices.
                        pieChart.clear();
                        presence = data.getInt("presence");
                        absence = data.getInt("absence");
                        school_days= data.getInt("school_days");

                        // Both counts zero counts as no data: only a toast is shown and the chart
                        // stays cleared.
                        if(presence == 0 && absence == 0)
                        {
                            Toast.makeText(getActivity(), "No data", Toast.LENGTH_SHORT).show();
                        }
                        else
                                    {
                                        // The product is cast to float before dividing, so the
                                        // division is not truncated: with 20 school days, 15
                                        // present and 3 absent this gives 75, 15 and a remainder
                                        // of 10 for "No Mark".
                                        presencef = (float) (presence * 100) / school_days;
                                        absencef = (float) (absence * 100) / school_days;
                                        school_daysf = (float) (100.0 - (presencef + absencef));

                                        pieChart.setUsePercentValues(true);

                                        ArrayList<PieEntry> yvalues = new ArrayList<PieEntry>();

                                        // Zero-valued slices are left out, so a month with full
                                        // presence draws a single "Presence" slice.
                                        if (presencef != 0)
                                        {
                                            yvalues.add(new PieEntry(presencef, "Presence"));
                                        }
                                        if (absencef != 0)
                                        {
                                            yvalues.add(new PieEntry(absencef, "Absence"));
                                        }
                                        if (school_daysf != 0) {
                                            yvalues.add(new PieEntry(school_daysf, "No Mark"));
                                        }

                                        PieDataSet dataSet = new PieDataSet(yvalues, "Attendance Results");

                                        // Slices take colours in order from this list; with at
                                        // most three entries only the first COLORFUL_COLORS values
                                        // are used.
                                        ArrayList<Integer> colors = new ArrayList<Integer>();
                                        for (int c : ColorTemplate.COLORFUL_COLORS) {
                                            colors.add(c);
                                        }
                                        for (int c : ColorTemplate.COLORFUL_COLORS) {
                                            colors.add(c);
                                        }
                                        for (int c : ColorTemplate.COLORFUL_COLORS) {
                                            colors.add(c);
                                        }
                                        colors.add(ColorTemplate.getHoloBlue());
                                        dataSet.setColors(colors);

                                        pieChart.getDescription().setEnabled(false);
                                        PieData data2 = new PieData(dataSet);
                                        // With setUsePercentValues the chart computes each slice's
                                        // share of the total, and PercentFormatter appends the
                                        // percent sign; because the three values add up to 100 the
                                        // shown shares equal the computed percentages.
                                        data2.setValueFormatter(new PercentFormatter());
                                        data2.setValueTextSize(11f);
                                        data2.setValueTextColor(Color.WHITE);
                                        pieChart.setData(data2);
                                        pieChart.highlightValues(null);

                                        // A text size of 0 hides the slice names, leaving only the
                                        // percentage values drawn on the slices.
                                        pieChart.setEntryLabelTextSize(0);

                                        pieChart.invalidate();
                                        // Invalidate redraws with the new data, then both axes
                                        // animate over 1000 ms.
                                        pieChart.animateXY(1000, 1000);

                                    }
                }
            @Override
            public void displayError() {
                // No chart of the month before is left on screen for this one.
                pieChart.clear();
            }
        }.execute();

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return v;
    }

    /**
     * The three lists are recreated on each call so they stay the same length apart from the
     * placeholder, which only categories holds.
     */
    private void webcall() {
        categories = new ArrayList<String>();

        categoriesID= new ArrayList<String>();
        categoriesYearID = new ArrayList<String>();


        categories.add("Select Month");



        // The callback calls dataAdapter.notifyDataSetChanged, so it must run after this method
        // returns, since dataAdapter is only assigned after execute().
        new GetResourcesData_API(uid, token, proID, "attendance/data") {
            @Override
            public void displayResult(JSONObject data) throws JSONException {

                // Only entries whose "year" string equals the current calendar year are kept; all
                // others are skipped.
                JSONArray jsonArray = data.getJSONArray("data");
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                String s;
                s= String.valueOf(year);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if(jsonObject.getString("year").equals(s)){
                        String header ="";
                        // Month codes "1" to "12" map to names; any other code leaves header
                        // empty, yet the entry is still added as a blank spinner row.
                        switch (jsonObject.getString("month")) {
                            case "1":
                                header = "January"+"  " +jsonObject.getString("year");
                                break;

                            case "2":
                                header = "February"+"  " + jsonObject.getString("year");
                                break;
                            case "3":
                                header = "March"+"  " + jsonObject.getString("year");
                                break;
                            case "4":
                                header = "April"+"  " + jsonObject.getString("year");
                                break;
                            case "5":
                                header = "May"+"  " + jsonObject.getString("year");
                                break;
                            case "6":
                                header = "June"+"  " + jsonObject.getString("year");
                                break;
                            case "7":
                                header = "July"+"  " + jsonObject.getString("year");
                                break;
                            case "8":
                                header = "August"+"  " + jsonObject.getString("year");
                                break;
                            case "9":
                                header = "September"+"  " + jsonObject.getString("year");
                                break;
                            case "10":
                                header = "October"+"  " + jsonObject.getString("year");
                                break;
                            case "11":
                                header = "November"+"  " + jsonObject.getString("year");
                                break;
                            case "12":
                                header = "December"+"  " + jsonObject.getString("year");
                                break;
                        }


                        // The three adds happen together so label, month and year stay aligned at
                        // the same index.
                        categories.add(header);
                        categoriesID.add(jsonObject.getString("month"));
                        categoriesYearID.add(jsonObject.getString("year"));

                    }

                }
                // The adapter shares the categories list, so notifying it is enough to make the
                // new rows appear in the spinner.
                dataAdapter.notifyDataSetChanged();

            }
            @Override
            public void displayError() {
                // The spinner's context is used for the toast, so the message does not depend on
                // getActivity().
                Toast.makeText(spinner.getContext(), "Loading failed", Toast.LENGTH_SHORT).show();
            }
        }.execute();
        // ArrayAdapter keeps the given list as its backing store, which is why appending to
        // categories in the callback reaches the spinner without building a new adapter.
        dataAdapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.spinner_item_data, categories);

        // Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.spinner_item_data);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);

    }

}
