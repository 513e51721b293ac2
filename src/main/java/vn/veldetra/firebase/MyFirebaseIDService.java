/*
 * Sends this device's Firebase token to the notify server. onTokenRefresh reads the new token,
 * builds an UpdateData.ashx URL carrying the user's ID, domain and token, and getFCM requests it
 * with a GET on a new thread. A 200 reply is read and parsed as JSON; any other status shows a
 * toast on the main thread. gettoken is a second route: it stores the token in the shared field
 * and starts SendTokenTask, which POSTs the same three values as a form body built by
 * getPostDataString. luuTokenVaoCSDLRieng hands a token to FireBaseIDTask instead.
 */
package vn.veldetra.firebase;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import vn.veldetra.bean.User;
import vn.veldetra.common.Common;
import vn.veldetra.common.IOUtils;

public class MyFirebaseIDService extends FirebaseInstanceIdService {
    /**
     * Shared between the service methods and SendTokenTask, which reads it when the task runs, so
     * the field must be set before the task starts, as gettoken does.
     */
    private String token = "";
    /**
     * The User singleton is fetched when the service object is created; its ID and domain are read
     * each time a URL or body is built.
     */
    User user = User.getInstance();

    @SuppressLint("WrongThread")
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        token = FirebaseInstanceId.getInstance().getToken();
        Log.d("token MyFirebase:", token);
        // The token goes into the query string as is, together with user.ID and user.domain.
        String url_cq = Common.NOTIFY_SERVER + "UpdateData.ashx?macanbo=" + user.ID + "&service=" + user.domain + "&id=" + token;
        try
        {
            // getFCM only starts a thread and returns, so this catch sees errors from starting the
            // thread, not from the request itself.
            getFCM(url_cq);
        }catch(Exception ex){
            Log.d("ERROR MyFirebase",ex.getMessage());
        }
    }
    public void gettoken(String tokenfirebase) {

        this.token = tokenfirebase;
        Log.d("token MyFirebase 1:", token);
        SendTokenTask async = new SendTokenTask();
        // Only the endpoint is passed, with no query; SendTokenTask puts the parameters in the
        // POST body.
        async.execute(new String[]{Common.NOTIFY_SERVER + "UpdateData.ashx"});
    }

    public  void getFCM(final String url_cq){
        // A plain Thread not bound to the service lifecycle; the request continues even if the
        // service stops.
        Thread background = new Thread(new Runnable() {
            @Override
            public void run() {
                URL url = null;
                HttpURLConnection urlConnection = null;
                InputStream inputStr = null;
                String results = null;
                JSONObject jobj = null;
                StringBuilder sb_ketqua = new StringBuilder();
                BufferedReader bfrd_result = null;
                try {
                    try
                    {
                        url =new URL(url_cq);
                        Log.i("url firebase ", url.toString());
                    }
                    catch(MalformedURLException malex)
                    {
                        Log.d("ERROR Conec",malex.getMessage());
                    }
                    // Create connection

                    try {
                        urlConnection = (HttpURLConnection) url.openConnection();
                    }catch (IOException ioex){
                        Log.d("ERROR Conec",ioex.getMessage());
                    }

                    try{

                        inputStr = urlConnection.getInputStream();

                    }catch (IOException ioex){
                        Log.d("ERROR Conec",ioex.getMessage());
                    }


                    // Only an HTTP 200 reply is read; any other status goes to the toast branch
                    // below.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        bfrd_result = new BufferedReader(new InputStreamReader(inputStr));
                        try {
                            // IOUtils.toString reads the whole reply into one string; a read
                            // failure ends the thread here.
                            results = IOUtils.toString(bfrd_result);
                        } catch (IOException ioex) {
                            Log.d("ERROR printStackTrace", ioex.getMessage());
                            return;
                        }

                        Log.i("inputstr firebase",results);

                        try {
                            // The reply must be a JSON object; if parsing fails, the error is only
                            // logged.
                            jobj = new JSONObject(results);
                        } catch (JSONException jsonex) {
                            Log.d("ERROR printStackTrace", jsonex.getMessage());
                        }
                        try {
                            bfrd_result.close();
                        } catch (IOException ioex) {
                            Log.d("ERROR printStackTrace", ioex.getMessage());
                        }


                    } else {
                        // A Toast has to be shown from a thread with a Looper, so it is posted to
                        // the main looper rather than shown from this background thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                        Toast.makeText(MyFirebaseIDService.this, "Không tìm thấy đơn vị quản trị!!!", Toast.LENGTH_LONG).show();
                            }
                        });

                    }
                } catch (IOException e) {
                    Log.d("ERROR Conec",e.getMessage());
                }

            }
        });
        background.start();
    }

    /**
     * Passes the id to FireBaseIDTask, which sends it in a query-string POST on AsyncTask's
     * executor.
     */
    private void luuTokenVaoCSDLRieng(String fireBaseID) {
        FireBaseIDTask task = new FireBaseIDTask();
        task.execute(new String[]{fireBaseID});
    }

    /**
     * Inner (non-static) class, so doInBackground reads the outer token and user fields directly.
     */
    class SendTokenTask extends AsyncTask<String, Void, String> {

        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        protected String doInBackground(String... arg0) {
            try {

                //---------------------------
                //   Connect to URL
                //---------------------------
                URL url = new URL(arg0[0]);
                Log.d("url firebase ", arg0[0]);
                //---------------------------
                //   Set Parameters
                //---------------------------
                JSONObject jsonParamSend = new JSONObject();
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date date = new Date();
                System.out.println(dateFormat.format(date));
                Calendar currentDate = Calendar.getInstance();

                currentDate.setTime(date);
                int currentWeek = currentDate.get(Calendar.WEEK_OF_YEAR);

                int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                Log.d("week:", "" + currentWeek);

                // Exactly three pairs go into the body: macanbo, service and id.
                jsonParamSend.put("macanbo", user.ID);
                jsonParamSend.put("service", user.domain);
                jsonParamSend.put("id", token);

                Log.e("params firebase", jsonParamSend.toString());
                //---------------------------
                //   Create Connection
                //---------------------------
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                // setDoOutput(true) is what allows getOutputStream below to write a request body.
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                // For example, macanbo=12, service="a b" and id=x become
                // "macanbo=12&service=a+b&id=x", in the order keys() returns them.
                writer.write(getPostDataString(jsonParamSend));

                writer.flush();
                writer.close();
                os.close();
                //---------------------------
                //   Get Response
                //---------------------------
                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line = "";
                    // Only the first line of the reply is kept, because the loop breaks after one
                    // append.
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                        break;
                    }
                    br.close();
                    return sb.toString();
                } else {
                    // The two sentinel strings separate a non-200 status ("errorNotOK1") from an
                    // exception ("errorNotOK2"); onPostExecute tests for both.
                    return new String("errorNotOK1");
                }

            } catch (Exception e) {
                Log.d("ERROR:", e.getMessage().toString());
                return new String("errorNotOK2");
            }
        }

        @Override
        protected void onPostExecute(String result) {

            Log.d("resultPost firebase", result);
            if (result.equalsIgnoreCase("errorNotOK1") || result.equalsIgnoreCase("errorNotOK2")) {
                if (result.equalsIgnoreCase("errorNotOK1"))
                    Log.d("error", "Không thể lấy dữ liệu errorNotOK1");

                if (result.equalsIgnoreCase("errorNotOK2"))
                    Log.d("error", "Không thể lấy dữ liệu errorNotOK2");

            } else {
                try {
                    // Any other reply is parsed as JSON; a reply that is not a JSON object only
                    // prints a stack trace.
                    JSONObject jsonObject = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Builds an application/x-www-form-urlencoded string from the object's keys. The first flag
     * puts "&" only between pairs. URLEncoder turns spaces into "+" and non-ASCII characters into
     * UTF-8 percent escapes, e.g. {"id":"a b"} gives "id=a+b". An empty object gives "".
     */
    public String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while (itr.hasNext()) {

            String key = itr.next();
            Object value = params.get(key);

            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));

        }
        return result.toString();
    }
}
