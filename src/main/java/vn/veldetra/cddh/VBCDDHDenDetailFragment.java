/*
 * Loads one document's detail into editable title and content fields, lets the user pick receiving
 * units group by group, set a deadline and an SMS flag, and posts a new directive to the server.
 * onCreateView starts two background loads: the document detail through LoadDetail, and the list
 * of unit groups through LoadJsonTask into tempDonVi. Opening the receiver dialog fills a spinner
 * with those groups. Each selection loads that group's units into dsDonVi_chitiet, and ticking or
 * unticking a unit makes ChiTietDonViAdapter call onMethodCallback, which maintains
 * dsnguoinhanDaChon. The send button checks that list and the three text fields, posts them on a
 * worker thread, and reports the server's Sections code as toasts on the main thread.
 */
package vn.veldetra.cddh;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.veldetra.bean.User;
import vn.veldetra.common.IOUtils;
import vn.veldetra.common.LoadCallBack;
import vn.veldetra.common.LoadJsonTask;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.util.Constant;
import vn.veldetra.util.Progress;
import vn.veldetra.util.Util;
import vn.veldetra.vanban.VanBan;

/**
 * Every ChiTietDonViAdapter created here gets this fragment as its last constructor argument, so
 * ticks in any receiver list come back to onMethodCallback.
 */
public class VBCDDHDenDetailFragment extends BaseFragment implements ChiTietDonViAdapter.DonViNhanAdapterCallback {

    /**
     * Keeps dsnguoinhanDaChon in step with the adapters. Flag 1 adds the unit unless an equal one
     * is already there, flag 0 removes the first equal one, and any other flag changes nothing.
     * For example, ticking the same unit twice leaves one entry, and unticking it then leaves
     * none.
     */
    @Override
    public void onMethodCallback(DsChiTietDonVi donvibo, int flag) {
        Log.d("flag",""+flag);
        Log.d("xx receiver",donvibo.getTendonvi());
        if (flag == 1) {
            Log.d("flag",""+flag);
            Log.d("xx receiver",donvibo.getMadinhdanh());
            // indexOf relies on DsChiTietDonVi equality (same code), so a unit that is already
            // chosen, from an earlier load of its group too, is not added twice.
            int j = dsnguoinhanDaChon.indexOf(donvibo);
            Log.d("flag",flag+" "+j);
            if(j==-1){
                dsnguoinhanDaChon.add(donvibo);
            }
            Log.d("size selected",""+dsnguoinhanDaChon.size());
        }
        if (flag == 0) {
            int j = dsnguoinhanDaChon.indexOf(donvibo);
            Log.d("flag",flag+" "+j);
            if(j!=-1){
                // get(j) followed by remove(Object) takes out the element found at j, because
                // remove(Object) drops the first equal element, which is the one indexOf found.
                dsnguoinhanDaChon.remove(dsnguoinhanDaChon.get(j));
            }
            Log.d("size selected",""+dsnguoinhanDaChon.size());
            // Refreshes the chosen-receivers list, so an untick made inside that dialog drops its
            // row at once.
            donvinhanDaChonAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Passed unchanged as the second argument to every ChiTietDonViAdapter built here; nothing in
     * this class assigns it again.
     */
    private int flagAction = 0;
    private ChiTietDonViAdapter donvinhanOrgAdapter;
    private ChiTietDonViAdapter donvinhanDaChonAdapter;

    /**
     * Values for the public type field; the detail load compares type with CHIDAO.
     */
    public static final int XULY = 0;
    public static final int CHIDAO = 1;
    private EditText tieuDeTTDH;
    private EditText ndTTDH;
    private Button btnDownload;
    private Button addFileAttachBtn;
    private ImageButton showListFileAttachBtn;
    private ImageButton showResultListDialogImgBtn;
    private Spinner spnLoaiTTDH;
    private ArrayList<String> listSpnLoaiTTDH;
    private ImageButton btnDatePicker, btnTimePicker;
    private EditText tieuDeCDDH, ndCDDH;
    private EditText txtDate, txtTime;
    private CheckBox sendSMSCheck;
    private FloatingActionButton fabGuiTTDH;

    /**
     * Holds the current date, captured on each picker click and used as the picker's starting day.
     */
    private int mYear, mMonth, mDay, mHour, mMinute;

    private LinearLayout chooseReceiverLayout;
    String[] arr = {"Hàng điện tử", "Hàng hóa chất", "Hàng gia dụng"};
    private ArrayList<DsChiTietDonVi> dsnguoinhanOrg = new ArrayList<>();
    /**
     * Receivers chosen so far across all groups. It lives as long as the fragment instance, is
     * shared with donvinhanDaChonAdapter, and is the only source the send button reads.
     */
    private ArrayList<DsChiTietDonVi> dsnguoinhanDaChon = new ArrayList<>();

    final String TAG = getClass().getSimpleName();

    ArrayAdapter adapterProvince;
    ArrayAdapter adapterDomain;

    /**
     * jsonTag, link and dataType are set just before the group list is requested; loadListData
     * reads jsonTag when the response arrives, to find the payload object.
     */
    String jsonTag;
    String link;
    int dataType;

    String test;
    VanBan vanBan;
    public int type;
    private Toolbar myToolbar;

    /**
     * Taken once when the fragment is constructed; its domain field is read later, each time a
     * request is built.
     */
    User user = User.getInstance();

    /**
     * Attaches the document to a new fragment. Without a vanBan set this way, vanBan stays null
     * and onCreateView skips the detail load.
     */
    public static VBCDDHDenDetailFragment newInstance(VanBan vb) {
        VBCDDHDenDetailFragment fragment = new VBCDDHDenDetailFragment();
        fragment.vanBan = vb;
        return fragment;
    }

    /**
     * data holds the group names and tempDonVi the matching DsDonVi entries; both are refilled on
     * each group-list response, and tempDonVi is what the spinner is given.
     */
    List data = new ArrayList();
    ArrayList<DsDonVi> tempDonVi = new ArrayList<>();
    ArrayList<DsChiTietDonVi> tempCT = new ArrayList<>();
    /**
     * Points at the adapter of whichever picker dialog opened last, so the refresh in
     * loadListData_ChiTiet reaches that dialog's list.
     */
    ChiTietDonViAdapter chiTietDonViAdapter;

    /**
     * Binds the views and wires the date picker, then starts the detail load and the group load.
     * It then builds the two long-lived adapters and attaches the click handlers.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final String domain = User.getInstance().domain;

        View v = inflater.inflate(R.layout.fragment_vbcddh_detail, container, false);

        chooseReceiverLayout = (LinearLayout) v.findViewById(R.id.chooseReceiverLayout);
        showResultListDialogImgBtn = (ImageButton) v.findViewById(R.id.showResultListDialogImgBtn);
        fabGuiTTDH = (FloatingActionButton) v.findViewById(R.id.fabGuiTTDH);
        sendSMSCheck = (CheckBox) v.findViewById(R.id.sendSMSCheck);
        ndCDDH = (EditText) v.findViewById(R.id.trich_yeu_index_cddh);
        tieuDeCDDH = (EditText) v.findViewById(R.id.so_kh_index_cddh);
        btnDatePicker = (ImageButton) v.findViewById(R.id.btn_date);

        txtDate = (EditText) v.findViewById(R.id.in_date);
        // Disabled so the deadline can only come from the picker, which keeps it in d/M/yyyy form.
        txtDate.setEnabled(false);

        btnDatePicker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Get Current Date
                final Calendar c = Calendar.getInstance();
                // The picker opens on today's date on every click, not on the date chosen last.
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);


                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Calendar months start at 0, hence the +1. The text has no zero
                                // padding, so day 5 of monthOfYear 0 in year Y reads "5/1/Y", and
                                // this string is sent as hanXL unchanged.
                                txtDate.setText(dayOfMonth
                                        + "/" + (monthOfYear + 1) + "/" + year);

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        Log.d("DUYET_XLC" ,User.getInstance().CHI_DAO.toString());
        // The detail request is made only when a document was attached. Both the {ID} and
        // {MA_CONG_VAN} slots receive maCongVan, and the CHIDAO branch builds the same template
        // again.
        if (vanBan != null) {
            String id = vanBan.maCongVan;
            String url = Constant.VB_CDDH_DETAIL;
            url = url.replace("{ID}", id).replace("{DOMAIN}", User.getInstance().domain).replace("{MA_CONG_VAN}",vanBan.maCongVan );
            if (type == CHIDAO) {
                url = Constant.VB_CDDH_DETAIL;
                url = url.replace("{ID}", id).replace("{DOMAIN}", User.getInstance().domain).replace("{MA_CONG_VAN}",vanBan.maCongVan );
            }
            // LoadDetail fills the title and content fields when it finishes.
            new LoadDetail().execute(url);
        }


        // Group-list request. The shared jsonTag must be set before execute, because the callback
        // reads it to find the payload.
        link = Constant.LIST_NHOM_CDDH;
        link = link.replace("{DOMAIN}", domain);
        dataType = VanBan.LIST_NHOM_CDDH;
        jsonTag = "LIST_NHOM_CDDH";
        new LoadJsonTask(getActivity(), loadListData).execute(link);

        // The adapters wrap dsDonVi_chitiet and dsnguoinhanDaChon themselves, so they see every
        // in-place change made to those lists.
        donvinhanOrgAdapter = new ChiTietDonViAdapter(getContext(), flagAction,dsDonVi_chitiet, VBCDDHDenDetailFragment.this);
        donvinhanDaChonAdapter = new ChiTietDonViAdapter(getContext(), flagAction,dsnguoinhanDaChon, VBCDDHDenDetailFragment.this);
        // Listeners are attached last, after the adapters that the dialogs hand out exist.
        initOnClickEvent();
        return v;

    }

     /**
      * dsDonVi_chitiet holds the units of the group last requested from the spinner; each member
      * load empties it and refills it.
      */
     ArrayList<DsDonVi> dsDonVi = new ArrayList<>();
     ArrayList<DsChiTietDonVi> dsDonVi_chitiet = new ArrayList<>();
    int id=1;
    /**
     * Set by the spinner just before each member request, and read by loadListData_ChiTiet to find
     * its payload.
     */
    String jsonTag_ct;
    String link_ct;
    LoadCallBack loadListData_ChiTiet = new LoadCallBack() {
        @Override
        public void success(JSONObject object) {
            // Only the group's units are cleared on every group load, so the receivers picked in
            // other groups or earlier stay chosen and show ticked again. dsDonVi_chitiet is cleared
            // in place rather than replaced because the adapters hold this same list instance.
            dsDonVi_chitiet.clear();
            Log.d("test ct", object.toString());

            try {
                // The units sit in a Table under jsonTag_ct. Table may be a single object or an
                // array, and both shapes produce the same kind of unit entries.
                JSONObject jsonData = object.getJSONObject(jsonTag_ct);
                Log.d("jsonData ct", jsonData.toString());
                Object object1 = jsonData.get("Table");
                Log.d("jsonData ", jsonData.toString());

                if (object1 instanceof JSONObject) {
                    JSONObject jarr = jsonData.getJSONObject("Table");
                    Log.d("jarr ct", jarr.toString());
                    DsChiTietDonVi dsCT = new DsChiTietDonVi(jarr.get("MA_DINH_DANH").toString(), jarr.get("TEN_DON_VI").toString());
                    // contains uses equals, the same test as indexOf in onMethodCallback, so the
                    // tick shown here matches what the send button will include.
                    dsCT.setActive(dsnguoinhanDaChon.contains(dsCT));

                    dsDonVi_chitiet.add(dsCT);

                } else if (object1 instanceof JSONArray) {


                    JSONArray jarr = jsonData.getJSONArray("Table");
                    Log.d("jsonData ", jsonData.toString());
                    Log.d("jarr ", jarr.toString());
                    for (int i = 0; i < jarr.length(); i++) {

                        DsChiTietDonVi dsCT = new DsChiTietDonVi(jarr.getJSONObject(i).get("MA_DINH_DANH").toString(), jarr.getJSONObject(i).get("TEN_DON_VI").toString());
                        dsCT.setActive(dsnguoinhanDaChon.contains(dsCT));
                        dsDonVi_chitiet.add(dsCT);

                    }
                }

                Log.d("dsDonVi_chitiet ", dsDonVi_chitiet.toString());

                // A missing key or a parse error jumps to the catch before this refresh. That
                // leaves dsDonVi_chitiet cleared or partly filled and the list view not refreshed.
                chiTietDonViAdapter.notifyDataSetChanged();


            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    };
    /**
     * Rebuilds the group lists from the response. data and tempDonVi are cleared first, so a
     * repeated load does not double them.
     */
    LoadCallBack loadListData = new LoadCallBack() {
        @Override
        public void success(JSONObject object) {
            data.clear();
            tempDonVi.clear();
            Log.d("test ", object.toString());

            try {
                JSONObject jsonData = object.getJSONObject(jsonTag);
                Object object1 = jsonData.get("Table");
                Log.d("jsonData ", jsonData.toString());

                if (object1 instanceof JSONObject) {
                    JSONObject jarr = jsonData.getJSONObject("Table");
                    Log.d("jarr ", jarr.toString());
                        data.add(jarr.get("TEN_NHOM"));
                        // MA_NHOM is parsed to an int here. A non-numeric value throws into the
                        // catch after TEN_NHOM has already been added to data, so data ends one
                        // entry longer than tempDonVi.
                        DsDonVi dsDonVi = new DsDonVi(jarr.get("TEN_NHOM").toString(), Integer.parseInt(jarr.get("MA_NHOM").toString()));
                        tempDonVi.add(dsDonVi);
                } else if (object1 instanceof JSONArray) {


                    JSONArray jarr = jsonData.getJSONArray("Table");
                    Log.d("jsonData ", jsonData.toString());
                    Log.d("jarr ", jarr.toString());
                    for (int i = 0; i < jarr.length(); i++) {
                        data.add(jarr.getJSONObject(i).get("TEN_NHOM"));
                        DsDonVi dsDonVi = new DsDonVi(jarr.getJSONObject(i).get("TEN_NHOM").toString(), Integer.parseInt(jarr.getJSONObject(i).get("MA_NHOM").toString()));
                        tempDonVi.add(dsDonVi);
                    }
                }

                Log.d("data ", data.toString());
                Log.d("tempDonVi ", tempDonVi.toString());

            } catch (Exception e) {
                // Failures are only logged. Groups parsed before the error stay in place, and if
                // none were parsed, the receiver row will not open its dialog.
                Log.e(TAG, e.toString());
            }
        }
    };

    public void updateStatusVB(String user, String mcv) {
        Log.d("maCongVan", mcv);
        Log.d("maCanBo", User.getInstance().ID);
        // The {domain} and {maCV} slots are filled with the user's domain and the document code
        // before the GET runs in UpdateStatusAsyncTask.
        String url = Constant.SERVER_DOMAIN + "vanBanDen_UpdateXem.jsp?D={domain}&ma_cong_van={maCV}";
        UpdateStatusAsyncTask updateStatusAsyncTask = new UpdateStatusAsyncTask();
        Log.d("url", url
                .replace("{domain}", User.getInstance().domain)
                .replace("{maCV}", mcv));
        updateStatusAsyncTask.execute(url
                .replace("{domain}", User.getInstance().domain)
                .replace("{maCV}", mcv));
    }

    /**
     * Shows the chosen receivers in a cancelable dialog with a search box. It hands the shared
     * donvinhanDaChonAdapter to chiTietDonViAdapter, so unticking a row here removes that unit
     * through onMethodCallback.
     */
    public void showDSNhanDaChonDialog() {
        Log.d("called ds đã chọn", "func");
        final AlertDialog.Builder b = new AlertDialog.Builder(getContext());
        b.setCancelable(true);
        b.setTitle("Danh sách nhận đã chọn");
        // The button has no action of its own; pressing it just closes the dialog.
        b.setNegativeButton("Trở về ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });



        final View view = getActivity().getLayoutInflater().inflate(R.layout.finalreceiverlist_dialog_layout, null);
        final ListView lv = (ListView) view.findViewById(R.id.listViewResult);
        final EditText searchEditText = (EditText) view.findViewById(R.id.searchReceiver);
        chiTietDonViAdapter = donvinhanDaChonAdapter;
        lv.setAdapter(chiTietDonViAdapter);
        chiTietDonViAdapter.notifyDataSetChanged();


        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke builds a new list. Matching is case-insensitive on either the
                // unit name or its code, and an empty box lists every chosen unit.
                ArrayList<DsChiTietDonVi> donvisearchedList = new ArrayList<>();
                String searchedText = searchEditText.getText().toString().toLowerCase(Locale.getDefault());
                Log.d("dsnguoinhanDaChon",dsnguoinhanDaChon.toString());
                donvisearchedList.clear();

                if (searchedText.length() == 0) {
                    donvisearchedList.addAll(dsnguoinhanDaChon);
                } else {
                    for (DsChiTietDonVi donvi : dsnguoinhanDaChon) {
                        if (donvi.getTendonvi().toLowerCase(Locale.getDefault()).contains(searchedText)
                                ||
                                donvi.getMadinhdanh().toLowerCase(Locale.getDefault()).contains(searchedText)) {
                            donvisearchedList.add(donvi);
                        }
                    }
                }

                // The list view switches to a fresh adapter over donvisearchedList, a separate
                // list, so it stops using chiTietDonViAdapter.
                lv.setAdapter(new ChiTietDonViAdapter(getContext(), flagAction,donvisearchedList, VBCDDHDenDetailFragment.this));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // xử lý listviewheight
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        // The dialog window takes 90% of the screen in each direction, and the list takes 70% of
        // the screen height. On a 2000 px tall screen that gives 1800 px for the window and 1400
        // px for the list.
        int dialogWindowHeight = (int) (displayMetrics.heightPixels * 0.9);
        int dialogWindowWidth = (int) (displayMetrics.widthPixels * 0.9);

        ViewGroup.LayoutParams layoutParams = lv.getLayoutParams();
        layoutParams.height = (int) (displayMetrics.heightPixels * 0.7);
        lv.setLayoutParams(layoutParams);
        lv.requestLayout();

        b.setView(view);
        final AlertDialog dialog = b.create();
        dialog.show();
        // setLayout comes after show(), so the size is applied to the window that show() has set
        // up.
        dialog.getWindow().setLayout(dialogWindowWidth, dialogWindowHeight);


    }

    /**
     * Opens the receiver picker: a spinner of the groups in list, the current group's units with
     * tick boxes, and a name search. list must hold DsDonVi objects, because the selection
     * listener casts each selected item to that type.
     */
    public void showDSNhanDialog(List list) {
        Log.d("called", "func");
        final AlertDialog.Builder b = new AlertDialog.Builder(getContext());
        // Not cancelable, so the back key does not close it; only the Trở về button does.
        b.setCancelable(false);
        b.setTitle("Danh sách nhận");
        b.setNegativeButton("Trở về ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });


        final View view = getActivity().getLayoutInflater().inflate(R.layout.finalreceiverlist_dialog_layout, null);
        final ListView lv = (ListView) view.findViewById(R.id.listViewResult);


        // A new adapter over dsDonVi_chitiet becomes chiTietDonViAdapter, so member loads started
        // from this dialog's spinner refresh this dialog's list.
        chiTietDonViAdapter = new ChiTietDonViAdapter(view.getContext(), flagAction,dsDonVi_chitiet, this);
        lv.setAdapter(chiTietDonViAdapter);
        chiTietDonViAdapter.notifyDataSetChanged();


        final EditText searchEditText = (EditText) view.findViewById(R.id.searchReceiver);

        // The spnLoaiTTDH field is reassigned to this dialog's spinner each time the dialog opens.
        spnLoaiTTDH = (Spinner) view.findViewById(R.id.spn_dvi);

        Log.d("data spin", list.toString());
        ArrayAdapter dataAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, list);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spnLoaiTTDH.setAdapter(dataAdapter);
        dataAdapter.notifyDataSetChanged();

                // A Spinner reports its initial selection once the adapter is attached. Opening
                // this dialog therefore already requests the first group's members.
                spnLoaiTTDH.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    // Reads the chosen group from spnLoaiTTDH and requests its members. If two
                    // requests overlap, the response handled last decides what dsDonVi_chitiet
                    // holds.
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        String domain = user.domain;
                        DsDonVi temp = (DsDonVi) spnLoaiTTDH.getSelectedItem();
                        Log.d("selected id dv", String.valueOf(temp.getManhom()));
                        String id_maNhom = String.valueOf(temp.getManhom());
                        Log.d("ma id dv", id_maNhom);
                        jsonTag_ct = "CHI_TIET_NHOM_CDDH";
                        link_ct = Constant.LIST_NHOM_CDDH_ChiTiet;
                        // Fills the domain and the group code into the member-list template.
                        link_ct = link_ct.replace("{DOMAIN}", domain).replace("{MA_NHOM}", id_maNhom);
                        Log.v("link ct ", link_ct);
                        new LoadJsonTask(getActivity(), loadListData_ChiTiet).execute(link_ct);
                        Log.v("dsDonVi_chitiet ct ", dsDonVi_chitiet.toString());

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });


        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Matches the unit name only, case-insensitive in the default locale. An empty box
                // matches every unit, because every string contains the empty string.
                ArrayList donvisearchedList = new ArrayList();
                String searchedText = searchEditText.getText().toString().toLowerCase(Locale.getDefault());
                donvisearchedList.clear();
                for (DsChiTietDonVi donvi : dsDonVi_chitiet)
                    if (donvi.getTendonvi().toLowerCase(Locale.getDefault()).contains(searchedText)) donvisearchedList.add(donvi);

                // The list view now uses an adapter over donvisearchedList instead of
                // chiTietDonViAdapter.
                lv.setAdapter(new ChiTietDonViAdapter(getContext(), flagAction, donvisearchedList, VBCDDHDenDetailFragment.this));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // xử lý listviewheight
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        // Same sizing as the chosen-list dialog: the window at 90% of each screen side and the
        // list at 70% of the screen height.
        int dialogWindowHeight = (int) (displayMetrics.heightPixels * 0.9);
        int dialogWindowWidth = (int) (displayMetrics.widthPixels * 0.9);

        ViewGroup.LayoutParams layoutParams = lv.getLayoutParams();
        layoutParams.height = (int) (displayMetrics.heightPixels * 0.7);
        lv.setLayoutParams(layoutParams);
        lv.requestLayout();

        b.setView(view);
        final AlertDialog dialog = b.create();
        dialog.show();
        dialog.getWindow().setLayout(dialogWindowWidth, dialogWindowHeight);


    }


    /**
     * Wires three controls. The receiver row opens the picker once groups exist, the image button
     * opens the chosen list, and the floating button validates the form and sends it.
     */
    public void initOnClickEvent() {

        chooseReceiverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();

                // Taps do nothing until loadListData has put at least one group in tempDonVi. The
                // click already runs on the main thread, so runOnUiThread runs the Runnable at
                // once.
                if (!tempDonVi.isEmpty() && getActivity().getApplicationContext() != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("list is not empty", "");
                            showDSNhanDialog(tempDonVi);
                        }
                    });
                }
            }
        });
        showResultListDialogImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDSNhanDaChonDialog();
            }
        });

        fabGuiTTDH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                Date d = new Date();
                System.out.println(df.format(d));
                String nowDate = df.format(d);

                String ma_ctcb_nhan = "";
                Log.d("dsnguoinhanDaChon", dsnguoinhanDaChon.toString());
                // Joins the codes with a trailing separator: codes A and B give "A;B;", and the
                // last character is cut off later so that "A;B" is sent.
                for (DsChiTietDonVi temp : dsnguoinhanDaChon) {
                    ma_ctcb_nhan += temp.getMadinhdanh() + ";";
                }
                // The string is empty only when no receiver is chosen. Past this check it holds at
                // least one ';', so the later substring always has a character to drop.
                if (ma_ctcb_nhan.equalsIgnoreCase("")) {
                    Toast.makeText(getContext(), "Không tìm thấy danh sách cán bộ!", Toast.LENGTH_SHORT).show();
                } else {
                    Log.i("Chuoi cb nhan", ma_ctcb_nhan.substring(0, ma_ctcb_nhan.length() - 1));
                    // Title, content and deadline must all be non-empty; text made only of spaces
                    // passes this test.
                    if (tieuDeCDDH.getText().toString().equalsIgnoreCase("") || ndCDDH.getText().toString().equalsIgnoreCase("") || txtDate.getText().toString().equalsIgnoreCase("")) {
                        Toast.makeText(getContext(), "Tiêu đề hoặc nội dung hoặc hạn xử lý không được bỏ trống!", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.d("tieuDeTTDH", tieuDeCDDH.getText().toString());
                        Log.d("ndCDDH", ndCDDH.getText().toString());
                        Log.d("tieuDeTTDH", txtDate.getText().toString());

                        final String finalChuoi_ma_ctcb_nhan = ma_ctcb_nhan;
                        // The post runs on a plain thread because Android does not allow network
                        // calls on the main thread. Each toast from it is posted back to the main
                        // looper.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                URL url = null;
                                try {
                                    url = new URL(Constant.SERVER_DOMAIN + "saveVBDHCD.jsp?");
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }
                                HttpURLConnection conn = null;
                                try {
                                    // openConnection only prepares the request; the connection is
                                    // made when the output stream is requested.
                                    conn = (HttpURLConnection) url.openConnection();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                // Drops the trailing ';' added by the join loop.
                                String ma_ctcb_nhan = finalChuoi_ma_ctcb_nhan.substring(0, finalChuoi_ma_ctcb_nhan.length() - 1);
                                String tieuDe = tieuDeCDDH.getText().toString();
                                String noiDung = ndCDDH.getText().toString();
                                String hanXL = txtDate.getText().toString();
                                int sms = 0;
                                if (sendSMSCheck.isChecked())
                                    sms = 1;
                                String postData = null;
                                try {
                                    // Only the title and content are URL-encoded as UTF-8. The
                                    // domain, deadline, receiver codes and the 0 or 1 SMS flag are
                                    // inserted as they are.
                                    postData = "D=" + user.domain + "&tieuDe=" + URLEncoder.encode(tieuDe, "UTF-8") + "&noiDung=" + URLEncoder.encode(noiDung, "UTF-8") + "&hanXL=" + hanXL + "&listNhan=" + ma_ctcb_nhan + "&sms=" + sms;
                                    Log.i("Chuỗi gửi thông điệp: ", postData);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    conn.setRequestMethod("POST");
                                } catch (ProtocolException e) {
                                    e.printStackTrace();
                                }
                                // Output must be enabled before getOutputStream can be used to
                                // write the request body.
                                conn.setDoOutput(true);
                                DataOutputStream wr = null;
                                try {
                                    wr = new DataOutputStream(conn.getOutputStream());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // The server can't be reached: the message of a failed send,
                                    // and nothing is sent.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(view.getContext(), "Lỗi không thể gửi chỉ đạo!!!", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    return;
                                }
                                try {
                                    // writeBytes keeps only the low byte of each char. The
                                    // URL-encoded title and content are plain ASCII, so they pass
                                    // through intact.
                                    wr.writeBytes(postData);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    wr.flush();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    wr.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                String result = null;
                                try {
                                    // getResponseCode completes the exchange, and only status 200
                                    // leads to reading the body.
                                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                        InputStream in = null;
                                        try {
                                            in = conn.getInputStream();
                                        } catch (IOException e) {
                                            throw e;
                                        }

                                        // InputStreamReader without a charset uses the platform
                                        // default, which on Android is UTF-8.
                                        BufferedReader rd = new BufferedReader(new InputStreamReader(in));
                                        try {
                                            result = IOUtils.toString(rd);
                                        } catch (IOException e) {
                                            // a body cut off midway goes to the failure below
                                            throw e;
                                        }
                                        Log.i("Result", result);

                                        JSONObject jsonObject = new JSONObject(result);

                                        Log.i("Gửi xong: ", "OK");
                                        Handler mainHandler = new Handler(Looper.getMainLooper());
                                        // Sections is compared with the known codes one by one. A
                                        // value that matches none of them ends without any
                                        // message.
                                        if (jsonObject.get("Sections").equals("OK")) {
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(view.getContext(), "Gửi thành công!", Toast.LENGTH_LONG).show();
                                                    // After a success, the back stack is popped to
                                                    // CDDHDiFragment, which leaves this screen.
                                                    MainActivity.popToFragment(CDDHDiFragment.class);
                                                }
                                            });
                                        } else if (jsonObject.get("Sections").equals("ERR:1")) {
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(view.getContext(), "Nhập sai IP server và Password!!!", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        } else if (jsonObject.get("Sections").equals("ERR:2")) {
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(view.getContext(), "Mã định danh không tồn tại!!!", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        } else if (jsonObject.get("Sections").equals("ERR:3")) {
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(view.getContext(), "Lỗi dữ liệu đầu vào!!!", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        } else if (jsonObject.get("Sections").equals("ERR:4")) {
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(view.getContext(), "Lỗi khác!!!", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        } else if (jsonObject.get("Sections").equals("ERR:5")) {
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(view.getContext(), "Lỗi không thể lấy thông tin cán bộ gửi!!!", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    } else {
                                        // A status other than 200 shows one generic failure
                                        // message without reading the body. The screen may have
                                        // been left by now, so the activity is not asked for.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(view.getContext(), "Lỗi không thể gửi chỉ đạo!!!", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(view.getContext(), "Lỗi không thể gửi chỉ đạo!!!", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                } catch (JSONException e) {
                                    // A body that is not JSON, or that has no Sections key, only
                                    // prints the stack trace; the user sees no message.
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }

            }
        });
    }

    /**
     * Runs Util.httpGet on a worker thread and only logs the returned body.
     */
    class LoginAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            Log.d("login url", strings[0]);
            return Util.httpGet(strings[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                Log.d("login result", result);

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * Marks the document as viewed. It shows the progress dialog on the main thread, runs the GET
     * in the background, and logs success when Sections equals OK, ignoring case.
     */
    class UpdateStatusAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            progress = Progress.show(getActivity());
        }

        @Override
        protected String doInBackground(String... strings) {
            Log.d("url updateStatusVB", strings[0]);
            return Util.httpGet(strings[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                Log.d("updateStatusVB result", result);
                JSONObject json = new JSONObject(result);
                String sections = json.get("Sections").toString();

                if (sections.equalsIgnoreCase("OK")) {
                    Log.d("result", "Cập nhật trạng thái xem thành công");

                }

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            // Dismissed outside the try, so the progress dialog closes even when parsing the
            // result fails.
            progress.dismiss();
        }
    }

    /**
     * Fetches the document detail, lets vanBan parse it, and then writes its summary and number
     * into the content and title fields.
     */
    class LoadDetail extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Assigns the same progress field that UpdateStatusAsyncTask uses.
            progress = Progress.show(getActivity());
        }

        @Override
        protected String doInBackground(String... strings) {
            Log.d("params[0]", strings[0]);
            return Util.httpGet(strings[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                Log.d("params[0] result", result);
                // parseVBDenXml fills vanBan's fields from the response, so trichYeu and soHieu
                // below come from this load.
                vanBan.parseVBDenXml(result);

                String empty = getString(R.string.empty);
                // An empty summary shows the empty string resource; otherwise the summary is
                // converted by Util.replateToHtml and rendered with Html.fromHtml.
                ndCDDH.setText(vanBan.trichYeu.length() == 0 ? empty : Html.fromHtml(Util.replateToHtml(vanBan.trichYeu)));
                Log.d("SOHIEU", vanBan.soHieu);
                // The number follows the same rule: empty text gives the empty resource, and
                // anything else is shown as it is.
                tieuDeCDDH.setText(vanBan.soHieu.length() == 0 ? empty : vanBan.soHieu);

            } catch (Exception e) {
                // Any failure leaves the fields as they were and is only logged.
                Log.e(TAG, e.toString());
            }
            // Closes the progress dialog whether or not parsing succeeded.
            progress.dismiss();
        }
    }
}
