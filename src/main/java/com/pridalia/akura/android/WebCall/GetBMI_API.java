/*
 * Fetches BMI data for a profile across a term range in the background and passes the parsed JSON
 * to the subclass. doInBackground calls OkHTTPClient.getBMI. onPostExecute, on the UI thread,
 * calls displayResult, or displayError on failure.
 */
package com.pridalia.akura.android.WebCall;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetBMI_API extends AsyncTask<Void,Void,String> {

    private String uid,respond,token,profile_id,start_term_id,end_term_id;

    /**
     * The start and end term ids bound the range requested and are passed to getBMI in that order.
     */
    public GetBMI_API(String uid,String token,String profile_id,String start_term_id,String end_term_id){
        this.uid = uid;
        this.token = token;
        this.profile_id = profile_id;
        this.start_term_id = start_term_id;
        this.end_term_id = end_term_id;
    }

    @Override
    protected String doInBackground(Void... voids) {
        OkHTTPClient okHTTPClient = new OkHTTPClient();
        try {
            // Exceptions are only printed; the null reply that results becomes displayError.
            respond = okHTTPClient.getBMI(token, profile_id,uid,start_term_id,end_term_id);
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
                // Unparseable text or an exception from displayResult leads to displayError,
                // possibly after partial display.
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
