/*
 * Lets the signed-in user edit their profile and send the changes to the server. When the view is
 * built, the form is filled from the shared User, the gender spinner gets a fixed local list, and
 * four LoadSpinner tasks fetch the lookup lists and preselect the user's current codes. Picking a
 * photo from the gallery stores its file path and name in fragment fields, which UpdateTask reads
 * later. UpdateTask reads the form on the UI thread, uploads the photo first if one was picked,
 * then sends the update request. Only an "OK" reply copies the edited values back into the shared
 * User.
 */
package vn.veldetra.qlvbdh;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.veldetra.bean.Status;
import vn.veldetra.bean.User;
import vn.veldetra.util.Constant;
import vn.veldetra.util.Progress;
import vn.veldetra.util.Util;

/**
 * Profile edit screen whose state lives partly in its views and partly in the imgPath and
 * imageFileName fields, which link the gallery result to the later upload.
 */
public class UserUpdateFragment extends BaseFragment {


    ImageView imgUser;
    EditText txtNgaySinh, txtFullName, txtNgayVaoNganh, txtCMT, txtDiaChi, txtNgayVaoDang, txtNgayCapCMT, txtQueQuan, txtMobile, txtEmail, txtName,
            txtNoiSinh,txtNoiCap;
    Button btnUpdate;
    CheckBox chkDoanVien, chkDangVien;
    Spinner spinnerDanToc, spinnerChucVu, spinnerTonGiao, spinnerTrinhDo, spinnerGender;
    /**
     * Request code passed to startActivityForResult; onActivityResult ignores any result whose
     * code differs.
     */
    private static int RESULT_LOAD_IMG = 1;
    /**
     * Absolute file path of the picked photo, set only after a successful pick; UpdateTask uploads
     * only when it is non-empty.
     */
    private String imgPath;
    User user;
    /**
     * Last path segment of imgPath; it is sent both as the hinhanh update parameter and as the
     * uploaded file's name.
     */
    private String imageFileName;
    final String TAG = getClass().getSimpleName();
    /**
     * The position in this array doubles as the gender code: index 0 is sent and stored as "0" and
     * index 1 as "1".
     */
    String[] itemsSex = new String[]{"Nam", "Nữ"};

    /**
     * Holds the User singleton, so a successful save changes the same object that other screens
     * read.
     */
    public UserUpdateFragment() {
        user = User.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_update, container, false);
        this.imgUser = (ImageView) view.findViewById(R.id.imgUser_Update);
        // Opens the system picker over external image storage; the chosen item comes back through
        // onActivityResult with RESULT_LOAD_IMG.
        this.imgUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(galleryIntent, RESULT_LOAD_IMG);
            }
        });
        txtNgaySinh = (EditText) view.findViewById(R.id.txtNgaySinh_update);
        this.txtNgaySinh.setInputType(InputType.TYPE_NULL);//disables  soft keyboard
        this.txtFullName = (EditText) view.findViewById(R.id.txtFullName_update);
        this.txtNgayVaoNganh = (EditText) view.findViewById(R.id.txtNgayVaoNganh_update);
        this.txtNgayVaoNganh.setInputType(InputType.TYPE_NULL);//disables  soft keyboard
        this.txtCMT = (EditText) view.findViewById(R.id.txtCMTND_update);
        this.txtNoiCap = (EditText) view.findViewById(R.id.txtCMTND_Add);
        this.txtDiaChi = (EditText) view.findViewById(R.id.txtDiaChi_update);
        this.txtNgayVaoDang = (EditText) view.findViewById(R.id.txtNgayVaoDang_update);
        this.txtNgayVaoDang.setInputType(InputType.TYPE_NULL);//disables  soft keyboard
        this.txtNgayCapCMT = (EditText) view.findViewById(R.id.txtCMTND_Ngay_update);
        this.txtNgayCapCMT.setInputType(InputType.TYPE_NULL);
        this.chkDangVien = (CheckBox) view.findViewById(R.id.chkDangVien_Update);
        this.chkDoanVien = (CheckBox) view.findViewById(R.id.chkDoanVien_Update);
        this.txtQueQuan = (EditText) view.findViewById(R.id.txtQueQuan_update);
        this.txtMobile = (EditText) view.findViewById(R.id.txtMobile_update);
        this.txtEmail = (EditText) view.findViewById(R.id.txtEmail_update);
        this.txtName = (EditText) view.findViewById(R.id.txtName_update);
        this.txtNoiSinh = (EditText) view.findViewById(R.id.txtNoiSinh_update);
        this.btnUpdate = (Button) view.findViewById(R.id.btnUpdateUserInfor);
        // Each tap starts a fresh UpdateTask, because an AsyncTask instance can be executed only
        // once.
        this.btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new UpdateTask().execute();
            }
        });

        //Bind du lieu
        this.txtFullName.setText(user.hoTen);
        this.txtName.setText(user.name);
        this.txtNgaySinh.setText(user.ngaySinh);
        this.txtNoiSinh.setText(user.noiSinh);
        this.txtDiaChi.setText(user.diaChi);
        this.txtQueQuan.setText(user.queQuan);
        this.txtMobile.setText(this.user.diDong);
        this.txtCMT.setText(this.user.CMT);
        this.txtNgayCapCMT.setText(this.user.ngayCapCMT);
        this.txtNoiCap.setText(user.noiCapCMT);
        this.txtNgayVaoDang.setText(this.user.ngayVaoDang);
        this.txtNgayVaoNganh.setText(this.user.ngayVaoNganh);
        this.txtEmail.setText(user.email);

        chkDoanVien.setChecked(user.isDoanVien);
        chkDangVien.setChecked(user.isDangVien);

        spinnerChucVu = (Spinner) view.findViewById(R.id.ddChucVu);
        spinnerTonGiao = (Spinner) view.findViewById(R.id.ddTonGiao);
        spinnerTrinhDo = (Spinner) view.findViewById(R.id.ddTrinhDo);
        spinnerDanToc = (Spinner) view.findViewById(R.id.ddDanToc);
        spinnerGender = (Spinner) view.findViewById(R.id.ddGioTinh);

        ArrayAdapter<String> sexArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, itemsSex);
        sexArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGender.setAdapter(sexArrayAdapter);
        // Any value other than "1", including null, leaves the default first entry selected.
        if ("1".equals(user.gioiTinh)) spinnerGender.setSelection(1);

        // Each lookup list is fetched on its own task together with the user's current code, e.g.
        // SERVER_DOMAIN + "list.jsp?D=<domain>&ltype=chucvu" for positions; the spinner stays
        // empty until that task's onPostExecute sets its adapter.
        new LoadSpinner(spinnerChucVu, user.maChucVu).execute(Constant.SERVER_DOMAIN + "list.jsp?D=" + this.user.domain + "&" + "ltype=chucvu");
        new LoadSpinner(spinnerDanToc, this.user.maDanToc).execute(Constant.SERVER_DOMAIN + "list.jsp?D=" + this.user.domain + "&" + "ltype=dantoc");
        new LoadSpinner(spinnerTonGiao, this.user.maTonGiao).execute(Constant.SERVER_DOMAIN + "list.jsp?D=" + this.user.domain + "&" + "ltype=tongiao");
        new LoadSpinner(spinnerTrinhDo, this.user.maTrinhDo).execute(Constant.SERVER_DOMAIN + "list.jsp?D=" + this.user.domain + "&" + "ltype=trinhdo");
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on this fragment's own request, a confirmed pick and a non-null intent; a
        // cancelled pick keeps any earlier photo.
        if (requestCode == RESULT_LOAD_IMG && resultCode == Activity.RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            // Resolves the content URI to a file path through the MediaStore DATA column, because
            // the upload later decodes the picture by path.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String path = cursor.getString(columnIndex);
            cursor.close();
            // a picture with no file on the device (e.g. kept by a cloud provider) cannot be sent
            if (path == null) {
                Util.showMessage(getActivity(), R.string.error);
                return;
            }
            imgPath = path;

            // Decodes at full size only for the on-screen preview; the upload decodes the file
            // again with subsampling.
            Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
            this.imgUser.setImageBitmap(bitmap);
            // Keeps the text after the last slash, e.g. "/storage/emulated/0/DCIM/a.jpg" gives
            // "a.jpg".
            String strSplit[] = imgPath.split("/");
            this.imageFileName = strSplit[strSplit.length - 1];
        }
    }


    /**
     * Fills one spinner from a server lookup list and selects the entry whose code matches
     * current; each instance shows its own progress indicator and dismisses it when done.
     */
    class LoadSpinner extends AsyncTask<String, Void, String> {

        Progress progress;
        Spinner spinner;
        String current;

        LoadSpinner(Spinner spinner, String current) {
            this.spinner = spinner;
            this.current = current;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request, so the indicator is visible while
            // doInBackground waits on the network.
            this.progress = Progress.show(getActivity());
        }

        @Override
        protected String doInBackground(String... params) {
            Log.i("Link", params[0]);
            return Util.httpGet(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Starts empty so that a failed request or a bad reply still yields an adapter, only
            // with no entries.
            List<vn.veldetra.bean.Status> lst = new ArrayList<vn.veldetra.bean.Status>();
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject sections = jsonObject.getJSONObject("Sections");
                JSONObject jdm = sections.getJSONObject("DM");
                // Table can be an array for many rows or a bare object for one; a single object is
                // wrapped, e.g. {"MA":"02",...} becomes a one-element array, so the loop below
                // handles both.
                Object objTable = jdm.get("Table");
                JSONArray Aitems = new JSONArray();
                if (objTable instanceof JSONArray) {
                    Aitems = (JSONArray) objTable;
                } else if (objTable instanceof JSONObject) {
                    Aitems.put((JSONObject) objTable);
                }
                int count = Aitems.length();
                for (int i = 0; i < count; i++) {
                    JSONObject c = Aitems.getJSONObject(i);

                    vn.veldetra.bean.Status item = new vn.veldetra.bean.Status();
                    // optString returns "" for an absent key, so ma is never null and the
                    // equalsIgnoreCase below cannot fail on it.
                    item.ma = c.optString("MA");
                    item.ten = c.optString("TEN");
                    item.tenKhongDau = c.optString("TEN_NOSIGN");

                    lst.add(item);
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
            ArrayAdapter<vn.veldetra.bean.Status> listArrayAdapter = new ArrayAdapter<vn.veldetra.bean.Status>(getActivity(), R.layout.spinner_item, lst);
            listArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(listArrayAdapter);
            // Selects the first row whose code matches, ignoring case, e.g. current "kinh" matches
            // ma "KINH"; with no match the spinner keeps its default first entry.
            for (int i = 0; i < lst.size(); i++) {
                vn.veldetra.bean.Status msv = lst.get(i);
                if (msv.ma.equalsIgnoreCase(this.current)) {
                    this.spinner.setSelection(i);
                    break;
                }
            }
            this.progress.dismiss();
        }
    }


    class UpdateTask extends AsyncTask<Void, Void, String> {
        /**
         * Values read in onPreExecute are kept in fields so onPostExecute can write the same
         * submitted values back to User.
         */
        String updateUrl = "", dantoc, tongiao, chucvu, trinhdo, hoten, ten, ngaysinh;

        @Override
        protected void onPreExecute() {
            // Reads every view here, on the UI thread, because doInBackground must not touch
            // views.
            progress = Progress.show(getActivity());
            hoten = txtFullName.getText().toString();
            ten = txtName.getText().toString();
            String noisinh = txtNoiSinh.getText().toString();
            String diachi = txtDiaChi.getText().toString();
            String quequan = txtQueQuan.getText().toString();
            String didong = txtMobile.getText().toString();
            String email = txtEmail.getText().toString();
            ngaysinh = txtNgaySinh.getText().toString();
            String cmnd = txtCMT.getText().toString();
            String ngaycap = txtNgayCapCMT.getText().toString();
            String noicap = txtNoiCap.getText().toString();
            String ngayvaodang = txtNgayVaoDang.getText().toString();
            String ngayvaonganh = txtNgayVaoNganh.getText().toString();

            // Each lookup spinner must hold a selected Status item from LoadSpinner for these
            // casts to give a code.
            dantoc = ((vn.veldetra.bean.Status) spinnerDanToc.getSelectedItem()).ma;
            tongiao = ((vn.veldetra.bean.Status) spinnerTonGiao.getSelectedItem()).ma;
            trinhdo = ((vn.veldetra.bean.Status) spinnerTrinhDo.getSelectedItem()).ma;
            chucvu = ((vn.veldetra.bean.Status) spinnerChucVu.getSelectedItem()).ma;
            // The landline number is not on the form; the stored value is sent back unchanged.
            String dienthoai = user.dienThoai;

            try {
                updateUrl = Constant.SERVER_DOMAIN + "user.jsp";
                StringBuilder builder = new StringBuilder();
                // Domain, user id and the update type lead the query; the photo name is added only
                // when a photo was picked in this screen.
                builder.append("?D=" + user.domain + "&uid=" + user.ID + "&type=update");

                if (imageFileName != null && imageFileName.length() > 0)
                    builder.append("&hinhanh=" + URLEncoder.encode(imageFileName, "UTF-8"));

                // Free-text fields are URL-encoded in UTF-8 so spaces and Vietnamese letters
                // survive the query string; the lookup codes and flags are appended as they are.
                builder.append("&hoten=" + URLEncoder.encode(hoten, "UTF-8")
                        + "&ten=" + URLEncoder.encode(ten, "UTF-8")
                        + "&noisinh=" + URLEncoder.encode(noisinh, "UTF-8")
                        + "&diachi=" + URLEncoder.encode(diachi, "UTF-8")
                        + "&quequan=" + URLEncoder.encode(quequan, "UTF-8")
                        + "&dienthoai=" + URLEncoder.encode(dienthoai, "UTF-8")
                        + "&didong=" + URLEncoder.encode(didong, "UTF-8")
                        + "&email=" + URLEncoder.encode(email, "UTF-8")
                        + "&ngaysinh=" + URLEncoder.encode(ngaysinh, "UTF-8")
                        + "&cmnd=" + URLEncoder.encode(cmnd, "UTF-8")
                        + "&ngaycap=" + URLEncoder.encode(ngaycap, "UTF-8")
                        + "&noicap=" + URLEncoder.encode(noicap, "UTF-8")
                        + "&ngayvaodang=" + URLEncoder.encode(ngayvaodang, "UTF-8")
                        + "&ngayvaonganh=" + URLEncoder.encode(ngayvaonganh, "UTF-8")
                        + "&dantoc=" + dantoc
                        + "&tongiao=" + tongiao
                        + "&trinhdo=" + trinhdo
                        + "&chucvu=" + chucvu
                        + "&gioitinh=" + spinnerGender.getSelectedItemPosition()
                        + "&doanvien=" + (chkDoanVien.isChecked() ? "1" : "0")
                        + "&dangvien=" + (chkDangVien.isChecked() ? "1" : "0"));
                updateUrl = updateUrl + builder.toString();
                Log.i(TAG, updateUrl);
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // The photo upload runs before the profile update, on the same background thread, so
            // the update is sent only after the upload request has returned.
            if (imgPath != null && imgPath.length() > 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Asks the decoder to subsample, which gives a much smaller bitmap than the
                // full-size preview and keeps the Base64 text short enough to send in a query
                // string.
                options.inSampleSize = 3;
                Bitmap imgBitmap = BitmapFactory.decodeFile(imgPath, options);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Re-encodes as JPEG at quality 100 whatever format the picked file had, then
                // turns the bytes into Base64 text.
                imgBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] byteArrayImage = baos.toByteArray();
                String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
                String endpoint = Constant.SERVER_DOMAIN + "uploadimage.jsp";
                try {
                    imageFileName = URLEncoder.encode(imageFileName, "UTF-8");
                    // Base64 output contains "+", "/", "=" and line breaks, which URL encoding
                    // turns into escapes, e.g. "+" becomes "%2B".
                    encodedImage = URLEncoder.encode(encodedImage, "UTF-8");
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                }
                endpoint += "?name=" + imageFileName + "&encodedstr=" + encodedImage + "&D=" + user.domain + "&uid=" + user.ID;
                Log.i(TAG, endpoint);
                String result = Util.httpGet(endpoint);
                Log.i(TAG, result);
            }

            // The update response is returned to onPostExecute even when the upload failed.
            return Util.httpGet(updateUrl);
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Success is judged only by the trimmed "Sections" value equalling "OK" in any
                // case; a null or non-JSON response throws and shows the generic error.
                String result = jsonObject.optString("Sections").trim();
                if ("OK".equalsIgnoreCase(result)) {
                    Util.showMessage(getActivity(), R.string.save_success);
                    // The shared User is changed only after the server accepts the update, so a
                    // rejected save leaves the cached profile as it was.
                    user.ngaySinh = ngaysinh;
                    user.maChucVu = chucvu;
                    user.isDangVien = chkDangVien.isChecked();
                    user.maDanToc = dantoc;
                    user.isDoanVien = chkDoanVien.isChecked();
                    user.hoTen = hoten;
                    user.name = ten;
                    // Stores the spinner position as text, matching the "1" test used when the
                    // form is filled.
                    user.gioiTinh = spinnerGender.getSelectedItemPosition() + "";
                    user.maTonGiao = tongiao;
                    user.maTrinhDo = trinhdo;
                    // These fields are read from the views again here rather than from values
                    // captured in onPreExecute, so edits typed while the request ran would be
                    // stored locally.
                    user.noiSinh = txtNoiSinh.getText().toString();
                    user.diaChi = txtDiaChi.getText().toString();
                    user.queQuan = txtQueQuan.getText().toString();
                    user.diDong = txtMobile.getText().toString();
                    user.email = txtEmail.getText().toString();
                    user.CMT = txtCMT.getText().toString();
                    user.ngayCapCMT = txtNgayCapCMT.getText().toString();
                    user.noiCapCMT = txtNoiCap.getText().toString();
                    user.ngayVaoDang = txtNgayVaoDang.getText().toString();
                    user.ngayVaoNganh = txtNgayVaoNganh.getText().toString();
                } else {
                    Util.showMessage(getActivity(), R.string.save_error);
                }

            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
                Util.showMessage(getActivity(), R.string.error);
            }
            // Dismissed after both paths, including the exception path, so the indicator does not
            // stay on screen after a failure.
            progress.dismiss();
        }
    }

}
