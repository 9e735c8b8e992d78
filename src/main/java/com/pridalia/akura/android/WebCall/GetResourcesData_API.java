/*
 * Fetches resource data for a profile from an endpoint the caller picks, then passes the parsed
 * JSON to the subclass. doInBackground calls OkHTTPClient.getResourcesData. onPostExecute, on the
 * UI thread, calls displayResult, or displayError.
 */
package com.pridalia.akura.android.WebCall;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetResourcesData_API extends AsyncTask<Void,Void,String> {
    private String endpoint,respond,uid,token,profile_id;

    public GetResourcesData_API(String uid,String token,String profile_id,String endpoint){

        this.uid = uid;
        this.token = token;
        this.profile_id = profile_id;
        this.endpoint = endpoint;
    }

    @Override
    protected String doInBackground(Void... voids) {

        OkHTTPClient okHTTPClient = new OkHTTPClient();
        try {
            // Any exception leaves respond null, and onPostExecute then calls displayError.
            respond = okHTTPClient.getResourcesData( token, profile_id,uid,endpoint);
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
                // Invalid JSON, or an exception thrown by displayResult, calls displayError.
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
