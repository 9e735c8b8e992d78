/*
 * Fetches activity data in the background for a profile, type and filter, then passes the parsed
 * JSON to the subclass. doInBackground calls OkHTTPClient.getActivity. onPostExecute, on the UI
 * thread, parses the reply and calls displayResult, or calls displayError when no reply came back.
 */
package com.pridalia.akura.android.WebCall;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Activity_API extends AsyncTask<Void,Void,String> {
    private String respond,uid,filter,token,type,proID;

    public Activity_API(String token, String proID, String type, String filter,String uid){
        this.token = token;
        this.proID = proID;
        this.type = type;
        this.filter = filter;
        this.uid = uid;
    }

    @Override
    protected String doInBackground(Void... voids) {
        OkHTTPClient okHTTPClient = new OkHTTPClient();
        try {
            // On failure respond stays null, so the UI side sees a null result.
            respond = okHTTPClient.getActivity(token, proID, type, filter, uid);
        }catch (Exception e){
            System.out.println("error" +e.getMessage());
        }
        return respond;
    }

    @Override
    protected void onPostExecute(String s) {

        if (s == null) {
                    displayError();
        }else {
            try {
                System.out.println("respond : " + s);
                // Parsing failures and exceptions from displayResult both fall to displayError,
                // possibly after displayResult has partly run.
                JSONObject jsonObject = new JSONObject(s);
                respond = jsonObject.toString();
                displayResult(jsonObject);
            }catch (Exception e){
                System.out.println("Listen for jobs" + e.getMessage());
                        displayError();

            }finally {
                System.out.println("Listen for jobs f");
            }
        }
        super.onPostExecute(s);
    }

    public abstract void displayError();
    public abstract void displayResult(JSONObject respond) throws JSONException;
}
