// Backend stand-in: a small HTTP server in place of the app's servers, which can't be reached from here
// (the JSP API, the REST API, the units' own hosts, the notify/push server). stubs/README.md tells how to use it.
package vn.veldetra.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Backend {

    /** Host kinds a route may name in place of a host name. */
    public static final String ANY = "*", REST = "rest", NOTIFY = "notify", UNIT = "unit";

    private static Backend forApp;

    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();
    private final List<Req> requests = new ArrayList<>();
    private final Map<String, JSONObject> seeds = new HashMap<>();
    private int lastId;
    /** Files kept by name (uploads, signed files, downloads). Emptied by reset(). */
    public final Map<String, byte[]> files = new HashMap<>();

    private Backend() throws IOException {
        // the area modules, one line each
        LoginApi.register(this);
        VanBanDenApi.register(this);
        CddhApi.register(this);
        VanBanDiApi.register(this);
        VanBanNoiBoApi.register(this);
        NewsApi.register(this);
        SmsApi.register(this);
        WorkApi.register(this);
        MeetingApi.register(this);
        TtdhApi.register(this);
        LichApi.register(this);
        ProfileApi.register(this);
        SigningApi.register(this);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts a stand-in on a free port of 127.0.0.1, with the seed loaded fresh. */
    private static Backend start() {
        try {
            return new Backend();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts the stand-in once and routes the app's addresses to it (system properties). */
    public static synchronized Backend startForApp() {
        if (forApp == null) {
            forApp = start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(forApp.port()));
            System.setProperty("rest.server", "http://docs-api.example/api/");
            System.setProperty("notify.server", "http://notify.example/api/");
            System.setProperty("push.server", "http://push.example/api/");
            System.setProperty("kyso.server", "http://kyso.example/signature/byBase64");
        }
        return forApp;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Back to the seed: state, request log and kept files are dropped. */
    public synchronized void reset() {
        seeds.clear();
        requests.clear();
        files.clear();
        lastId = 0;
    }

    /** A GET route on any host. The path may end in "*" (prefix) and carry "?k=v" conditions on the query. */
    public void get(String path, Handler h) {
        route("GET", ANY, path, h);
    }

    public void post(String path, Handler h) {
        route("POST", ANY, path, h);
    }

    /** method: "GET", "POST" or "*"; host: a host name, a host kind (REST, NOTIFY, UNIT) or ANY. */
    public synchronized void route(String method, String host, String path, Handler h) {
        Route r = new Route(method, host, path, h);
        for (Route o : routes)
            if (o.toString().equals(r.toString())) throw new IllegalStateException("route registered twice: " + r);
        routes.add(r);
    }

    /** The requests received since start or reset, oldest first. */
    public synchronized List<Req> requests() {
        return new ArrayList<>(requests);
    }

    /** seed.json, loaded once per start or reset; handlers change it in place. */
    public JSONObject seed() {
        return seed(null);
    }

    /** seed-&lt;area&gt;.json beside seed.json, loaded once per start or reset; handlers change it in place. */
    public synchronized JSONObject seed(String area) {
        JSONObject s = seeds.get(area);
        if (s == null) {
            String name = area == null ? "/stub/seed.json" : "/stub/seed-" + area + ".json";
            try (InputStream in = Backend.class.getResourceAsStream(name)) {
                if (in == null) throw new IllegalStateException("missing " + name);
                s = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("can't read " + name, e);
            }
            seeds.put(area, s);
        }
        return s;
    }

    /** A new id for a row a handler adds (1000, 1001, ...). */
    public synchronized int nextId() {
        return 1000 + lastId++;
    }

    /** The rows whose key holds the value (compared as text). */
    public static List<JSONObject> where(JSONArray rows, String key, String value) {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null && row.optString(key).equals(value)) found.add(row);
        }
        return found;
    }

    /** The staff row (seed CAN_BO) of that id in that unit, or in any unit when unit is null; null when none. */
    public JSONObject staff(String unit, String id) {
        for (JSONObject cb : where(seed().optJSONArray("CAN_BO"), "MA_CAN_BO", id))
            if (unit == null || cb.optString("LINK_SERVICE").equals(unit)) return cb;
        return null;
    }

    /** The name (HO_TEN) of staff(unit, id), "" when none. */
    public String staffName(String unit, String id) {
        JSONObject cb = staff(unit, id);
        return cb == null ? "" : cb.optString("HO_TEN");
    }

    /** The TEN of the row whose MA is ma in the seed's code list (DM_...), "" when none. */
    public static String codeName(JSONObject seed, String list, String ma) throws JSONException {
        List<JSONObject> found = where(seed.getJSONArray(list), "MA", ma);
        return found.isEmpty() ? "" : found.get(0).getString("TEN");
    }

    /** A date "dd/MM/yyyy" or "dd-MM-yyyy" (a time after it is dropped) as yyyyMMdd, so dates compare as text; "" when it is none. */
    public static String sortableDay(String date) {
        String[] p = date.split(" ")[0].split("[/-]");
        return p.length < 3 ? "" : p[2] + p[1] + p[0];
    }

    private String kind(String host) {
        switch (host) {
            case "docs-api.example": return REST;
            case "notify.example": return NOTIFY;
        }
        return where(seed().optJSONArray("DM_DON_VI"), "LINK_SERVICE", host).isEmpty() ? host : UNIT;
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req(ex);
            // handlers run one at a time, so the state they change needs no locks of its own
            synchronized (this) {
                requests.add(req);
                String kind = kind(req.host);
                Route best = null;
                for (Route r : routes)
                    if (r.matches(req, kind) && (best == null || r.score() > best.score())) best = r;
                if (best == null) {
                    System.err.println("backend stand-in: no route for " + req);
                    reply = Reply.status(404, "no route");
                } else {
                    reply = best.handler.handle(req);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, String.valueOf(e));
        }
        reply.send(ex);
    }

    private static class Route {
        final String method, host, path;
        final boolean prefix;
        final Map<String, String> conditions;
        final Handler handler;

        Route(String method, String host, String pattern, Handler handler) {
            int q = pattern.indexOf('?');
            String p = q < 0 ? pattern : pattern.substring(0, q);
            this.method = method;
            this.host = host;
            this.prefix = p.endsWith("*");
            this.path = prefix ? p.substring(0, p.length() - 1) : p;
            this.conditions = Req.parse(q < 0 ? null : pattern.substring(q + 1));
            this.handler = handler;
        }

        boolean matches(Req r, String kind) {
            if (!method.equals(ANY) && !method.equals(r.method)) return false;
            if (!host.equals(ANY) && !host.equals(kind) && !host.equalsIgnoreCase(r.host)) return false;
            if (prefix ? !r.path.startsWith(path) : !r.path.equals(path)) return false;
            for (Map.Entry<String, String> c : conditions.entrySet())
                if (!c.getValue().equals(r.query.get(c.getKey()))) return false;
            return true;
        }

        int score() {
            return (prefix ? path.length() : 100000) * 100 + (host.equals(ANY) ? 0 : 50) + conditions.size();
        }

        @Override
        public String toString() {
            return method + " " + host + " " + path + (prefix ? "*" : "") + " " + conditions;
        }
    }
}
