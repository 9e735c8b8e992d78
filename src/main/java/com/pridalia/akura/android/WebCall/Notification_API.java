/*
 * Requests recent notifications by passing a token and uid to OkHTTPClient.recentNotification on a
 * worker thread, and gives the reply to a subclass on the main thread. A reply that parses as a
 * JSON object goes to displayResult. A null reply, a parse failure or an exception from
 * displayResult leads to displayError.
 */
package com.pridalia.akura.android.WebCall;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Notification_API extends AsyncTask<Void,Void,String> {
    private String token,uid;
    private String respond;

    public Notification_API(String token,String uid){
        this.token = token;
        this.uid = uid;
    }
    @Override
    protected String doInBackground(Void... voids) {
        OkHTTPClient client = new OkHTTPClient();
        try {
             // A thrown call is printed and swallowed here, so respond remains null and the
             // failure reaches the subclass only through displayError.
             respond = client.recentNotification(token,uid);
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
        // Called last, after the subclass callback has already run on both paths.
        super.onPostExecute(aVoid);
    }

    public abstract void displayResult(JSONObject results) throws JSONException;
    public abstract void displayError();
}
