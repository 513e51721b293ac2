/*
 * Signs the user in. init restores remembered credentials and logs in at once if both username and
 * password are present. Otherwise it downloads the province list, and choosing a province
 * downloads that province's units into the second spinner. doLogin validates the form and starts
 * LoginTask, which sends the credentials in an HTTP GET. On success LoginTask copies the returned
 * staff record into the user object, saves it and opens MainActivity; on failure the form is shown
 * again with provinces reloaded. Helpers for storing and registering a push registration id sit
 * alongside.
 */
package vn.veldetra.qlvbdh;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import vn.veldetra.bean.DonVi;
import vn.veldetra.bean.User;
import vn.veldetra.common.LoadCallBack;
import vn.veldetra.common.LoadJsonTask;
import vn.veldetra.util.Constant;
import vn.veldetra.util.Util;

/**
 * ACTIVITY dang nhap
 */
public class LoginActivity extends Activity{

    private EditText txtUser;
    private EditText txtPass;
    Button btnLogin;
    Spinner spinnerDomain;
    Spinner spinnerProvince;
    ArrayAdapter adapterDomain;
    ArrayAdapter adapterProvince;
    /**
     * Evaluates to the simple class name and serves as the log tag.
     */
    final String TAG = getClass().getSimpleName();
    ProgressDialog dialog;
    /**
     * These hold DonVi entries for the two spinners. The load callbacks clear and refill them in
     * place, so the adapters built on these very lists see the change after notifyDataSetChanged.
     */
    List listProvince = new ArrayList();
    List listDomain = new ArrayList();
    CheckBox checkBoxRememberPassword;
    CheckBox checkBoxForgetPassword;
    /**
     * Filled from remembered values in init, then read and updated by doLogin.
     */
    User user = User.getInstance();
    /**
     * This request code ties requestPermissions in verifyStoragePermissions to the matching case
     * in onRequestPermissionsResult.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init looks up its views.
        setContentView(R.layout.activity_login);
        init();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:{
                // An empty result array means the request was interrupted and counts as denied.
                // Only the first entry, the read permission, is checked.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.permission_agree, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:{
                // Other request codes go to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }
    private void init()
    {
        txtUser = (EditText) findViewById(R.id.txtUserName);
        txtPass = (EditText) findViewById(R.id.txtPassword);
        checkBoxRememberPassword = (CheckBox) findViewById(R.id.checkboxRememberLogin);
        checkBoxForgetPassword = (CheckBox) findViewById(R.id.checkboxLostPass);
        // Loads any remembered username, password and codes into the user object before the text
        // fields are filled from it.
        user.getRememberLogin(this);
        txtUser.setText(user.username);
        txtPass.setText(user.password);
        btnLogin = (Button)findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin(false);
            }
        });

        //hien thi danh sach
        spinnerDomain = (Spinner) findViewById(R.id.spinnerDomain);
        // The adapters wrap listDomain and listProvince directly, so refilling those lists and
        // notifying is how the spinners update.
        adapterDomain = new ArrayAdapter(this, R.layout.spinner_item, listDomain);
        adapterDomain.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDomain.setAdapter(adapterDomain);

        spinnerProvince = (Spinner) findViewById(R.id.spinnerProvince);

        adapterProvince = new ArrayAdapter(this, R.layout.spinner_item, listProvince);
        adapterProvince.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerProvince.setAdapter(adapterProvince);
        spinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Takes the province at that position and substitutes its code into the
                // LOAD_DOMAIN template; loadDomain handles the reply. A selection made by
                // setSelection in loadProvince triggers this too.
                DonVi province = (DonVi) listProvince.get(position);
                (new LoadJsonTask(LoginActivity.this, loadDomain)).execute(Constant.LOAD_DOMAIN.replace("{MA_TINH}", province.code));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The product is above zero only when both strings are non-empty; for example, lengths 5
        // and 0 give 0 and skip auto-login.
        if (user.username.length()*user.password.length()>0)
        {
            checkBoxRememberPassword.setChecked(true);
            // Auto-login runs before any list is loaded, so doLogin finds no spinner selection and
            // falls back to the remembered domain.
            doLogin(true);
        }
        else {
            (new LoadJsonTask(this, loadProvince)).execute(new String[]{Constant.LOAD_VNPT});
            findViewById(R.id.layout_login).setVisibility(View.VISIBLE);
        }
        // Runtime permission requests exist only from API 23, hence the version gate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            verifyStoragePermissions(this);
        }
    }
    @TargetApi(Build.VERSION_CODES.M)
    public void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }
    /**
     * Validates input and starts LoginTask; each failed check shows a message and returns without
     * a request. A selected domain overrides user.domain. With none selected, the stored domain is
     * used, and the user is asked to pick one only if that is empty too.
     */
    private void doLogin(boolean auto)
    {
        DonVi domain = (DonVi) spinnerDomain.getSelectedItem();
        if (domain == null) {
            if (user.domain.length() == 0) {
                Util.showMessage(this, R.string.select_domain);
                return;
            }
        }
        else{
            user.domain = domain.code;
        }
        // Without a province selection, the stored province code is kept.
        DonVi province = (DonVi) spinnerProvince.getSelectedItem();
        if (province != null) {
            user.province = province.code;
        }

        // Surrounding spaces are removed before the values go into the user object, so the trimmed
        // values are also what later gets saved.
        user.username = txtUser.getEditableText().toString().trim();
        user.password = txtPass.getEditableText().toString().trim();

        // Both boxes checked is rejected first. The forgotten-password box alone also ends with a
        // message, so no login runs while it is ticked.
        if (checkBoxForgetPassword.isChecked() && checkBoxRememberPassword.isChecked()){
            Util.showMessage(this,"Thông tin không hợp lệ");
            return;
        };
        if (checkBoxForgetPassword.isChecked()){
            Util.showMessage(this,"Tính năng đang xây dựng");
            return;
        };
        // Same product test as in init: either field empty blocks the login.
        if (user.username.length()*user.password.length()==0)
        {
            Util.showMessage(this,"Vui lòng nhập dữ liệu đầu vào");
            return;
        };

        // Without a network connection no task starts, and a message is shown instead.
        if (Util.isNetworkAvailable(this)) {
            new LoginTask(auto).execute();
        } else {
            Util.showMessage(this,R.string.msg_internet);
        }
    }

    /**
     * Receives the province download's JSON and turns DM_TINH.Table into DonVi province entries.
     */
    LoadCallBack loadProvince = new LoadCallBack() {
        @Override
        public void success(JSONObject jsonResult) {
            // Clearing first drops entries from an earlier load. A parse failure is only logged,
            // which leaves the list empty while the adapter is still notified.
            listProvince.clear();
            try {
                JSONObject jDomains = jsonResult.getJSONObject("DM_TINH");
                listProvince.addAll(DonVi.getList(jDomains.get("Table"), DonVi.TYPE_PROVINCE));
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            adapterProvince.notifyDataSetChanged();
            // Selects the first entry whose code matches the stored province, ignoring case. With
            // no match, setSelection is not called.
            for (int i = 0; i < listProvince.size(); i++)
            {
                DonVi site = (DonVi) listProvince.get(i);
                if (user.province.equalsIgnoreCase(site.code))
                {
                    spinnerProvince.setSelection(i);
                    return;
                }
            }
        }
    };
    /**
     * Follows the same pattern as loadProvince, reading DM_DON_VI.Table as organization entries
     * and reselecting the stored domain code.
     */
    LoadCallBack loadDomain = new LoadCallBack() {
        @Override
        public void success(JSONObject jsonResult) {
            listDomain.clear();
            try {
                JSONObject jDomains = jsonResult.getJSONObject("DM_DON_VI");
                listDomain.addAll(DonVi.getList(jDomains.get("Table"), DonVi.TYPE_ORGANIZATION));
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            adapterDomain.notifyDataSetChanged();
            for (int i = 0; i < listDomain.size(); i++)
            {
                DonVi site = (DonVi) listDomain.get(i);
                if (user.domain.equalsIgnoreCase(site.code))
                {
                    spinnerDomain.setSelection(i);
                    return;
                }
            }
        }
    };



    /**
     * Returns true only when Play services report SUCCESS. Recoverable errors also return false,
     * just without the log line.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Log.e(TAG, "GCM-This device is not supported.");
            }
            return false;
        }
        return true;
    }
    /**
     * Returns the stored registration id, or an empty string when none is stored or it was saved
     * under a different app versionCode. Preferences come from this activity; the context argument
     * is used only for the package lookup.
     */
    private String getStoredRegId(Context context) {
        final SharedPreferences prefs = getSharedPreferences(Constant.GCM_PREFER_NAME, Context.MODE_PRIVATE);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        // Check if regId was already stored
        if (registrationId.length() == 0)
        {
            Log.e(TAG, "Registration not found.");
            return "";
        }
        Log.i(TAG, "Registration stored -> "+registrationId);
        // Check if app was updated
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        // If the package lookup throws, the current version stays 0 and the error is swallowed.
        int currentVersion = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            currentVersion = packageInfo.versionCode;
        } catch (Exception e) {
        }
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }
    /**
     * These preference keys are shared by getStoredRegId and storeRegId. Instance fields are
     * initialised before any method runs, so declaring them after their first use does not matter.
     */
    private final String PROPERTY_REG_ID = "registration_id";
    private final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Saves the id with the current versionCode, or 0 if the lookup fails, so getStoredRegId
     * accepts it until the version changes. commit writes synchronously.
     */
    private void storeRegId(Context context, String regId) {
        final SharedPreferences prefs = getSharedPreferences(Constant.GCM_PREFER_NAME, Context.MODE_PRIVATE);
        int appVersion=0;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionCode;
        } catch (Exception e) {
        }
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }
    /**
     * Fills the DID, UID and DOMAIN placeholders of the UPDATE_GCM template from the id and the
     * user object, then issues a GET. Returns true only when Sections equals Ok in any case; any
     * exception, including a non-JSON reply, returns false.
     */
    public boolean updateRegIdServer(String regId)
    {
        try {
            String url = Constant.UPDATE_GCM.replace("{DID}", regId);
            url = url.replace("{UID}", User.getInstance().ID);
            url = url.replace("{DOMAIN}", User.getInstance().domain);
            String json = Util.httpGet(url);
            Log.i(TAG, "reg gcm server->"+json);
            JSONObject jo = new JSONObject(json);
            json = jo.optString("Sections");
            if (json.compareToIgnoreCase("Ok")==0)
            {
                Log.i(TAG, "reg gcm server success");
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return false;
    }

    /**
     * Runs the login request off the UI thread and handles the reply back on it. The shared dialog
     * field is created in onPreExecute and dismissed in onPostExecute.
     */
    class LoginTask extends AsyncTask<String, Void, String>
    {
        boolean auto = false;
        LoginTask(boolean auto)
        {
            this.auto = auto;
        }
        @Override
        protected String doInBackground(String... params) {
            //thuc hien login
            String password = user.password;
            try {
                // Only the password is URL-encoded; if encoding fails, the raw password is sent.
                password = URLEncoder.encode(password, "UTF-8");
            }
            catch(Exception ex)
            {

            }
            // Username, password and domain travel as the query parameters U, P and D.
            String url = Constant.USER_LOGIN + "?U=" + user.username + "&P=" + password + "&D=" + user.domain;
            String result = Util.httpGet(url);
            // the password is left out of the log
            Log.i(TAG, Constant.USER_LOGIN + "?U=" + user.username + "&D=" + user.domain);
            Log.d("Check_user",result);
            return result;
        }

        @Override
        protected void onPreExecute() {
            //thuc hieu trc khi login
            dialog = new ProgressDialog(LoginActivity.this);
            dialog.setTitle("Đăng nhập");
            String message = getResources().getString(R.string.w_waiting);
            dialog.setMessage(message);
            // Cancelable, so the user can dismiss the dialog while the request carries on.
            dialog.setCancelable(true);
            dialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            //thuc hien sau khi login
            dialog.dismiss();
            Log.i(TAG+" result login user", result);
            boolean isLogin = true;
            User user = User.getInstance();
            try {
                Log.d("SuccessLoginQQQ",result);
                JSONObject jObject = new JSONObject(result);
                // Sections holds the payload as text. An ERR code shows its own message and
                // parsing then continues; because that text is not a JSON object, the next step
                // throws and the catch below runs as well.
                String json = jObject.optString("Sections").trim();
                if ("ERR:1".equals(json)) {
                    Util.showMessage(LoginActivity.this, R.string.msg_err1);
                } else if ("ERR:2".equals(json)) {
                    Util.showMessage(LoginActivity.this, R.string.msg_err2);
                } else if ("ERR:3".equals(json)) {
                    Util.showMessage(LoginActivity.this, R.string.msg_err3);
                }
                // The record is nested as Sections, then CAN_BO, then Table, each level re-parsed
                // from optString's text. A missing level yields an empty string and so a
                // JSONException.
                json=new JSONObject(json).optString("CAN_BO");
                json=new JSONObject(json).optString("Table");
                jObject = new JSONObject(json);
                // Each flag is true only when its field equals 1; a missing field defaults to 0
                // and so to false.
                user.isKySo = jObject.optInt("KYSO_MOBILE", 0) == 1;
                Log.i(TAG+" cokiso","user.isKySo: "+ user.isKySo);
                user.diDong = jObject.optString("DI_DONG", "");
                user.isNhantin = jObject.optInt("NHAN_TIN", 0) == 1;
                user.isBienTap = jObject.optInt("BO_PHAN_BAN_BIEN_TAP",0) == 1;
                user.isDangTin = jObject.optInt("BO_PHAN_DANG_TIN",0) == 1;
                user.isGuiTin = jObject.optInt("BO_PHAN_GUI_TIN",0) == 1;
                user.isThuKy = jObject.optInt("BO_PHAN_THU_KY",0) == 1;
                user.maDonViChuQuan = jObject.optString("MA_DON_VI_CHU_QUAN","");
                user.maLoaiDonVi = jObject.optString("MA_LOAI_DON_VI","");
                user.maDinhDanhCanBo = jObject.optString("MA_DINH_DANH_CB","");
                user.ngaySinh = jObject.optString("NGAY_SINH","");
                user.ID = jObject.optString("MA_CAN_BO");
                user.maChucVu = jObject.optString("MA_CHUC_VU","");
                user.isDangVien = jObject.optInt("DANG_VIEN",0) == 1;
                user.isDoanVien = jObject.optInt("DOAN_VIEN",0) == 1;
                user.maDonVi = jObject.optString("MA_DON_VI","");
                user.hoTen = jObject.optString("HO_TEN","");
                user.stt = jObject.optString("STT","");
                user.isLanhDao = jObject.optInt("LANH_DAO",0) == 1;
                user.maTo = jObject.optString("MA_TO","");
                user.gioiTinh = jObject.optString("GIOI_TINH","");
                user.name = jObject.optString("TEN","");
                user.maPhapChe = jObject.optString("PHAP_CHE","");
                user.maTrangThai = jObject.optString("TRANG_THAI","");
                user.taiKhoan = jObject.optString("TAI_KHOAN","");
                user.maTonGiao = jObject.optString("MA_TON_GIAO","");
                user.maTrinhDo = jObject.optString("MA_TRINH_DO","");
                user.isVanThu = jObject.optInt("VAN_THU",0) == 1;
                // True only when the domain exactly equals one fixed domain code.
                user.isHaGiang=("office-unit.example".equals(user.domain));
                user.lichCongTac = jObject.optInt("LICH_CONG_TAC",0);
                user.DUYET_XLC = jObject.optInt("DUYET_XLC",0);
                user.MA_TINH = jObject.optString("MA_TINH","");
                user.CHI_DAO = jObject.optInt("CHI_DAO",0);
                user.SDT_KY_SO = jObject.optString("SDT_KY_SO");
                // A missing or empty MOBILE_PKI_TYPE falls back to GOV.
                if (jObject.optString("MOBILE_PKI_TYPE").isEmpty()){
                    user.MOBILE_PKI_TYPE = "GOV";
                    Log.d("PkiType10","aaaa");
                }else{
                    user.MOBILE_PKI_TYPE = jObject.optString("MOBILE_PKI_TYPE");
                    Log.d("PkiType2","BBBBB");
                }

                // The remember box decides whether credentials are kept for the next auto-login;
                // the full user record is saved separately.
                user.saveLogin(getBaseContext(), checkBoxRememberPassword.isChecked());
                user.save(LoginActivity.this.getBaseContext());
                checkPlayServices();
            } catch (Exception err) {
                // Any parse failure lands here: the login is marked as failed and the generic
                // message is shown.
                isLogin = false;
                Log.e(TAG, "login: "+err.toString());
                Log.e(TAG, "login: "+result);
                Util.showMessage(LoginActivity.this,R.string.msg_login_failed);
            }
            if (isLogin) {
                // FLAG_ACTIVITY_NEW_TASK goes with starting from the base context, and finish
                // removes the login screen from the back stack.
                Intent it = new Intent(LoginActivity.this.getBaseContext(), MainActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(it);
                finish();
            }
            else {
                (new LoadJsonTask(LoginActivity.this, loadProvince)).execute(new String[]{Constant.LOAD_VNPT});
                findViewById(R.id.layout_login).setVisibility(View.VISIBLE);
                Log.d("AutoLogin",user.toString());
            }

        }
    }
}
