/*
 * Runs in two steps: doInBackground calls OkHTTPClient.prolist with the token and uid and returns
 * the raw text, then onPostExecute parses that text on the main thread. A null reply goes straight
 * to displayError. A reply that is not a JSON object, or an exception thrown by displayResult, is
 * printed and also ends in displayError.
 */
package com.pridalia.akura.android.WebCall;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests the profile list for a session token off the main thread and passes the JSON reply
 * to the subclass.
 */
public abstract class ProList_API extends AsyncTask<Void,Void,String> {
    private String token,uid;
    private String respond;

    public ProList_API(String token,String uid){
        this.token = token;
        this.uid = uid;
    }
    @Override
    protected String doInBackground(Void... voids) {
        OkHTTPClient call = new OkHTTPClient();
        try {
            // If prolist throws, nothing is rethrown; respond keeps its initial null and the error
            // surfaces only in onPostExecute.
            respond = call.prolist(this.token,this.uid);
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
                System.out.println("Listen for jobs f");
            }
        }
        super.onPostExecute(aVoid);
    }

    /**
     * Implementations may throw JSONException while reading the object; onPostExecute catches it
     * and calls displayError afterwards.
     */
    public abstract void displayResult(JSONObject results) throws JSONException;
    public abstract void displayError();
}
