/*
 * Sends a user id and uid in the background and hands the parsed JSON reply to the subclass.
 * onPostExecute, on the UI thread, calls displayResult or displayError.
 */
package com.pridalia.akura.android.WebCall;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Delete_API extends AsyncTask<Void,Void,String> {
    private String respond,uid,userId;

    public Delete_API(String userId,String uid){
        this.userId = userId;
        this.uid = uid;
    }

    @Override
    protected String doInBackground(Void... voids) {
        OkHTTPClient okHTTPClient = new OkHTTPClient();
        try {
            // Passes userId through OkHTTPClient.forget, the same method Forget_API calls with an
            // email.
            respond = okHTTPClient.forget(userId, uid);
        }catch (Exception e){
            System.out.println("error" +e.getMessage());
        }
        return respond;
    }

    @Override
    protected void onPostExecute(String s) {

        // Null means the request threw in doInBackground.
        if (s == null) {
                    displayError();
        }else {
            try {
                System.out.println("respond : " + s);
                // Bad JSON or an exception in displayResult ends in displayError.
                JSONObject jsonObject = new JSONObject(s);
                respond = jsonObject.toString();
                displayResult(jsonObject);
            }catch (Exception e){
                System.out.println("Listen for jobs" + e.getMessage());
                        displayError();

            }finally {
                System.out.println("Listen for jobs f");
            }
        }
        super.onPostExecute(s);
    }

    public abstract void displayError();
    public abstract void displayResult(JSONObject respond) throws JSONException;
}
