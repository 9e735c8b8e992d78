/*
 * Passes a token, notificationID and uid to OkHTTPClient.markNotification on a worker thread, then
 * reports the reply to a subclass on the main thread. Only a reply that parses as a JSON object
 * reaches displayResult. Null replies, parse failures and exceptions from displayResult go to
 * displayError.
 */
package com.pridalia.akura.android.WebCall;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MarkNotification_API extends AsyncTask<Void,Void,String> {

    private String email,token,notificationID,uid;
    private String respond;


    /**
     * The parameter order here is token, notificationID, uid, the same order the values are passed
     * to markNotification.
     */
    public MarkNotification_API(String token,String notificationID,String uid){
        this.uid = uid;
        this.token = token;
        this.notificationID = notificationID;
    }

    @Override
    protected String doInBackground(Void... voids) {

        OkHTTPClient client = new OkHTTPClient();
        try {
            respond = client.markNotification(token,notificationID,uid);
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
                // Runs for every non-null reply, whether parsing and displayResult succeeded or
                // not, but never on the null path.
                System.out.println("Listen for jobs f");
            }
        }
        super.onPostExecute(aVoid);
    }

    public abstract void displayResult(JSONObject results) throws JSONException;
    public abstract void displayError();
}
