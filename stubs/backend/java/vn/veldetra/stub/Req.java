// Backend stand-in (for the app's unreachable servers): one request received, as handlers and the request log see it.
package vn.veldetra.stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Req {
    /** host: the name without port; url: the absolute address asked for; body: the POST body as UTF-8 text. */
    public final String method, host, url, path, body;
    /** The query parameters, decoded as UTF-8. */
    public final Map<String, String> query;
    public final Headers headers;

    Req(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        headers = ex.getRequestHeaders();
        URI uri = ex.getRequestURI();
        String hostHeader = String.valueOf(headers.getFirst("Host"));
        host = uri.getHost() != null ? uri.getHost() : hostHeader.replaceFirst(":\\d+$", "");
        url = uri.isAbsolute() ? uri.toString() : "http://" + hostHeader + uri;
        path = uri.getPath();
        query = parse(uri.getRawQuery());
        body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A query parameter, else a form field of the body; "" when neither has it. */
    public String param(String name) {
        String v = query.get(name);
        if (v == null) v = form().get(name);
        return v == null ? "" : v;
    }

    /** The body read as an x-www-form-urlencoded form. */
    public Map<String, String> form() {
        return parse(body);
    }

    public JSONObject json() throws JSONException {
        return new JSONObject(body);
    }

    static Map<String, String> parse(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            m.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    @Override
    public String toString() {
        return method + " " + url + (body.isEmpty() ? "" : " " + body);
    }
}
