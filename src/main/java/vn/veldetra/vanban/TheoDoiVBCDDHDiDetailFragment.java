/*
 * Shows the detail screen for one outgoing directive being followed, identified by the "ma_y_kien"
 * argument. onCreateView fills both URL templates with the user's domain and that id, then starts
 * two LoadJsonTask requests. loadList writes the directive's fields into five text views, while
 * loadList_dv_nhan rebuilds tempDonViNhan, the list of receiving units. A tap on the receiver
 * layout opens a dialog over tempDonViNhan only once that list holds items. The back button calls
 * MainActivity.popToFragment with SearchFragment_VB_CDDH.class.
 */
package vn.veldetra.vanban;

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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.veldetra.adapter.ProcessAdapter;
import vn.veldetra.bean.User;
import vn.veldetra.cddh.DsDonViNhan;
import vn.veldetra.cddh.DsDonViNhanAdapter;
import vn.veldetra.cddh.SearchFragment_VB_CDDH;
import vn.veldetra.common.LoadCallBack;
import vn.veldetra.common.LoadJsonTask;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.util.Constant;
import vn.veldetra.util.Util;

public class TheoDoiVBCDDHDiDetailFragment  extends BaseFragment {

    public int maykien;
    final String TAG = getClass().getSimpleName();

    /**
     * Sets only vanBan; callers must also supply an arguments Bundle holding "ma_y_kien", because
     * onCreateView reads it with no null check.
     */
    public static TheoDoiVBCDDHDiDetailFragment newInstance(VanBan vanBan) {
        TheoDoiVBCDDHDiDetailFragment fragment = new TheoDoiVBCDDHDiDetailFragment();
        fragment.vanBan = vanBan;
        return fragment;
    }

    /**
     * Read only by LoadDetail, which parses its XML result into this object.
     */
    VanBan vanBan;
    TextView txt1, txt2, txt3, txt4, txt5;
    private Button btnKySo;
    /**
     * Defaults to 0, which equals PROCESS, so a fresh fragment starts in PROCESS mode unless a
     * caller changes it.
     */
    public int type;
    private Button btXem, btChuyenLD, btChuyenCV, btChuyenVT;
    Button bt_quaylai;
    public static final int VIEW = 1;
    public static final int UPDATE = 2;
    private static final int PROCESS_HA_GIANG = 4;
    public static final int PROCESS = 0;
    ProcessAdapter adapterProcess;
    List listProcess = new ArrayList();
    /**
     * Holds DsDonViNhan items; loadList_dv_nhan rebuilds it, and both the click handler and
     * showDSNhanDialog read it.
     */
    List tempDonViNhan = new ArrayList();
    DsDonViNhanAdapter dsDonViNhanAdapter;

    private LinearLayout chooseReceiverLayout;

    String link, jsonTag, link_ct, jsonTag_ct, link_nhan;
    String test;
    int dataType;
    private String strDomain;
    private String maCV;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Switches the PROCESS mode to PROCESS_HA_GIANG for users flagged isHaGiang; any other
        // type value is left as it is.
        if (User.getInstance().isHaGiang && (type == PROCESS)) {
            type = PROCESS_HA_GIANG;
        }
        View view = inflater.inflate(R.layout.fragment_theo_doi_cd_di_detail, container, false);
        Bundle bundle = getArguments();
        maCV = bundle.getString("ma_y_kien");
        strDomain = User.getInstance().domain;
        TextView VBTitle = (TextView) view.findViewById(R.id.VBTitle);
        VBTitle.setText("Theo dõi chỉ đạo đi -> Chi tiết");
        chooseReceiverLayout = (LinearLayout) view.findViewById(R.id.chooseReceiverLayout);

        bt_quaylai = (Button) view.findViewById(R.id.bt_quaylai);
        bt_quaylai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.popToFragment(SearchFragment_VB_CDDH.class);
            }
        });
        txt1 = (TextView) view.findViewById(R.id.tieu_de_index);
        txt2 = (TextView) view.findViewById(R.id.date_cd_index);
        txt3 = (TextView) view.findViewById(R.id.noi_dung_cd_index);
        txt4 = (TextView) view.findViewById(R.id.han_xly_index);
        txt5 = (TextView) view.findViewById(R.id.dvi_cd_index);
        // Both placeholders are replaced literally, so a maCV of "15" turns "{maYKien}" into "15"
        // wherever it occurs in the template.
        link = Constant.LIST_VBCDDH_ChiTiet.replace("{DOMAIN}", User.getInstance().domain)
                .replace("{maYKien}", maCV);

        // jsonTag must be set before the request starts, because loadList reads it when the
        // response arrives to find the table.
        dataType = VanBan.LIST_VB_CDDH_Chi_Tiet;
        jsonTag = "CHI_DAO_DI_CHI_TIET";
        new LoadJsonTask(getActivity(), loadList).execute(link);

        // get ds nhan

        link_nhan = Constant.LIST_DS_DV_Nhan.replace("{DOMAIN}", User.getInstance().domain)
                .replace("{maYKien}", maCV);
        // The two requests start back to back, and their callbacks write separate state (text
        // views versus tempDonViNhan), so neither needs the other to finish first.
        new LoadJsonTask(getActivity(), loadList_dv_nhan).execute(link_nhan);

        initOnClickEvent();

        return view;
    }

    /**
     * Builds a dialog that cannot be cancelled by tapping outside; the only way to close it is the
     * "Trở về" button. The list adapter is built over tempDonViNhan, which is created as an
     * ArrayList, so the cast holds.
     */
    public void showDSNhanDialog(List selectedReceivers) {
        Log.d("called", "func");
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(false);
        builder.setTitle("Danh sách đơn vị nhận");
        builder.setNegativeButton("Trở về ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        View view = getActivity().getLayoutInflater().inflate(R.layout.finalreceiverlist_dialog_layout_dvinhan, null);

        ListView lv = (ListView) view.findViewById(R.id.listViewResult);
        dsDonViNhanAdapter = new DsDonViNhanAdapter(view.getContext(), (ArrayList) tempDonViNhan, "0");
        lv.setAdapter(dsDonViNhanAdapter);
        dsDonViNhanAdapter.notifyDataSetChanged();

        ArrayAdapter adapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, selectedReceivers);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        int dialogHeight = (int) (dm.heightPixels * 0.9);//set height of dialog to 90% of screen height
        int dialogWidth = (int) (dm.widthPixels * 0.9); //set width of dialog to 90% of screen width
        ViewGroup.LayoutParams layoutParams = lv.getLayoutParams();
        // Sizing example: on a 1080x1920 screen the dialog becomes 972x1728 and the list 1344
        // tall, which leaves room inside the dialog for the title and the button.
        layoutParams.height = (int) (dm.heightPixels * 0.7);
        lv.setLayoutParams(layoutParams);
        lv.requestLayout();
        builder.setView(view);

        AlertDialog dialog = builder.create();
        dialog.show();
        // The window size is set after show(), and it uses the 90% values computed above.
        dialog.getWindow().setLayout(dialogWidth, dialogHeight);
    }

    public void initOnClickEvent() {
        chooseReceiverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while tempDonViNhan is empty, so nothing opens until
                // loadList_dv_nhan has added at least one unit.
                if (tempDonViNhan.isEmpty() || getActivity().getApplicationContext() == null) {
                } else getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("list is not empty", "");
                        showDSNhanDialog(tempDonViNhan);
                    }
                });
            }
        });
    }

    /**
     * Parses the detail response under jsonTag, then takes its "Table" entry.
     */
    LoadCallBack loadList = new LoadCallBack() {
        @Override
        public void success(JSONObject response) {
            Log.d("test ", response.toString());
            try {
                JSONObject jsonTableObj = response.getJSONObject(jsonTag);
                Object jsonDataTable = jsonTableObj.get("Table");
                JSONArray arrDataJson = new JSONArray();
                // "Table" may come as an array or as a single object; a single object is wrapped
                // into a one-element array. Any other type leaves the array empty, and the views
                // stay unchanged.
                if (jsonDataTable instanceof JSONArray) {
                    arrDataJson = (JSONArray) jsonDataTable;
                } else if (jsonDataTable instanceof JSONObject) {
                    arrDataJson.put(jsonDataTable);
                }
                // Each row overwrites the same five views, so when there are several rows the last
                // one is what the user sees.
                for (int i = 0, size = arrDataJson.length(); i < size; i++) {
                    JSONObject item = arrDataJson.getJSONObject(i);
                    VanBan vb = new VanBan();
                    Log.d("jsonItem ", item.toString());

                    parseVBDi(vb, item);
                    String emptyStr = getString(R.string.empty);
                    // optString gives "" for missing keys, so an absent field shows the
                    // R.string.empty placeholder instead of a blank.
                    txt1.setText(vb.TIEU_DE.length() == 0 ? emptyStr : vb.TIEU_DE);
                    txt2.setText(vb.NGAY_CHI_DAO.length() == 0 ? emptyStr : vb.NGAY_CHI_DAO);
                    txt3.setText(vb.trichYeu.length() == 0 ? emptyStr : vb.trichYeu);
                    txt4.setText(vb.HAN_XU_LY.length() == 0 ? emptyStr : vb.HAN_XU_LY);
                    txt5.setText(vb.DON_VI_CHI_DAO.length() == 0 ? emptyStr : vb.DON_VI_CHI_DAO);
                }
            } catch (Exception ex) {
                // On any parse error the views keep whatever text they held before.
                Log.e(TAG, ex.toString());
            }

        }
    };

    LoadCallBack loadList_dv_nhan = new LoadCallBack() {
        @Override
        public void success(JSONObject response) {
            // The list is cleared first so that a repeated response does not duplicate units; rows
            // added before a later parse error stay in the list.
            tempDonViNhan.clear();
            Log.d("test nhan", response.toString());
            try {
                String jsonTagList = "LIST_DV_NHAN_CDDH";
                JSONObject jsonTableObj = response.getJSONObject(jsonTagList);
                Object jsonDataTable = jsonTableObj.get("Table");
                JSONArray arrDataJson = new JSONArray();
                if (jsonDataTable instanceof JSONArray) {
                    arrDataJson = (JSONArray) jsonDataTable;
                } else if (jsonDataTable instanceof JSONObject) {
                    arrDataJson.put(jsonDataTable);
                }
                for (int i = 0, size = arrDataJson.length(); i < size; i++) {
                    JSONObject item = arrDataJson.getJSONObject(i);
                    // Unlike parseVBDi, this uses get, which throws when a key is missing.
                    // MA_TRANG_THAI is parsed as an int, so "2" becomes 2, while a non-numeric
                    // value throws, is caught below, and skips the remaining rows.
                    DsDonViNhan dvn = new DsDonViNhan(item.get("TEN_DON_VI").toString(),
                            item.get("TEN_TRANG_THAI").toString(),
                            Integer.parseInt(item.get("MA_TRANG_THAI").toString()));
                    tempDonViNhan.add(dvn);
                }

            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }
    };

    /**
     * Only logs the response and checks that the jsonTag key exists; failures are logged.
     */
    LoadCallBack loadListData = new LoadCallBack() {
        @Override
        public void success(JSONObject response) {
            Log.d("test ", response.toString());
            try {
                response.getJSONObject(jsonTag);
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }

        }
    };

    /**
     * Copies the row's fields into vb, with NOI_DUNG stored as trichYeu; missing keys become empty
     * strings.
     */
    private void parseVBDi(VanBan vb, JSONObject item) {
        vb.type = VanBan.LIST_VB_CDDH_Chi_Tiet;
        vb.DON_VI_CHI_DAO = item.optString("DON_VI_CHI_DAO");

        vb.NGAY_CHI_DAO = item.optString("NGAY_CHI_DAO");
        vb.trichYeu = item.optString("NOI_DUNG");
        vb.TIEU_DE = item.optString("TIEU_DE");
        vb.HAN_XU_LY = item.optString("HAN_XU_LY");
    }

    private void parseDsDVNhan(DsDonViNhan dvn, JSONObject item) {


    }

    /**
     * Runs an HTTP GET off the UI thread, parses the body into vanBan as XML, and fills the same
     * five views from different VanBan fields.
     */
    class LoadDetail extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // A progress dialog is shown before the request starts and is dismissed in
            // onPostExecute.
            progress = vn.veldetra.util.Progress.show(getActivity());
        }

        @Override
        protected String doInBackground(String... params) {
            Log.d("params[0]", params[0]);
            // params[0] is the full URL and the only parameter read.
            return Util.httpGet(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                Log.d("params[0] result", result);
                vanBan.parseVBDenXml(result);
                String emptyStr = getString(R.string.empty);
                txt1.setText(vanBan.xuatXu.length() == 0 ? emptyStr : vanBan.xuatXu);
                txt2.setText(vanBan.noiLuu.length() == 0 ? emptyStr : vanBan.noiLuu);
                txt3.setText(vanBan.nguoiKy.length() == 0 ? emptyStr : vanBan.nguoiKy);
                txt4.setText(vanBan.soSaoY.length() == 0 ? emptyStr : vanBan.soSaoY);
                txt5.setText(vanBan.tenLinhVuc.length() == 0 ? emptyStr : vanBan.tenLinhVuc);

            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
            // Dismissed outside the try block, so the progress indicator closes even when parsing
            // or setText fails.
            progress.dismiss();
        }
    }
}
