/*
 * Fetches metadata through OkHTTPClient.getMetaData using a token, profile ID and uid without
 * blocking the main thread, and forwards the result to a subclass. The string returned by
 * doInBackground becomes the argument of onPostExecute. That method parses it as a JSON object,
 * then calls displayResult, or calls displayError on a null reply or any exception.
 */
package com.pridalia.akura.android.WebCall;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MetaData_API extends AsyncTask<Void,Void,String> {
      private String token;
      private String profileID;
      private String uid;
      private String respond;

      public MetaData_API(String token,String profileID,String uid){
          this.token = token;
          this.profileID = profileID;
          this.uid = uid;
      }
    @Override
    protected String doInBackground(Void... voids) {
        OkHTTPClient call = new OkHTTPClient();
        try {
            // Exceptions never leave doInBackground, so the task always completes normally and
            // onPostExecute always runs unless the task is cancelled.
            respond = call.getMetaData(token,profileID,uid);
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
                // Text such as a bare JSON array or plain words makes this constructor throw,
                // which sends control to displayError.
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
