/*
 * Requests a school list by passing a token and uid to OkHTTPClient.schoollist on a worker thread
 * and delivers the JSON reply to a subclass on the main thread. Only a non-null reply that parses
 * as a JSON object reaches displayResult. Every other outcome, including an exception in
 * displayResult, ends in displayError.
 */
package com.pridalia.akura.android.WebCall;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SchoolList_API extends AsyncTask<Void,Void,String> {

    private String token;
    private String uid;
    private String respond;

    public SchoolList_API(String token, String uid){
        this.token = token;
        this.uid = uid;

    }
    @Override
    protected String doInBackground(Void... voids) {
        OkHTTPClient call = new OkHTTPClient();
        try {

            // If schoollist throws, this assignment never happens and respond keeps its initial
            // null.
            respond = call.schoollist(this.token,this.uid);

        } catch (Exception e) {
            System.out.println("error" + e.getMessage());
        }
        return respond;


    }

    @Override
    protected void onPostExecute(String aVoid) {
        if (aVoid == null){
            displayError();
        }else {
            try{
                System.out.println("respond : " + aVoid);
                JSONObject jsonObject = new JSONObject(aVoid);
                this.respond = jsonObject.toString();
                displayResult(jsonObject);

            }catch (Exception e){
                System.out.println("Listen for jobs" + e.getMessage());
                displayError();

            }
            finally {
                // Runs after both success and failure of parsing, but not when the reply was null.
                System.out.println("Listen for jobs f");
            }
        }
        super.onPostExecute(aVoid);
    }

    public abstract void displayResult(JSONObject results) throws JSONException;
    public abstract void displayError();
}
