/*
 * Creates an account by passing the email, password and uid to OkHTTPClient.createAccount on a
 * worker thread, and hands the reply to a subclass on the main thread. The fields have package
 * access. After a successful parse, respond is overwritten with the re-serialised JSON object. A
 * null reply or any exception while parsing or inside displayResult ends in displayError.
 */
package com.pridalia.akura.android.WebCall;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Register_API extends AsyncTask<Void,Void,String> {
    String email,password,uid;
    String respond = null;

    public Register_API(String email,String password,String uid){
        this.email = email;
        this.password = password;
        this.uid = uid;
    }
    @Override
    protected String doInBackground(Void... voids) {

        OkHTTPClient client = new OkHTTPClient();
        try {
            // Exceptions are printed rather than rethrown, leaving respond null so onPostExecute
            // takes the error branch.
            respond = client.createAccount(this.email,this.password,this.uid);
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
                respond = jsonObject.toString();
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
