package vn.veldetra.common;

import android.content.Context;
import android.os.AsyncTask;

import vn.veldetra.util.Util;

/**
 * GETs the url and hands the raw body to the callback on the UI thread.
 */
public class LoadTask extends AsyncTask<String, Void, String> {
    private SuccessCallBack callBack;

    public LoadTask(Context context, SuccessCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected String doInBackground(String... params) {
        return Util.httpGet(params[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        callBack.success(result);
    }
}
