/*
 * Sends a Firebase token (params[0]) to the notify server by POSTing to UpdateData.ashx, with the
 * user's ID and domain and the token in the query string. It runs on AsyncTask's background
 * thread. The result is true when the response text contains "true", false otherwise, and null
 * when any exception occurs.
 */
package vn.veldetra.firebase;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import vn.veldetra.bean.User;
import vn.veldetra.common.Common;

public class FireBaseIDTask extends AsyncTask<String, Void, Boolean> {

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            User user = User.getInstance();
            // The request has no body: all three values travel in the query string.
            URL url = new URL(Common.NOTIFY_SERVER + "UpdateData.ashx?macanbo="+user.ID +"&service="+user.domain+"&id="+params[0]);
            Log.d("url firebase:", url.toString());
            HttpURLConnection client = (HttpURLConnection) url.openConnection();
            client.setRequestMethod("POST");
            client.setRequestProperty("Content-Type", "application/xml;charset=UTF-8");
            InputStream in = client.getInputStream();
            InputStreamReader isr = new InputStreamReader(in, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            //Read Server Response
            String tmpInfo = br.readLine();
            while (tmpInfo != null) {
                sb.append(tmpInfo);
                tmpInfo = br.readLine();
            }
            String rs = sb.toString();
            // Any occurrence of "true" counts, e.g. a reply of {"ok":true} returns true.
            return rs.contains("true");
        } catch (Exception e) {
            Log.e("LOI", e.toString());
        }
        // Reached only through the catch, so null separates "request failed" from a reply without
        // "true".
        return null;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        super.onPostExecute(result);
    }
}
