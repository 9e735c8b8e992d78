/*
 * Sends an add-profile request in the background with the caller's token, username, password,
 * school id and uid, then hands the parsed JSON reply to the subclass. doInBackground calls
 * OkHTTPClient.addProfile. onPostExecute picks between displayResult and displayError on the UI
 * thread.
 */
package com.pridalia.akura.android.WebCall;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AddProfile_API extends AsyncTask<Void,Void,String> {
    private String respond,token,username,password,uid;
    /**
     * Kept as an int and passed unchanged to addProfile.
     */
    private int schoolID;

    public AddProfile_API(String token, String username,String password,int schoolID, String uid){
        this.token = token;
        this.username = username;
        this.password = password;
        this.schoolID = schoolID;
        this.uid = uid;
    }

    @Override
    protected String doInBackground(Void... voids) {
        OkHTTPClient okHTTPClient = new OkHTTPClient();
        try {
            // Any exception is only printed; the null respond that results is turned into
            // displayError later.
            respond = okHTTPClient.addProfile(token, username, password,schoolID, uid);
        }catch (Exception e){
            System.out.println("error" +e.getMessage());
        }
        return respond;
    }

    @Override
    protected void onPostExecute(String s) {

        if (s == null) {
                    displayError();
        }else {
            try {
                System.out.println("respond : " + s);
                // A reply that is not a JSON object, or an exception from displayResult, calls
                // displayError.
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
