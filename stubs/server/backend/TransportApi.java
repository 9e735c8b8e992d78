package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the school transport API (http://transport-api.example/akura_transport/... and
 * http://transport-backend.example/akura_transport/services/...) that the transport screens call.
 * The real service cannot be reached, so this does its work on data kept in memory, seeded from
 * transport.json: parents, children, bookings, drivers, and vehicles that move along a stored
 * route. BackendServer hands it every path under /akura_transport/.
 */
public class TransportApi {

    private final JSONObject data;
    // per-trip booking id ("<booking id>-<yyyyMMdd>") -> what confimtrip_v1.php recorded
    private final Map<String, JSONObject> trips = new HashMap<>();

    public TransportApi(JSONObject schoolData, JSONObject transport) {
        this.data = transport;
    }

    public synchronized String handle(String method, String path, String query, String body) throws Exception {
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> p = "POST".equalsIgnoreCase(method) ? unsalt(body) : params(query, true);
        switch (name) {
            case "validateparent.php": return validate(p).toString();
            case "readytogo.php": return ready(p).toString();
            case "fleetdata_v1.php": return fleet(p).toString();
            case "gettask_v1.php": return tasks(p).toString();
            case "confimtrip_v1.php": return confirm(p).toString();
        }
        return new JSONObject().put("status", "error").put("message", "unknown service " + name).toString();
    }

    /** Inverse of Utility.saltingStringArray: Base64 of ("11"|"13"|"17"|"19") + 4-digit length +
     *  Base64.DEFAULT text (line breaks counted) for url, form, "post", time. Returns the form's fields. */
    private static Map<String, String> unsalt(String body) throws Exception {
        String salted = new JSONObject(body).getString("Data");
        String s = new String(Base64.getMimeDecoder().decode(salted), StandardCharsets.UTF_8);
        String[] parts = new String[4];
        for (int i = 0, at = 0; i < 4; i++) {
            int len = Integer.parseInt(s.substring(at + 2, at + 6));
            parts[i] = new String(Base64.getMimeDecoder().decode(s.substring(at + 6, at + 6 + len)), StandardCharsets.UTF_8);
            at += 6 + len;
        }
        return params(parts[1], false); // the app sends the form's values unencoded
    }

    private static Map<String, String> params(String s, boolean decode) throws Exception {
        Map<String, String> m = new HashMap<>();
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(pair.substring(0, eq), decode ? URLDecoder.decode(pair.substring(eq + 1), "UTF-8") : pair.substring(eq + 1));
        }
        return m;
    }

    /** Finds the parent by NIC or mobile, records the app's email and tokens, and answers the
     *  parent's transport children among those sent (child = name##profile_id##image##index##school, joined by ###). */
    private JSONObject validate(Map<String, String> p) throws Exception {
        JSONObject parent = null;
        for (JSONObject o : list("parents"))
            if (o.getString("nic").equals(p.get("parentnic")) || o.getString("mobile").equals(p.get("parentmobile"))) parent = o;
        if (parent == null) return new JSONObject().put("status", "error").put("message", "parent not registered for transport");
        parent.put("email", p.get("parentemail")).put("fmctoken", p.get("fmctoken")).put("deviceid", p.get("deviceid"));
        JSONArray childData = new JSONArray();
        for (String entry : p.get("child").split("###")) {
            String[] f = entry.split("##");
            if (f.length < 2) continue;
            for (JSONObject c : list("children"))
                if (c.getString("akura_id").equals(f[1]) && c.getString("parent_id").equals(parent.getString("id")))
                    childData.put(new JSONObject().put("child", c).put("school", find("schools", "id", c.getString("school_id"))));
        }
        return new JSONObject().put("parent", parent).put("child_data", childData);
    }

    /** The bookings of the parent's given children (childids, comma separated), with vehicle, driver and
     *  position where the booking is dispatched, else nulls. */
    private JSONObject ready(Map<String, String> p) throws Exception {
        List<String> children = Arrays.asList(String.valueOf(p.get("childids")).split(","));
        JSONArray out = new JSONArray();
        for (JSONObject b : list("bookings")) {
            if (!b.getString("parent_id").equals(p.get("parentid")) || !children.contains(b.getString("child_id"))) continue;
            JSONObject item = new JSONObject().put("booking_placed", b);
            if (b.optBoolean("dispatched")) {
                JSONObject v = find("vehicles", "regno", b.getString("regno"));
                double[] at = point(v, v.optInt("position"));
                double km = distance(at, new double[]{Double.parseDouble(p.get("loclat")), Double.parseDouble(p.get("loclng"))});
                String message = b.getString("name") + ": " + v.getString("regno") + " is on the way"
                        + String.format(Locale.US, ", %.1f km from you", km);
                item.put("message", message)
                        .put("dispatched_vehicle", new JSONObject(v, new String[]{"regno", "model", "school_id"}))
                        .put("dispatched_driver", find("drivers", "id", b.getString("driver_id")))
                        .put("fleet_monitor", new JSONObject().put("last_location_latitude", String.valueOf(at[0]))
                                .put("last_location_longtitude", String.valueOf(at[1])));
            } else {
                item.put("message", b.getString("name") + " has not been dispatched yet").put("dispatched_vehicle", JSONObject.NULL)
                        .put("dispatched_driver", JSONObject.NULL).put("fleet_monitor", JSONObject.NULL);
            }
            out.put(item);
        }
        return new JSONObject().put("bookings", out);
    }

    /** Each poll moves the vehicle (plateno, at schoolId) one point along its route and answers where it is now. */
    private JSONObject fleet(Map<String, String> p) throws Exception {
        JSONObject v = find("vehicles", "regno", p.get("plateno"));
        JSONArray out = new JSONArray();
        if (v != null && v.getString("school_id").equals(p.get("schoolId"))) {
            int from = v.optInt("position"), to = (from + 1) % v.getJSONArray("route").length();
            v.put("position", to);
            double[] a = point(v, from), b = point(v, to);
            out.put(new JSONObject().put("last_location_latitude", String.valueOf(b[0]))
                    .put("last_location_longtitude", String.valueOf(b[1])).put("bearing", String.valueOf(bearing(a, b))));
        }
        return new JSONObject().put("isArray", out.length() > 0).put("data", out);
    }

    /** The parent's trips on each booking day from "from" to "to", with what confimtrip recorded. */
    private JSONObject tasks(Map<String, String> p) throws Exception {
        SimpleDateFormat in = new SimpleDateFormat("yyyy-M-d HH:mm:ss"); // the app sends month and day unpadded
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd"), key = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat weekday = new SimpleDateFormat("EEE", Locale.US), full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar c = Calendar.getInstance();
        c.setTime(in.parse(p.get("from")));
        Date to = in.parse(p.get("to"));
        JSONArray out = new JSONArray();
        for (; !c.getTime().after(to); c.add(Calendar.DAY_OF_MONTH, 1)) {
            for (JSONObject b : list("bookings")) {
                if (!b.getString("parent_id").equals(p.get("parentid"))
                        || !b.getJSONArray("days").toString().contains("\"" + weekday.format(c.getTime()) + "\"")) continue;
                String date = day.format(c.getTime()) + " " + b.getString("time");
                String id = b.getString("id") + "-" + key.format(c.getTime());
                JSONObject rec = trips.get(id);
                JSONObject driver = find("drivers", "id", b.getString("driver_id"));
                out.put(new JSONObject().put("booking_id", id).put("parent_id", b.getString("parent_id"))
                        .put("child_id", b.getString("child_id")).put("task_id", b.getString("id")).put("task_date", date)
                        .put("task_status", full.parse(date).before(new Date()) ? "completed" : "scheduled")
                        .put("task_name", b.getString("name")).put("task_description", b.getString("description"))
                        .put("task_start", b.getString("start")).put("driver_name", driver.getString("name"))
                        .put("regno", b.getString("regno")).put("task_type", b.getString("type"))
                        .put("child_present", rec == null ? "1" : rec.getString("child_present"))
                        .put("confirmed_time", rec == null ? JSONObject.NULL : rec.opt("confirmedtime")));
            }
        }
        return new JSONObject().put("data", out);
    }

    /** Records present=2 (confirmed) or present=3 (unavailable) for one trip. */
    private JSONObject confirm(Map<String, String> p) throws Exception {
        String id = String.valueOf(p.get("bookingid")), present = String.valueOf(p.get("present"));
        if (find("bookings", "id", id.split("-")[0]) == null || !present.matches("[0-3]"))
            return new JSONObject().put("status", "error").put("message", "no such trip " + id);
        JSONObject rec = new JSONObject().put("booking_id", id).put("child_present", present)
                .put("confirmedtime", p.get("confirmedtime")).put("picklat", p.get("picklat")).put("picklng", p.get("picklng"))
                .put("droplat", p.get("droplat")).put("droplng", p.get("droplng")).put("lsu", p.get("lsu"));
        trips.put(id, rec);
        return new JSONObject().put("status", "success").put("data", rec);
    }

    private List<JSONObject> list(String name) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = data.getJSONArray(name);
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    private JSONObject find(String name, String key, String value) throws Exception {
        for (JSONObject o : list(name)) if (o.getString(key).equals(value)) return o;
        return null;
    }

    private static double[] point(JSONObject vehicle, int i) throws Exception {
        JSONArray pt = vehicle.getJSONArray("route").getJSONArray(i);
        return new double[]{pt.getDouble(0), pt.getDouble(1)};
    }

    private static double bearing(double[] a, double[] b) {
        double f1 = Math.toRadians(a[0]), f2 = Math.toRadians(b[0]), dl = Math.toRadians(b[1] - a[1]);
        double y = Math.sin(dl) * Math.cos(f2), x = Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }
}
