/*
 * Answers every request from in-memory JSON read from data.json and transport.json, and mutates
 * that JSON in place; nothing is written back to the files. serve is synchronized, so requests run
 * one at a time over the shared maps. It merges query and body parameters (a JSON object or a
 * form) and routes by path. Paths under /akura_transport/ go whole to TransportApi. Account, image
 * and file paths need no session; every other path needs a token from a login or from the seeded
 * sessions, and student paths also need a profile_id in that account's connections, else status 4.
 * Each "day" field is an offset from the date the server started, which turns into the dates it
 * returns.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's servers: the school API (api.school-portal.example:3000), the image hosts
 * (api.school.example, api.profiles.example, profile-images.example) and, through TransportApi,
 * the transport API. None of them can be reached, so this one server does their work on data it
 * keeps in memory, seeded from data.json (and transport.json). The app reaches it as its HTTP
 * proxy (http.proxyHost/http.proxyPort), so requests arrive with absolute URIs and are routed by
 * path whatever the host. E-mail is stood in for by System.out; tests read verification codes
 * with verificationCode(email).
 */
public class BackendServer {

    private static final String BASE = "http://api.school-portal.example:3000/";
    private static final String[] SECTIONS = {"studyMaterials", "pastPapers", "homework", "quizzes", "liveDiscussion"};

    private final HttpServer server;
    private final JSONObject data;
    private final TransportApi transport;
    private final LocalDate today = LocalDate.now();
    private final Random random = new Random();
    private final Map<String, String> sessions = new HashMap<>(); // token -> account e-mail
    private final Map<String, String> codes = new HashMap<>();    // e-mail -> pending verification code
    private final Map<String, String> mails = new HashMap<>();    // e-mail -> last mail sent
    private final Map<String, Reply> reports = new HashMap<>();   // download key -> report page

    private BackendServer(int port) throws Exception {
        File dir = new File(System.getProperty("backend.data", "stubs/server"));
        data = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8));
        transport = new TransportApi(data, new JSONObject(new String(Files.readAllBytes(new File(dir, "transport.json").toPath()), StandardCharsets.UTF_8)));
        for (JSONObject s : list(data, "sessions")) sessions.put(s.getString("token"), s.getString("email"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /** Loads the data files fresh and listens on 127.0.0.1:port. */
    public static BackendServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        try {
            return new BackendServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** The code last e-mailed to this address for verification, or null. */
    public synchronized String verificationCode(String email) {
        return codes.get(email);
    }

    /** The last mail "sent" to this address (a verification code or a new password), or null. */
    public synchronized String lastMail(String email) {
        return mails.get(email);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("http.proxyPort", 8765);
        start(port);
        System.out.println("backend stand-in listening on 127.0.0.1:" + port);
    }

    // ------------------------------------------------------------------ HTTP

    private static class Reply {
        int code;
        String type;
        byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
            if (path.startsWith("/akura_transport/")) {
                reply = json(transport.handle(ex.getRequestMethod(), path, query, body));
            } else {
                Map<String, String> p = form(query);
                if (body.trim().startsWith("{")) {
                    JSONObject o = new JSONObject(body);
                    for (Iterator<String> k = o.keys(); k.hasNext(); ) {
                        String key = k.next();
                        p.put(key, o.get(key).toString());
                    }
                } else {
                    p.putAll(form(body));
                }
                reply = route(ex.getRequestMethod(), path, p);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        ex.getResponseBody().write(reply.body);
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> form(String s) throws Exception {
        Map<String, String> m = new HashMap<>();
        if (s != null && !s.isEmpty()) for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            m.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return m;
    }

    private static Reply json(Object o) {
        return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply status(int status) throws Exception {
        return json(new JSONObject().put("status", status));
    }

    private static Reply page(int code, String title, String html) {
        return new Reply(code, "text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ routing

    private Reply route(String method, String path, Map<String, String> p) throws Exception {
        String email = sessions.get(p.get("token"));
        switch (path) {
            case "/user/register": return register(p);
            case "/user/verify": return verify(p);
            case "/user/resend": return resend(p);
            case "/user/login": return login(p);
            case "/user/forget": return forget(p);
            case "/user/password": return password(email, p);
        }
        if (path.startsWith("/profile/image/")) return image(path.substring("/profile/image/".length()));
        if (path.startsWith("/files/")) return file(path);
        if (email == null) {
            return method.equals("GET") ? page(403, "Invalid token", "<p>Please sign in again.</p>") : status(2);
        }
        JSONObject account = find(list(data, "accounts"), "email", email);
        switch (path) {
            case "/profile/list": return json(new JSONObject().put("status", 0).put("connections", connections(account)));
            case "/school/list": return json(new JSONObject().put("status", 0).put("schools", pick(list(data, "schools"), "id", "name")));
            case "/profile/add": return addProfile(account, p);
            case "/help/message": return helpMessage(p);
            case "/notification/recent": return notifications(account);
            case "/notification/mark": return mark(email, p);
        }
        JSONObject st = has(account.getJSONArray("connections"), p.get("profile_id"))
                ? find(list(data, "students"), "profile_id", p.get("profile_id")) : null;
        if (st == null) return status(4);
        JSONObject school = find(list(data, "schools"), "id", st.get("school_id").toString());
        JSONObject r = new JSONObject().put("status", 0);
        String filter = p.get("filter");
        switch (path) {
            case "/profile/info":
                for (String k : new String[]{"class", "full_name", "init_name", "index", "nic", "emergency"}) r.put(k, st.get(k));
                return json(r);
            case "/profile/metadata": return json(metaData(r, st, school, p.get("token")));
            case "/profile/relations": return json(r.put("relations", st.getJSONArray("relations")));
            case "/health/info":
                for (String k : new String[]{"conditions", "doctor", "blood_group"}) r.put(k, st.getJSONObject("health").get(k));
                return json(r);
            case "/health/data": return json(r.put("data", pick(list(st, "growth"), "id", "term")));
            case "/health/bmi": return json(bmi(r, st, p));
            case "/academics/reports/get": return json(r.put("reports", reports(st)));
            case "/academics/assignments/get":
                return json(r.put("assignments", pick(period(list(st, "assignments"), filter.equals("1")), "name", "date", "mark")));
            case "/academics/other/get":
                return json(r.put("items", pick(period(list(st, "other"), filter.equals("1")), "name", "date")));
            case "/academics/reference/get": return json(r.put("years", reference(st)));
            case "/academics/analytics": return json(analytics(r, st, p.get("year_id"), p.get("subject_id")));
            case "/academics/reports/download": return report(r, st, p);
            case "/activity/get": {
                List<JSONObject> items = new ArrayList<>();
                for (JSONObject a : list(st, "activities")) if (a.get("type").toString().equals(p.get("type"))) items.add(a);
                return json(r.put("items", pick(period(items, filter.equals("2")), "title", "detail", "date")));
            }
            case "/discipline/get": {
                LocalDate at = LocalDate.ofEpochDay(Long.parseLong(p.get("timestamp")) / 86400);
                List<JSONObject> items = new ArrayList<>();
                for (JSONObject a : dated(list(st, "discipline"), true))
                    if (!day(a).isAfter(at) && (filter.equals("1") || day(a).isAfter(at.minusDays(30)))) items.add(a);
                return json(r.put("actions", pick(items, "date", "action", "action_taken", "action_approved")));
            }
            case "/event/get": {
                List<JSONObject> items = new ArrayList<>();
                for (JSONObject e : dated(list(school, "events"), !filter.equals("1"))) {
                    long d = e.getLong("day");
                    if (filter.equals("1") ? d >= 0 : filter.equals("2") ? d < 0 && d > -365 : d <= -365) items.add(e);
                }
                return json(r.put("events", pick(items, "title", "detail", "date")));
            }
            case "/attendance/overview": return json(attendance(r, st, p, true));
            case "/attendance/analytics": return json(attendance(r, st, p, false));
            case "/attendance/data": return json(r.put("data", months(st)));
            case "/finance/summary": return finance(st);
            case "/discussion/search": return discussions(r, school, p);
            case "/study-materials/submission/get": return submissions(r, st, p);
            case "/study-materials/submission/delete": return deleteSubmission(st, p);
        }
        if (path.startsWith("/classroom/")) return classroom(path.substring("/classroom/".length()), st, school);
        if (path.startsWith("/study-materials/") || path.startsWith("/virtual-classroom/")) return materials(path, r, st, p);
        return new Reply(404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ data helpers

    private static List<JSONObject> list(JSONObject o, String key) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = o.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    private static JSONObject find(List<JSONObject> l, String key, String value) {
        for (JSONObject o : l) if (value != null && o.opt(key) != null && o.opt(key).toString().equals(value)) return o;
        return null;
    }

    /** Copies the given keys of each object (a "date" is computed from its "day" offset). */
    private JSONArray pick(List<JSONObject> l, String... keys) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject o : l) {
            JSONObject c = new JSONObject();
            for (String k : keys) c.put(k, k.equals("date") ? day(o).toString() : o.get(k));
            a.put(c);
        }
        return a;
    }

    private static boolean has(JSONArray a, Object value) {
        for (int i = 0; i < a.length(); i++) if (a.opt(i).toString().equals(String.valueOf(value))) return true;
        return false;
    }

    private LocalDate day(JSONObject o) throws Exception {
        return today.plusDays(o.getLong("day"));
    }

    /** Sorted by day, newest first unless ascending. */
    private List<JSONObject> dated(List<JSONObject> l, boolean newestFirst) {
        return sort(l, "day", newestFirst);
    }

    private static List<JSONObject> sort(List<JSONObject> l, final String key, final boolean descending) {
        Collections.sort(l, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(a.optLong(key), b.optLong(key)) * (descending ? -1 : 1);
            }
        });
        return l;
    }

    /** Current items (within the last year, or still to come) or previous ones, newest first. */
    private List<JSONObject> period(List<JSONObject> l, boolean current) {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject o : dated(l, true)) if ((o.optLong("day") > -365) == current) r.add(o);
        return r;
    }

    private static String arg(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    // ------------------------------------------------------------------ accounts

    private void mail(String email, String text) {
        mails.put(email, text);
        System.out.println("[mail to " + email + "] " + text);
    }

    private void sendCode(String email) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(email, code);
        mail(email, "Your verification code is " + code);
    }

    private Reply register(Map<String, String> p) throws Exception {
        String email = arg(p, "email"), password = p.get("password");
        if (email.isEmpty() || password == null || password.isEmpty()) return status(4);
        JSONObject account = find(list(data, "accounts"), "email", email);
        if (account != null && account.getBoolean("verified")) return status(202);
        if (account == null) {
            account = new JSONObject().put("email", email).put("connections", new JSONArray());
            data.getJSONArray("accounts").put(account);
        }
        account.put("password", password).put("verified", false);
        sendCode(email);
        return status(0);
    }

    private Reply verify(Map<String, String> p) throws Exception {
        String email = arg(p, "email");
        JSONObject account = find(list(data, "accounts"), "email", email);
        if (account == null || codes.get(email) == null || !codes.get(email).equals(arg(p, "code"))) return status(4);
        codes.remove(email);
        account.put("verified", true);
        return status(0);
    }

    private Reply resend(Map<String, String> p) throws Exception {
        String email = arg(p, "email");
        JSONObject account = find(list(data, "accounts"), "email", email);
        if (account == null || account.getBoolean("verified")) return status(4);
        sendCode(email);
        return status(0);
    }

    private Reply login(Map<String, String> p) throws Exception {
        String email = arg(p, "email");
        JSONObject account = find(list(data, "accounts"), "email", email);
        if (account == null || !account.getString("password").equals(p.get("password"))) return status(4);
        if (!account.getBoolean("verified")) return status(3);
        String token = UUID.randomUUID().toString();
        sessions.put(token, email);
        return json(new JSONObject().put("status", 0).put("token", token).put("email", email));
    }

    /** A live token signs out (Logout_API); an account's e-mail gets a new password by mail. */
    private Reply forget(Map<String, String> p) throws Exception {
        String value = arg(p, "email");
        if (sessions.remove(value) != null) return status(0);
        JSONObject account = find(list(data, "accounts"), "email", value);
        if (account == null) return status(4);
        String password = Long.toString(Math.abs(random.nextLong()), 36).substring(0, 8);
        account.put("password", password);
        mail(value, "Your new password is " + password);
        return status(0);
    }

    /** 202 when the token, the e-mail or the current password does not match. */
    private Reply password(String email, Map<String, String> p) throws Exception {
        JSONObject account = find(list(data, "accounts"), "email", email);
        if (account == null || !email.equals(arg(p, "email")) || !account.getString("password").equals(p.get("password"))
                || arg(p, "new_password").isEmpty()) return status(202);
        account.put("password", p.get("new_password"));
        return status(0);
    }

    private JSONArray connections(JSONObject account) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        JSONArray ids = account.getJSONArray("connections");
        for (int i = 0; i < ids.length(); i++) l.add(find(list(data, "students"), "profile_id", ids.get(i).toString()));
        return pick(l, "profile_id", "name", "school", "image", "type");
    }

    private Reply addProfile(JSONObject account, Map<String, String> p) throws Exception {
        JSONObject st = null;
        for (JSONObject s : list(data, "students"))
            if (s.get("school_id").toString().equals(arg(p, "school_id")) && s.getString("username").equals(arg(p, "username"))) st = s;
        if (st == null || !st.getString("password").equals(p.get("password"))) return status(4);
        if (st.getBoolean("locked")) return status(206);
        JSONArray ids = account.getJSONArray("connections");
        if (!has(ids, st.get("profile_id"))) ids.put(st.getInt("profile_id"));
        return json(new JSONObject().put("status", 0).put("profile_id", st.getInt("profile_id")).put("name", st.getString("name")));
    }

    private Reply helpMessage(Map<String, String> p) throws Exception {
        System.out.println("[help from " + arg(p, "email") + "] " + arg(p, "message"));
        return status(0);
    }

    private Reply notifications(JSONObject account) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray ids = account.getJSONArray("connections");
        for (JSONObject n : dated(list(data, "notifications"), true)) {
            if (!n.getString("email").equals(account.getString("email")) || !has(ids, n.get("profile_id"))) continue;
            long time = day(n).atTime(8, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            out.put(new JSONObject().put("id", n.getInt("id")).put("time", time).put("status", n.getInt("status"))
                    .put("from", n.getString("from")).put("title", n.getString("title")).put("message", n.getString("message"))
                    .put("profile_id", n.getInt("profile_id")));
        }
        return json(new JSONObject().put("status", 0).put("notifications", out));
    }

    private Reply mark(String email, Map<String, String> p) throws Exception {
        JSONObject n = find(list(data, "notifications"), "id", arg(p, "notification_id"));
        if (n == null || !n.getString("email").equals(email)) return status(4);
        n.put("status", 1);
        return status(0);
    }

    // ------------------------------------------------------------------ student record

    private JSONObject metaData(JSONObject r, JSONObject st, JSONObject school, String token) throws Exception {
        String q = "?token=" + token + "&profile_id=" + st.getInt("profile_id");
        JSONObject finance = school.getJSONObject("finance");
        r.put("finance", new JSONObject().put("summary", new JSONObject().put("status", finance.getInt("status"))
                .put("url", BASE + "finance/summary" + q)));
        JSONObject room = new JSONObject();
        for (String s : SECTIONS)
            room.put(s, new JSONObject().put("status", school.getJSONObject("virtualClassRoom").getInt(s)).put("url", BASE + "classroom/" + s + q));
        return r.put("virtualClassRoom", room);
    }

    private JSONObject bmi(JSONObject r, JSONObject st, Map<String, String> p) throws Exception {
        int a = Integer.parseInt(arg(p, "start_term_id")), b = Integer.parseInt(arg(p, "end_term_id"));
        JSONArray bmi = new JSONArray(), weight = new JSONArray(), height = new JSONArray();
        for (JSONObject g : sort(list(st, "growth"), "id", false)) {
            if (g.getInt("id") < Math.min(a, b) || g.getInt("id") > Math.max(a, b)) continue;
            double m = g.getInt("height") / 100.0;
            bmi.put(new JSONObject().put("term", g.getString("term")).put("value", Math.round(g.getInt("weight") / (m * m))));
            weight.put(new JSONObject().put("term", g.getString("term")).put("value", g.getInt("weight")));
            height.put(new JSONObject().put("term", g.getString("term")).put("value", g.getInt("height")));
        }
        return r.put("bmi", bmi).put("weight", weight).put("height", height);
    }

    private String name(String table, Object id) throws Exception {
        JSONObject o = find(list(data, table), "id", id.toString());
        return o == null ? "" : o.has("value") ? o.getString("value") : o.getString("name");
    }

    private JSONArray reports(JSONObject st) throws Exception {
        TreeSet<Integer> terms = new TreeSet<>();
        for (JSONObject m : list(st, "marks")) terms.add(m.getInt("year_id") * 100 + m.getInt("term_id"));
        JSONArray a = new JSONArray();
        for (int t : terms.descendingSet())
            a.put(new JSONObject().put("name", name("years", t / 100) + " " + name("terms", t % 100) + " Report")
                    .put("year_id", t / 100).put("term_id", t % 100));
        return a;
    }

    private JSONArray reference(JSONObject st) throws Exception {
        Map<Integer, TreeSet<Integer>> years = new TreeMap<>();
        for (JSONObject m : list(st, "marks")) {
            if (!years.containsKey(m.getInt("year_id"))) years.put(m.getInt("year_id"), new TreeSet<Integer>());
            years.get(m.getInt("year_id")).add(m.getInt("subject_id"));
        }
        JSONArray a = new JSONArray();
        for (Map.Entry<Integer, TreeSet<Integer>> y : years.entrySet()) {
            JSONArray subjects = new JSONArray();
            for (int s : y.getValue()) subjects.put(new JSONObject().put("id", s).put("name", name("subjects", s)));
            a.put(new JSONObject().put("id", y.getKey()).put("value", name("years", y.getKey())).put("subjects", subjects));
        }
        return a;
    }

    /** The student's mark, and the average of the school's students, per term of a year and subject. */
    private JSONObject analytics(JSONObject r, JSONObject st, String year, String subject) throws Exception {
        JSONArray marks = new JSONArray(), averages = new JSONArray();
        for (JSONObject t : list(data, "terms")) {
            Integer mark = null;
            int sum = 0, n = 0;
            for (JSONObject s : list(data, "students")) {
                if (s.getInt("school_id") != st.getInt("school_id")) continue;
                for (JSONObject m : list(s, "marks")) {
                    if (!m.get("year_id").toString().equals(year) || !m.get("subject_id").toString().equals(subject)
                            || m.getInt("term_id") != t.getInt("id")) continue;
                    sum += m.getInt("mark");
                    n++;
                    if (s == st) mark = m.getInt("mark");
                }
            }
            if (mark == null) continue;
            marks.put(new JSONObject().put("term", t.getString("name")).put("value", mark));
            averages.put(new JSONObject().put("term", t.getString("name")).put("value", Math.round((double) sum / n)));
        }
        return r.put("averages", averages).put("marks", marks);
    }

    /** Where the report is: an address of its own, named after the report and holding no session token. */
    private Reply report(JSONObject r, JSONObject st, Map<String, String> p) throws Exception {
        String year = arg(p, "year_id"), term = arg(p, "term_id");
        StringBuilder rows = new StringBuilder();
        int total = 0, n = 0;
        for (JSONObject m : list(st, "marks")) {
            if (!m.get("year_id").toString().equals(year) || !m.get("term_id").toString().equals(term)) continue;
            rows.append("<tr><td>").append(name("subjects", m.get("subject_id"))).append("</td><td>").append(m.getInt("mark")).append("</td></tr>");
            total += m.getInt("mark");
            n++;
        }
        if (n == 0) return status(220);
        String title = st.getString("name") + " - " + name("years", year) + " " + name("terms", term) + " Report";
        String key = UUID.randomUUID().toString();
        reports.put(key, page(200, title, "<p>Class " + st.getString("class") + ", index " + st.getString("index") + "</p><table>"
                + "<tr><th>Subject</th><th>Mark</th></tr>" + rows + "</table><p>Total " + total + ", average "
                + Math.round((double) total / n) + "</p>"));
        return json(r.put("name", title).put("url", BASE + "files/report/" + key + "/"
                + URLEncoder.encode(title + ".html", "UTF-8").replace("+", "%20")));
    }

    private Reply finance(JSONObject st) throws Exception {
        StringBuilder rows = new StringBuilder();
        int due = 0;
        for (JSONObject f : list(st, "fees")) {
            rows.append("<tr><td>").append(f.getString("term")).append("</td><td>").append(f.getInt("amount"))
                    .append("</td><td>").append(f.getInt("paid")).append("</td></tr>");
            due += f.getInt("amount") - f.getInt("paid");
        }
        return page(200, "Finance - " + st.getString("name"), "<table><tr><th>Term</th><th>Fee</th><th>Paid</th></tr>"
                + rows + "</table><p>Balance due: " + due + "</p>");
    }

    // ------------------------------------------------------------------ attendance

    /** Weekdays from the first day attendance was kept; an absence on a weekend counts for the Friday before. */
    private boolean schoolDay(JSONObject att, LocalDate d) {
        return d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY
                && !d.isBefore(today.plusDays(att.optLong("from")));
    }

    private Map<LocalDate, String> absences(JSONObject att) throws Exception {
        Map<LocalDate, String> m = new HashMap<>();
        for (JSONObject a : list(att, "absent")) {
            LocalDate d = day(a);
            while (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY) d = d.minusDays(1);
            m.put(d, a.getString("reason"));
        }
        return m;
    }

    /** Overview: the days present and absent in a month, with the absences' details; else the counts and school days. */
    private JSONObject attendance(JSONObject r, JSONObject st, Map<String, String> p, boolean overview) throws Exception {
        JSONObject att = st.getJSONObject("attendance");
        Map<LocalDate, String> absent = absences(att);
        YearMonth ym = YearMonth.of(Integer.parseInt(arg(p, "year")), Integer.parseInt(arg(p, "month")));
        JSONArray presence = new JSONArray(), absence = new JSONArray(), details = new JSONArray();
        int schoolDays = 0;
        for (LocalDate d = ym.atDay(1); !d.isAfter(ym.atEndOfMonth()); d = d.plusDays(1)) {
            if (!schoolDay(att, d)) continue;
            schoolDays++;
            if (d.isAfter(today)) continue;
            if (absent.containsKey(d)) {
                absence.put(d.getDayOfMonth());
                details.put(d + " Absent: " + absent.get(d));
            } else {
                presence.put(d.getDayOfMonth());
            }
        }
        if (overview) return r.put("details", details).put("presence", presence).put("absence", absence);
        return r.put("presence", presence.length()).put("absence", absence.length()).put("school_days", schoolDays);
    }

    private JSONArray months(JSONObject st) throws Exception {
        JSONArray a = new JSONArray();
        for (YearMonth m = YearMonth.from(today.plusDays(st.getJSONObject("attendance").optLong("from"))); !m.isAfter(YearMonth.from(today)); m = m.plusMonths(1))
            a.put(new JSONObject().put("year", String.valueOf(m.getYear())).put("month", String.valueOf(m.getMonthValue())));
        return a;
    }

    // ------------------------------------------------------------------ virtual classroom

    private static final String[] FILE_KEYS = {"id", "name", "type", "size", "date", "url"};

    private JSONArray files(List<JSONObject> l, String kind) throws Exception {
        for (JSONObject o : l)
            o.put("url", BASE + "files/" + kind + "/" + o.getInt("id") + "/" + URLEncoder.encode(o.getString("name"), "UTF-8").replace("+", "%20"));
        return pick(l, FILE_KEYS);
    }

    /** Lists the distinct values of key among the items, as {id, description} from a table or as [[values]]. */
    private JSONArray choices(List<JSONObject> items, String key, String table) throws Exception {
        TreeSet<String> values = new TreeSet<>();
        for (JSONObject o : items) values.add(o.get(key).toString());
        JSONArray a = new JSONArray();
        if (table == null) return a.put(new JSONArray(values));
        for (JSONObject t : list(data, table))
            if (values.contains(t.get("id").toString()))
                a.put(new JSONObject().put("id", t.getInt("id")).put("description", t.has("description") ? t.getString("description") : t.getString("name")));
        return a;
    }

    private Reply materials(String path, JSONObject r, JSONObject st, Map<String, String> p) throws Exception {
        boolean papers = path.contains("past-papers");
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject o : list(data, papers ? "pastPapers" : "materials")) {
            if (papers ? o.getInt("school_id") != 0 && o.getInt("school_id") != st.getInt("school_id")
                    : o.getInt("school_id") != st.getInt("school_id")) continue;
            if (p.containsKey("type") && papers && !o.get("paper_type").toString().equals(arg(p, "type"))) continue;
            if (p.containsKey("year") && !o.getString("year").equals(arg(p, "year"))) continue;
            if (p.containsKey("grade") && !o.get("grade_id").toString().equals(arg(p, "grade"))) continue;
            if (p.containsKey("gradeId") && !arg(p, "gradeId").equals("0") && !o.get("grade_id").toString().equals(arg(p, "gradeId"))) continue;
            if (p.containsKey("subjectId") && !o.get("subject_id").toString().equals(arg(p, "subjectId"))) continue;
            if (p.containsKey("termId") && !arg(p, "termId").equals("0") && !o.get("term_id").toString().equals(arg(p, "termId"))) continue;
            if (p.containsKey("examId") && !arg(p, "examId").equals("0") && !o.get("exam_id").toString().equals(arg(p, "examId"))) continue;
            if (p.containsKey("mediumId") && !o.get("medium_id").toString().equals(arg(p, "mediumId"))) continue;
            items.add(o);
        }
        if (items.isEmpty()) return status(220);
        switch (path) {
            case "/study-materials/materials/year":
            case "/study-materials/past-papers/year": return json(r.put("data", choices(items, "year", null)));
            case "/study-materials/materials/grade":
            case "/study-materials/past-papers/grade": return json(r.put("data", choices(items, "grade_id", "grades")));
            case "/study-materials/materials/subject": return json(r.put("data", choices(items, "subject_id", "subjects")));
            case "/study-materials/past-papers/type": return json(r.put("data", choices(items, "paper_type", "paperTypes")));
            case "/study-materials/past-papers/exam": return json(r.put("data", choices(items, "exam_id", "exams")));
            case "/virtual-classroom/materials/search": return json(r.put("materials", files(dated(items, true), "material")));
            case "/virtual-classroom/past-papers/search": return json(r.put("pastPapers", files(dated(items, true), "paper")));
        }
        return new Reply(404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
    }

    /** Discussions of the student's school from start_date (yyyy-M-d) on, up to end_date when one is given. */
    private Reply discussions(JSONObject r, JSONObject school, Map<String, String> p) throws Exception {
        LocalDate from = date(arg(p, "start_date"));
        LocalDate to = arg(p, "end_date").isEmpty() ? LocalDate.MAX : date(arg(p, "end_date"));
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject d : dated(list(school, "discussions"), false))
            if (!day(d).isBefore(from) && !day(d).isAfter(to)) items.add(d);
        if (items.isEmpty()) return status(220);
        return json(r.put("discussions", pick(items, "name", "description", "date", "startTime", "endTime", "url", "username", "password")));
    }

    private static LocalDate date(String s) {
        String[] f = s.split("-");
        return LocalDate.of(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]));
    }

    /** Each submission carries uuid, token and profile_id back, as MaterialAdapter's delete sends the row's object. */
    private Reply submissions(JSONObject r, JSONObject st, Map<String, String> p) throws Exception {
        JSONArray a = files(dated(list(st, "submissions"), true), "submission");
        if (a.length() == 0) return status(220);
        for (int i = 0; i < a.length(); i++)
            a.getJSONObject(i).put("uuid", arg(p, "uuid")).put("token", p.get("token")).put("profile_id", st.getInt("profile_id"));
        return json(r.put("submissions", a));
    }

    private Reply deleteSubmission(JSONObject st, Map<String, String> p) throws Exception {
        JSONArray a = st.getJSONArray("submissions");
        for (int i = 0; i < a.length(); i++) {
            JSONObject s = a.getJSONObject(i);
            if (s.get("id").toString().equals(arg(p, "id"))) {
                a.remove(i);
                return status(0);
            }
        }
        return status(220);
    }

    /** The web page of a classroom section with status 0: the school's items of that section. */
    private Reply classroom(String section, JSONObject st, JSONObject school) throws Exception {
        List<JSONObject> items = new ArrayList<>();
        switch (section) {
            case "studyMaterials":
                for (JSONObject m : list(data, "materials")) if (m.getInt("school_id") == st.getInt("school_id")) items.add(m);
                break;
            case "pastPapers":
                for (JSONObject m : list(data, "pastPapers")) if (m.getInt("school_id") == 0 || m.getInt("school_id") == st.getInt("school_id")) items.add(m);
                break;
            case "homework": items = list(st, "submissions"); break;
            case "quizzes": items = list(school, "quizzes"); break;
            case "liveDiscussion": items = list(school, "discussions"); break;
            default: return page(404, "Not found", "");
        }
        StringBuilder html = new StringBuilder("<ul>");
        for (JSONObject o : dated(items, true)) html.append("<li>").append(o.getString("name")).append(" (").append(day(o)).append(")</li>");
        return page(200, school.getString("name") + " - " + section, html + "</ul>");
    }

    // ------------------------------------------------------------------ files and images

    private Reply file(String path) throws Exception {
        String[] f = path.split("/"); // "", "files", kind, id, name
        if (f.length == 5 && f[2].equals("report") && reports.containsKey(f[3])) return reports.get(f[3]);
        List<JSONObject> l = new ArrayList<>();
        if (f.length == 5 && f[2].equals("material")) l = list(data, "materials");
        if (f.length == 5 && f[2].equals("paper")) l = list(data, "pastPapers");
        if (f.length == 5 && f[2].equals("submission")) for (JSONObject s : list(data, "students")) l.addAll(list(s, "submissions"));
        JSONObject o = f.length == 5 ? find(l, "id", f[3]) : null;
        if (o == null) return new Reply(404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        String type = o.getString("type").toLowerCase();
        String mime = type.equals("pdf") ? "application/pdf" : type.equals("txt") ? "text/plain"
                : type.matches("png|jpg|jpeg") ? "image/" + type.replace("jpg", "jpeg") : "application/octet-stream";
        return new Reply(200, mime, o.getString("content").getBytes(StandardCharsets.UTF_8));
    }

    /** A small solid PNG for a known profile image id; 404 for others. */
    private Reply image(String id) throws Exception {
        if (id.equals("0") || find(list(data, "students"), "image", id) == null)
            return new Reply(404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = (id.hashCode() * 0x9E3779B9) & 0xFFFFFF;
        for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }
}
