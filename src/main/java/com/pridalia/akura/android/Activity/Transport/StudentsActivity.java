/*
 * Shows the profiles linked to the signed-in account for the transport feature, and opens a
 * tracking or task screen for the row tapped. Loading is a chain of async web calls. The
 * connection list comes first, then one profile-info call per connection for its index, then the
 * relations and school-list calls, and last a posted parent validation whose reply supplies
 * transport ids and fills the list. The steps pass data through fields (profileModels, indexArray,
 * the parent details, studentArray) instead of return values, so each step relies on earlier
 * replies having set them. The caller's "tag" extra decides which screen a tap opens and is passed
 * back when returning to TransportActivity.
 */
package com.pridalia.akura.android.Activity.Transport;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.pridalia.akura.android.Activity.AboutActivity;
import com.pridalia.akura.android.Activity.SettingActivity;
import com.pridalia.akura.android.Activity.SignInActivity;
import com.pridalia.akura.android.Activity.SplashActivity;
import com.pridalia.akura.android.Constant.Utility;
import com.pridalia.akura.android.ListView.Transport.StudentModel;
import com.pridalia.akura.android.ListView.Transport.StudentsAdapter;
import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.Logout_API;
import com.pridalia.akura.android.WebCall.Post_API;
import com.pridalia.akura.android.WebCall.ProList_API;
import com.pridalia.akura.android.WebCall.ProfileInfo_API;
import com.pridalia.akura.android.WebCall.Relations_API;
import com.pridalia.akura.android.WebCall.SchoolList_API;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's click callback so taps on a row come back to onItemClick with that
 * row's akura id and model.
 */
public class StudentsActivity extends AppCompatActivity implements StudentsAdapter.OnItemClickListener {

    private MyPreference myPreference;
    /**
     * Only type gets the "" initializer; the other strings stay null until initial or the
     * relations reply sets them, and initial then replaces type with the intent's "tag" extra.
     */
    private String token, uid, name, nic, mobile,address, type = "";
    private RecyclerView my_recycler_students;
    /**
     * Built from the connection list; it is both the list the adapter shows and the order that
     * indexArray follows.
     */
    private ArrayList<StudentModel> profileModels;
    private JSONObject parent;
    /**
     * indexArray holds one {index, profile_id} object per connection at that connection's
     * position; studentArray maps akura_id to parent and transport ids from the validation reply;
     * schoolList is the raw school reply, searched by name.
     */
    private JSONArray schoolList,indexArray,studentArray;
    /**
     * Shared progress dialog, created only when the connection list reply arrives and dismissed by
     * whichever later step finishes or fails.
     */
    private ProgressDialog dialog;
    /**
     * One encoded entry per matched profile; the entries are joined with "###" into the child
     * request parameter.
     */
    private List<String> nameList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_students);
        // initial must run before webCall because webCall reads the token and uid fields it fills.
        initial();
        webCall();
        onclick();
    }

    /**
     * Fetches the connections. A reply with status 2 means the token was rejected, so a popup
     * sends the user to sign in. Otherwise each connection becomes a StudentModel and gets its own
     * profile-info request, and the reply for the last position starts parentValidate.
     */
    private void webCall(){
        final ProList_API pro_pi = new ProList_API(token, uid) {
            @Override
            public void displayError() {
                // The null check is needed because the progress dialog is only created in
                // displayResult, so a failure of this first call can arrive before it exists.
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
            }

            @Override
            public void displayResult(JSONObject jSONObject) throws JSONException {
                dialog = new ProgressDialog(StudentsActivity.this);
                dialog.setMessage("Loading Your Connections....");
                dialog.show();

                if(jSONObject.getInt("status") == 2) {
                    // This local dialog shadows the field, which is why the click handler below
                    // reaches the progress dialog through StudentsActivity.this.
                    final Dialog dialog = new Dialog(StudentsActivity.this);

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.invalid_token_popup);

                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    dialog.show();

                    TextView tvVerifyAccount = (TextView) dialog.findViewById(R.id.tvVerifyAccount);
                    tvVerifyAccount.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();

                            if(StudentsActivity.this.dialog.isShowing()) {
                                StudentsActivity.this.dialog.dismiss();
                            }
                            Intent intent = new Intent(StudentsActivity.this, SignInActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            // finish removes this screen, so it is not left in the back stack
                            // behind the sign-in screen.
                            finish();
                        }
                    });
                } else {
                    final JSONArray jsonArray = jSONObject.getJSONArray("connections");
                    System.out.println("jsonArray : " + jsonArray);

                    profileModels = new ArrayList<StudentModel>();
                    // Both lists are rebuilt on each reply so entries from an earlier load do not
                    // mix in.
                    indexArray = new JSONArray();
                    for(int i=0;i<jsonArray.length();i++){
                        final JSONObject jsonObject = jsonArray.getJSONObject(i);
                        profileModels.add(new StudentModel(jsonObject.getString("school")
                                ,jsonObject.getString("name")
                                ,jsonObject.getInt("profile_id")
                                ,jsonObject.getInt("type")
                                ,jsonObject.getString("image")
                                ,false));

                        // The loop index is copied into a final variable so the async reply knows
                        // which slot of indexArray it fills.
                        final int finalI = i;
                        final ProfileInfo_API pi = new ProfileInfo_API(token,String.valueOf(jsonObject.getInt("profile_id")),uid) {
                            @Override
                            public void displayError() {
                                if(dialog.isShowing()){
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void displayResult(JSONObject jSONObject) throws JSONException {
                                JSONObject data = new JSONObject();
                                try {
                                    // A nonzero status falls back to the profile id as the index:
                                    // profile 12 whose lookup fails gets index 12, while status 0
                                    // takes the reply's own "index" string.
                                    if(jSONObject.getInt("status") != 0){
                                        data.put("index",jsonObject.getInt("profile_id"));
                                    } else {
                                        data.put("index",jSONObject.getString("index"));
                                    }
                                    data.put("profile_id",jsonObject.getInt("profile_id"));
                                    // Putting at a position keeps indexArray aligned with
                                    // profileModels whatever order the replies arrive in; org.json
                                    // pads any earlier unfilled slots with null.
                                    indexArray.put(finalI,data);

                                    // Only the reply for the last connection position calls
                                    // parentValidate, so the next stage starts when that
                                    // particular request returns.
                                    if(finalI == jsonArray.length()-1){
                                        parentValidate();
                                    }

                                }catch (Exception e){
                                    System.out.println(e);
                                }
                            }
                        };
                        pi.execute();

                    }
                    // with no connection no profile answers, and nothing else closes the dialog
                    if(jsonArray.length() == 0 && dialog.isShowing()){
                        dialog.dismiss();
                    }
                }
            }
        };
        pro_pi.execute();
    }

    /**
     * Starts the relations and school-list calls together. The school reply builds the child
     * entries and posts the validation request, and that reply fills studentArray and attaches the
     * adapter.
     */
    private void parentValidate(){
        //Parent web call
        final Relations_API r = new Relations_API(token,myPreference.getData("proID"),uid) {
            @Override
            public void displayError() {
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }

            @Override
            public void displayResult(JSONObject jsonObject_) throws JSONException {
                JSONArray jsonArray = jsonObject_.getJSONArray("relations");
                // Only relations with type 1 supply the parent details; if several match, the last
                // one wins, and if none match the fields keep their earlier values.
                if(jsonArray.length()>0){
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject object = jsonArray.getJSONObject(i);
                        if(object.getInt("type")==1){
                            name = object.getString("name");
                            nic = object.getString("nic");
                            mobile = object.getString("mobile");
                            address = object.getString("address");
                        }
                    }
                }
            }
        };
        r.execute();

        //School web call
        final SchoolList_API s = new SchoolList_API(token,uid) {
            @Override
            public void displayError() {
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }

            @Override
            public void displayResult(JSONObject jsonObject_) throws JSONException {
                schoolList = jsonObject_.getJSONArray("schools");

                // This local name shadows the field, so the request string below uses
                // StudentsActivity.this.name to get the parent's name.
                String name = "";
                try{
                    //build one "name##profile_id##image##index##schoolId#schoolName" entry per child
                    nameList = new ArrayList<>();

                    for(int i=0;i<profileModels.size();i++){
                        String schoolID = "";
                        for(int j=0;j<schoolList.length();j++){
                            JSONObject jsonObject = schoolList.getJSONObject(j);
                            System.out.println("payload : " +jsonObject);
                            // A school is matched to a profile by exact name equality; with no
                            // match schoolID stays empty and that profile's entry ends in a bare
                            // "##".
                            if(jsonObject.getString("name").equals(profileModels.get(i).getSchool())){
                                name = jsonObject.getString("name");
                                String newName = name.trim().replace("'", "%27");
                                // For example, school id 7 named "St Mary's " becomes "7#St
                                // Mary%27s" after trimming and replacing apostrophes; the child's
                                // name below is only trimmed.
                                schoolID = jsonObject.getInt("id")+"#"+newName;
                                break;
                            }
                        }

                        for(int j=0;j<indexArray.length();j++){
                            JSONObject jsonObject = indexArray.getJSONObject(j);
                            // Each indexArray entry with the same profile_id adds one entry, such
                            // as "Child##12##a.jpg##345##7#Royal", so a profile without an index
                            // entry is left out of the request.
                            if(jsonObject.getInt("profile_id") == profileModels.get(i).getProfile_id()){
                                name = profileModels.get(i).getName();
                                String newName = name.trim();
                                nameList.add(newName
                                        +"##"+ profileModels.get(i).getProfile_id()+
                                        "##"+ profileModels.get(i).getImage()+
                                        "##"+ jsonObject.getString("index")+
                                        "##"+ schoolID);
                            }
                        }
                    }
                } catch (JSONException e){
                    // A JSON error stops the loop but keeps the entries built so far, and the
                    // request below is still sent with them.
                    System.out.println("payload : "+e.getMessage());
                }

                // create a SimpleDateFormat object with the format
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                // Create a Date object
                Date now = new Date();
                // Use the SimpleDateFormat object to format the Date object
                String formattedDateTime = formatter.format(now);

                //Salt the request parts and send the result as Data

                String[] saltingArray = new String[] {
                        "http://transport-api.example/akura_transport/api/validateparent.php",
                        "parentemail="+myPreference.getData("usermail").trim()+"&parentname="+
                                StudentsActivity.this.name.trim()+"&parentnic="+
                                StudentsActivity.this.nic.trim()+"&parentmobile="+
                                StudentsActivity.this.mobile.trim()+"&parentaddress="+
                                StudentsActivity.this.address.trim()+"&fmctoken="+
                                uid+"&deviceid="+
                                StudentsActivity.this.token+"&child="+
                                TextUtils.join("###",nameList),
                        "post",
                        formattedDateTime
                };
                // The salting array holds the endpoint, the form-encoded parent and child fields,
                // the word "post" and the device's local time as yyyy-MM-dd HH:mm:ss. The helper's
                // result is sent as the "Data" field of the "validate" post.
                try {
                    // saltingStringArray can throw UnsupportedEncodingException, caught below. In
                    // that case no request is sent and nothing dismisses the progress dialog.
                    String saltedData = Utility.getInstance().saltingStringArray(saltingArray);

                    JSONObject payload = new JSONObject();

                    try {
                        payload.put("Data", saltedData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final Post_API g = new Post_API("validate",payload.toString()) {
                        @Override
                        public void displayError() {
                            if(dialog.isShowing()){
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void displayResult(JSONObject jSONObject) throws JSONException {
                            parent  = jSONObject.getJSONObject("parent");
                            final JSONArray student = jSONObject.getJSONArray("child_data");
                            myPreference.saveData("child_data",jSONObject.getJSONArray("child_data").toString());
                            // Each child's "child" object supplies akura_id, parent_id and its own
                            // "id", stored as transport_id; onItemClick searches this list by
                            // akura_id.
                            studentArray = new JSONArray();
                            for(int i=0;i<student.length();i++){
                                JSONObject object = student.getJSONObject(i);
                                JSONObject object_1 = object.getJSONObject("child");
                                object.getJSONObject("school");

                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("akura_id",object_1.getString("akura_id"));
                                jsonObject.put("parent_id",object_1.getString("parent_id"));
                                jsonObject.put("transport_id",object_1.getString("id"));
                                studentArray.put(i,jsonObject);
                            }

                            // The adapter is attached only after studentArray is filled, so row
                            // taps cannot reach onItemClick before the lookup data exists.
                            my_recycler_students.setHasFixedSize(true);
                            StudentsAdapter studentsAdapter = new StudentsAdapter(profileModels, getApplicationContext());
                            studentsAdapter.setOnItemClickListener(StudentsActivity.this);
                            my_recycler_students.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                            my_recycler_students.setAdapter(studentsAdapter);
                            if(dialog.isShowing()){
                                dialog.dismiss();
                            }
                        }
                    };
                    g.execute();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        };
        s.execute();
    }

    /**
     * Reads the session token and uid from preferences and the caller's "tag" extra, and finds the
     * list view; no network work happens here.
     */
    private void initial(){
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        myPreference = MyPreference.getInstance(getApplicationContext());
        token = myPreference.getData("token");
        uid = myPreference.getData("uid");
        type = getIntent().getStringExtra("tag");
        my_recycler_students = (RecyclerView)findViewById(R.id.my_recycler_students);
    }

    private void onclick(){}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_tool_bar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Settings, Sign out and About each finish this screen; the Up button opens
        // TransportActivity with the same tag without finishing it.
        switch (id){
            case R.id.action_setting:
                Intent k = new Intent(getApplicationContext(), SettingActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(k);
                finish();
                return true;
            case R.id.action_sign_out:
                // The logout request runs asynchronously and its reply is ignored; the stored
                // token is cleared at once, before that request completes.
                logout();
                myPreference.saveData("token","");

                Intent i = new Intent(getApplicationContext(), SplashActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(i);
                finish();
                return true;
            case R.id.action_about:
                Intent j = new Intent(getApplicationContext(), AboutActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(j);
                finish();
                return true;
            case android.R.id.home:
                Intent l = new Intent(getApplicationContext(), TransportActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                l.putExtra("tag",type);
                startActivity(l);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * super is not called, so Back does not finish this activity; TransportActivity is started on
     * top of it carrying the same tag.
     */
    @Override
    public void onBackPressed() {
        Intent l = new Intent(getApplicationContext(), TransportActivity.class);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        l.putExtra("tag",type);
        startActivity(l);
    }

    /**
     * Sends the logout call and ignores both its error and its result.
     */
    private void logout(){
        final Logout_API logout_api = new Logout_API(token, uid) {
            @Override
            public void displayError() {

            }

            @Override
            public void displayResult(JSONObject jSONObject) throws JSONException {}
        };
        logout_api.execute();
    }

    /**
     * Looks up the tapped akura id in studentArray. If both ids are found, the tag "track" opens
     * StatusActivity with the three ids, and any other tag opens TasksActivity with them plus the
     * tag and the row's name, school and image.
     */
    @Override
    public void onItemClick(String akura_id, StudentModel studentModel) {
        String parent_id = "";
        String transport_id = "";
        try{
            for(int i=0;i<studentArray.length();i++){
                JSONObject object = studentArray.getJSONObject(i);
                if(object.getString("akura_id").equals(akura_id)){
                    parent_id = object.getString("parent_id");
                    transport_id = object.getString("transport_id");
                    break;
                }
            }
            // Empty strings mean the akura id was absent from the validation reply, so nothing
            // opens and the case is only logged.
            if(!parent_id.equals("") && !transport_id.equals("")){
                if(type.equals("track")){
                    Intent k = new Intent(getApplicationContext(), StatusActivity.class);
                    k.putExtra("akura_id",akura_id);
                    k.putExtra("parent_id",parent_id);
                    k.putExtra("transport_id",transport_id);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    startActivity(k);
                } else {
                    Intent k = new Intent(getApplicationContext(), TasksActivity.class);
                    k.putExtra("tag",type);
                    k.putExtra("akura_id",akura_id);
                    k.putExtra("parent_id",parent_id);
                    k.putExtra("transport_id",transport_id);
                    k.putExtra("name",studentModel.getName());
                    k.putExtra("school",studentModel.getSchool());
                    k.putExtra("image",studentModel.getImage());
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    startActivity(k);
                }
            }else{
                System.out.println("No profile");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
