/*
 * Lets the user forward an outgoing document to one recipient and reports whether the server
 * accepted it. The type field picks the screen title, the lists to load and the transfer URL
 * template that the send button fills. For the two staff types, the room list loads first, and
 * each chosen room reloads the person list. The other types load people straight from linkPerson.
 * Both loads go through LoadJsonTask with the loadListPhong or loadListPerson callback, and the
 * button hands the transfer URL and a notification URL to ChuyenTask, which returns to
 * VBDiFragment on success.
 */
package vn.veldetra.vanban;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.veldetra.bean.DonVi;
import vn.veldetra.bean.Person;
import vn.veldetra.bean.User;
import vn.veldetra.common.Common;
import vn.veldetra.common.LoadCallBack;
import vn.veldetra.common.LoadJsonTask;
import vn.veldetra.firebase.FirebaseModel_data;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.util.Constant;
import vn.veldetra.util.Progress;
import vn.veldetra.util.Util;

/**
 * Create this through newInstance and set type on the result before the view is built, because
 * onCreateView reads type once to choose the labels and the lists to load.
 */
public class VBDiChuyenFragment extends BaseFragment {
    final String TAG = getClass().getSimpleName();
    /**
     * Mode codes for type. Since type is an int field whose default is 0, a fragment whose type is
     * never set behaves as CHUYEN_CV.
     */
    public static final int CHUYEN_CV = 0;
    public static final int CHUYEN_LD = 1;
    public static final int CHUYEN_VT = 2;
    public static final int CHUYEN_CV_UPDATE = 3;
    public static final int CHUYEN_LD_UPDATE = 4;
    /**
     * Read in onCreateView and again on each click, so changing it after the view exists changes
     * the URL that is sent but not the labels or the lists already loaded.
     */
    public int type;

    /**
     * These lists back the two spinners through adapterPhong and adapterPerson. The load callbacks
     * change them in place and then notify the adapters, so they must stay the same list objects.
     */
    List listPhong = new ArrayList<>();
    List listPerson = new ArrayList<>();

    ArrayAdapter adapterPhong;
    ArrayAdapter adapterPerson;

    /**
     * The current recipient. loadListPerson sets it to the first entry, the picker sets it on
     * selection, and the button overwrites it from the picker. It is null until a non-empty person
     * list arrives.
     */
    Person person;
    /**
     * The document being forwarded, set only by newInstance. Its maCongVan and linkCongVan fill
     * {MA_CV} and {FILE_DK} in every transfer URL.
     */
    VanBan vanBan;

    User user = User.getInstance();

    /**
     * The person-list URL for the leader and clerk types. The staff types leave it empty and build
     * their person URL from the chosen room instead.
     */
    String linkPerson = "";
    /**
     * The JSON key under which loadListPerson finds the rows, so it must match the list requested,
     * e.g. LIST_LANH_DAO for the leader list.
     */
    String personTag = "";

    /**
     * Rebuilt from the type's template on each click and passed to ChuyenTask as its first URL.
     */
    String linkChuyen = "";
    private DatabaseReference dbFirebase;

    /**
     * The document is kept in a field rather than in the arguments Bundle, and type is left for
     * the caller to set on the returned instance.
     */
    public static VBDiChuyenFragment newInstance(VanBan van) {
        VBDiChuyenFragment frm = new VBDiChuyenFragment();
        frm.vanBan = van;
        return frm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vbdi_chuyen, container, false);

        TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
        TextView phongText = (TextView) view.findViewById(R.id.phong_text);
        TextView nguoiNhanText = (TextView) view.findViewById(R.id.nguoi_nhan_text);
        EditText yKien = (EditText) view.findViewById(R.id.y_kien_index);

        // Each case sets the labels and personTag. The leader and clerk cases also hide the room
        // row ln1 and fill linkPerson from the user's unit codes. The staff cases leave linkPerson
        // empty because their people are fetched per room.
        switch (type) {
            case CHUYEN_CV:
                txtTitle.setText("Chuyển lại cho nhân viên chỉnh sửa!");
                phongText.setText("Chọn phòng/tổ:");
                nguoiNhanText.setText("Chọn người nhận:");
                personTag = "LIST_CHUYEN_VIEN";
                break;

            case CHUYEN_LD:
                txtTitle.setText("Chuyển lãnh đạo khác phê duyệt!");
                nguoiNhanText.setText("Chọn lãnh đạo:");
                view.findViewById(R.id.ln1).setVisibility(View.GONE);
                // String.replace throws NullPointerException for a null replacement, so each user
                // code used here must be set before this view is built.
                linkPerson = Constant.LIST_LANH_DAO.replace("{MA_DV}", user.maDonVi)
                        .replace("{MA_DV_CQ}", user.maDonViChuQuan)
                        .replace("{MA_LOAI_DV}", user.maLoaiDonVi)
                        .replace("{MA_DINH_DANH}", user.domain);
                personTag = "LIST_LANH_DAO";
                break;

            case CHUYEN_VT:
                txtTitle.setText("Chuyển văn thư phát hành!");
                view.findViewById(R.id.ln1).setVisibility(View.GONE);
                nguoiNhanText.setText("Chọn văn thư nhận:");
                // The clerk case also hides row ln3 and prefills the opinion, so the field marked
                // required below starts filled.
                view.findViewById(R.id.ln3).setVisibility(View.GONE);
                yKien.setText("Đã duyệt");
                linkPerson = Constant.LIST_VAN_THU.replace("{MA_DV}", user.maDonVi)
                        .replace("{MA_DV_CQ}", user.maDonViChuQuan)
                        .replace("{MA_LOAI_DV}", user.maLoaiDonVi)
                        .replace("{MA_DINH_DANH}", user.domain);
                personTag = "LIST_VAN_THU";
                break;

            case CHUYEN_CV_UPDATE:
                txtTitle.setText("Cập nhật cán bộ khác đóng góp ý kiến!");
                phongText.setText("Chọn phòng/tổ:");
                nguoiNhanText.setText("Chọn người nhận:");
                personTag = "LIST_CHUYEN_VIEN";
                break;

            case CHUYEN_LD_UPDATE:
                txtTitle.setText("Cập nhật lãnh đạo khác phê duyệt!");
                nguoiNhanText.setText("Chọn lãnh đạo:");
                view.findViewById(R.id.ln1).setVisibility(View.GONE);
                linkPerson = Constant.LIST_LANH_DAO.replace("{MA_DV}", user.maDonVi)
                        .replace("{MA_DV_CQ}", user.maDonViChuQuan)
                        .replace("{MA_LOAI_DV}", user.maLoaiDonVi)
                        .replace("{MA_DINH_DANH}", user.domain);
                personTag = "LIST_LANH_DAO";
                break;
        }

        TextView yKienText = (TextView) view.findViewById(R.id.y_kien_text);
        yKienText.setText("Ý kiến xử lý (*):");
        yKienText.setTextColor(Color.RED);

        Spinner phong = (Spinner) view.findViewById(R.id.phong_index);
        adapterPhong = new ArrayAdapter(getActivity(), R.layout.spinner_item, listPhong);
        adapterPhong.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        phong.setAdapter(adapterPhong);
        phong.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each room selection starts a new person load for that room's maTo, and
                // loadListPerson then replaces listPerson with the result.
                DonVi dv = (DonVi) listPhong.get(i);
                new LoadJsonTask(getActivity(), loadListPerson).execute(Constant.LIST_CHUYEN_VIEN
                        .replace("{MA_TO}", dv.maTo)
                        .replace("{UID}", user.ID)
                        .replace("{MA_DINH_DANH}", user.domain)
                );
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        Spinner nguoiNhan = (Spinner) view.findViewById(R.id.nguoi_nhan_index);
        adapterPerson = new ArrayAdapter(getActivity(), R.layout.spinner_item, listPerson);
        adapterPerson.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        nguoiNhan.setAdapter(adapterPerson);
        nguoiNhan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Keeps person in step with the picker. The click handler still rereads the
                // picker, so this value is not the one the send depends on.
                person = (Person) listPerson.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        Button btChuyen = (Button) view.findViewById(R.id.bt_chuyen_dialog);
        btChuyen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker may keep its place when a room's list is reloaded, so the person it
                // shows, none for an empty list, is the recipient.
                person = (Person) nguoiNhan.getSelectedItem();
                try {
                    switch (type) {
                        case CHUYEN_CV:
                            // URLEncoder applies form encoding, so an opinion of "Đồng ý" enters
                            // {CONTENT} as %C4%90%E1%BB%93ng+%C3%BD. {FILE_GOC} is always emptied,
                            // and {FILE_DK} gets the document link.
                            linkChuyen = Constant.CHUYEN_VAN_BAN_DI_CHUYEN_VIEN
                                    .replace("{UID}", user.ID)
                                    .replace("{NGUOI_NHAN_ID}", person.ID)
                                    .replace("{MA_CV}", vanBan.maCongVan)
                                    .replace("{CONTENT}", URLEncoder.encode(yKien.getText().toString(), "UTF-8"))
                                    .replace("{FILE_GOC}", "")
                                    .replace("{FILE_DK}", vanBan.linkCongVan)
                                    .replace("{MA_DINH_DANH}", user.domain);
                            break;

                        case CHUYEN_LD:
                            linkChuyen = Constant.CHUYEN_VAN_BAN_DI_LANH_DAO
                                    .replace("{UID}", user.ID)
                                    .replace("{NGUOI_NHAN_ID}", person.ID)
                                    .replace("{MA_CV}", vanBan.maCongVan)
                                    .replace("{CONTENT}", URLEncoder.encode(yKien.getText().toString(), "UTF-8"))
                                    .replace("{FILE_GOC}", "")
                                    .replace("{FILE_DK}", vanBan.linkCongVan)
                                    .replace("{MA_DINH_DANH}", user.domain);
                            break;

                        case CHUYEN_VT:
                            // Base64.DEFAULT ends the output with a newline, which trim() removes
                            // before the value goes into the URL. Only this branch sends the
                            // opinion as Base64; the other types URL-encode it.
                            final String urlEncode = Base64.encodeToString(yKien.getText().toString().getBytes("UTF-8"), Base64.DEFAULT);
                            // {DUID} appears only in this clerk template, where it carries the
                            // user's maDinhDanhCanBo.
                            linkChuyen = Constant.CHUYEN_VAN_BAN_DI_VAN_THU
                                    .replace("{UID}", user.ID)
                                    .replace("{NGUOI_NHAN_ID}", person.ID)
                                    .replace("{MA_CV}", vanBan.maCongVan)
                                    .replace("{CONTENT}", urlEncode.trim())
                                    .replace("{FILE_GOC}", "")
                                    .replace("{FILE_DK}", vanBan.linkCongVan)
                                    .replace("{DUID}", user.maDinhDanhCanBo)
                                    .replace("{MA_DINH_DANH}", user.domain);

                            Log.d("link", linkChuyen);
                            break;

                        case CHUYEN_CV_UPDATE:
                            linkChuyen = Constant.CAP_NHAT_CHUYEN_VIEN_VBDI
                                    .replace("{UID}", user.ID)
                                    .replace("{NGUOI_NHAN_ID}", person.ID)
                                    .replace("{MA_CV}", vanBan.maCongVan)
                                    .replace("{CONTENT}", URLEncoder.encode(yKien.getText().toString(), "UTF-8"))
                                    .replace("{FILE_GOC}", "")
                                    .replace("{FILE_DK}", vanBan.linkCongVan)
                                    .replace("{MA_DINH_DANH}", user.domain);
                            break;

                        case CHUYEN_LD_UPDATE:
                            linkChuyen = Constant.CAP_NHAT_LANH_DAO_VBDI
                                    .replace("{UID}", user.ID)
                                    .replace("{NGUOI_NHAN_ID}", person.ID)
                                    .replace("{MA_CV}", vanBan.maCongVan)
                                    .replace("{CONTENT}", URLEncoder.encode(yKien.getText().toString(), "UTF-8"))
                                    .replace("{FILE_GOC}", "")
                                    .replace("{FILE_DK}", vanBan.linkCongVan)
                                    .replace("{MA_DINH_DANH}", user.domain);
                            break;
                    }
                } catch (Exception e) {
                    // Any exception while the URL is built stops the send. A null person fails at
                    // person.ID and gets the empty-recipient message, while a failed encoding or a
                    // null field of vanBan or user gets the generic error.
                    Util.showMessage(getActivity(), person == null ? R.string.mess_empty_receive : R.string.error);
                    return;
                }

                Log.d("linkChuyen di", linkChuyen);

                // The notification goes to the same recipient ID. The ID and the domain are put
                // into the query as they stand, and only the message text is encoded.
                String idNguoiNhan = person.ID;
                String noidung="";
                // The check is on the raw text, so an opinion of only spaces is sent as spaces
                // rather than replaced by the default text.
                if(yKien.getText().toString().equals("")) {
                    try {
                        noidung= URLEncoder.encode("Văn bản đến chờ duyệt", "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    try {
                        noidung= URLEncoder.encode(yKien.getText().toString(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // idtieude is fixed to vanbanden for every type. With an empty opinion, noidung
                // carries the encoded default text.
                String linkChuyen_FCM = Common.NOTIFY_SERVER + "PushMessage.ashx?macanbo="+idNguoiNhan+"&service="+user.domain+"&idtieude=vanbanden&noidung="+noidung;
                Log.d("url FCM0", linkChuyen_FCM);
                // One task sends the transfer and then the notification, and reports the transfer.
                new ChuyenTask().execute(linkChuyen, linkChuyen_FCM);

                String domain_gui = Common.SERVER_DOMAIN ;
                String lenhdomain = domain_gui.substring(0, domain_gui.length()-5);
                FirebaseModel_data fire =  new FirebaseModel_data("Văn bản đi", yKien.getText().toString().trim(), "vanbandi", user.domain);
                dbFirebase = FirebaseDatabase.getInstance().getReference();
                Log.d("vao ham push ","DuyetVBDen");
                Log.d("da vao ham push 1","DuyetVBDen");
            }
        });

        // The two staff types start from the room list. Every other type requests linkPerson directly.
        if (type == CHUYEN_CV || type == CHUYEN_CV_UPDATE) {
            // The room list needs only the unit codes, and its callback then loads the people of
            // the first room.
            new LoadJsonTask(getActivity(), loadListPhong)
                    .execute(Constant.LIST_PHONG_TO
                            .replace("{MA_DV}", user.maDonVi)
                            .replace("{MA_LOAI_DV}", user.maLoaiDonVi)
                            .replace("{MA_DINH_DANH}", user.domain));
        } else {
            new LoadJsonTask(getActivity(), loadListPerson).execute(linkPerson);
        }

        return view;
    }

    /**
     * Parses DM_PHONG.Table and appends the rows to listPhong without clearing it first. If
     * parsing fails partway, the rows already added are kept and the error is only logged.
     */
    LoadCallBack loadListPhong = new LoadCallBack() {
        @Override
        public void success(JSONObject object) {

            try {
                // A missing DM_PHONG or Table key throws here, which leaves listPhong unchanged.
                Object obj = object.getJSONObject("DM_PHONG").get("Table");
                JSONArray arr = new JSONArray();

                // A single row may arrive as a plain object rather than an array, so it is wrapped
                // into a one-element array, and both shapes then pass through the same loop.
                if (obj instanceof JSONArray)
                    arr = (JSONArray) obj;
                else if (obj instanceof JSONObject) {
                    arr.put((JSONObject) obj);
                }

                int count = arr.length();
                for (int i = 0; i < count; i++) {
                    JSONObject jo = arr.getJSONObject(i);
                    DonVi dv = new DonVi();
                    dv.name = jo.optString("TEN_TO");
                    dv.maTo = jo.optString("MA_TO");
                    dv.code = jo.optString("MA_DON_VI");
                    dv.tenKhongDau = jo.optString("TEN_TO_NOSIGN");
                    listPhong.add(dv);
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

            // Loads the people of the first room at once, so the person spinner has entries before
            // any room is chosen. An empty room list leaves the person list untouched.
            if (!listPhong.isEmpty()) {
                DonVi dv = (DonVi) listPhong.get(0);
                new LoadJsonTask(getActivity(), loadListPerson).execute(Constant.LIST_CHUYEN_VIEN
                        .replace("{MA_TO}", dv.maTo)
                        .replace("{UID}", user.ID)
                        .replace("{MA_DINH_DANH}", user.domain)
                );
            }
            adapterPhong.notifyDataSetChanged();
        }
    };

    /**
     * Clears listPerson before parsing, so a missing personTag key or a bad row leaves the list
     * empty or partly filled. Fields missing from a row become empty strings through optString.
     */
    LoadCallBack loadListPerson = new LoadCallBack() {
        @Override
        public void success(JSONObject object) {
            listPerson.clear();
            try {
                Object obj = object.getJSONObject(personTag).get("Table");
                JSONArray arr = new JSONArray();

                // E.g. {"Table":{"HO_TEN":..,"MA_CAN_BO":..}} yields exactly one Person, the same
                // as a one-element array.
                if (obj instanceof JSONArray)
                    arr = (JSONArray) obj;
                else if (obj instanceof JSONObject) {
                    arr.put((JSONObject) obj);
                }

                int count = arr.length();
                for (int i = 0; i < count; i++) {
                    JSONObject jo = arr.getJSONObject(i);
                    Person p = new Person();
                    p.name = jo.optString("HO_TEN");
                    p.ID = jo.optString("MA_CAN_BO");
                    listPerson.add(p);
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            // The first entry becomes the default recipient, so a transfer can be sent without
            // opening the picker; the send itself takes the person the picker shows.
            if (!listPerson.isEmpty())
                person = (Person) listPerson.get(0);
            adapterPerson.notifyDataSetChanged();
        }
    };

    /**
     * This runs the transfer GET off the main thread, then the notification GET given after it,
     * and reports the transfer's answer: {"Sections":"OK"} is success.
     */
    class ChuyenTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // The spinner dialog shown here stays up through both requests and is dismissed in
            // onPostExecute.
            progress = Progress.show(getActivity());
        }

        @Override
        protected String doInBackground(String... strings) {
            // The two GETs run one after the other on the worker thread. The notification is sent
            // even when the transfer failed, and its reply is only logged.
            String s = Util.httpGet(strings[0]);
            Log.i(TAG, "FCM -- " + Util.httpGet(strings[1]));
            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.i(TAG, "Chuyen VB -- " + s);

            // A reply without a Sections field gives "" from optString and shows send_error. Any
            // exception, such as a reply that does not parse as a JSON object, shows the generic
            // error.
            try {
                // The toast comes first: once popped, this screen has no activity.
                if ("ok".equalsIgnoreCase(new JSONObject(s).optString("Sections"))) {
                    Toast.makeText(getActivity(), "Đã chuyển xong!", Toast.LENGTH_LONG).show();
                    MainActivity.popToFragment(VBDiFragment.class);
                } else {
                    Util.showMessage(getActivity(), R.string.send_error);
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                Util.showMessage(getActivity(), R.string.error);
            }
            // Runs on every path, after the message or the pop.
            progress.dismiss();
        }
    }

    class ChuyenTask_FCM extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            progress = Progress.show(getActivity());
        }

        @Override
        protected String doInBackground(String... strings) {
            return Util.httpGet(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            Log.i(TAG, "Chuyen VB -- " + s);

            try {
                if (user.isLanhDao || user.isVanThu) {
                    MainActivity.popToFragment(VBDiFragment.class);
                    Toast.makeText(getActivity(), "Đã chuyển xong!", Toast.LENGTH_LONG).show();
                } else {

                    MainActivity.popToFragment(VBDiFragment.class);
                    Toast.makeText(getActivity(), "Đã chuyển xong!", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            progress.dismiss();
        }
    }
}
