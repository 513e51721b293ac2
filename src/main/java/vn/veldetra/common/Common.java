/*
 * Holds the app's shared REST settings and static helpers: endpoint URL templates built on
 * configurable server bases, a cached access token, a logout dialog, file URL building, form
 * encoding and a storage permission check. getAccessToken reads the token and its fetch time from
 * the "mySharedPre" preferences. When the entry is missing or older than thirty minutes, it calls
 * getAccessTokenAPI, which blocks on a worker thread and writes a new token back to the same
 * preferences. confirmLogoutDialog clears those preferences, so the next token call fetches again.
 * fileUrl uses fileName to pull the display name out of an encoded stored path.
 */
package vn.veldetra.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import vn.veldetra.bean.User;
import vn.veldetra.qlvbdh.LoginActivity;
import vn.veldetra.vanban.VanBan;

public class Common {
    public static final String MENU_NEW = "MENU_NEW";
    public static final String MENU_VANBAN = "MENU_VANBAN";
    public static final String MENU_CONGVIEC = "MENU_CONGVIEC";
    public static final String MENU_LICHCONGTAC = "MENU_LICHCONGTAC";
    public static final String MENU_NHANTIN = "MENU_NHANTIN";
    public static final String MENU_TT_ĐIEU_HANH = "MENU_TT_ĐIÊU_HÀNH";
    public static final String MENU_QUANLYHOP = "MENU_QUANLYHOP";
    /**
     * A JVM system property can override each base URL; otherwise the default is used. The derived
     * URL fields below are concatenated once, when the class initializes, so assigning
     * SERVER_DOMAIN later leaves them pointing at the old base.
     */
    public static String SERVER_DOMAIN = System.getProperty("rest.server", "https://docs-api.example/api/");
    public static String NOTIFY_SERVER = System.getProperty("notify.server", "https://notify.example/api/");
    public static String PUSH_SERVER = System.getProperty("push.server", "https://push.example/api/");
    public static String SERVER_DOMAIN_IGATE = "https://stats.example/webservice/thongke/";
    /**
     * Text in braces marks a placeholder that callers swap for a real value with String.replace,
     * as getAccessTokenAPI does with {refresh_token}.
     */
    public static String VB_DI_LD_DUYET_URL    = SERVER_DOMAIN + "van-ban-di/lanh-dao-duyet-van-ban-di?ma_van_ban_di={ma_van_ban_di}&ma_ctcb_duyet={ma_ctcb_duyet}";
    public static String VB_DI_LD_CHUYEN_VT    = SERVER_DOMAIN + "van-ban-di/lanh-dao-chuyen-van-thu";
    public static String VB_DI_DUYET_LD_CHUYEN_LD_KHAC = SERVER_DOMAIN + "van-ban-di/lanh-dao-chuyen-van-ban-di-cho-lanh-dao";
    public static String VB_DI_DUYET_LD_CHUYEN_CV = SERVER_DOMAIN + "van-ban-di/lanh-dao-chuyen-van-ban-di-cho-chuyen-vien";
    public static String VB_DI_CV_CHUYEN_VT    = SERVER_DOMAIN + "van-ban-di/chuyen-vien-chuyen-van-thu";
    public static String VB_DI_CV_CHUYEN_CV    = SERVER_DOMAIN + "van-ban-di/chuyen-vien-chuyen-van-ban-di-cho-chuyen-vien";
    public static String VB_DI_CV_CHUYEN_LD    = SERVER_DOMAIN + "van-ban-di/chuyen-vien-chuyen-van-ban-di-cho-lanh-dao";
    public static String USER_LOGIN       = SERVER_DOMAIN + "login.jsp";
    public static String LOAD_VNPT        = SERVER_DOMAIN + "danhmuctinh.jsp";
    public static String LOAD_DOMAIN      = SERVER_DOMAIN + "danhmucdonvi.jsp?maTinh={MA_TINH}";
    public static String QLTB_LIST_CHO_DUYET = SERVER_DOMAIN + "listTinBaiChoDuyet.jsp?D={MA_DINH_DANH}";
    public static String QLTB_LIST_CHO_CHINHSUA = SERVER_DOMAIN + "listTinBaiChoChinhSua.jsp?D={MA_DINH_DANH}";
    public static String QLTB_DS_CAN_BO_DANG_TIN = SERVER_DOMAIN + "listCanBoDangTin.jsp?D={MA_DINH_DANH}&ma_tin_bai={MA_TIN}";
    public static String QLTB_DS_BO_PHAN = SERVER_DOMAIN + "listDmBoPhan.jsp?D={MA_DINH_DANH}&temp={TEMP}&ma_tin_bai={MA_TIN}";
    public static String QLTB_DS_CAN_BO_THEO_BO_PHAN = SERVER_DOMAIN + "listCanBoTheoBoPhan.jsp?D={MA_DINH_DANH}&maBoPhan={MA_BO_PHAN}";
    public static String QLTB_DS_BAN_BIEN_TAP = SERVER_DOMAIN + "selectBANBIENTAP.jsp?D={MA_DINH_DANH}&ma_tin_bai={MA_TIN}";
    public static String ALARM_WORK       = SERVER_DOMAIN + "reminder.jsp?";
    public static String VB_DEN           = SERVER_DOMAIN + "document.jsp?uid={ID}&D={MA_DINH_DANH}&type=den&xuLy={MA_XU_LY}&xem=-1&maOrder={ORDER}";
    public static String VB_DEN_SEARCH    = SERVER_DOMAIN + "document.jsp?uid={ID}&D={MA_DINH_DANH}&type={TYPE}&xuLy={MA_XU_LY}&xem=-1&maOrder={ORDER}&maLinhVuc={MA_LINH_VUC}&maLoai={MA_LOAI}&maCapDo={MA_CAP_DO}&tuNgay={FROM}&denNgay={TO}&soHieu={SO_HIEU}&trichYeu={TRICH_YEU}";
    public static String VB_DEN_CHUA_XL   = SERVER_DOMAIN + "document.jsp?uid={ID}&D={MA_DINH_DANH}&type=den&xuLy={MA_XU_LY}&xem=-1&maOrder=3";

    /**
     * getAccessTokenAPI inserts the refresh token here as-is, without URL encoding.
     */
    public static String getAccessTokenDomain = SERVER_DOMAIN + "can-bo/access-token?refresh_token={refresh_token}";
    /**
     * Returns the stored token while it is at most thirty minutes old; otherwise it refreshes
     * through getAccessTokenAPI and reads the new value back from preferences. It returns an empty
     * string when the refresh reports failure, and it throws ParseException if the stored
     * timestamp does not match the yyyy-MM-dd HH:mm:ss format.
     */
    public static String getAccessToken(String refreshToken,Context context) throws ParseException {
        SharedPreferences sharedPreferences  = context.getSharedPreferences("mySharedPre", Context.MODE_PRIVATE);
        String accessToken = "";
        if (sharedPreferences.contains("accessToken") && sharedPreferences.contains("accessTokenExpire")) {
            String accessTokenFromStorage = sharedPreferences.getString("accessToken", "noData");
            String accessTokenExpire = sharedPreferences.getString("accessTokenExpire", "noData");

            // So sánh thời gian
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // "accessTokenExpire" actually stores the time the token was fetched (see
            // getAccessTokenAPI), not an expiry time.
            Date fetchedAt = dateFormat.parse(accessTokenExpire);
            // Formatting and then reparsing drops the milliseconds, so both times are compared at
            // one-second precision.
            Date now  = dateFormat.parse(dateFormat.format(new Date()));
            Log.d("Expired time ", (now.getTime()-fetchedAt.getTime()) + "");
            // 1800000 ms is 30 minutes. For example, fetched at 10:00:00 and now 10:29:59 gives
            // 1799000, so the cached token is kept; at 10:30:01 it gives 1801000 and triggers a
            // refresh.
            if(now.getTime()-fetchedAt.getTime() <= 1800000){
                accessToken = accessTokenFromStorage;
            }else{
                // Update lại accessToken theo refreshToken
                if(getAccessTokenAPI(refreshToken, context)[0] == true) {
                    // The new token is read from preferences because getAccessTokenAPI returns
                    // only a status flag and stores the token itself.
                    accessToken = sharedPreferences.getString("accessToken", "noData");
                }else{
                    Log.d("Error: ","Common.getAccessTokenAPI line 115");
                }
            }
        }else{
            // Taken on first use and after logout, since confirmLogoutDialog clears both keys.
            if(getAccessTokenAPI(refreshToken, context)[0] == true) {
                accessToken = sharedPreferences.getString("accessToken", "noData");
            }else{
                Log.d("Error: ","Common.getAccessTokenAPI line 124");
            }
        }

        // Stays "" when the refresh call reported failure.
        return accessToken;
    }
    /**
     * The request runs on a worker thread because Android forbids network calls on the main
     * thread; the caller waits for that thread, so the array holds the outcome on return. It
     * starts as false and becomes true only when the server answers with status 200 and JSON.
     */
    public static boolean[] getAccessTokenAPI(final String refreshToken,final Context context){
        // A one-element array lets the anonymous Runnable write the outcome, because a captured
        // local must be effectively final.
        final boolean [] result = {false}; // True là get dc token, False là ko get dc
        Thread getAccessTokenAPIThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String readPage = null;
                URL url = null;

                try {
                    readPage = getAccessTokenDomain.replace("{refresh_token}", refreshToken);
                    url = new URL(readPage);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) url.openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                InputStream input = null;
                try {
                    // HttpURLConnection throws here for error statuses such as 401 or 500, so
                    // input stays null and the result stays false.
                    input = connection.getInputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (input != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));

                    try {
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            String responseString;
                            try {
                                // Reads the whole response body into one string.
                                responseString = IOUtils.toString(reader);
                            } catch (IOException e) {
                                e.printStackTrace();
                                responseString = null;
                                // Returning from run() ends the worker thread with result[0] still
                                // false.
                                return;
                            }
                            JSONObject obj = null;
                            try {
                                obj = new JSONObject(responseString);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A body that is not JSON also leaves the result false.
                                return;
                            }

                            // Save access_token & access_token_expire to storage:
                            try {
                                Log.d("success", obj.get("success").toString());
                                // A JSON null prints as "null", so this check skips saving when
                                // the server sends success: null. A missing key throws
                                // JSONException, which is caught below.
                                if(obj.get("success").toString().equals("null") == false){
                                    JSONObject data = obj.getJSONObject("data");
                                    if(String.valueOf(data.get("access_token")).equals("null") == false){
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        SharedPreferences.Editor editor = context.getSharedPreferences("mySharedPre",Context.MODE_PRIVATE).edit();
                                        editor.putString("accessToken", String.valueOf(data.get("access_token")));
                                        // The current time is saved as the fetch time, which
                                        // getAccessToken measures the thirty-minute window from.
                                        editor.putString("accessTokenExpire", dateFormat.format(new Date()));
                                        // commit writes synchronously, so the values are stored
                                        // before the thread ends and the caller, after join, reads
                                        // them.
                                        editor.commit();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                reader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Set once the body parsed as JSON, even if no token was stored.
                            result[0] = true;
                        }else {
                            result[0] = false;
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
        getAccessTokenAPIThread.start();
        try {
            // join blocks the calling thread until the request finishes, which is why result is
            // final on return.
            getAccessTokenAPIThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return result;
    }
    /**
     * show() does not block, so the array is still false on return. isLogOut[0] changes only when
     * a button is pressed, so "Có" itself closes the screen (context is the Activity).
     */
    public static boolean[] confirmLogoutDialog(Context context) {
        final boolean[] isLogOut = {false};
        final SharedPreferences sharedPreferences = context.getSharedPreferences("mySharedPre", Context.MODE_PRIVATE);
        AlertDialog ad = new AlertDialog.Builder(context)
                .setTitle("Đăng xuất")
                .setMessage("Bạn có chắc muốn thoát khỏi phiên làm việc?")
                .setPositiveButton("Có", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This clears every key in "mySharedPre", including the stored token and
                        // its timestamp, so the next getAccessToken must fetch again, and forgets
                        // the remembered login, so the login screen shows its form.
                        sharedPreferences.edit().clear().commit();
                        // Marks the user as not logged in, so the login screen does not sign in
                        // again automatically.
                        User.getInstance().saveLogin(context, false);
                        // LoginActivity is started before this screen finishes, so the user lands
                        // on the login screen.
                        context.startActivity(new Intent(context, LoginActivity.class));
                        isLogOut[0] = true;
                        ((Activity) context).finish();
                    }
                })
                .setNegativeButton("Không", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only records the choice; the dialog dismisses itself after any button
                        // press.
                        isLogOut[0] = false;
                    }
                })
                .show();
        return isLogOut;
    }
    /**
     * Extracts the display name from a stored path: it takes the text after the last "__", then
     * drops everything up to three characters past an "am" or "pm" marker. For example,
     * "x__0930am_a.pdf" gives "0930am_a.pdf", and "am" at index 4 makes start 7, which yields
     * "a.pdf".
     */
    public static String fileName(String path) {
        // Concatenating with "" turns a null path into the string "null" instead of throwing.
        String[] parts = ("" + path).split("__");
        String name = parts[parts.length - 1];
        int start;

        if(name.indexOf("am") != -1){
            start = name.indexOf("am") + 3;
        }else{
            start = 0;
        }

        // This check runs after the "am" one, so when both markers appear the "pm" position wins.
        if(name.indexOf("pm") != -1){
            start = name.indexOf("pm") + 3;
        }

        name = name.substring(start);

        return name;
    }
    public static String fileUrl(String file, String download, String baseUrl){
        //Check đuôi file là download hoặc view
        String types = "download".equals(download) ? "/download/" : "/view/";
        String fileName =  fileName(file);
        Log.d("fileName", fileName);

        // Lấy url động chứa file muốn download/view
        String tail = ("" + file).split("___")[1];
        String domain = tail.split("__")[0];

        // Hosts written as "https-host" or "http-host" have the dash turned into "://".
        if (domain.indexOf("http-") != -1 || domain.indexOf("https-") != -1){
            domain = domain.replace("https-", "https://").replace("http-", "http://");
        }else{
            domain = domain.replaceFirst("^(https?)", "$1://");
        }

        domain = domain.replace("localhost", "localhost:");
        domain = domain + "/api/file-manage/read-file/";

        // Ghép domain động lấy ở trên + category + file type (/download/ /view) + fileName
        file = domain + file + types + baseUrl + "/" + fileName;

        String fileEx = "" + file;
        if (fileEx.indexOf(".doc") != -1 || fileEx.indexOf(".xls") != -1 || fileEx.indexOf(".docx") != -1 || fileEx.indexOf(".xlsx") != -1) {
            if (download == "view_in_iframe") {
            }
        }
        return file;
    }
    public static final int CONNECTION_TIMEOUT = 10000;
    public static final int SOCKET_TIMEOUT = 10000;

    public static VanBan clickedVanban;
    public static VanBan clickedVBDi;
    /**
     * These session values are static, so every screen in the process shares one copy, and the
     * values are lost when the process ends.
     */
    public static String refreshToken = "";
    public static String accessToken = "";
    public static String accessTokenExpire = "";
    public static String maDonVi = "";
    public static String maCoQuan = "";
    /**
     * Eleven hex colours; "#ff471a" appears twice.
     */
    public static String []listColor= { "#1a8cff", "#00e6e6", "#9933ff", "#ff471a", "#c68c53", "#33ccff", "#ff471a", "#ffa31a", "#00cc66", "#4747d1", "#33cc33"};

    /**
     * Encodes a JSON object as application/x-www-form-urlencoded text, in the order JSONObject
     * yields its keys. For example, {"a":"x y","b":1} becomes "a=x+y&b=1". An empty object gives
     * "".
     */
    public static String getPostDataString(JSONObject params) throws Exception {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        Iterator<String> itr = params.keys();
        while (itr.hasNext()) {
            String key = itr.next();
            Object value = params.get(key);
            // The first pair gets no leading "&"; every later pair is preceded by one.
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            // Values go through toString, so nested objects are sent as JSON text and
            // JSONObject.NULL is sent as "null".
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));
        }
        return result.toString();
    }
    /**
     * Returns true only when writing to external storage is already allowed. Otherwise it starts
     * the system permission request and returns false at once; the user's answer arrives later in
     * the Activity's permission-result callback.
     */
    public static boolean haveStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23, context must be an Activity, or this cast throws ClassCastException.
            Activity ac = (Activity) context;
            if (ac.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.e("Permission error","You have permission");
                return true;
            } else {
                Log.e("Permission error","You have asked for permission");
                String[] permissions = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                // Request code 1 identifies this request in the Activity's result callback.
                ActivityCompat.requestPermissions((Activity)context, permissions, 1);
                return false;
            }
        } else {
            Log.e("Permission error","You already have the permission");
            // Below API 23, permissions declared in the manifest are granted at install time, so
            // no runtime check is needed.
            return true;
        }
    }
}
