/*
 * Posts a JSON payload for a uid to the given endpoint through OkHTTPClient.getPost on a worker
 * thread, then hands the reply to a subclass on the main thread. Whether the request succeeds is
 * judged only by whether a non-null reply parses as a JSON object. The HTTP status is not checked
 * here.
 */
package com.pridalia.akura.android.WebCall;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Metarial_API extends AsyncTask<Void,Void,String> {
   private String uid;
   private JSONObject payload;
   private String endpoint;

   private String respond;


   public Metarial_API(String uid,JSONObject payload,String endpoint){
       this.uid = uid;
       // The payload is stored by reference, not copied, so getPost receives the object in
       // whatever state it has when the task runs.
       this.payload = payload;
       this.endpoint = endpoint;
   }
    @Override
    protected String doInBackground(Void... voids) {
        OkHTTPClient call = new OkHTTPClient();
        try {
            respond = call.getPost(uid,payload,endpoint);
        } catch (Exception e) {
            System.out.println("error" + e.getMessage());
        }
        return respond;


    }

    @Override
    protected void onPostExecute(String aVoid) {
        // Reached when getPost threw or returned null; no detail about the failure is passed on to
        // displayError.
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
