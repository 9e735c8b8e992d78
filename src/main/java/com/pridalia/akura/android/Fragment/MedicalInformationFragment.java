/*
 * Loads health information for the uid, token and proID stored in MyPreference, then shows the
 * doctor's name and phone, the blood group and a list of conditions. onCreateView shows the
 * dialog, binds the views and makes the contact field place a call, then runs HelthInfo_API. Its
 * callbacks fill the views or report a failure, and both close the dialog. onDestroyView closes
 * the dialog if the view goes before a reply.
 */
package com.pridalia.akura.android.Fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridalia.akura.android.ListView.MedicalAdapter;
import com.pridalia.akura.android.ListView.MedicalModel;
import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.Permissions.RuntimePermissionsActivity;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.HelthInfo_API;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicalInformationFragment extends Fragment {

    String uid;
    private String proID;
    private String token;
    private MyPreference myPreference;
    private ProgressDialog dialog;
    private TextView txtName, txtBloodGroup, txtContact, txtMedIssue, txtAllergies;
    private ListView listView;
    /**
     * A new list is built, and wrapped in a new adapter, only when the reply has at least one
     * condition.
     */
    private ArrayList<MedicalModel> medicalModels;
    private MedicalAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_medicalinformation,
                container, false);

        // Shown before the request. displayResult dismisses it after the text fields and the list
        // are filled, displayError when the request fails.
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading...");
        dialog.show();

        myPreference = MyPreference.getInstance(getActivity());
        uid = myPreference.getData("uid");
        token = myPreference.getData("token");
        proID = myPreference.getData("proID");

        txtName = (TextView) view.findViewById(R.id.txtName);
        txtContact = (TextView) view.findViewById(R.id.txtContact);
        txtBloodGroup = (TextView) view.findViewById(R.id.txtBloodGroup);
        listView = (ListView) view.findViewById(R.id.list);

        // Dials the text shown at click time, which is the layout's initial text until the
        // doctor's phone arrives. When askForCallPhone returns true the call is not started. The
        // request code is 1.
        txtContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + txtContact.getText().toString()));
                if (RuntimePermissionsActivity.askForCallPhone(getActivity(), 1)) {
                    return;
                }
                startActivity(intent);
            }
        });

        HelthInfo_API helthInfo_api = new HelthInfo_API(token, proID, uid) {
            @Override
            public void displayResult(JSONObject jSONObject) throws JSONException {

                // Both lookups run before any view is touched. A reply missing conditions or
                // doctor throws before anything on screen changes.
                JSONArray conditions = jSONObject.getJSONArray("conditions");
                JSONObject doctor = jSONObject.getJSONObject("doctor");

                txtName.setText(doctor.getString("name"));
                txtContact.setText(doctor.getString("phone"));
                txtBloodGroup.setText(jSONObject.getString("blood_group"));

                // With an empty conditions array no adapter is set here, and no empty-state view
                // is shown.
                if (conditions.length() > 0) {

                    medicalModels = new ArrayList<>();
                    for (int i = 0; i < conditions.length(); i++) {
                        JSONObject jsonObject = conditions.getJSONObject(i);
                        // Each condition needs string values for title and detail. A missing key
                        // throws inside the loop, before the adapter is created.
                        medicalModels.add(new MedicalModel(jsonObject.getString("title"), jsonObject.getString("detail")));
                    }

                    adapter = new MedicalAdapter(medicalModels, getActivity());
                    listView.setAdapter(adapter);
                }

                // Runs only after the text fields and, when there are conditions, the list have
                // been filled.
                if (dialog.isShowing())
                    dialog.dismiss();

            }

            // Nothing on screen is cleared, so the views keep their initial text.
            @Override
            public void displayError() {
                if (dialog.isShowing())
                    dialog.dismiss();
                // The list's context stays valid when the reply arrives after the user has left.
                Toast.makeText(listView.getContext(), "Loading failed", Toast.LENGTH_SHORT).show();
            }
        };
        // Started after every view the callbacks use has been bound.
        helthInfo_api.execute();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reply that arrives later finds the dialog gone and leaves it be.
        if (dialog.isShowing())
            dialog.dismiss();
    }
}
