/*
 * Verifies an account by passing an email, code and uid to OkHTTPClient.accountVerify on a worker
 * thread, then hands the reply to a subclass on the main thread. The fields have package access.
 * After a successful parse, respond holds the re-serialised JSON object. A null reply or any
 * exception while parsing or in displayResult ends in displayError.
 */
package com.pridalia.akura.android.WebCall;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Verify_API extends AsyncTask<Void, Void, String> {

    String respond = null;
    String email,code,uid;

    public Verify_API(String email,String code,String uid){
        this.email = email;
        this.code = code;
        this.uid = uid;
    }

    @Override
    protected String doInBackground(Void... voids) {
        OkHTTPClient call = new OkHTTPClient();
        try {
            // Exceptions are printed and not rethrown, so the failure is seen only as a null reply
            // in onPostExecute.
            respond = call.accountVerify(this.email,this.code, this.uid);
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

    public abstract void displayResult(JSONObject results) throws JSONException;
    public abstract void displayError();
}
