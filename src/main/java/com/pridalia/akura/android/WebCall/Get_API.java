/*
 * Fetches the given URL through OkHTTPClient.getCall on a worker thread and hands the reply to a
 * subclass as a JSON object. doInBackground only returns the raw text. onPostExecute then runs on
 * the main thread, parses that text and calls displayResult, or calls displayError when the text
 * is null or cannot be parsed.
 */
package com.pridalia.akura.android.WebCall;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Get_API extends AsyncTask<Void,Void,String> {
    private String url;
    private String respond;


    public Get_API(String url){
        this.url = url;
    }

    @Override
    protected String doInBackground(Void... voids) {
        OkHTTPClient call = new OkHTTPClient();
        try {
            // If the call throws, the exception is only printed, so respond stays null and the
            // main-thread step takes the error path.
            respond = call.getCall(this.url);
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
