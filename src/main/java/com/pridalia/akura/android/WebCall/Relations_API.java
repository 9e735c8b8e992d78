/*
 * Passes a token, profile ID and uid to OkHTTPClient.relationsInfo on a worker thread, then
 * forwards the reply to a subclass once back on the main thread. doInBackground returns the raw
 * text. onPostExecute parses it as a JSON object and calls displayResult, or calls displayError
 * for a null reply, a parse failure or an exception from displayResult.
 */
package com.pridalia.akura.android.WebCall;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Relations_API extends AsyncTask<Void,Void,String> {

    private String token;
    private String profileID;
    private String uid;
    private String respond;

    public Relations_API(String token,String profileID,String uid){
        this.token = token;
        this.profileID = profileID;
        this.uid = uid;
    }

    @Override
    protected String doInBackground(Void... voids) {
        OkHTTPClient call = new OkHTTPClient();
        try {
            // Any exception here is printed only, so the task still finishes and onPostExecute
            // receives null.
            respond = call.relationsInfo(token,profileID,uid);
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
                // Throws JSONException unless the whole reply is one JSON object, and that
                // exception is handled in the catch below.
                JSONObject jsonObject = new JSONObject(aVoid);
                this.respond = jsonObject.toString();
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
