/*
 * Shows upcoming events from Event_API as a list, or a no-data layout when the reply has none.
 * onCreateView shows a ProgressDialog, reads the session values from MyPreference and starts the
 * request with tab flag "1". Each callback dismisses the dialog, unless the fragment has already
 * been detached, in which case it returns at once.
 */
package com.pridalia.akura.android.Fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pridalia.akura.android.ListView.EventAdapter;
import com.pridalia.akura.android.ListView.EventModel;
import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.Event_API;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComingEventFragment extends Fragment {

    private EventAdapter adapter;

    /**
     * Created and shown in onCreateView, and closed by the request callbacks.
     */
    private ProgressDialog dialog;


    private LinearLayout lvNoData;

    private ListView listView;

    private ArrayList<EventModel> eventModel;

    private MyPreference myPreference;

    private String uid, token, proID;

    public ComingEventFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_coming_event, container, false);

        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading...");
        // The dialog is shown before the request starts and is dismissed in displayResult, or in
        // displayError when the request fails.
        dialog.show();

        myPreference = MyPreference.getInstance(getActivity());

        uid = myPreference.getData("uid");
        token = myPreference.getData("token");
        proID = myPreference.getData("proID");

        listView = (ListView) v.findViewById(R.id.list);
        lvNoData = (LinearLayout) v.findViewById(R.id.lvNoData);

        // Runs on every view creation, so each new view fetches the events again.
        webcall("1");


        return v;
    }

    private void webcall(String tabF) {

        new Event_API(token, proID, tabF, uid) {
            @Override
            public void displayResult(JSONObject result) throws JSONException {
                // A reply that arrives after the screen has gone is dropped.
                if (!isAdded()) return;
                JSONArray itemsArray = result.getJSONArray("events");

                // An empty array only shows lvNoData; the list view gets no adapter.
                if (itemsArray.length() == 0) {
                    lvNoData.setVisibility(View.VISIBLE);
                } else {
                    eventModel = new ArrayList<>();
                    for (int i = 0; i < itemsArray.length(); i++) {
                        JSONObject jObj = itemsArray.getJSONObject(i);
                        // Each event needs title and detail, or getString throws; the 1 is passed
                        // unchanged to every EventModel.
                        eventModel.add(new EventModel(jObj.getString("title"), jObj.getString("detail"), 1));
                    }
                    // getActivity() is not null here because of the isAdded check at the top of
                    // this method.
                    adapter = new EventAdapter(eventModel, getActivity());
                    listView.setAdapter(adapter);
                }

                // Reached only after the list is set, so the dialog covers the whole load.
                if (dialog.isShowing())
                    dialog.dismiss();
            }

            @Override
            public void displayError() {
                // Same guard as in displayResult: getActivity() supplies the context for the toast
                // below.
                if (!isAdded()) return;
                if (dialog.isShowing())
                    dialog.dismiss();
                Toast.makeText(getActivity(), "Loading failed", Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }
}
