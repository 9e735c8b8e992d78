/*
 * Runs OkHTTPClient.login with the email, password and uid on a worker thread and delivers the
 * JSON reply to a subclass on the main thread. The fields have package access, so classes in this
 * package can read them. After a successful parse, respond holds the object re-serialised by
 * JSONObject.toString instead of the raw reply.
 */
package com.pridalia.akura.android.WebCall;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Login_API extends AsyncTask<Void, Void, String> {

    String respond = null;
    String email,password,uid;

    public Login_API(String email,String password,String uid){
        this.email = email;
        this.password = password;
        this.uid = uid;
    }

    @Override
    protected String doInBackground(Void... voids) {
        OkHTTPClient call = new OkHTTPClient();
        try {
            respond = call.login(this.email, this.password, this.uid);
        } catch (Exception e) {
            System.out.println("error" + e.getMessage());
        }
        return respond;
    }

    @Override
    protected void onPostExecute(String aVoid) {
        // A null here covers both a thrown call and a call that returned null; the two cases are
        // not told apart.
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
