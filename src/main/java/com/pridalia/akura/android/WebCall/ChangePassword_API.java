/*
 * Sends a password change in the background and hands the parsed JSON reply to the subclass.
 * doInBackground calls OkHTTPClient.changePassword. onPostExecute, on the UI thread, calls
 * displayResult with the parsed object, or displayError on a missing or unusable reply.
 */
package com.pridalia.akura.android.WebCall;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ChangePassword_API extends AsyncTask<Void,Void,String> {

    /**
     * Package-private rather than private, so other classes in this package can read them.
     */
    String respond,token,email,password,newPassword,uid;
    /**
     * The constructor takes token fourth, but changePassword receives it first, so callers must
     * follow this constructor's order.
     */
    public ChangePassword_API( String email,String password,String newPassword,String token, String uid){
        this.email = email;
        this.password = password;
        this.newPassword = newPassword;
        this.token = token;
        this.uid = uid;
    }

    @Override
    protected String doInBackground(Void... voids) {
        OkHTTPClient okHTTPClient = new OkHTTPClient();
        try {
            respond = okHTTPClient.changePassword(token, email, password, newPassword, uid);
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
                // Non-JSON text or an exception from displayResult leads to displayError.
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
