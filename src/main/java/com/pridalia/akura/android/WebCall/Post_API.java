/*
 * Sends a string payload together with a type to OkHTTPClient.postCall on a worker thread and
 * hands the reply to a subclass on the main thread. The payload is passed as a plain string, so
 * any encoding must be done by the caller. The reply must parse as a JSON object to reach
 * displayResult; anything else ends in displayError.
 */
package com.pridalia.akura.android.WebCall;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Post_API extends AsyncTask<Void,Void,String> {

     private String respond;
     private String type;
     private String payload;

    public Post_API(String type,String payload){
        // The fields are assigned in the reverse order of the parameters, which has no effect
        // because they are independent.
        this.payload = payload;
        this.type = type;
    }
    @Override
    protected String doInBackground(Void... voids) {
        OkHTTPClient call = new OkHTTPClient();
        try {
           respond = call.postCall(type, payload);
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
            // Any Exception is caught, not only JSONException, so a runtime error inside
            // displayResult is also reported through displayError.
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
