/*
 * Static helpers shared by the screens: HTTP GET and POST over HttpURLConnection with a
 * process-wide cookie store, toast and yes/no dialogs, file downloads handed to DownloadService,
 * and list measuring. httpGet and httpPost both go through request, which blocks, so they must run
 * off the UI thread, as LoadTask and LoadJsonTask run them. Failures never throw to the caller:
 * request logs them and returns "", which LoadJsonTask's JSON parsing then turns into an empty
 * object.
 */
package vn.veldetra.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import vn.veldetra.adapter.TextAdapter;
import vn.veldetra.bean.Attach;
import vn.veldetra.bean.User;
import vn.veldetra.common.Common;
import vn.veldetra.common.IOUtils;
import vn.veldetra.download.DownloadReceiver;
import vn.veldetra.download.DownloadService;
import vn.veldetra.qlvbdh.R;

public class Util {
    private static final String TAG = "Util";

    /**
     * Returns the body, or "" when the request fails. The first request installs a cookie store
     * that keeps the session for later requests and for ViewActivity_kiso.
     */
    public static String httpGet(String url) {
        return request(url, null);
    }

    /**
     * Sends the url's query as a form body to the url without its query.
     */
    public static String httpPost(String url) {
        int i = url.indexOf('?');
        return i < 0 ? request(url, "") : request(url.substring(0, i), url.substring(i + 1));
    }

    private static String request(String url, String data) {
        // Installed once per process on the first request. The default CookieManager keeps cookies
        // in memory, so a session cookie set by an earlier reply is sent on every later request.
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(Constant.CONNECTION_TIMEOUT);
            connection.setReadTimeout(Constant.SOCKET_TIMEOUT);
            // null data means GET. Any non-null value, even "", turns on output and makes the
            // request a form POST.
            if (data != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream os = connection.getOutputStream();
                os.write(data.getBytes("UTF-8"));
                os.close();
            }
            // The body is decoded as UTF-8 whatever charset the server declares. An error status
            // makes getInputStream throw, which ends in the catch below.
            return IOUtils.toString(connection.getInputStream(), "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, url + " " + e);
            return "";
        }
    }

    public static void showMessage(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Only "Có" runs onYes; "Không" just closes the dialog because its listener is null.
     */
    public static void showConfirmMessage(Context context, String message, DialogInterface.OnClickListener onYes) {
        new android.support.v7.app.AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("Có", onYes)
                .setNegativeButton("Không", null)
                .show();
    }

    /**
     * Downloads into the Download folder, with the progress in a notification.
     */
    public static void downLoad(Activity activity, String url, String fileName) {
        Intent intent = new Intent(activity, DownloadService.class);
        intent.putExtra("url", url);
        intent.putExtra("file_name", fileName);
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, normally the UI thread.
        intent.putExtra("receiver", new DownloadReceiver(new Handler(), activity, fileName));
        activity.startService(intent);
    }

    /**
     * Lists the files (';'-separated links and their names) and downloads the one picked.
     */
    public static void downloadDialog(final Activity activity, String links, String names) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_download, null);
        final Dialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        dialog.show();
        ((Button) view.findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final List<Attach> listFile = new ArrayList<Attach>();
        // Names and links pair by index, and the names drive the loop. For example, names
        // "a.pdf;b.doc" with links "x;y" give two rows, with a.pdf fetched from x. Links beyond
        // the last name are ignored.
        String[] name = names.split(";");
        String[] link = links.split(";");
        for (int i = 0; i < name.length; i++) {
            Attach a = new Attach();
            a.name = name[i];
            if (i < link.length)
                a.source = link[i];
            listFile.add(a);
        }
        ListView list = (ListView) view.findViewById(R.id.listDownloadFile);
        list.setAdapter(new TextAdapter(activity, listFile));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Attach attach = listFile.get(position);
                // The picked file's link and the logged-in user's domain fill the placeholders of
                // the download url template. The displayed name becomes the saved file name.
                downLoad(activity, Constant.RElATIVE_DOCUMENT_DOWNLOAD
                        .replace("{TEN_FILE}", attach.source)
                        .replace("{DOMAIN}", User.getInstance().domain), attach.name);
            }
        });
    }

    public static void downloadDialogNew(Activity activity, String links, String names) {
        downloadDialog(activity, links, names);
    }

    public static String replateToHtml(String text) {
        // Line breaks become <br> so plain text keeps its lines when shown as HTML. A "\r\n" pair
        // becomes "\r<br>".
        return text.replace("\n", "<br>");
    }

    /**
     * Height of all rows and the dividers between them.
     */
    public static int getListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height
            // whatever the list's width.
            item.measure(0, 0);
            // Dividers sit only between rows: three rows of 40 with a divider of 2 give 40 + 42 +
            // 42 = 124. An empty adapter gives 0.
            height += item.getMeasuredHeight() + (i > 0 ? listView.getDividerHeight() : 0);
        }
        return height;
    }

    public static String getPostDataString(JSONObject params) throws Exception {
        // Thin delegate to Common.getPostDataString, whose exceptions pass straight through.
        return Common.getPostDataString(params);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so that case reads as
        // offline.
        return info != null && info.isConnected();
    }
}
