/*
 * Fetches discipline records in the background for a profile and filter, then hands the parsed
 * JSON to the subclass. doInBackground calls OkHTTPClient.getDiscipline. onPostExecute, on the UI
 * thread, calls displayResult with the parsed object, or displayError.
 */
package com.pridalia.akura.android.WebCall;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Discipline_API extends AsyncTask<Void,Void,String> {

    private String respond,uid,proID,token,timeStamp,filter;

    /**
     * Constructor and request both take uid before timeStamp, so arguments pass through in the
     * same order.
     */
    public Discipline_API(String token, String proID, String filter,String uid,String timeStamp){

        this.token = token;
        this.proID = proID;
        this.filter = filter;
        this.uid = uid;
        this.timeStamp = timeStamp;
    }

    @Override
    protected String doInBackground(Void... voids) {
        OkHTTPClient okHTTPClient = new OkHTTPClient();
        try {
            // Exceptions are only printed; the resulting null reply becomes displayError.
            respond = okHTTPClient.getDiscipline(token, proID, filter, uid,timeStamp);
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
                // Unparseable text or an exception from displayResult calls displayError.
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
