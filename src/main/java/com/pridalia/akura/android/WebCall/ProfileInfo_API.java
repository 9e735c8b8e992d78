/*
 * Loads information for a profile by passing a token, profile ID and uid to
 * OkHTTPClient.profileInfo on a worker thread, then delivers the reply to a subclass on the main
 * thread. The raw text is parsed into a JSON object. That object goes to displayResult, and a null
 * reply or any exception leads to displayError.
 */
package com.pridalia.akura.android.WebCall;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProfileInfo_API extends AsyncTask<Void,Void,String> {
    private String token,profileID,uid;
    private String respond;

    public ProfileInfo_API(String token,String profileID,String uid){
        this.token = token;
        this.profileID = profileID;
        this.uid = uid;
    }
    @Override
    protected String doInBackground(Void... voids) {
        OkHTTPClient call = new OkHTTPClient();
        try {
            // The reply is stored on the field and returned, so respond and the onPostExecute
            // argument start with the same value.
            this.respond = call.profileInfo(this.token,this.profileID,this.uid);
        } catch (Exception e) {
            System.out.println("error" + e.getMessage());
        }
        return respond;
    }

    @Override
    protected void onPostExecute(String aVoid) {
        // A null here means profileInfo threw or returned null; either way the subclass only sees
        // displayError.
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
                System.out.println("Listen for jobs f");
            }
        }
        super.onPostExecute(aVoid);
    }

    public abstract void displayResult(JSONObject results) throws JSONException;
    public abstract void displayError();


}
