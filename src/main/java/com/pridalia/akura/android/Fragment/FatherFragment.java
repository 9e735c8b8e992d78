/*
 * Shows the details of the relation with type 1 from Relations_API's reply, and lets the user call
 * its residence, mobile or work number by tapping the field. onCreateView shows a ProgressDialog,
 * binds the views and tap handlers, then starts the request. The reply fills the text views and
 * switches from lvNoData to scData. Each tap builds a tel: URI from the text the view holds at
 * that moment, so it dials whatever the reply last put there.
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

public class FatherFragment extends Fragment {

    private ProgressDialog dialog;

    private MyPreference myPreference;

    /**
     * Filled from the type-1 relation; txtFPhone, txtFMobile and txtFOffices also act as call
     * buttons.
     */
    private TextView txtFFullName, txtFNIC, txtFAddress, txtFPhone, txtFMobile, txtFWork, txtFEmail, txtFOffices, txtFSMS;
    /**
     * scData holds the details and lvNoData the empty state; only a type-1 entry switches between
     * them.
     */
    private ScrollView scData;
    private LinearLayout lvNoData;
    String uid;
    private String token, proID;

    public FatherFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_father, container, false);
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading...");
        // The dialog is dismissed at the end of displayResult, after the fields have been
        // filled, or in displayError when the request fails.
        dialog.show();

        myPreference = MyPreference.getInstance(getActivity());
        uid = myPreference.getData("uid");
        token = myPreference.getData("token");
        proID = myPreference.getData("proID");

        txtFFullName = (TextView) v.findViewById(R.id.txtFFullName);
        txtFNIC = (TextView) v.findViewById(R.id.txtFNIC);
        txtFAddress = (TextView) v.findViewById(R.id.txtFAddress);
        txtFPhone = (TextView) v.findViewById(R.id.txtFPhone);
        txtFMobile = (TextView) v.findViewById(R.id.txtFMobile);
        txtFWork = (TextView) v.findViewById(R.id.txtFWork);
        txtFEmail = (TextView) v.findViewById(R.id.txtFEmail);
        txtFOffices = (TextView) v.findViewById(R.id.txtFOffices);
        txtFSMS = (TextView) v.findViewById(R.id.txtFSMS);
        scData = (ScrollView) v.findViewById(R.id.scData);
        lvNoData = (LinearLayout) v.findViewById(R.id.lvNoData);

        txtFPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials without user confirmation and needs the CALL_PHONE permission.
                // While it is not granted, a tap asks for it instead of calling.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                // The number is read at tap time, so before the reply arrives the intent uses
                // whatever text the layout gives the view.
                callIntent.setData(Uri.parse("tel:" + txtFPhone.getText().toString()));
                // When askForCallPhone returns true the tap ends without calling; all three
                // buttons use request code 1.
                if (RuntimePermissionsActivity.askForCallPhone(getActivity(), 1)) {
                    return;
                }
                startActivity(callIntent);
            }
        });

        // Same flow as txtFPhone, using the mobile number.
        txtFMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + txtFMobile.getText().toString()));
                if (RuntimePermissionsActivity.askForCallPhone(getActivity(), 1)) {
                    return;
                }
                startActivity(callIntent);
            }
        });

        // Same flow again, using the work phone number.
        txtFOffices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + txtFOffices.getText().toString()));
                if (RuntimePermissionsActivity.askForCallPhone(getActivity(), 1)) {
                    return;
                }
                startActivity(callIntent);
            }
        });

        // The request starts only after every view and listener is bound, because displayResult
        // writes into those fields.
        new Relations_API(token, proID, uid) {

            @Override
            public void displayResult(JSONObject result) throws JSONException {
                JSONArray relationsArray = result.getJSONArray("relations");

                // Every entry is checked. If several have type 1, the last one's values stay on
                // screen. If none does, scData and lvNoData keep the visibility the layout gave
                // them.
                if (relationsArray.length() > 0) {
                    for (int i = 0; i < relationsArray.length(); i++) {

                        JSONObject jObj = relationsArray.getJSONObject(i);

                        // Only entries of type 1 are shown; all other types are skipped.
                        if (jObj.getInt("type") == 1) {

                            scData.setVisibility(View.VISIBLE);
                            lvNoData.setVisibility(View.GONE);
                            txtFFullName.setText(jObj.getString("name"));
                            txtFNIC.setText(jObj.getString("nic"));
                            txtFAddress.setText(jObj.getString("address"));
                            // residence fills the phone field, workEmail the email field and
                            // workPhone the offices field.
                            txtFPhone.setText(jObj.getString("residence"));
                            txtFMobile.setText(jObj.getString("mobile"));
                            txtFWork.setText(jObj.getString("workPlace"));
                            txtFEmail.setText(jObj.getString("workEmail"));
                            txtFOffices.setText(jObj.getString("workPhone"));
                            // An sms value of 0 means not subscribed; any other integer shows the
                            // subscribed text.
                            if (jObj.getInt("sms") == 0) {
                                txtFSMS.setText("User not subscribed to the SMS service.");
                            } else {
                                txtFSMS.setText("User subscribed to the SMS service.");
                            }
                        }
                    }
                }
                // Runs whether or not a type-1 entry was found.
                if (dialog.isShowing())
                    dialog.dismiss();
            }

            @Override
            public void displayError() {
                // On failure the fields keep the text the layout gave them.
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        }.execute();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reply that arrives later finds the dialog gone and leaves it be.
        if (dialog.isShowing())
            dialog.dismiss();
    }
}
