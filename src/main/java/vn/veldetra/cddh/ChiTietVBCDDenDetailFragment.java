/*
 * Shows one received chỉ đạo item. onCreateView reads the ma_xu_ly argument, builds a detail URL
 * from it and the user's domain, and starts LoadJsonTask with loadList as the callback. That
 * callback fills five text views and records machidao, which the two button handlers later send to
 * the forward and update screens. The public type field must be set before the view is created,
 * because it decides which buttons are visible and which type the next screen gets. The
 * receiver-list callback, dialog and XML loader share tempDonViNhan and the same text views.
 */
package vn.veldetra.cddh;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.veldetra.adapter.ProcessAdapter;
import vn.veldetra.bean.User;
import vn.veldetra.common.LoadCallBack;
import vn.veldetra.common.LoadJsonTask;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.util.Constant;
import vn.veldetra.util.Progress;
import vn.veldetra.util.Util;
import vn.veldetra.vanban.VanBan;

public class ChiTietVBCDDenDetailFragment extends BaseFragment {
    /**
     * Taken from the runtime class, so a subclass logs errors under its own simple name.
     */
    final String TAG = getClass().getSimpleName();
    /**
     * The three VB_DEN_* values are processing states; they pick button visibility here and are
     * copied onto the next screen's type.
     */
    public static final int VB_DEN_CHUA_XL = 0;
    public static final int VB_DEN_DANG_XL = 1;
    public static final int VB_DEN_DA_XL = 2;
    public static final int PROCESS = 0;
    private static final int PROCESS_HA_GIANG = 4;
    public static final int VIEW = 1;
    public static final int UPDATE = 2;
    /**
     * Set by the caller after newInstance and before onCreateView; left unset it is 0, the
     * unprocessed state.
     */
    public int type;
    public int maykien;
    /**
     * Only newInstance assigns this; it is passed unchanged to both follow-up screens and is the
     * target of LoadDetail's XML parse.
     */
    VanBan vanBan;
    TextView txt1;
    TextView txt2;
    TextView txt3;
    TextView txt4;
    TextView txt5;
    Button btn_chuyentiep;
    Button btn_xyly;
    ProcessAdapter adapterProcess;
    Button btChuyenCV, btXem, btChuyenLD, bt_quaylai;
    private Button btnKySo;
    /**
     * maCV comes from the ma_xu_ly argument; machidao stays null until loadList succeeds, so a
     * button tapped earlier sends a null ma_chi_dao.
     */
    private String maCV,machidao;
    private LinearLayout chooseReceiverLayout;
    private String strDomain;
    /**
     * Filled by loadList with the entries VanBan.getList extracts from every detail row.
     */
    List listProcess = new ArrayList();
    Spinner spinnerStatus;
    /**
     * jsonTag names the response key whose "Table" member holds the rows loadList reads.
     */
    String link, link_chuyentiep, link_ct, jsonTag, jsonTag_chuyentiep;
    List listtrangthai = new ArrayList();
    /**
     * Filled by loadList_dv_nhan and shown by showDSNhanDialog1; a non-empty list is required
     * before initOnClickEvent opens the dialog.
     */
    List tempDonViNhan = new ArrayList();
    DsDonViNhanAdapter dsDonViNhanAdapter;
    private Button btChuyenVT;
    int dataType;
    String test;

    /**
     * The document goes into a field, not the arguments, so the caller must still call
     * setArguments with ma_xu_ly.
     */
    public static ChiTietVBCDDenDetailFragment newInstance(VanBan vanBan){
        ChiTietVBCDDenDetailFragment fragment = new ChiTietVBCDDenDetailFragment();
        fragment.vanBan = vanBan;
        return  fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // PROCESS and VB_DEN_CHUA_XL are both 0, so for a Ha Giang user an unprocessed item
        // becomes type 4. The buttons keep their layout visibility and open their screens as for
        // VB_DEN_CHUA_XL.
        if (User.getInstance().isHaGiang && type == PROCESS) {
            type = PROCESS_HA_GIANG;
        }
        View view = inflater.inflate(R.layout.fragment_chi_tieti_cd_den_detail, container, false);
        // getArguments returns null when no Bundle was set, and the next line would then throw.
        Bundle b = getArguments();
        maCV = b.getString("ma_xu_ly");
        strDomain = User.getInstance().domain;
        TextView title = (TextView) view.findViewById(R.id.VBTitle);
        title.setText("Xem chi tiết chỉ đạo đi");
        chooseReceiverLayout = (LinearLayout) view.findViewById(R.id.chooseReceiverLayout);
        // Hidden here and not changed anywhere else in this class, so initOnClickEvent's listener
        // has no visible target unless other code shows it.
        chooseReceiverLayout.setVisibility(View.GONE);
        bt_quaylai = (Button) view.findViewById(R.id.bt_quaylai_ct);
        btn_xyly = (Button) view.findViewById(R.id.bt_xuly);
        btn_chuyentiep = (Button) view.findViewById(R.id.bt_capnhat);
        bt_quaylai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.popToFragment(XuLyCDDenFragment.class);
            }
        });
        btn_chuyentiep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bun = new Bundle();
                Log.d("ma_chi_dao:",String.valueOf(machidao));
                bun.putString("ma_chi_dao",machidao);
                bun.putString("ma_xu_ly_ct",maCV);
                ChuyenTiepCDDenDetailFragment cddhCtFragment = ChuyenTiepCDDenDetailFragment.newInstance(vanBan);
                // The next screen gets the same type (0 for 4), the chỉ đạo id and maCV. Any other
                // type opens nothing.
                switch (type) {
                    case PROCESS_HA_GIANG:
                    case VB_DEN_CHUA_XL:
                        cddhCtFragment.type = VB_DEN_CHUA_XL;
                        cddhCtFragment.setArguments(bun);
                        MainActivity.addFragment(cddhCtFragment);
                        break;
                    case VB_DEN_DANG_XL:
                        cddhCtFragment.type = VB_DEN_DANG_XL;
                        cddhCtFragment.setArguments(bun);
                        MainActivity.addFragment(cddhCtFragment);
                        break;
                    case VB_DEN_DA_XL:
                        cddhCtFragment.type = VB_DEN_DA_XL;
                        cddhCtFragment.setArguments(bun);
                        MainActivity.addFragment(cddhCtFragment);
                        break;
                }
            }
        });
        txt1 = view.findViewById(R.id.tieu_de_index);
        txt2 = view.findViewById(R.id.date_cd_index);
        txt3 = view.findViewById(R.id.noi_dung_cd_index);
        txt4 = view.findViewById(R.id.han_xly_index);
        txt5 = view.findViewById(R.id.dvi_cd_index);
        // Every {DOMAIN} and {maXuLy} token in the template is replaced; String.replace throws
        // NullPointerException if maCV is null, so ma_xu_ly must be present.
        link = Constant.LIST_Xem_VBCDDH_Den_ChiTiet.replace("{DOMAIN}", User.getInstance().domain).replace("{maXuLy}", maCV);
        jsonTag = "CHI_DAO_DEN_CHI_TIET";
        // The request is asynchronous: the text views stay empty and machidao stays null until
        // loadList runs.
        new LoadJsonTask(getActivity(), loadList).execute(link);
        Log.d("type ",String.valueOf(type));
        btn_xyly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bun = new Bundle();
                Log.d("ma_chi_dao:",String.valueOf(machidao));
                bun.putString("ma_chi_dao",machidao);
                // The update screen receives only ma_chi_dao, plus the type (0 for 4).
                CapNhapCDDenDetailFragment cddhCtFragment = CapNhapCDDenDetailFragment.newInstance(vanBan);
                switch (type) {
                    case PROCESS_HA_GIANG:
                    case VB_DEN_CHUA_XL:
                        cddhCtFragment.type = VB_DEN_CHUA_XL;
                        cddhCtFragment.setArguments(bun);
                        MainActivity.addFragment(cddhCtFragment);
                        break;
                    case VB_DEN_DANG_XL:
                        cddhCtFragment.type = VB_DEN_DANG_XL;
                        cddhCtFragment.setArguments(bun);
                        MainActivity.addFragment(cddhCtFragment);
                        break;
                    case VB_DEN_DA_XL:
                        cddhCtFragment.type = VB_DEN_DA_XL;
                        cddhCtFragment.setArguments(bun);
                        MainActivity.addFragment(cddhCtFragment);
                        break;
                }
            }
        });
        // Types 0 and 1 show both buttons and 2 hides both; type 4 matches no case, so the
        // layout's visibility stands.
        switch (type) {

            case VB_DEN_CHUA_XL:
                btn_xyly.setVisibility(View.VISIBLE);
                Log.d("type0 ",String.valueOf(type));
                btn_chuyentiep.setVisibility(View.VISIBLE);
                break;
            case VB_DEN_DANG_XL:
                btn_xyly.setVisibility(View.VISIBLE);
                Log.d("type1 ",String.valueOf(type));
                btn_chuyentiep.setVisibility(View.VISIBLE);
                break;
            case VB_DEN_DA_XL:
                btn_xyly.setVisibility(View.GONE);
                btn_chuyentiep.setVisibility(View.GONE);
                Log.d("type2 ",String.valueOf(type));
                break;

        }
        return view;
    }

    /**
     * The ListView is bound to tempDonViNhan; the list argument only backs an ArrayAdapter that is
     * not attached to any view.
     */
    public void showDSNhanDialog1(List list) {
        Log.d("called", "func");
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Back press and outside taps do not close the dialog; the "Trở về" button, which
        // dismisses it by default, is the way out.
        builder.setCancelable(false);
        builder.setTitle("Danh sách đơn vị nhận");
        builder.setNegativeButton("Trở về ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        View listViewResult = getActivity().getLayoutInflater().inflate(R.layout.finalreceiverlist_dialog_layout_dvinhan, null);
        final ListView listView = (ListView) listViewResult.findViewById(R.id.listViewResult);

        dsDonViNhanAdapter = new DsDonViNhanAdapter(listViewResult.getContext(), (ArrayList) tempDonViNhan, "0");
        listView.setAdapter(dsDonViNhanAdapter);
        dsDonViNhanAdapter.notifyDataSetChanged();
        ArrayAdapter arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, list);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Sizes come from the screen in pixels and the casts truncate: on a 1080×2000 screen the
        // dialog is 972×1800 and the list is 1400 high.
        int dialogWindowHeight = (int) (metrics.heightPixels * 0.9);
        int dialogWindowWidth = (int) (metrics.widthPixels * 0.9);
        ViewGroup.LayoutParams listViewParams = listView.getLayoutParams();
        listViewParams.height = (int) (metrics.heightPixels * 0.7);
        listView.setLayoutParams(listViewParams);
        listView.requestLayout();
        builder.setView(listViewResult);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Window size is set after show because the dialog window only takes its final layout once
        // shown.
        dialog.getWindow().setLayout(dialogWindowWidth, dialogWindowHeight);
    }

    /**
     * Tapping the receiver row opens the dialog only when tempDonViNhan has entries; the dialog is
     * posted to the UI thread.
     */
    public void initOnClickEvent() {
        chooseReceiverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!tempDonViNhan.isEmpty()) {
                    if (getActivity().getApplicationContext() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("list is not empty", "");
                                showDSNhanDialog1(tempDonViNhan);
                            }
                        });

                    }
                }
            }
        });
    }

    LoadCallBack loadList_dv_nhan = new LoadCallBack() {
        @Override
        public void success(JSONObject data) {
            // Cleared first so a repeated load replaces the list instead of appending duplicates.
            tempDonViNhan.clear();
            Log.d("test nhan", data.toString());
            try {
                // The server returns "Table" as an array for several rows but as a single object
                // for one row; a lone object is wrapped into a one-element array so the loop
                // handles both.
                Object dbData = data.getJSONObject("LIST_DV_NHAN_CDDH").get("Table");
                JSONArray dtData = new JSONArray();
                if (dbData instanceof JSONArray)
                    dtData = (JSONArray) dbData;
                else if (dbData instanceof JSONObject) dtData.put((JSONObject) dbData);

                int size = dtData.length();
                for (int i = 0; i < size; i++) {
                    JSONObject jsonItem = dtData.getJSONObject(i);
                    // MA_TRANG_THAI must be numeric text; otherwise NumberFormatException lands in
                    // the catch and only the rows already added remain.
                    DsDonViNhan item = new DsDonViNhan(jsonItem.get("TEN_DON_VI").toString(), jsonItem.get("TEN_TRANG_THAI").toString(),Integer.parseInt(jsonItem.get("MA_TRANG_THAI").toString()));
                    tempDonViNhan.add(item);
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }
    };
    /**
     * Only logs the response; a missing jsonTag key is logged as an error and nothing else
     * changes.
     */
    LoadCallBack loadListData = new LoadCallBack() {
        @Override
        public void success(JSONObject data) {
            Log.d("test ", data.toString());
            try {
                Object dbData = data.getJSONObject(jsonTag);

            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }
    };
    LoadCallBack loadList = new LoadCallBack() {
        @Override
        public void success(JSONObject data) {
            // Cleared so a reload does not keep entries from an earlier response.
            listProcess.clear();
            Log.d("test ", data.toString());
            try {
                // The same array-or-object normalization as in loadList_dv_nhan.
                Object dbData = data.getJSONObject(jsonTag).get("Table");
                JSONArray dtData = new JSONArray();
                if (dbData instanceof JSONArray)
                    dtData = (JSONArray) dbData;
                else if (dbData instanceof JSONObject) dtData.put((JSONObject) dbData);

                int size = dtData.length();
                // Each row overwrites the five text views and machidao, so with several rows the
                // last one is displayed and forwarded, while listProcess gathers entries from all
                // of them.
                for (int i = 0; i < size; i++) {
                    JSONObject jsonItem = dtData.getJSONObject(i);
                    VanBan item = new VanBan();
                    Log.d("jsonItem ", jsonItem.toString());
                    parseVBDi(item, jsonItem);
                    String text = getString(R.string.empty);
                    txt1.setText(item.TIEU_DE);
                    txt2.setText(item.NGAY_CHI_DAO);
                    txt3.setText(item.NOI_DUNG);
                    txt4.setText(item.HAN_XU_LY);
                    txt5.setText(item.DON_VI_CHI_DAO);
                    Log.d("machiao ",String.valueOf(item.MA_CHI_DAO));
                    // optInt yields 0 when MA_CHI_DAO is missing or not numeric, so machidao then
                    // becomes "0", not null.
                    machidao = String.valueOf(item.MA_CHI_DAO);
                    listProcess.addAll(VanBan.getList(jsonItem, VanBan.TYPE_VB_XyLy_CapNhat));

                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }
    };
    private void parseDsDVNhan(DsDonViNhan document, JSONObject row) {

    }

    /**
     * optString returns an empty string for absent keys, so a sparse row leaves blank fields
     * instead of throwing.
     */
    private void parseVBDi(VanBan document, JSONObject row) {
        document.type = VanBan.LIST_VB_CDDH_Chi_Tiet;
        document.DON_VI_CHI_DAO = row.optString("DON_VI_CHI_DAO");
        document.NGAY_CHI_DAO = row.optString("NGAY_CHI_DAO");
        document.NOI_DUNG = row.optString("NOI_DUNG");
        document.TIEU_DE = row.optString("TIEU_DE");
        document.HAN_XU_LY  = row.optString("HAN_XU_LY");
        document.MA_CHI_DAO  = row.optInt("MA_CHI_DAO");
    }

    /**
     * Fetches a URL in the background with Util.httpGet, parses the response as XML into vanBan
     * and fills the same five text views, showing R.string.empty for each empty field.
     */
    class LoadDetail extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // The progress dialog opened here is closed in onPostExecute.
            progress = Progress.show(getActivity());
        }

        @Override
        protected String doInBackground(String... params) {
            Log.d("params[0]", params[0]);
            return Util.httpGet(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                Log.d("params[0] result", result);
                // Any parse or view exception is caught below, leaving the text views as they
                // were.
                vanBan.parseVBDenXml(result);
                String text = getString(R.string.empty);
                txt1.setText(vanBan.xuatXu.length() == 0 ? text : vanBan.xuatXu);
                txt2.setText(vanBan.noiLuu.length() == 0 ? text : vanBan.noiLuu);
                txt3.setText(vanBan.nguoiKy.length() == 0 ? text : vanBan.nguoiKy);
                txt4.setText(vanBan.soSaoY.length() == 0 ? text : vanBan.soSaoY);
                txt5.setText(vanBan.tenLinhVuc.length() == 0 ? text : vanBan.tenLinhVuc);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            // Outside the try block so the progress dialog closes even when parsing fails.
            progress.dismiss();
        }
    }
}
