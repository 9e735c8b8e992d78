/*
 * Lets a user browse study materials or past papers by choosing values in chained spinners, each
 * list filled from a server request, and shows the matching files in a RecyclerView. The "tag"
 * Intent extra selects the mode: "study" chains year, grade and subject; "paper" chains type,
 * year, then grade or exam depending on the type id, with term and medium from fixed lists; "quiz"
 * only shows a placeholder panel. Each spinner choice stores a value in a field, clears the fields
 * below it and requests the next list. The Continue button checks those fields in chain order
 * before sending the search. Every Metarial_API request carries the device ANDROID_ID, the stored
 * token and the stored profile id.
 */
package com.pridalia.akura.android.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridalia.akura.android.ListView.Material.MaterialAdapter;
import com.pridalia.akura.android.ListView.Material.MaterialModel;
import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.Logout_API;
import com.pridalia.akura.android.WebCall.Metarial_API;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All selection state lives in String fields that start empty; an empty string, or the prompt text
 * that heads each spinner list, means that nothing has been chosen yet.
 */
public class PaperCommonActivity extends AppCompatActivity {
    /**
     * lvStudy and lvPaper hold the two spinner forms. lvMain is shown when a search returns an
     * empty list or status 220 and hidden when results arrive. linear_comming is made visible only
     * in quiz mode.
     */
    private LinearLayout lvStudy,lvPaper,lvMain,linear_comming;
    /**
     * Paper-mode rows switched by the chosen type id: id "1" shows term and grade, id "2" hides
     * them and shows exam instead.
     */
    private LinearLayout linear_Term,linear_Exam,linear_Grade;
    private Button btnContinue;
    private Spinner spinnerYear,spinnerGrade,spinnerSubject;
    private Spinner spinnerPaper, spinnerPYear, spinnerPGrade, spinnerPTerm, spinnerPMedium, spinnerPExam;
    private RecyclerView my_recycler_view;
    /**
     * tag comes from the launching Intent and selects the mode; title is replaced by a fixed
     * heading in paper and study modes; proID is read from preferences and sent as profile_id.
     */
    private String tag = "",title = "",proID = "";
    /**
     * Latest grade and subject responses; the spinner listeners search them by description to
     * recover the numeric id that the next request needs.
     */
    private JSONArray gradeList = new JSONArray(),subjectList = new JSONArray();
    /**
     * Latest paper-mode responses. paperYearList keeps the outer "data" array as received, while
     * the type and grade lists are matched by description in the listeners.
     */
    private JSONArray paperTypeList = new JSONArray(), paperYearList = new JSONArray(), paperGradeList = new JSONArray();
    private JSONArray paperExamList = new JSONArray();
    /**
     * One field shared by every request: each call stores a new ProgressDialog here, and the
     * callbacks read the field when they run, so they act on whichever dialog the latest request
     * stored.
     */
    private ProgressDialog dialog;
    /**
     * year and paperYear hold the displayed year text, while grade, subject, paperType, paperGrade
     * and paperExam hold server ids converted to strings.
     */
    private String token,year = "",grade = "",subject = "",paperType="",paperYear="",paperGrade="";
    /**
     * paperTerm and paperMedium are assigned only in the Continue handler, which turns the
     * selected spinner text into the codes "1" to "3".
     */
    private String paperTerm="",paperMedium = "",paperExam="";
    private MyPreference myPreference;
    /**
     * Device ANDROID_ID from Settings.Secure, sent as "uuid" in each request body and also passed
     * to each API object.
     */
    String uid;
    /**
     * initial must run before onclick, since onclick reads tag and the spinner fields that initial
     * assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper_common);


        //< ----------------------------------------------- init ----------------------------------------------- />
        initial();
        //< ----------------------------------------------- init ----------------------------------------------- />

        //< ----------------------------------------------- on click ----------------------------------------------- />
        onclick();
        //< ----------------------------------------------- on click ----------------------------------------------- />

    }

    /**
     * Attaches the listeners for the current mode, then the Continue handler. In quiz mode neither
     * listener set is attached and initial has hidden the button.
     */
    private void onclick() {
        if (tag.equals("study")) {
            materialMode();
        } else if (tag.equals("paper")) {

            paperModel();
        }


        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Study mode: the fields are checked in chain order, so only the first missing
                // choice is reported and the search starts only when all three are set.
                if (tag.equals("study")) {

                    // year holds the spinner text itself, so the prompt string counts as no choice
                    // just like the initial empty value.
                    if (year.equals("") || year.equals("Choose a Year")) {

                        showAlert("Please select the year");

                    } else if (grade.equals("") || grade.equals("Choose a Grade")) {

                        showAlert("Please select the grade");

                    } else if (subject.equals("") || subject.equals("Choose a Subject")) {

                        showAlert("Please select the subject");

                    } else {
                        getMaterials(year,grade,subject);
                    }
                } else if (tag.equals("paper")) {

                    // Term and medium come from fixed lists built in initial and have no
                    // listeners, so their current selection is read here at the moment Continue is
                    // pressed.
                    String term = spinnerPTerm.getSelectedItem().toString();
                    String medium = spinnerPMedium.getSelectedItem().toString();

                    // Maps the text to a code, for example "Term 2" gives "2". With the prompt
                    // selected no branch matches and paperTerm keeps its earlier value, which is
                    // empty after a type or year change cleared it.
                    if (term.equals("Term 1")) {
                        paperTerm = "1";
                    } else if (term.equals("Term 2")) {
                        paperTerm = "2";
                    } else if (term.equals("Term 3")) {
                        paperTerm = "3";
                    }

                    // Same mapping for medium: "English" gives "1" and "Sinhala" gives "2"; the
                    // prompt leaves paperMedium unchanged.
                    if (medium.equals("English")) {
                        paperMedium = "1";
                    } else if (medium.equals("Sinhala")) {
                        paperMedium = "2";
                    } else if (medium.equals("Tamil")) {
                        paperMedium = "3";
                    }

                    // Only type ids "1" and "2" lead to a search; with any other id, or before a
                    // type was chosen, pressing Continue does nothing.
                    if (paperType.equals("1")) {

                        if (paperType.equals("") || paperType.equals("Choose a Past Paper Type")) {

                            showAlert("Please select the paper type");

                        } else if (paperYear.equals("") || paperYear.equals("Choose a Year")) {

                            showAlert("Please select the year");

                        } else if (paperMedium.equals("") || paperMedium.equals("Choose a Medium")) {

                            showAlert("Please select the medium");

                        } else if (paperGrade.equals("") || paperGrade.equals("Choose a Grade")) {

                            showAlert("Please select the grade");

                        } else if (paperTerm.equals("") || paperTerm.equals("Choose a Term")) {

                            showAlert("Please select the term");

                        } else {

                            // Sends year as displayed text, medium and term as the codes set
                            // above, and grade as the id taken from paperGradeList.
                            getPaper(paperType, paperYear,paperMedium,paperGrade,paperTerm);
                        }

                    } else if ( paperType.equals("2")) {

                        if (paperType.equals("") || paperType.equals("Choose a Past Paper Type")) {

                            showAlert("Please select the paper type");

                        } else if (paperYear.equals("") || paperYear.equals("Choose a Year")) {

                            showAlert("Please select the year");

                        } else if (paperMedium.equals("") || paperMedium.equals("Choose a Medium")) {

                            showAlert("Please select the medium");

                        } else if (paperExam.equals("") || paperExam.equals("Choose a Exam")) {

                            showAlert("Please select the exam");

                        } else {

                            // The exam id comes from paperExamList; grade and term are left out of
                            // this call.
                            getOtherPaper(paperType, paperYear,paperMedium,paperExam);
                        }

                    }
                }
            }
        });
    }
    /**
     * Shows a popup with a fixed heading and the given message. The local dialog shadows the
     * progress-dialog field, so the field is left untouched.
     */
    private void showAlert(String msg){

        final Dialog dialog = new Dialog(PaperCommonActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.code_invalid_popup);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final TextView heading= (TextView) dialog.findViewById(R.id.tv);
        final TextView body= (TextView) dialog.findViewById(R.id.tv1);
        final LinearLayout linear_cancel= (LinearLayout) dialog.findViewById(R.id.linear_cancel);
        final TextView tvResend= (TextView) dialog.findViewById(R.id.tvResend);


        // The cancel row of the shared popup layout is hidden, leaving the "Ok, got it!" text as
        // the single button.
        linear_cancel.setVisibility(View.GONE);
        heading.setText("Failed to Search");
        body.setText(msg);
        tvResend.setText("Ok, got it!");


        dialog.show();

        // The listener is attached after show(); a tap closes this popup only.
        tvResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });


    }
    /**
     * Wires the paper-mode cascade. Each listener hides the result list first, because a changed
     * choice no longer matches the results on screen.
     */
    private void paperModel() {
        spinnerPaper.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Finds the entry whose description equals the chosen text and stores its id; for
                // example an entry {"id":2,"description":"X"} chosen as "X" sets paperType to "2".
                // If several entries match, the last one wins.
                String item = adapterView.getItemAtPosition(i).toString();
                my_recycler_view.setVisibility(View.GONE);

                // Until getType has filled paperTypeList the listener changes nothing except
                // hiding the list.
                if (paperTypeList.length() > 0) {
                    for (int j = 0; j < paperTypeList.length(); j++) {
                        try {
                            JSONObject jSONObject = paperTypeList.getJSONObject(j);
                            if (jSONObject.getString("description").equals(item)) {
                                paperType = String.valueOf(jSONObject.getInt("id"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // The prompt matches no entry, so paperType keeps its previous value. A real
                    // choice clears every later field and reloads the year spinner for the new
                    // type.
                    if (!item.equals("Choose a Past Paper Type")) {
                        paperYear = "";
                        paperGrade = "";
                        paperExam = "";
                        paperTerm = "";
                        paperMedium = "";

                        getYear(paperType);
                    }

                    // The visible rows follow paperType, which after choosing the prompt still
                    // holds the earlier type.
                    if (paperType.equals("1")) {

                        linear_Term.setVisibility(View.VISIBLE);
                        linear_Grade.setVisibility(View.VISIBLE);
                        linear_Exam.setVisibility(View.GONE);

                    } else if ( paperType.equals("2")) {
                        linear_Term.setVisibility(View.GONE);
                        linear_Grade.setVisibility(View.GONE);
                        linear_Exam.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerPYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                my_recycler_view.setVisibility(View.GONE);
                // The year text is stored and later sent unchanged, with no id lookup.
                paperYear = adapterView.getItemAtPosition(i).toString();

                // Type "1" loads grades next and type "2" loads exams next; both first clear the
                // fields below year so an earlier grade, exam, term or medium is not reused.
                if (!paperYear.equals("Choose a Year")) {
                    if ( paperType.equals("1")) {

                        paperGrade = "";
                        paperExam = "";
                        paperTerm = "";
                        paperMedium = "";

                        getGrade(paperType, paperYear);

                    } else if (paperType.equals("2")) {

                        paperGrade = "";
                        paperExam = "";
                        paperTerm = "";
                        paperMedium = "";

                        getExam(paperType, paperYear);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerPGrade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                my_recycler_view.setVisibility(View.GONE);
                String item = adapterView.getItemAtPosition(i).toString();
                if (paperTypeList.length() > 0) {
                    // Maps the chosen grade text to its id from paperGradeList. Choosing the
                    // prompt matches nothing, so paperGrade keeps its previous value.
                    for (int j = 0; j < paperGradeList.length(); j++) {
                        try {
                            JSONObject jSONObject = paperGradeList.getJSONObject(j);
                            if (jSONObject.getString("description").equals(item)) {
                                paperGrade = String.valueOf(jSONObject.getInt("id"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Once a grade id is set, the exam list for the same type and year is
                    // requested; the grade id itself is not sent.
                    if (!paperGrade.equals("") && !paperGrade.equals("Choose a Grade")) {
                        getExam(paperType, paperYear);

                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerPExam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                my_recycler_view.setVisibility(View.GONE);
                String item = adapterView.getItemAtPosition(i).toString();

                // Only the exam id is stored; this choice starts no request, and the search waits
                // for Continue.
                if (paperExamList.length() > 0) {
                    for (int j = 0; j < paperExamList.length(); j++) {
                        try {
                            JSONObject jSONObject = paperExamList.getJSONObject(j);

                            if (jSONObject.getString("description").equals(item)) {
                                paperExam = String.valueOf(jSONObject.getInt("id"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Wires the study-mode cascade year, grade, subject. Each choice higher up clears the ids
     * below it so Continue cannot send a grade or subject left over from an earlier year.
     */
    private void materialMode() {

        spinnerYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                my_recycler_view.setVisibility(View.GONE);
                year = adapterView.getItemAtPosition(i).toString();

                // The prompt is ignored so that it starts no grade request.
                if (!year.equals("Choose a Year")) {
                    grade = "";
                    subject = "";

                    // Detaching the adapters empties both spinners; getGrade attaches a new grade
                    // list, and the subject spinner stays empty until a grade is chosen.
                    spinnerSubject.setAdapter(null);
                    spinnerGrade.setAdapter(null);

                    getGrade(year);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerGrade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                my_recycler_view.setVisibility(View.GONE);
                String item = adapterView.getItemAtPosition(i).toString();

                // Converts the chosen description into the grade id sent to the server; the last
                // matching entry wins, and the prompt matches nothing, which leaves it empty.
                grade = "";
                for (int j = 0; j < gradeList.length(); j++) {
                    try {
                        JSONObject jSONObject = gradeList.getJSONObject(j);
                        if (jSONObject.getString("description").equals(item)) {
                            grade = String.valueOf(jSONObject.getInt("id"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                System.out.println("jSONObject : " + grade);

                // Subjects are requested only when a year is chosen and the grade text matched an
                // id; an unmatched grade leaves grade empty and stops here.
                if (!year.equals("Choose a Year") && !grade.equals("Choose a Grade") && !grade.equals("")) {

                    // Clearing subject and the subject spinner keeps a subject id from another
                    // grade from reaching the search.
                    subject = "";

                    spinnerSubject.setAdapter(null);

                    getSubject(year, grade);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                my_recycler_view.setVisibility(View.GONE);
                String item = adapterView.getItemAtPosition(i).toString();

                // Stores the subject id for the chosen description; if nothing matches, it stays
                // empty.
                subject = "";
                for (int j = 0; j < subjectList.length(); j++) {
                    try {
                        JSONObject jSONObject = subjectList.getJSONObject(j);
                        if (jSONObject.getString("description").equals(item)) {
                            subject = String.valueOf(jSONObject.getInt("id"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    /**
     * Sends the year text and the grade and subject ids to the materials search and lists each
     * returned entry. The result list and lvMain are shown alternately.
     */
    private void getMaterials(final String year, final String grade, final String subject) {
        dialog = new ProgressDialog(PaperCommonActivity.this);
        dialog.setMessage("Loading...");
        dialog.show();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("uuid", uid);
            jsonObject.put("token", token);
            jsonObject.put("profile_id", proID);
            jsonObject.put("year", year);
            jsonObject.put("gradeId", grade);
            jsonObject.put("subjectId", subject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The API object gets the device id, the JSON body and the endpoint path. displayError
        // only closes the progress dialog, so after a failed request the views stay as they were.
        new Metarial_API(uid,jsonObject, "virtual-classroom/materials/search") {
            @Override
            public void displayError() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void displayResult(JSONObject jSONObject) throws JSONException {
                dialog.dismiss();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Status 0 with entries fills the list; status 0 with an empty array, and status
                // 220, show lvMain instead; any other status changes no view.
                if (jSONObject.getInt("status") == 0) {

                    JSONArray jsonArray = jSONObject.getJSONArray("materials");

                    ArrayList<MaterialModel> data = new ArrayList<>();

                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                            // Each row takes "url", "name" and "type" plus the whole entry. An
                            // entry without one of these keys makes getString throw JSONException
                            // out of displayResult.
                            data.add(new MaterialModel(jsonObject1.getString("url"), jsonObject1.getString("name"), jsonObject1.getString("type"), jsonObject1));

                        }

                        // A new adapter and a vertical LinearLayoutManager are set on every
                        // search, replacing those from earlier searches.
                        my_recycler_view.setHasFixedSize(true);

                        MaterialAdapter adapter = new MaterialAdapter(data,PaperCommonActivity.this);
                        my_recycler_view.setLayoutManager(new LinearLayoutManager(PaperCommonActivity.this, LinearLayoutManager.VERTICAL, false));
                        my_recycler_view.setAdapter(adapter);

                        my_recycler_view.setVisibility(View.VISIBLE);
                        lvMain.setVisibility(View.GONE);
                    } else {
                        my_recycler_view.setVisibility(View.GONE);
                        lvMain.setVisibility(View.VISIBLE);
                    }

                } else if (jSONObject.getInt("status") == 220) {
                    my_recycler_view.setVisibility(View.GONE);
                    lvMain.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    /**
     * Requests the subjects for a year and grade id and rebuilds the subject spinner. On status 0,
     * subjectList is replaced, so the subject listener maps against the latest response.
     */
    private void getSubject(final String year, final String grade) {
        dialog = new ProgressDialog(PaperCommonActivity.this);
        dialog.setMessage("Loading...");
        dialog.show();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("uuid", uid);
            jsonObject.put("token", token);
            jsonObject.put("profile_id", proID);
            jsonObject.put("year", year);
            // The grade id goes under "grade" here, while the materials search sends it as
            // "gradeId".
            jsonObject.put("grade", grade);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The list starts with the prompt; the callback appends each description to this same list
        // object.
        final List<String> categories = new ArrayList<String>();
        categories.add("Choose a Subject");
        new Metarial_API(uid,jsonObject, "study-materials/materials/subject") {
            @Override
            public void displayError() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void displayResult(JSONObject jSONObject) throws JSONException {
                dialog.dismiss();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                System.out.println("jSONObject : " + jSONObject);


                if (jSONObject.getInt("status") == 0) {

                    subjectList = jSONObject.getJSONArray("data");

                    for (int i = 0; i < subjectList.length(); i++) {

                        JSONObject jsonObject1 = subjectList.getJSONObject(i);

                        categories.add(jsonObject1.getString("description"));
                    }
                }
            }
        }.execute();
        // The adapter is created and attached in this method right after execute() is called, with
        // categories as the list passed to it.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSubject.setAdapter(dataAdapter);
    }

    /**
     * Study-mode grade request for one year; the two-argument overload below serves paper mode
     * with a different endpoint.
     */
    private void getGrade(final String year) {
        dialog = new ProgressDialog(PaperCommonActivity.this);
        dialog.setMessage("Loading...");
        dialog.show();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("uuid", uid);
            jsonObject.put("token", token);
            jsonObject.put("profile_id", proID);
            jsonObject.put("year", year);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        final List<String> categories = new ArrayList<String>();
        categories.add("Choose a Grade");
        new Metarial_API(uid,jsonObject, "study-materials/materials/grade") {
            @Override
            public void displayError() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void displayResult(JSONObject jSONObject) throws JSONException {
                dialog.dismiss();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (jSONObject.getInt("status") == 0) {

                    // gradeList is replaced only on status 0; on another status the previous list
                    // stays and the spinner holds only the prompt.
                    gradeList = jSONObject.getJSONArray("data");

                    for (int i = 0; i < gradeList.length(); i++) {

                        JSONObject jsonObject1 = gradeList.getJSONObject(i);

                        categories.add(jsonObject1.getString("description"));
                    }
                }
            }
        }.execute();
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGrade.setAdapter(dataAdapter);
    }

    /**
     * Reads the Intent extras and stored credentials, looks up the views, fills the fixed term and
     * medium spinners, and starts the first request for the chosen mode.
     */
    private void initial() {
        tag = getIntent().getStringExtra("tag");
        title = getIntent().getStringExtra("title");

        myPreference = MyPreference.getInstance(this);
        token = myPreference.getData("token");
        // ANDROID_ID is read from the application context's content resolver and used as the
        // device identifier in all requests.
        uid = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        proID = myPreference.getData("proID");

        lvStudy = (LinearLayout) findViewById(R.id.lvStudy);
        lvPaper = (LinearLayout) findViewById(R.id.lvPaper);
        lvMain = (LinearLayout) findViewById(R.id.ly_main);
        linear_Term = (LinearLayout) findViewById(R.id.linear_Term);
        linear_Exam = (LinearLayout) findViewById(R.id.linear_Exam);
        linear_Grade = (LinearLayout) findViewById(R.id.linear_Grade);
        linear_comming = (LinearLayout) findViewById(R.id.linear_comming);
        btnContinue = (Button) findViewById(R.id.btnContinue);

        spinnerYear = (Spinner) findViewById(R.id.spinnerYear);
        spinnerGrade = (Spinner) findViewById(R.id.spinnerGrade);
        spinnerSubject = (Spinner) findViewById(R.id.spinnerSubject);

        spinnerPaper = (Spinner) findViewById(R.id.spinnerPaper);
        spinnerPYear = (Spinner) findViewById(R.id.spinnerPYear);
        spinnerPGrade = (Spinner) findViewById(R.id.spinnerPGrade);
        spinnerPTerm = (Spinner) findViewById(R.id.spinnerPTerm);
        spinnerPMedium = (Spinner) findViewById(R.id.spinnerPMedium);
        spinnerPExam = (Spinner) findViewById(R.id.spinnerPExam);

        my_recycler_view = (RecyclerView) findViewById(R.id.my_recycler_view);

        // These texts must equal the strings compared in the Continue handler, which turns "Term
        // 1" to "Term 3" into the codes "1" to "3".
        String [] term = {
                "Choose a Term",
                "Term 1",
                "Term 2",
                "Term 3"
        };

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, term);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPTerm.setAdapter(dataAdapter);

        // Same rule for medium: "English" and "Sinhala" are mapped to "1" and "2" when Continue is
        // pressed.
        String [] medium = {
                "Choose a Medium",
                "English",
                "Sinhala",
        };

        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, medium);
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPMedium.setAdapter(dataAdapter1);

        btnContinue = (Button) findViewById(R.id.btnContinue);

        // Switching on a String throws NullPointerException when it is null, so the launching
        // Intent must supply the "tag" extra. A tag matching no case leaves the views as the
        // layout defines them.
        switch (tag) {
            case "paper":
                title = "Past Papers";
                lvPaper.setVisibility(View.VISIBLE);
                lvStudy.setVisibility(View.GONE);
                linear_comming.setVisibility(View.GONE);
                // Paper mode starts its chain by loading the paper types.
                getType();
                break;
            case "study":
                title = "Study Materials";
                lvPaper.setVisibility(View.GONE);
                linear_comming.setVisibility(View.GONE);
                lvStudy.setVisibility(View.VISIBLE);
                // Study mode starts its chain by loading the years.
                getYears();
                break;
            // Quiz mode keeps the title from the extra, hides both forms, lvMain and the button,
            // and sends no request.
            case "quiz":
                title = getIntent().getStringExtra("title");
                lvPaper.setVisibility(View.GONE);
                lvStudy.setVisibility(View.GONE);
                lvMain.setVisibility(View.GONE);
                linear_comming.setVisibility(View.VISIBLE);
                btnContinue.setVisibility(View.GONE);
                break;
        }
        // The title chosen above is shown with an up arrow, which onOptionsItemSelected handles as
        // android.R.id.home.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        }
    }
    /**
     * Requests the years for a paper type. The years arrive as a nested array in the first element
     * of "data", for example "data":[["A","B"]] gives the entries prompt, "A", "B".
     */
    private void getYear(final String type) {
        dialog = new ProgressDialog(PaperCommonActivity.this);
        dialog.setMessage("Loading...");
        dialog.show();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("uuid", uid);
            jsonObject.put("token", token);
            jsonObject.put("profile_id", proID);
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final List<String> categories = new ArrayList<String>();
        categories.add("Choose a Year");
        new Metarial_API(uid,jsonObject, "study-materials/past-papers/year") {
            @Override
            public void displayError() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void displayResult(JSONObject jSONObject) throws JSONException {
                dialog.dismiss();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (jSONObject.getInt("status") == 0) {

                    paperYearList = jSONObject.getJSONArray("data");

                    // getJSONArray(0) throws JSONException when "data" is empty or its first
                    // element is not an array.
                    JSONArray jsonArray = paperYearList.getJSONArray(0);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        categories.add(jsonArray.getString(i));
                    }
                }
            }
        }.execute();
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPYear.setAdapter(dataAdapter);
    }

    /**
     * Paper-mode grade request for a type and year; the chosen grade is later matched against
     * paperGradeList.
     */
    private void getGrade(final String type, final String year) {
        dialog = new ProgressDialog(PaperCommonActivity.this);
        dialog.setMessage("Loading...");
        dialog.show();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("uuid", uid);
            jsonObject.put("token", token);
            jsonObject.put("profile_id", proID);
            jsonObject.put("type", type);
            jsonObject.put("year", year);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        final List<String> categories = new ArrayList<String>();
        categories.add("Choose a Grade");
        new Metarial_API(uid,jsonObject, "study-materials/past-papers/grade") {
            @Override
            public void displayError() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void displayResult(JSONObject jSONObject) throws JSONException {
                dialog.dismiss();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (jSONObject.getInt("status") == 0) {

                    // paperGradeList is replaced only on status 0, and its entries' "id" values
                    // become paperGrade in the grade listener.
                    paperGradeList = jSONObject.getJSONArray("data");

                    for (int i = 0; i < paperGradeList.length(); i++) {

                        JSONObject jsonObject1 = paperGradeList.getJSONObject(i);

                        categories.add(jsonObject1.getString("description"));
                    }
                }
            }
        }.execute();
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPGrade.setAdapter(dataAdapter);
    }

    /**
     * Called from the year listener for type "2" and from the grade listener; it sends only type
     * and year, so the exam list does not depend on the grade.
     */
    private void getExam(final String type, final String year) {
        dialog = new ProgressDialog(PaperCommonActivity.this);
        dialog.setMessage("Loading...");
        dialog.show();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("uuid", uid);
            jsonObject.put("token", token);
            jsonObject.put("profile_id", proID);
            jsonObject.put("type", type);
            jsonObject.put("year", year);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final List<String> categories = new ArrayList<String>();
        categories.add("Choose a Exam");
        new Metarial_API(uid,jsonObject, "study-materials/past-papers/exam") {
            @Override
            public void displayError() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void displayResult(JSONObject jSONObject) throws JSONException {
                dialog.dismiss();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                System.out.println("jSONObject : " + jSONObject);

                if (jSONObject.getInt("status") == 0) {

                    // paperExamList is replaced only on status 0; the exam listener maps
                    // descriptions against it.
                    paperExamList = jSONObject.getJSONArray("data");

                    for (int i = 0; i < paperExamList.length(); i++) {

                        JSONObject jsonObject1 = paperExamList.getJSONObject(i);

                        categories.add(jsonObject1.getString("description"));
                    }
                }
            }
        }.execute();
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPExam.setAdapter(dataAdapter);
    }

    /**
     * Type "2" search: same endpoint and response handling as getPaper, with examId set and
     * gradeId and termId sent as the number 0.
     */
    private void getOtherPaper(String type, String year, String medium, String exam) {

        dialog = new ProgressDialog(PaperCommonActivity.this);
        dialog.setMessage("Loading...");
        dialog.show();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("uuid", uid);
            jsonObject.put("token", token);
            jsonObject.put("profile_id", proID);
            jsonObject.put("type", type);
            jsonObject.put("year", year);
            jsonObject.put("mediumId", medium);
            jsonObject.put("examId", exam);
            jsonObject.put("gradeId", 0);
            jsonObject.put("termId", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new Metarial_API(uid,jsonObject, "virtual-classroom/past-papers/search") {
            @Override
            public void displayError() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void displayResult(JSONObject jSONObject) throws JSONException {
                dialog.dismiss();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                System.out.println("jSONObject : " + jSONObject);


                if (jSONObject.getInt("status") == 0) {

                    // Results are read from "pastPapers"; an empty array or status 220 shows
                    // lvMain instead of the list.
                    JSONArray jsonArray = jSONObject.getJSONArray("pastPapers");

                    ArrayList<MaterialModel> data = new ArrayList<>();

                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                            data.add(new MaterialModel(jsonObject1.getString("url"), jsonObject1.getString("name"), jsonObject1.getString("type"), jsonObject1));

                        }

                        my_recycler_view.setHasFixedSize(true);

                        MaterialAdapter adapter = new MaterialAdapter(data,PaperCommonActivity.this);
                        my_recycler_view.setLayoutManager(new LinearLayoutManager(PaperCommonActivity.this, LinearLayoutManager.VERTICAL, false));
                        my_recycler_view.setAdapter(adapter);

                        my_recycler_view.setVisibility(View.VISIBLE);
                        lvMain.setVisibility(View.GONE);
                    } else {
                        my_recycler_view.setVisibility(View.GONE);
                        lvMain.setVisibility(View.VISIBLE);
                    }

                } else if (jSONObject.getInt("status") == 220) {

                    my_recycler_view.setVisibility(View.GONE);
                    lvMain.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    /**
     * Type "1" search: sends grade and term with examId as the number 0, then lists the
     * "pastPapers" entries the same way as getOtherPaper.
     */
    private void getPaper(final String type, String year, String medium, String grade, String term) {
        dialog = new ProgressDialog(PaperCommonActivity.this);
        dialog.setMessage("Loading...");
        dialog.show();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("uuid", uid);
            jsonObject.put("token", token);
            jsonObject.put("profile_id", proID);
            jsonObject.put("type", type);
            jsonObject.put("year", year);
            jsonObject.put("mediumId", medium);
            jsonObject.put("termId", term);
            jsonObject.put("gradeId", grade);
            jsonObject.put("examId", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new Metarial_API(uid,jsonObject, "virtual-classroom/past-papers/search") {
            @Override
            public void displayError() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void displayResult(JSONObject jSONObject) throws JSONException {
                dialog.dismiss();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                System.out.println("jSONObject : " + jSONObject);


                if (jSONObject.getInt("status") == 0) {

                    JSONArray jsonArray = jSONObject.getJSONArray("pastPapers");

                    ArrayList<MaterialModel> data = new ArrayList<>();

                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                            data.add(new MaterialModel(jsonObject1.getString("url"), jsonObject1.getString("name"), jsonObject1.getString("type"), jsonObject1));

                        }

                        my_recycler_view.setHasFixedSize(true);

                        MaterialAdapter adapter = new MaterialAdapter(data,PaperCommonActivity.this);
                        my_recycler_view.setLayoutManager(new LinearLayoutManager(PaperCommonActivity.this, LinearLayoutManager.VERTICAL, false));
                        my_recycler_view.setAdapter(adapter);

                        my_recycler_view.setVisibility(View.VISIBLE);
                        lvMain.setVisibility(View.GONE);
                    } else {
                        my_recycler_view.setVisibility(View.GONE);
                        lvMain.setVisibility(View.VISIBLE);
                    }

                } else if (jSONObject.getInt("status") == 220) {
                    my_recycler_view.setVisibility(View.GONE);
                    lvMain.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    /**
     * Study-mode year request with no filter beyond the credentials; like getYear it reads the
     * years from the first element of "data", but keeps no copy of the response.
     */
    private void getYears() {
        dialog = new ProgressDialog(PaperCommonActivity.this);
        dialog.setMessage("Loading...");
        dialog.show();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("uuid", uid);
            jsonObject.put("token", token);
            jsonObject.put("profile_id", proID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final List<String> categories = new ArrayList<String>();
        categories.add("Choose a Year");
        new Metarial_API(uid,jsonObject, "study-materials/materials/year") {
            @Override
            public void displayError() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void displayResult(JSONObject jSONObject) throws JSONException {
                dialog.dismiss();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (jSONObject.getInt("status") == 0) {

                    // Throws JSONException when "data" is missing, empty or not an array of
                    // arrays.
                    JSONArray jsonArray = jSONObject.getJSONArray("data").getJSONArray(0);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        categories.add(jsonArray.getString(i));
                    }
                }
            }
        }.execute();
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerYear.setAdapter(dataAdapter);
    }

    /**
     * Requests the past-paper types that head the paper chain; paperTypeList is replaced on status
     * 0 so the type listener can map a description to its id.
     */
    private void getType() {
        dialog = new ProgressDialog(PaperCommonActivity.this);
        dialog.setMessage("Loading...");
        dialog.show();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("uuid", uid);
            jsonObject.put("token", token);
            jsonObject.put("profile_id", proID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final List<String> categories = new ArrayList<String>();
        categories.add("Choose a Past Paper Type");
        new Metarial_API(uid,jsonObject, "study-materials/past-papers/type") {
            @Override
            public void displayError() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void displayResult(JSONObject jSONObject) throws JSONException {
                dialog.dismiss();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                System.out.println("jSONObject : " + jSONObject);


                if (jSONObject.getInt("status") == 0) {

                    paperTypeList = jSONObject.getJSONArray("data");

                    for (int i = 0; i < paperTypeList.length(); i++) {

                        JSONObject jsonObject1 = paperTypeList.getJSONObject(i);

                        categories.add(jsonObject1.getString("description"));
                    }
                }
            }
        }.execute();
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPaper.setAdapter(dataAdapter);
    }

    /**
     * Inflates the main_tool_bar menu; returning true makes it shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main_tool_bar, menu);
        return true;
    }

    /**
     * Every handled item starts another screen and calls finish(), so this activity is closed
     * afterwards; up goes to StudyMaterialActivity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                Intent intent = new Intent(getApplicationContext(), StudyMaterialActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent);
                finish();
                return true;
            case R.id.action_about:
                Intent intent1 = new Intent(getApplicationContext(), AboutActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent1);
                finish();
                return true;
            case R.id.action_setting:
                Intent intent2 = new Intent(getApplicationContext(), SettingActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent2);
                finish();
                return true;
            // Sign-out starts the logout request, then clears the stored token at once without
            // waiting for its reply, and opens SplashActivity.
            case R.id.action_sign_out:
                logout();
                myPreference.saveData("token", "");
                Intent intent3 = new Intent(getApplicationContext(), SplashActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent3);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Back always opens StudyMaterialActivity and finishes this activity, without calling the
     * superclass method.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), StudyMaterialActivity.class);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        startActivity(intent);
        finish();
    }
    /**
     * Sends the token and device id to Logout_API; both callbacks are empty, so neither success
     * nor failure changes anything on this screen.
     */
    private void logout() {

        new Logout_API(token,uid) {
            @Override
            public void displayError() {


            }

            @Override
            public void displayResult(JSONObject PostOutPut) throws JSONException {



            }
        }.execute();


    }
}
