/*
 * Fetches the relations for the uid, token and proID stored in MyPreference, and fills a detail
 * screen from the entry whose type is 3. onCreateView shows the loading dialog, binds the text
 * fields and wires the three phone fields to place calls. It then starts Relations_API, whose
 * displayResult and displayError callbacks run later and work through the views and dialog kept in
 * fields. Those fields are therefore assigned before execute is called, and onDestroyView closes
 * the dialog if the view goes first.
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.Permissions.RuntimePermissionsActivity;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.Relations_API;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the guardian's details, taken from the relations entry whose type is 3. The loading dialog
 * stays up until that response has been handled or the view is destroyed.
 */
public class GuardianFragment extends Fragment {

    /**
     * Read from MyPreference in onCreateView and handed to the request together with token and
     * proID.
     */
    String uid;
    private String proID;
    private String token;
    private MyPreference myPreference;
    private ProgressDialog dialog;
    /**
     * Bound in onCreateView and written only by displayResult. The phone, mobile and offices
     * fields also supply the numbers their click handlers dial.
     */
    private TextView txtFFullName, txtFNIC, txtFAddress, txtFPhone, txtFMobile, txtFWork, txtFEmail, txtFOffices, txtFSMS;
    /**
     * lvNoData and scData swap visibility only once a type-3 entry is found. If there is none,
     * neither is touched and the layout's initial visibility stands.
     */
    private LinearLayout lvNoData;
    private ScrollView scData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_guardian, container,
                false);

        scData = (ScrollView) view.findViewById(R.id.scData);
        lvNoData = (LinearLayout) view.findViewById(R.id.lvNoData);

        // Shown before the request starts; the end of displayResult or displayError dismisses it.
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading...");
        dialog.show();

        // Relations_API takes these in the order token, proID, uid, which is not the order they
        // are read here.
        myPreference = MyPreference.getInstance(getActivity());
        uid = myPreference.getData("uid");
        token = myPreference.getData("token");
        proID = myPreference.getData("proID");


        txtFFullName = (TextView) view.findViewById(R.id.txtFFullName);
        txtFNIC = (TextView) view.findViewById(R.id.txtFNIC);
        txtFAddress = (TextView) view.findViewById(R.id.txtFAddress);
        txtFPhone = (TextView) view.findViewById(R.id.txtFPhone);
        txtFMobile = (TextView) view.findViewById(R.id.txtFMobile);
        txtFWork = (TextView) view.findViewById(R.id.txtFWork);
        txtFEmail = (TextView) view.findViewById(R.id.txtFEmail);
        txtFOffices = (TextView) view.findViewById(R.id.txtFOffices);
        txtFSMS = (TextView) view.findViewById(R.id.txtFSMS);

        // The number is read from the field at click time, so a tap before the reply arrives dials
        // the layout's initial text. When askForCallPhone returns true the handler stops without
        // starting the call. All three handlers use request code 1.
        txtFPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + txtFPhone.getText().toString()));
                if (RuntimePermissionsActivity.askForCallPhone(getActivity(), 1)) {
                    return;
                }
                startActivity(intent);
            }
        });

        txtFMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + txtFMobile.getText().toString()));
                if (RuntimePermissionsActivity.askForCallPhone(getActivity(), 1)) {
                    return;
                }
                startActivity(intent);
            }
        });

        txtFOffices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + txtFOffices.getText().toString()));
                if (RuntimePermissionsActivity.askForCallPhone(getActivity(), 1)) {
                    return;
                }
                startActivity(intent);
            }
        });

        // Overrides the two callbacks the request invokes. Both use the fragment's fields, which
        // is why the dialog and views are set up above before the request is built.
        Relations_API relations_api = new Relations_API(token, proID, uid) {
            @Override
            public void displayResult(JSONObject jSONObject) throws JSONException {
                JSONArray jsonArray = jSONObject.getJSONArray("relations");

                if (jsonArray.length() > 0) {
                    // Every entry is checked, not just the first match. With type-3 entries at
                    // indexes 0 and 2, the fields end up showing index 2.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        if (jsonObject.getInt("type") == 3) {

                            scData.setVisibility(View.VISIBLE);
                            lvNoData.setVisibility(View.GONE);

                            // getString throws JSONException when a key is absent. The fields
                            // after that key are then not reached and displayError dismisses
                            // the dialog.
                            txtFFullName.setText(jsonObject.getString("name"));
                            txtFNIC.setText(jsonObject.getString("nic"));
                            txtFAddress.setText(jsonObject.getString("address"));
                            txtFPhone.setText(jsonObject.getString("residence"));
                            txtFMobile.setText(jsonObject.getString("mobile"));
                            txtFWork.setText(jsonObject.getString("workPlace"));
                            txtFEmail.setText(jsonObject.getString("workEmail"));
                            txtFOffices.setText(jsonObject.getString("workPhone"));

                            // Only 0 reads as not subscribed; any other number, such as 1 or 2,
                            // reads as subscribed.
                            if (jsonObject.getInt("sms") == 0) {
                                txtFSMS.setText("User not subscribed to the SMS service.");
                            } else {
                                txtFSMS.setText("User subscribed to the SMS service.");
                            }
                        }
                    }
                }

                // Reached after the loop whether or not a type-3 entry was found, so an empty
                // relations array still closes the dialog.
                if (dialog.isShowing())
                    dialog.dismiss();


            }

            // Only the dialog is closed. The views keep whatever they showed and the user gets no
            // message.
            @Override
            public void displayError() {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        };
        // Started last because both callbacks need the dialog and the bound views.
        relations_api.execute();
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
