/*
 * Fetches attendance for a profile, year and month in the background and hands the parsed JSON to
 * the subclass. doInBackground calls OkHTTPClient.getAttendance. onPostExecute, on the UI thread,
 * calls displayResult, or displayError.
 */
package com.pridalia.akura.android.WebCall;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetAttendance_API extends AsyncTask<Void,Void,String> {
    private String endpoint,respond,uid,token,profile_id,year,month;

    /**
     * endpoint is chosen by the caller and passed to getAttendance unchanged, so one class serves
     * whatever endpoints callers supply.
     */
    public GetAttendance_API(String uid,String token,String profile_id,String year,String month,String endpoint){

        this.uid = uid;
        this.token = token;
        this.profile_id = profile_id;
        this.year = year;
        this.month = month;
        this.endpoint = endpoint;
    }

    @Override
    protected String doInBackground(Void... voids) {

        OkHTTPClient okHTTPClient = new OkHTTPClient();
        try {
            // On an exception respond stays null and the UI side shows the error path.
            respond = okHTTPClient.getAttendance(token, profile_id,uid,year,month,endpoint);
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
                // A reply that is not a JSON object, or an exception from displayResult, calls
                // displayError.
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
