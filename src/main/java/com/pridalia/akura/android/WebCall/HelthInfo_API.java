/*
 * Passes a token, profile ID and uid to OkHTTPClient.helthInfo off the main thread and delivers
 * the reply to a subclass once it is back on the main thread. A null reply, text that is not a
 * JSON object, or an exception from displayResult all end in displayError. Otherwise displayResult
 * receives the parsed object.
 */
package com.pridalia.akura.android.WebCall;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HelthInfo_API extends AsyncTask<Void,Void,String> {
    private String token;
    private String profileID;
    private String uid;
     private String respond;

     public HelthInfo_API(String token,String profileID,String uid){
         this.token = token;
         this.profileID = profileID;
         this.uid = uid;

     }
    @Override
    protected String doInBackground(Void... voids) {
        OkHTTPClient call = new OkHTTPClient();
        try {
            respond = call.helthInfo(token,profileID,uid);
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
                // JSONObject rejects text that is not a single JSON object, such as a top-level
                // array, so such a reply takes the catch branch.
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
