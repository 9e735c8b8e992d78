/*
 * Fetches analytics for a profile, year and subject in the background and passes the parsed JSON
 * to the subclass. doInBackground calls OkHTTPClient.getAnalytics. onPostExecute, on the UI
 * thread, calls displayResult, or displayError on failure.
 */
package com.pridalia.akura.android.WebCall;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetAnalytics_API extends AsyncTask<Void,Void,String> {
    private String endpoint,respond,uid,token,profile_id,year_id,subject_id;

    /**
     * The constructor takes uid first, but the request places token and profile_id before uid, so
     * the order here is the one callers must follow.
     */
    public GetAnalytics_API(String uid,String token,String profile_id,String year_id,String subject_id){

        this.uid = uid;
        this.token = token;
        this.profile_id = profile_id;
        this.year_id = year_id;
        this.subject_id = subject_id;
    }

    @Override
    protected String doInBackground(Void... voids) {

        OkHTTPClient okHTTPClient = new OkHTTPClient();
        try {
            // Any exception leaves respond null, reported later through displayError.
            respond = okHTTPClient.getAnalytics(token, profile_id,uid,year_id,subject_id);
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
                // Bad JSON or an exception from displayResult calls displayError.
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
