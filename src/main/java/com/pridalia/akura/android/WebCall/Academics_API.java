/*
 * Fetches academics data in the background and hands the parsed JSON to a subclass. doInBackground
 * passes the stored values to OkHTTPClient.getAcademics. onPostExecute, on the UI thread, turns
 * the reply into a JSONObject for displayResult, or calls displayError when no reply arrived or it
 * could not be handled.
 */
package com.pridalia.akura.android.WebCall;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Academics_API extends AsyncTask<Void,Void,String> {
    private String respond,uid,proID,token,tcs,filter;

    public Academics_API(String token, String proID,String filter,String tcs, String uid){
        this.token = token;
        this.proID = proID;
        this.filter = filter;
        this.tcs = tcs;
        this.uid = uid;
    }

    @Override
    protected String doInBackground(Void... voids) {
        OkHTTPClient okHTTPClient = new OkHTTPClient();
        try {
            // Any exception leaves respond null, which onPostExecute reports as an error.
            respond = okHTTPClient.getAcademics(token, proID, filter, tcs, uid);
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
                // Invalid JSON, or any exception thrown by displayResult, ends in displayError, so
                // displayError may follow a partly run displayResult.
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
