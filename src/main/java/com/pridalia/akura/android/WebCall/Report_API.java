/*
 * Requests a report for a profile, year and term by passing a token, proID, year_id, term_id and
 * uid to OkHTTPClient.downloadReport on a worker thread. The reply is handled as text and must
 * parse as a JSON object before displayResult is called on the main thread. A null reply, a parse
 * failure or an exception inside displayResult leads to displayError.
 */
package com.pridalia.akura.android.WebCall;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Report_API extends AsyncTask<Void,Void,String> {
    private String token;
    private String proID;
    private String year_id;
    private String term_id;
    private String uid;
    private String respond;


    public Report_API(String token,String proID,String year_id,String term_id,String uid){
        this.token = token;
        this.proID = proID;
        this.year_id = year_id;
        this.term_id = term_id;
        this.uid = uid;
    }
    @Override
    protected String doInBackground(Void... voids) {
        OkHTTPClient call = new OkHTTPClient();
        try {
          // The arguments are passed in the same order the constructor received them; swapping
          // year_id and term_id here would still compile because all are strings.
          respond = call.downloadReport(token,proID,year_id,term_id,uid);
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
                // If displayResult throws partway through, the catch below also calls
                // displayError, so both callbacks may run for one reply.
                displayResult(jsonObject);

            }catch (Exception e){
                System.out.println("Listen for jobs" + e.getMessage());
                displayError();

            }
            finally {
                System.out.println("Listen for jobs f");
            }
        }
        super.onPostExecute(aVoid);
    }

    public abstract void displayResult(JSONObject results) throws JSONException;
    public abstract void displayError();
}
