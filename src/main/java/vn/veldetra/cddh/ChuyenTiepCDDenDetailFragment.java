/*
 * Lets the user forward a direction item to chosen staff members. Three lookups in a chain fill a
 * unit spinner, a team spinner and a staff list, and the ticked staff are posted to the server.
 * onCreateView starts the unit load; picking a unit loads its teams, and picking a team loads its
 * staff. Each load goes through LoadJsonTask with one of the three LoadCallBack fields, which
 * clear and refill the list behind the matching adapter. CanBoViAdapter reports each tick to
 * onMethodCallback, which keeps dsnguoinhanDaChon; every load callback empties it, so only people
 * ticked since the last reload are sent. The send button posts their codes on a worker thread and
 * reports back on the main thread.
 */
package vn.veldetra.cddh;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.veldetra.adapter.CheckBoxAdapter;
import vn.veldetra.adapter.ProcessAdapter;
import vn.veldetra.bean.User;
import vn.veldetra.common.IOUtils;
import vn.veldetra.common.LoadCallBack;
import vn.veldetra.common.LoadJsonTask;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.util.Constant;
import vn.veldetra.vanban.VanBan;

/**
 * Implements the adapter callback so that the staff list built in onCreateView, which receives
 * this fragment as its listener, can report each checkbox change to onMethodCallback.
 */
public class ChuyenTiepCDDenDetailFragment extends BaseFragment
        implements CanBoViAdapter.DCanBoNhanAdapterCallback  {

    private LinearLayout chooseReceiverLayout;
    private Button btnKySo;
    ProcessAdapter adapterProcess;
    public static final int VB_DEN_CHUA_XL = 0;
    public static final int VB_DEN_DANG_XL = 1;
    public static final int VB_DEN_DA_XL = 2;
    private static final int PROCESS_HA_GIANG = 4;
    public static final int PROCESS = 0;
    public static final int VIEW = 1;
    public static final int UPDATE = 2;
    int dataType;
    public int maykien;

    private Spinner spinnerProvince, spinnerOrg;
    private String maCV,ma_xu_ly_ct;
    ArrayAdapter adapterProvince,adapterOrg;
    String machidao;
    public int type;
    private String strDomain;
    private CanBoViAdapter donvinhanOrgAdapter;
    private CanBoViAdapter donvinhanDaChonAdapter;

    CheckBoxAdapter adapterPerson;
    Spinner spinnerStatus;
    TextView txt1, txt2, txt3, txt4, txt5;
    Button btn_chuyen, bt_quaylai, btn_chuyentiep;
    EditText edut_noidung;

    CanBoViAdapter dscanboAdapter;
    //listview
    ListView listview;
    /**
     * The adapters are built on these list objects, so the load callbacks clear and refill them in
     * place; for ArrayAdapter, assigning a new list here would leave the spinner still showing the
     * old one.
     */
    List listProcess = new ArrayList<DsDonVi>();
    List listProcess_PTo = new ArrayList<DsDonVi>();
    /**
     * Holds the staff of the selected team and is passed to the staff list adapter; its runtime
     * type is ArrayList, so the cast to ArrayList in onCreateView succeeds.
     */
    List listProcess_canbo = new ArrayList<DsDonViNhan>();

    String link;
    String jsonTag;

    String link_ct;
    String jsonTag_ct;
    String link_to;
    String jsonTag_to;

    private Button btChuyenVT, btChuyenLD, btChuyenCV, btXem;

    private int flagAction = 0;

    List listtrangthai = new ArrayList();
    List tempDonViNhan = new ArrayList();

    private ArrayList<DsDonViNhan> dsnguoinhanOrg = new ArrayList<>();
    /**
     * Staff the user has ticked, in the order they were ticked, with no repeats. onMethodCallback
     * adds to and removes from it, each of the three load callbacks clears it, and the send button
     * reads it.
     */
    private ArrayList<DsDonViNhan> dsnguoinhanDaChon = new ArrayList<>();

    /**
     * The singleton is taken when the fragment is constructed; the POST body reads its domain and
     * staff code from this reference.
     */
    User user = User.getInstance();

VanBan vanBan;
    /**
     * Stores the given document in the new fragment's vanBan field and returns the fragment.
     */
    public static ChuyenTiepCDDenDetailFragment newInstance(VanBan vanBan) {
        ChuyenTiepCDDenDetailFragment fragment = new ChuyenTiepCDDenDetailFragment();
        fragment.vanBan = vanBan;
        return fragment;

    }

    /**
     * Evaluates to the runtime class's simple name; the three load callbacks use it as the log tag
     * when parsing fails.
     */
    final String TAG = getClass().getSimpleName();


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chuyentiep_cddh, container, false);
        // The arguments must be set before the view is created, because the bundle is used
        // directly. The value under "ma_xu_ly_ct" is later sent as maXuLy.
        Bundle bundle = getArguments();
        maCV = bundle.getString("ma_chi_dao");
        ma_xu_ly_ct =bundle.getString("ma_xu_ly_ct");
        TextView title = (TextView) view.findViewById(R.id.VBTitle);
        strDomain = User.getInstance().domain;

        title.setText("Cập nhật chỉ đạo");
        edut_noidung     = (EditText) view.findViewById(R.id.edit_noidung);
        spinnerStatus    = (Spinner)  view.findViewById(R.id.spn_trangthai);
        bt_quaylai       = (Button)   view.findViewById(R.id.bt_quaylai_ct);
        btn_chuyen       = (Button)   view.findViewById(R.id.bt_chuyen);
        listview         = (ListView)      view.findViewById(R.id.listAssign_xuly);
        spinnerOrg       = (Spinner)       view.findViewById(R.id.ddProvinceLever1);
        spinnerProvince  = (Spinner)       view.findViewById(R.id.ddProvince);

        // Fills the two placeholders in the unit-list URL with the current user's unit code and
        // domain; the response is expected to wrap its rows under the key stored in jsonTag.
        link = Constant.LIST_DON_VI_LICH.replace("{MA_DV}", User.getInstance().maDonVi).replace("{MA_DINH_DANH}", User.getInstance().domain);
        jsonTag = "DM_DON_VI";
        // The unit list arrives asynchronously in loadList; until then the unit spinner's list is
        // empty.
        new LoadJsonTask(getActivity(), loadList).execute(link);

        // nút đóng form
        bt_quaylai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.popToFragment(ChiTietVBCDDenDetailFragment.class);

            }
        });

        // nút chuyển tiếp
        btn_chuyen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String chuoi = "";
                Log.d("dsnguoinhanDaChon", dsnguoinhanDaChon.toString());
                // Joins the ticked codes with a trailing separator. For two ticked people with
                // codes a and b this gives "a;b;", and the substring below trims it to "a;b".
                for (DsDonViNhan nhan: dsnguoinhanDaChon ) {
                    chuoi = chuoi + nhan.getMadinhdanh() + ";";
                }

                // An empty result means nobody is ticked, so only a toast is shown and no request
                // is made.
                if (chuoi.equalsIgnoreCase("")){
                    Toast.makeText(getContext(),"Không tìm thấy danh sách cán bộ!", Toast.LENGTH_SHORT).show();
            }else {

                    Log.i("Chuoi cb nhan", chuoi.substring(0,chuoi.length()-1));
                    final String finalChuoi_ma_ctcb_nhan = chuoi.substring(0,chuoi.length()-1);
                    // The request runs on a new thread because Android does not allow network
                    // calls on the main thread; every UI change from here is posted to a
                    // main-looper Handler.
                    new Thread(new Runnable() {
                        public void run() {
                            URL url = null;
                            try {
                                url = new URL(Constant.SERVER_DOMAIN + "chuyenTiepVBDenCDDH.jsp?");
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                            HttpURLConnection connection = null;
                            try {
                                connection = (HttpURLConnection) url.openConnection();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Form body with keys D, maDinhDanh, maXuLy and listNhan. It is
                            // written as the POST body rather than appended to the URL, so the
                            // trailing question mark in the URL carries no parameters.
                            final String chuoiTimKiem = "D=" + user.domain
                                    + "&maDinhDanh=" + user.maDinhDanhCanBo
                                    + "&maXuLy=" + ma_xu_ly_ct
                                    + "&listNhan=" + finalChuoi_ma_ctcb_nhan;
                            Log.i("Chuỗi tim kiem: ",chuoiTimKiem);
                            try {
                                connection.setRequestMethod("POST");
                            } catch (ProtocolException e) {
                                e.printStackTrace();
                            }
                            // Enabling output is required before getOutputStream can send a
                            // request body.
                            connection.setDoOutput(true);

                            DataOutputStream printout = null;
                            try {
                                printout = new DataOutputStream(connection.getOutputStream());
                            } catch (IOException e) {
                                e.printStackTrace();
                                // The server can't be reached: the message of a failed forward,
                                // and nothing is sent.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(view.getContext(),"Lỗi không thể chuyển tiếp chỉ đạo!!!", Toast.LENGTH_LONG).show();
                                    }
                                });
                                return;
                            }
                            try {
                                printout.writeBytes(chuoiTimKiem);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                printout.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                printout.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            try {
                                // Only a 200 status leads to reading and parsing the body. Any
                                // other status shows the error toast and keeps this screen open.
                                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                    // Success
                                    InputStream responseStream = null;
                                    try {
                                        responseStream = connection.getInputStream();
                                    } catch (IOException e) {

                                        throw e;
                                    }
                                    BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
                                    // Toasts and fragment navigation have to run on the UI thread,
                                    // so both result branches post through this main-looper
                                    // handler.
                                    final Handler handler = new Handler(Looper.getMainLooper());

                                    String result = null;
                                    try {
                                        result = IOUtils.toString(responseStreamReader);
                                    } catch (IOException e) {
                                        // a body cut off midway goes to the failure below
                                        throw e;
                                    }
                                    Log.i("Result", result);
                                    JSONObject jsonObject = new JSONObject(result);
                                    // The value must be exactly the string OK; any other value
                                    // leads to the failure toast. A missing key makes get throw a
                                    // JSONException, which the outer catch only prints, with no
                                    // toast.
                                    if (jsonObject.get("Sections").equals("OK")) {
                                        Log.i("Chuyển tiếp xong: ","OK");
                                        handler.post(new Runnable()
                                        {

                                            public void run()
                                            {
                                                // This gets executed on the UI thread so it can safely modify Views
                                                Toast.makeText(view.getContext(),"Chuyển tiếp chỉ đạo thành công!!!", Toast.LENGTH_LONG).show();
                                                // After a successful forward, the user is taken back
                                                // to the detail screen.
                                                MainActivity.popToFragment(ChiTietVBCDDenDetailFragment.class);

                                            }
                                        }     );

                                    } else {
                                        handler.post(new Runnable()
                                        {

                                            public void run()
                                            {
                                                // This gets executed on the UI thread so it can safely modify Views
                                                Toast.makeText(view.getContext(),"Chuyển tiếp chỉ đạo không thành công!!!", Toast.LENGTH_LONG).show();
                                                // An answer other than OK also leaves this screen,
                                                // unlike the HTTP and I/O errors, which leave the
                                                // form open.
                                                MainActivity.popToFragment(ChiTietVBCDDenDetailFragment.class);

                                            }
                                        }     );
                                    }
                                } else {
                                    // The screen may have been left by now, so neither the
                                    // activity nor the fragment's context is asked for.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(view.getContext(),"Lỗi không thể chuyển tiếp chỉ đạo!!!", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            } catch (IOException e) {
                                // Covers failures to read the status or the body. The user sees
                                // the same error toast as for a non-200 status.
                                e.printStackTrace();
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(view.getContext(),"Lỗi không thể chuyển tiếp chỉ đạo!!!", Toast.LENGTH_LONG).show();
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                }
            }
        });



        // The spinner shows each unit's toString through the spinner_item layout; the list may
        // still be empty here and is filled later by loadList.
        adapterProvince = new ArrayAdapter(getActivity(), R.layout.spinner_item, listProcess);

        adapterProvince.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerProvince.setAdapter(adapterProvince);

        adapterProvince.notifyDataSetChanged();

        spinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The selected unit's getManhom value is substituted for {maDonVi} in the
                // team-list URL, so changing the unit reloads the teams.
                DsDonVi selected_id_manhom = (DsDonVi) spinnerProvince.getSelectedItem();
                Log.d("selected id dv", String.valueOf(selected_id_manhom.getManhom()));
                String ma_id_manhom = String.valueOf(selected_id_manhom.getManhom());
                Log.d("ma id dv",ma_id_manhom );
                //tải danh sách phòng/tổ
                link_ct = Constant.LIST_Phong_To_Theo_MDV.replace("{DOMAIN}", User.getInstance().domain).replace("{maDonVi}",ma_id_manhom);
                jsonTag_ct = "LIST_TO_CDDH";
                Log.v("link ct ",jsonTag_ct);
                // The teams arrive in loadListData_phongto, which also empties the current
                // selection of staff.
                new LoadJsonTask(getActivity(), loadListData_phongto).execute(link_ct);

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Dropdown phòng/tổ
        adapterOrg = new ArrayAdapter(getActivity(), R.layout.spinner_item, listProcess_PTo);
        adapterOrg.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerOrg.setAdapter(adapterOrg);

        adapterOrg.notifyDataSetChanged();

        spinnerOrg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Same chain one level down: the selected team's getManhom value fills {maTo} and
                // loads that team's staff.
                DsDonVi selected_id_manhom = (DsDonVi) spinnerOrg.getSelectedItem();
                Log.d("selected id ma to", String.valueOf(selected_id_manhom.getManhom()));
                String ma_id_manhom = String.valueOf(selected_id_manhom.getManhom());
                Log.d("ma id dv mo to",ma_id_manhom );
                //tải danh sách cán bộ theo tổ
                link_to = Constant.LIST_Can_Bo_Theo_To.replace("{DOMAIN}", User.getInstance().domain).replace("{maTo}",ma_id_manhom);
                jsonTag_to = "LIST_CB_CDDH";
                Log.v("link to ",link_to);
                new LoadJsonTask(getActivity(), loadListData_canbo).execute(link_to);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Passing this registers the fragment as the checkbox listener; flagAction is passed as 0.
        dscanboAdapter  = new CanBoViAdapter(view.getContext(),flagAction,(ArrayList) listProcess_canbo,this);
        listview.setAdapter(dscanboAdapter);
        dscanboAdapter.notifyDataSetChanged();

        return view;
    }



    LoadCallBack loadList = new LoadCallBack() {
        @Override
        public void success(JSONObject json) {
            // Clearing happens before parsing, so if parsing fails the unit list stays empty or
            // partly filled.
            listProcess.clear();
            // Reloading the units drops every ticked person, so the send button never posts people
            // picked under a previous list.
            dsnguoinhanDaChon.clear();
            Log.d("test ", json.toString());

            try {
                //get list object document
                Object obj = json.getJSONObject(jsonTag).get("Table");
                JSONArray jsonArray = new JSONArray();
                if(obj instanceof  JSONArray){//Note: must be first
                    jsonArray =  (JSONArray) obj;
                }else if(obj instanceof  JSONObject){
                    jsonArray.put(obj);
                }

                int totalDoc = jsonArray.length();

                for (int i = 0; i < totalDoc; i++) {
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    Log.d("jsonItem ", jsonItem.toString());

                    // MA_DON_VI and STT must be numeric strings. If a row fails to parse, the rows
                    // before it stay in the list, but the notify calls below are skipped and the
                    // error is only logged.
                    listProcess.add(new DsDonVi(jsonItem.getString("TEN_DON_VI"),
                            Integer.parseInt(jsonItem.getString("MA_DON_VI")),
                            Integer.parseInt(jsonItem.getString("STT"))));


                }

                Log.d("listProcess ", listProcess.toString());
                //update
                adapterProvince.notifyDataSetChanged();
                adapterOrg.notifyDataSetChanged();
                dscanboAdapter.notifyDataSetChanged();

            } catch (Exception ex) {
                Log.e(TAG,ex.toString());
            }

        }
    };

    LoadCallBack loadListData_phongto = new LoadCallBack() {
        @Override
        public void success(JSONObject json) {
            // The team list is rebuilt from scratch for each selected unit, and any ticked staff
            // are dropped.
            listProcess_PTo.clear();
            dsnguoinhanDaChon.clear();
            Log.d("test PTO ", json.toString());
            try {
                //get list object document
                Object obj = json.getJSONObject(jsonTag_ct).get("Table");
                JSONArray jsonArray = new JSONArray();
                if(obj instanceof  JSONArray){//Note: must be first
                    jsonArray =  (JSONArray) obj;
                }else if(obj instanceof  JSONObject){
                    jsonArray.put(obj);
                }

                int totalDoc = jsonArray.length();

                for (int i = 0; i < totalDoc; i++) {
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    Log.d("jsonItem ", jsonItem.toString());

                    // Uses get(...).toString(), so the name and code may come as strings or
                    // numbers. MA_TO must still parse as an integer, or the loop stops and the
                    // error is logged.
                    listProcess_PTo.add(new DsDonVi(jsonItem.get("TEN_TO").toString(),
                            Integer.parseInt(jsonItem.get("MA_TO").toString())));


                }

                Log.d("listProcess ", listProcess.toString());
                //update
                adapterOrg.notifyDataSetChanged();
                dscanboAdapter.notifyDataSetChanged();

            } catch (Exception ex) {
                Log.e(TAG,ex.toString());
            }

        }
    };

    //----lấy danh sách cán bộ theo tổ
    LoadCallBack loadListData_canbo = new LoadCallBack() {
        @Override
        public void success(JSONObject json) {
            // The staff list is replaced for each selected team. Because the selection is also
            // cleared, ticks made under a previous team are not sent.
            listProcess_canbo.clear();
            dsnguoinhanDaChon.clear();
            Log.d("test PTO ", json.toString());
            try {
                //get list object document
                Object obj = json.getJSONObject(jsonTag_to).get("Table");
                JSONArray jsonArray = new JSONArray();
                if(obj instanceof  JSONArray){//Note: must be first
                    jsonArray =  (JSONArray) obj;
                }else if(obj instanceof  JSONObject){
                    jsonArray.put(obj);
                }

                int totalDoc = jsonArray.length();

                for (int i = 0; i < totalDoc; i++) {
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    Log.d("jsonItem ", jsonItem.toString());

                    // Each row becomes a DsDonViNhan built from MA_CAN_BO and HO_TEN. A missing
                    // key throws, and the error is caught and logged below.
                    listProcess_canbo.add(new DsDonViNhan(jsonItem.get("MA_CAN_BO").toString(),
                            jsonItem.get("HO_TEN").toString()));
                }

                Log.d("listProcess_canbo ", listProcess_canbo.toString());
                //update
                dscanboAdapter.notifyDataSetChanged();

            } catch (Exception ex) {
                Log.e(TAG,ex.toString());
            }

        }
    };

    @Override
    public void onMethodCallback(DsDonViNhan person, int checked) {

        Log.d("flag", "" + checked);
        Log.d("xx receiver", person.getTendonvi());
        if (checked == 1) {
            //chon
            Log.d("flag", "" + checked);
            Log.d("xx receiver", person.getMadinhdanh());
            // indexOf compares with equals, so ticking the same person twice still leaves one
            // entry. For example, tick A, tick A again, then tick B gives the list [A, B].
            int indexx = dsnguoinhanDaChon.indexOf(person);
            Log.d("flag", checked + " " + indexx);
            if (indexx == -1) {
                dsnguoinhanDaChon.add(person);
            }

            Log.d("size selected", "" + dsnguoinhanDaChon.size());
        }
        //ko chon
        if (checked == 0) {

            int indexx = dsnguoinhanDaChon.indexOf(person);
            Log.d("flag", checked + " " + indexx);
            // Clearing a person who is not in the list finds index -1 and does nothing; otherwise
            // the first equal entry is removed, so [A, B] becomes [B] when A is cleared.
            if (indexx != -1) {
                DsDonViNhan person1 = dsnguoinhanDaChon.get(indexx);
                dsnguoinhanDaChon.remove(person1);
            }

            Log.d("size selected", "" + dsnguoinhanDaChon.size());

        }
        Log.d("dsnguoinhanDaChon", dsnguoinhanDaChon.toString());
    }
}
