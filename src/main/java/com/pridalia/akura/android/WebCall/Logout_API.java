/*
 * Passes a token and uid to OkHTTPClient.forget on a worker thread and gives the reply to a
 * subclass once control returns to the main thread. doInBackground only fetches the text.
 * onPostExecute chooses between displayResult, with the parsed JSON object, and displayError.
 */
package com.pridalia.akura.android.WebCall;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Logout_API extends AsyncTask<Void,Void,String> {

    private String token;
    private String uid;
    private String respond;

    public Logout_API(String token,String uid){
        this.token = token;
        this.uid = uid;
    }
    @Override
    protected String doInBackground(Void... voids) {
        OkHTTPClient client = new OkHTTPClient();
        try {
            // On an exception the field keeps its initial null, because an AsyncTask instance can
            // run doInBackground only once.
            respond = client.forget(token,uid);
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
     * Runs on the main thread; a JSONException thrown here is caught by onPostExecute and turned
     * into a displayError call.
     */
    public abstract void displayResult(JSONObject results) throws JSONException;
    public abstract void displayError();
}
