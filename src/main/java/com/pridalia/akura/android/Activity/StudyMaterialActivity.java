/*
 * Shows a menu of learning tiles whose behaviour comes from stored preferences. The stored school
 * name decides whether the math and link tiles are visible. A stored JSON text decides where each
 * of the other five tiles leads. onCreate must run initial() first, because it finds the views and
 * loads the school name and JSON sections that onclick() and setView() then read. Each tap starts
 * the next screen and finishes this one, so the back key and the up arrow are routed to
 * HomeActivity explicitly, while the options menu leads to settings, about or sign-out.
 */
package com.pridalia.akura.android.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridalia.akura.android.Activity.Webview.WebViewActivity;
import com.pridalia.akura.android.MyPreference.MyPreference;
import com.pridalia.akura.android.R;
import com.pridalia.akura.android.WebCall.Logout_API;

import org.json.JSONException;
import org.json.JSONObject;

public class StudyMaterialActivity extends AppCompatActivity {
    /**
     * The first five tiles are driven by the JSON sections loaded in initial(); lvMath and lvLink
     * always open ClassRoomActivity and are instead shown or hidden per school by setView().
     */
    private LinearLayout lvStudyMaterial, lvPassPaper, lvQuiz, lvClass, lvUpload, lvMath, lvLink;
    private Toolbar toolbar;
    private MyPreference myPreference;
    private String uid;
    /**
     * Filled from preferences in initial(); only logout() sends it, together with uid.
     */
    private String token = "";
    /**
     * Stored school name that setView() switches on; it is read in initial(), so setView() must
     * run after initial().
     */
    private String proSchool;
    /**
     * Each section starts as an empty object so the click handlers never dereference null;
     * initial() replaces them with the stored sections when the JSON parses.
     */
    private JSONObject studyMaterials = new JSONObject(), pastPapers = new JSONObject(), homework = new JSONObject(),
            quizzes = new JSONObject(), liveDiscussion = new JSONObject();
    /**
     * Label of the upload tile; initial() sets it to "Homework" only when the homework status is
     * 0, otherwise the layout's text stays.
     */
    private TextView textUpload;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_material);
        // Must come first: it assigns every view and field that onclick() and setView() use.
        initial();
        onclick();
        setView();

    }

    private void setView() {
        // Matching is on the exact stored string, so any difference in spacing or punctuation
        // falls to default and shows both tiles. Nine names are listed: one keeps the link tile
        // only, and the other eight hide both tiles.
        switch (proSchool) {
            case "S. Thomas' - Mt.Lavinia":
                lvMath.setVisibility(View.GONE);
                lvLink.setVisibility(View.GONE);
                break;
            // The only listed name that keeps the link tile visible while hiding math.
            case "Ladies' College":
                lvMath.setVisibility(View.GONE);
                lvLink.setVisibility(View.VISIBLE);
                break;
            case "RIS - Kurunegala":
                lvMath.setVisibility(View.GONE);
                lvLink.setVisibility(View.GONE);
                break;
            case "Ananda College - Colombo 10":
                lvMath.setVisibility(View.GONE);
                lvLink.setVisibility(View.GONE);
                break;
            case "Horizon Int - Malabe":
                lvMath.setVisibility(View.GONE);
                lvLink.setVisibility(View.GONE);
                break;
            case "Horizon Int - Nugegoda":
                lvMath.setVisibility(View.GONE);
                lvLink.setVisibility(View.GONE);
                break;
            case "Sujatha Vidyalaya - Nugegoda":
                lvMath.setVisibility(View.GONE);
                lvLink.setVisibility(View.GONE);
                break;
            case "Asian Int - Colombo":
                lvMath.setVisibility(View.GONE);
                lvLink.setVisibility(View.GONE);
                break;
            case "Stafford Int - Colombo":
                lvMath.setVisibility(View.GONE);
                lvLink.setVisibility(View.GONE);
                break;
            // Any school not listed sees both the math and the link tiles.
            default:
                lvMath.setVisibility(View.VISIBLE);
                lvLink.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * Each JSON-backed tile dispatches on "status". 0 opens WebViewActivity with the section's
     * "url". 1 opens PaperCommonActivity with tag "quiz" and a title. 2 opens a section-specific
     * screen. Any other status does nothing, and so does a section that initial() could not read:
     * it stays an empty object, whose missing "status" ends in the JSONException catch.
     */
    private void onclick() {
        lvStudyMaterial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Example: a stored section {"status":0,"url":"u"} opens the web view on "u"
                    // with the title "Study Materials". Each else-if calls getInt again on the
                    // same key, so all branches see the same value.
                    if (studyMaterials.getInt("status") == 0) {

                        Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                        intent.putExtra("url", studyMaterials.getString("url"));
                        intent.putExtra("title", "Study Materials");
                        // Sets the slide animations, R.anim.right_in for the entering screen and
                        // R.anim.left_out for the leaving one; every navigation in this class uses
                        // the same pair.
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        startActivity(intent);
                        // Finishing removes this screen, which is why onBackPressed elsewhere has
                        // to start HomeActivity itself.
                        finish();
                    } else if (studyMaterials.getInt("status") == 1) {
                        Intent intent = new Intent(getApplicationContext(), PaperCommonActivity.class);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        intent.putExtra("title", "Study Materials");
                        intent.putExtra("tag", "quiz");
                        startActivity(intent);
                        finish();
                    } else if (studyMaterials.getInt("status") == 2) {

                        Intent intent = new Intent(getApplicationContext(), PaperCommonActivity.class);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        intent.putExtra("tag", "study");
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        lvPassPaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (pastPapers.getInt("status") == 0) {

                        Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                        intent.putExtra("url", pastPapers.getString("url"));
                        intent.putExtra("title", "Past Papers");
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        startActivity(intent);
                        finish();
                    } else if (pastPapers.getInt("status") == 1) {
                        Intent intent = new Intent(getApplicationContext(), PaperCommonActivity.class);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        intent.putExtra("title", "Past Papers");
                        intent.putExtra("tag", "quiz");
                        startActivity(intent);
                        finish();
                    } else if (pastPapers.getInt("status") == 2) {
                        Intent intent = new Intent(getApplicationContext(), PaperCommonActivity.class);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        intent.putExtra("tag", "paper");
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        lvQuiz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (quizzes.getInt("status") == 0) {

                        Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                        intent.putExtra("url", quizzes.getString("url"));
                        intent.putExtra("title", "Quizzes");
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        startActivity(intent);
                        finish();
                    } else if (quizzes.getInt("status") == 1) {
                        Intent intent = new Intent(getApplicationContext(), PaperCommonActivity.class);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        intent.putExtra("title", "Quizzes");

                        intent.putExtra("tag", "quiz");
                        startActivity(intent);
                        finish();
                    } else if (quizzes.getInt("status") == 2) {
                        Intent intent = new Intent(getApplicationContext(), PaperCommonActivity.class);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        intent.putExtra("tag", "quiz");
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        lvClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (liveDiscussion.getInt("status") == 0) {

                        Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                        intent.putExtra("url", liveDiscussion.getString("url"));
                        intent.putExtra("title", "Live Discussions");
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        startActivity(intent);
                        finish();
                    } else if (liveDiscussion.getInt("status") == 1) {
                        Intent intent = new Intent(getApplicationContext(), PaperCommonActivity.class);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        intent.putExtra("tag", "quiz");
                        intent.putExtra("title", "Live Discussions");
                        startActivity(intent);
                        finish();
                    } else if (liveDiscussion.getInt("status") == 2) {
                        Intent intent = new Intent(getApplicationContext(), LiveDiscussionActivity.class);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The link and math tiles read no JSON, so they still work when metaData failed to parse;
        // the two differ only in the "tag" extra they pass to ClassRoomActivity.
        lvLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(), ClassRoomActivity.class);
                intent.putExtra("tag", "link");
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent);
                finish();


            }
        });

        lvMath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(), ClassRoomActivity.class);
                intent.putExtra("tag", "math");
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent);
                finish();

            }
        });

        lvUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (homework.getInt("status") == 0) {

                        Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                        intent.putExtra("url", homework.getString("url"));
                        intent.putExtra("title", "Homework");
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        startActivity(intent);
                        finish();
                    } else if (homework.getInt("status") == 1) {
                        Intent intent = new Intent(getApplicationContext(), PaperCommonActivity.class);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        intent.putExtra("tag", "quiz");
                        // Status 1 for homework passes a title, "Submissions of Assignments", that
                        // differs from the tile's own label.
                        intent.putExtra("title", "Submissions of Assignments");
                        startActivity(intent);
                        finish();
                    } else if (homework.getInt("status") == 2) {
                        // Homework status 2 opens SubmitionActivity with no extras.
                        Intent intent = new Intent(getApplicationContext(), SubmitionActivity.class);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void initial() {
        lvStudyMaterial = findViewById(R.id.lvStudyMaterial);
        lvPassPaper = findViewById(R.id.lvPassPaper);
        lvQuiz = findViewById(R.id.lvQuiz);
        lvClass = findViewById(R.id.lvClass);
        lvUpload = findViewById(R.id.lvUpload);
        textUpload = findViewById(R.id.text_upload);
        lvMath = findViewById(R.id.lvMath);
        lvLink = findViewById(R.id.lvLink);
        // The up arrow enabled here is handled in onOptionsItemSelected under android.R.id.home.
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }
        myPreference = MyPreference.getInstance(getApplicationContext());
        token = myPreference.getData("token");
        // The device's Settings.Secure.ANDROID_ID; it is paired with token only in logout().
        uid = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        proSchool = myPreference.getData("proSchool");
        // Expected shape: an object with keys studyMaterials, pastPapers, homework, quizzes and
        // liveDiscussion. Each holds an int "status" and, for status 0, a "url". getJSONObject
        // throws on a missing key, and every section after it stays an empty object.
        String metaData = myPreference.getData("metaData");
        try {
            // A metaData string that is not a JSON object throws here, so all five sections stay
            // empty and every JSON-backed tile does nothing when tapped.
            JSONObject object = new JSONObject(metaData);
            studyMaterials = object.getJSONObject("studyMaterials");
            pastPapers = object.getJSONObject("pastPapers");
            homework = object.getJSONObject("homework");
            quizzes = object.getJSONObject("quizzes");
            liveDiscussion = object.getJSONObject("liveDiscussion");
            // Runs only after all five sections are assigned, so a homework section without
            // "status" skips the label change but leaves the loaded sections in place.
            if (homework.getInt("status") == 0) {
                textUpload.setText("Homework");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared toolbar menu whose settings, about and sign-out items are handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.main_tool_bar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow goes to HomeActivity, the same destination as the back key.
            case android.R.id.home:
                Intent intent2 = new Intent(getApplicationContext(), HomeActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent2);
                finish();
                return true;
            case R.id.action_setting:
                Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent);
                finish();
                return true;
            case R.id.action_about:
                intent = new Intent(getApplicationContext(), AboutActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent);
                finish();
                return true;
            case R.id.action_sign_out:
                // Signing out only blanks the stored token and restarts at SplashActivity; this
                // branch makes no server call.
                myPreference.saveData("token", "");
                intent = new Intent(getApplicationContext(), SplashActivity.class);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                startActivity(intent);
                finish();
                return true;

        }
        // Items not matched above fall back to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: it starts HomeActivity and finishes this screen,
        // because this screen's own navigations do not keep a stack to return through.
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        startActivity(intent);
        finish();
    }

    /**
     * Starts a Logout_API request with the stored token and the device id; both callbacks are
     * empty, so neither the result nor an error changes anything here.
     */
    private void logout() {
        new Logout_API(token, uid) {
            @Override
            public void displayResult(JSONObject result) throws JSONException {

            }

            @Override
            public void displayError() {

            }
        }.execute();
    }
}
