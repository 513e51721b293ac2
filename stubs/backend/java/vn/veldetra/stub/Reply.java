// Backend stand-in (for the app's unreachable servers): an answer, and the shapes the app parses.
package vn.veldetra.stub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Iterator;

public class Reply {
    final int status;
    final String type;
    final byte[] data;

    Reply(int status, String type, byte[] data) {
        this.status = status;
        this.type = type;
        this.data = data;
    }

    public static Reply status(int status, String text) {
        return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply text(String text) {
        return status(200, text);
    }

    /** A JSONObject or JSONArray as the whole body. */
    public static Reply json(Object value) {
        return new Reply(200, "application/json; charset=utf-8", String.valueOf(value).getBytes(StandardCharsets.UTF_8));
    }

    /** {"Sections": value}: the JSP API's wrapper; value is e.g. "OK", "ERR:1" or a JSONObject of tables. */
    public static Reply sections(Object value) throws JSONException {
        return json(new JSONObject().put("Sections", value));
    }

    /**
     * {tag: {"Table": rows}}. A Collection or JSONArray of rows gives an array; a lone JSONObject stays an object,
     * for the readers that want one row as an object.
     */
    public static JSONObject table(String tag, Object rows) throws JSONException {
        Object t = rows instanceof Collection ? new JSONArray((Collection<?>) rows) : rows;
        return new JSONObject().put(tag, new JSONObject().put("Table", t));
    }

    public static Reply xml(String xml) {
        return new Reply(200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** &lt;root&gt;&lt;KEY&gt;value&lt;/KEY&gt;...&lt;/root&gt; from one row: the detail answers (extype=xml). */
    public static Reply xml(String root, JSONObject row) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<" + root + ">\n");
        for (Iterator<String> it = row.keys(); it.hasNext(); ) {
            String k = it.next();
            String v = row.optString(k).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            sb.append("  <").append(k).append('>').append(v).append("</").append(k).append(">\n");
        }
        return xml(sb.append("</").append(root).append(">\n").toString());
    }

    /** A file download. */
    public static Reply bytes(byte[] data, String type) {
        return new Reply(200, type, data);
    }

    void send(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
