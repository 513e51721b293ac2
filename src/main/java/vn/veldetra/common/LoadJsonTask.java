package vn.veldetra.common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

import vn.veldetra.util.Util;

/**
 * GETs the url and hands the "Sections" object of the reply to the callback on the UI thread.
 * Sections may be an object or a string holding one. A reply that can't be read gives an empty
 * object.
 */
public class LoadJsonTask extends AsyncTask<String, Void, JSONObject> {
    private static final String TAG = "LoadJsonTask";
    private LoadCallBack callBack;

    public LoadJsonTask(Context context, LoadCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        try {
            return new JSONObject(new JSONObject(Util.httpGet(params[0])).optString("Sections"));
        } catch (Exception e) {
            Log.e(TAG, params[0] + " " + e);
            return new JSONObject();
        }
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        try {
            callBack.success(json);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
}
