/*
 * Sends the token, name, email, message and uid to OkHTTPClient.helpMessage on a worker thread,
 * then reports the outcome to a subclass on the main thread. The reply text passes from
 * doInBackground to onPostExecute. There it is parsed as a JSON object and given to displayResult,
 * and any failure along the way leads to displayError.
 */
package com.pridalia.akura.android.WebCall;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Help_API extends AsyncTask<Void,Void,String> {
    private String respond;
    private String token ;
    private String name;
    private String email;
    private String uid;
    private String message;


    public Help_API(String token,String name,String email,String message,String uid){
        this.token = token;
        this.name = name;
        this.email = email;
        this.message = message;
        this.uid = uid;
    }

    @Override
    protected String doInBackground(Void... voids) {
        OkHTTPClient call = new OkHTTPClient();
        try {
           respond = call.helpMessage(token,name,email,message,uid);
        } catch (Exception e) {
            System.out.println("error" + e.getMessage());
        }
        return respond;


    }

    @Override
    protected void onPostExecute(String aVoid) {
        // Despite its name, aVoid is the String returned by doInBackground, and it is null
        // whenever helpMessage threw or returned null.
        if (aVoid == null){
            displayError();
        }else {
            // Parse errors and exceptions thrown by displayResult land in the same catch, so a
            // displayResult that fails partway through is followed by displayError.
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
