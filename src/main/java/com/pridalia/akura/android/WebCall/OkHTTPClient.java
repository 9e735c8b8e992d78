/*
 * Wraps one OkHttpClient and turns each server action into a blocking request whose reply text is
 * returned to the caller. The named methods pass a fixed path and name/value pairs to post, which
 * builds a form body on the school base address. getPost, getCall and postCall build their own
 * requests. Every request goes through send, the one place that executes the call, turns a non-2xx
 * code into an IOException and closes the response. Because execute blocks, Android requires these
 * calls to run off the main thread.
 */
package com.pridalia.akura.android.WebCall;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking HTTP calls behind the WebCall tasks. Each method returns the reply body; a failed call
 * or a non-2xx reply throws. Most post their arguments as a form to one path of the school API;
 * getPost posts JSON there, getCall GETs any url and postCall posts JSON to the transport API.
 */
public class OkHTTPClient {

    /**
     * Form and JSON calls append their path to this base. It ends in a slash, so paths such as
     * user/login are written without a leading one.
     */
    private static final String BASE_URL = "http://api.school-portal.example:3000/";
    /**
     * Only postCall uses this base; it appends one of two script names to it.
     */
    private static final String TRANSPORT_URL = "http://transport-api.example/akura_transport/api/";
    /**
     * Content type shared by the two JSON-posting methods; the form calls get theirs from FormBody
     * instead.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * A single client per OkHTTPClient object. Each new OkHTTPClient() therefore builds its own
     * OkHttpClient, with its own connection pool.
     */
    private OkHttpClient client;

    public OkHTTPClient() {
        client = new OkHttpClient();
    }

    public String login(String email, String password, String uid) throws IOException {
        return post("user/login", "email", email, "password", password, "uid", uid);
    }

    public String createAccount(String email, String password, String uid) throws IOException {
        return post("user/register", "email", email, "password", password, "uid", uid);
    }

    public String accountVerify(String email, String code, String uid) throws IOException {
        return post("user/verify", "email", email, "code", code, "uid", uid);
    }

    public String resendcode(String email, String uid) throws IOException {
        return post("user/resend", "email", email, "uid", uid);
    }

    /**
     * Forget_API sends an e-mail here, Logout_API a token and Delete_API a user id; all go as
     * "email".
     */
    public String forget(String email, String uid) throws IOException {
        return post("user/forget", "email", email, "uid", uid);
    }

    public String prolist(String token, String uid) throws IOException {
        return post("profile/list", "token", token, "uid", uid);
    }

    public String schoollist(String token, String uid) throws IOException {
        return post("school/list", "token", token, "uid", uid);
    }

    /**
     * schoolID is the only non-string argument. It is turned into text for the form, for example 7
     * becomes "7".
     */
    public String addProfile(String token, String username, String password, int schoolID, String uid) throws IOException {
        return post("profile/add", "token", token, "username", username, "password", password,
                "school_id", String.valueOf(schoolID), "uid", uid);
    }

    public String changePassword(String token, String email, String password, String newPassword, String uid) throws IOException {
        return post("user/password", "token", token, "email", email, "password", password,
                "new_password", newPassword, "uid", uid);
    }

    public String helpMessage(String token, String name, String email, String message, String uid) throws IOException {
        return post("help/message", "token", token, "name", name, "email", email, "message", message, "uid", uid);
    }

    public String profileInfo(String token, String profileID, String uid) throws IOException {
        return post("profile/info", "token", token, "profile_id", profileID, "uid", uid);
    }

    public String getMetaData(String token, String profileID, String uid) throws IOException {
        return post("profile/metadata", "token", token, "profile_id", profileID, "uid", uid);
    }

    public String recentNotification(String token, String uid) throws IOException {
        return post("notification/recent", "token", token, "uid", uid);
    }

    public String markNotification(String token, String notificationID, String uid) throws IOException {
        return post("notification/mark", "token", token, "notification_id", notificationID, "uid", uid);
    }

    public String relationsInfo(String token, String profileID, String uid) throws IOException {
        return post("profile/relations", "token", token, "profile_id", profileID, "uid", uid);
    }

    public String helthInfo(String token, String profileID, String uid) throws IOException {
        return post("health/info", "token", token, "profile_id", profileID, "uid", uid);
    }

    /**
     * tcs is the path below academics/: "reports/get", "assignments/get" or "other/get".
     */
    public String getAcademics(String token, String proID, String filter, String tcs, String uid) throws IOException {
        // The path is joined by plain concatenation: tcs "reports/get" posts to
        // academics/reports/get, and a null tcs would give academics/null.
        return post("academics/" + tcs, "token", token, "profile_id", proID, "filter", filter, "uid", uid);
    }

    public String getActivity(String token, String proID, String type, String filter, String uid) throws IOException {
        return post("activity/get", "token", token, "profile_id", proID, "type", type, "filter", filter, "uid", uid);
    }

    public String getDiscipline(String token, String proID, String filter, String uid, String timeStamp) throws IOException {
        return post("discipline/get", "token", token, "profile_id", proID, "filter", filter,
                "timestamp", timeStamp, "uid", uid);
    }

    public String getEvent(String token, String proID, String filter, String uid) throws IOException {
        return post("event/get", "token", token, "profile_id", proID, "filter", filter, "uid", uid);
    }

    /**
     * The caller supplies the whole path, so the same token, profile, year and month fields can be
     * posted to whichever endpoint is passed.
     */
    public String getAttendance(String token, String profileID, String uid, String year, String month, String endpoint) throws IOException {
        return post(endpoint, "token", token, "profile_id", profileID, "year", year, "month", month, "uid", uid);
    }

    /**
     * Same pattern with no extra fields: only token, profile_id and uid go to the path the caller
     * gives.
     */
    public String getResourcesData(String token, String profileID, String uid, String endpoint) throws IOException {
        return post(endpoint, "token", token, "profile_id", profileID, "uid", uid);
    }

    public String getAnalytics(String token, String profileID, String uid, String yearID, String subjectID) throws IOException {
        return post("academics/analytics", "token", token, "profile_id", profileID, "year_id", yearID,
                "subject_id", subjectID, "uid", uid);
    }

    public String getBMI(String token, String profileID, String uid, String startTermID, String endTermID) throws IOException {
        return post("health/bmi", "token", token, "profile_id", profileID, "start_term_id", startTermID,
                "end_term_id", endTermID, "uid", uid);
    }

    public String downloadReport(String token, String proID, String yearID, String termID, String uid) throws IOException {
        return post("academics/reports/download", "token", token, "profile_id", proID, "year_id", yearID,
                "term_id", termID, "uid", uid);
    }

    /**
     * The payload already carries uuid, token and profile_id; it is posted as JSON.
     */
    public String getPost(String uid, JSONObject payload, String endpoint) throws IOException {
        // payload.toString() serialises the whole object as the body. None of the form fields that
        // post adds are sent here.
        return send(new Request.Builder().url(BASE_URL + endpoint)
                .post(RequestBody.create(JSON, payload.toString())).build());
    }

    /**
     * The url is used as given, with no base prefix, so it must be absolute. Request.Builder.url
     * throws IllegalArgumentException on a malformed url.
     */
    public String getCall(String url) throws IOException {
        return send(new Request.Builder().url(url).get().build());
    }

    /**
     * The payload is the {"Data": salted} JSON text the transport screens build.
     */
    public String postCall(String type, String payload) throws IOException {
        // Only the exact text "validate" selects validateparent.php. Any other value, including a
        // different case, goes to readytogo.php, and a null type throws NullPointerException.
        String url = TRANSPORT_URL + (type.equals("validate") ? "validateparent.php" : "readytogo.php");
        return send(new Request.Builder().url(url).post(RequestBody.create(JSON, payload)).build());
    }

    /**
     * Takes name, value pairs; a null value is sent as "".
     */
    private String post(String path, String... pairs) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        // Steps by two: pairs[i] is a field name and pairs[i + 1] is its value. The arguments must
        // therefore come in even number; an odd count reads past the end and throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            // FormBody.Builder.add rejects null values, so a null value is replaced first; a null
            // uid is posted as an empty uid field.
            form.add(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        }
        // Fields are url-encoded and sent in the order they were passed.
        return send(new Request.Builder().url(BASE_URL + path).post(form.build()).build());
    }

    private String send(Request request) throws IOException {
        // execute blocks the calling thread. It throws IOException on a connection failure or
        // timeout, before any status code exists.
        Response response = client.newCall(request).execute();
        try {
            // isSuccessful is true only for codes 200 to 299. A 404 or 500 therefore throws with
            // the code and url instead of handing an error page back as a result.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + request.url());
            }
            // string() reads the whole body into memory. A broken stream throws here, which is
            // still inside the try, so the response is closed anyway.
            return response.body().string();
        } finally {
            // Closing in finally frees the connection on both the error path and the success path.
            response.close();
        }
    }
}
