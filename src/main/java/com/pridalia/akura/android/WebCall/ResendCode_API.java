/*
 * Passes an email and uid to OkHTTPClient.resendcode on a worker thread and reports the reply to a
 * subclass on the main thread. A reply that parses as a JSON object is sent to displayResult. A
 * null reply, a parse failure or an exception from displayResult is sent to displayError.
 */
package com.pridalia.akura.android.WebCall;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResendCode_API extends AsyncTask<Void,Void,String> {
    private String email,uid;
    private String respond;

    public ResendCode_API(String email,String uid){
        this.email = email;
        this.uid = uid;
    }
    @Override
    protected String doInBackground(Void... voids) {
        OkHTTPClient call = new OkHTTPClient();
        try {
            // A failed call is printed and swallowed, so respond stays null and the main thread
            // sees the error case.
            respond = call.resendcode(email,uid);
        } catch (Exception e) {
            System.out.println("error" + e.getMessage());
        }
        return respond;


    }

    @Override
    protected void onPostExecute(String aVoid) {
        // Despite its name, aVoid holds the reply string returned by doInBackground.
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
