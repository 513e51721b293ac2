/*
 * Receives the Sections object that LoadJsonTask parses. A JSONException thrown here is logged by
 * that task.
 */
package vn.veldetra.common;

import org.json.JSONException;
import org.json.JSONObject;

public interface LoadCallBack {
    void success(JSONObject json) throws JSONException;
}
