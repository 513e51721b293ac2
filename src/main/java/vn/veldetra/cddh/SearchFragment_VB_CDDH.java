/*
 * Runs a search for outgoing directives and shows the matches in a list. onCreateView fills a
 * period spinner with four fixed choices, binds the text fields, and wires up the result list and
 * the search button. A button press copies the inputs into the ma* fields, builds a GET URL on
 * listVBDiDHCD.jsp and starts LoadJsonTask with loadList. That callback clears listData, turns
 * each row of the "Table" under jsonTag into a VanBan through parseVBDi, and refreshes
 * adapterVanBan. Tapping a row opens TheoDoiVBCDDHDiDetailFragment for it, while LoadSpinner is a
 * separate AsyncTask that fetches four catalog responses and appends their MA/TEN pairs as Status
 * entries.
 */
package vn.veldetra.cddh;

import android.os.AsyncTask;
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
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.veldetra.adapter.VanBanChiDaoTimKiemAdapter;
import vn.veldetra.bean.Status;
import vn.veldetra.bean.User;
import vn.veldetra.common.LoadCallBack;
import vn.veldetra.common.LoadJsonTask;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.util.Constant;
import vn.veldetra.util.Progress;
import vn.veldetra.util.Util;
import vn.veldetra.vanban.TheoDoiVBCDDHDiDetailFragment;
import vn.veldetra.vanban.VanBan;

public class SearchFragment_VB_CDDH extends BaseFragment {
    final String TAG = this.getClass().getSimpleName();

    private TextView title;
    private Button btSearch;
    private ListView listview;

    private EditText soHieuEditText;
    private EditText trichYeuEditText;
    private EditText ngayDenEditText;
    private EditText ngayNhanEditText;
    Spinner spinnerStatus;
    Spinner spinnerCapDo;
    Spinner spinnerYear;
    Spinner spinnerLinhVuc;
    Spinner spinnerLoai;
    ArrayAdapter adapterLoaiVanBan;
    ArrayAdapter adapterLinhVuc;
    ArrayAdapter adapterCapDo;
    ArrayAdapter adapterYear;
    VanBanChiDaoTimKiemAdapter adapterVanBan;

    /**
     * Inputs of the latest search, rewritten by each button press before the URL is built.
     */
    private String maStatus = "";
    private String maTrichYeu = "";
    private String maSoHieu = "";
    private String maNam = "";
    private String maLinhVuc = "";
    private String maLoai = "";
    private String maTuNgay = "";
    private String maDenNgay = "";
    private String maCapDo = "";

    private String urlSearch;
    /**
     * Type codes for document kinds; VB_DI is the one given to the detail screen when a row is
     * tapped.
     */
    public static final int VB_NB = 0;
    public static final int VB_DI = 1;
    public static final int VB_DEN = 2;
    public static final int VB_CD = 3;
    public int type;

    /**
     * listCapDo backs the period spinner and is also the first list LoadSpinner appends to.
     * listData is the same object handed to adapterVanBan, so loadList changes what the list shows
     * by editing it in place, and the click handler indexes it by row position.
     */
    List listCapDo = new ArrayList();//list cap do
    List listData = new ArrayList();//list bind du lieu

    /**
     * Set by the search handler right before the request starts, and read in loadList to pick the
     * result section out of the response.
     */
    String jsonTag = "";
    int dataType;

    /**
     * Singleton read when the URL is built, for the domain and the officer id.
     */
    User user = User.getInstance();

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_search_vb_cddh, container, false);

        title = (TextView) view.findViewById(R.id.search_Title);
        title.setText("Kết quả");

        //Initialize spinner capdo
        listCapDo.add(new Status("Tất cả", "-1"));
        // Each label carries the code that is sent as the date parameter: "-1" for all, "7" and
        // "30" for the day counts, "0" for this year. For example, picking "30 ngày" produces
        // &date=30.
        listCapDo.add(new Status("7 ngày", "7"));
        listCapDo.add(new Status("30 ngày", "30"));
        listCapDo.add(new Status("Trong nam nay", "0"));
        spinnerCapDo = (Spinner) view.findViewById(R.id.cap_do_index);
        adapterCapDo = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, listCapDo);
        spinnerCapDo.setAdapter(adapterCapDo);

        ngayDenEditText = (EditText) view.findViewById(R.id.ngay_den_index);
        ngayNhanEditText = (EditText) view.findViewById(R.id.ngay_nhan_index);
        soHieuEditText = (EditText) view.findViewById(R.id.so_hieu_index);
        trichYeuEditText = (EditText) view.findViewById(R.id.trich_yeu_index);
        btSearch = (Button) view.findViewById(R.id.bt_search_result);

        //Initialize listview
        listview = (ListView) view.findViewById(R.id.listView_result_search);
        adapterVanBan = new VanBanChiDaoTimKiemAdapter(getActivity(), R.layout.item_them_cddh, listData);
        listview.setAdapter(adapterVanBan);
        adapterVanBan.notifyDataSetChanged();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes listData directly, the same list the adapter shows. The cast
                // holds because loadList only ever adds VanBan objects.
                VanBan vanban = (VanBan) listData.get(i);

                Bundle args = new Bundle();
                Log.d("maykien:",""+vanban.MA_Y_KIEN);
                // The id goes in as text, so MA_Y_KIEN 42 becomes "42". A row that lacked the
                // field was parsed to 0 and sends "0".
                args.putString("ma_y_kien",""+vanban.MA_Y_KIEN);
                TheoDoiVBCDDHDiDetailFragment vbiDetailFragment = TheoDoiVBCDDHDiDetailFragment.newInstance(vanban);
                // Fixed to VB_DI for every row, as all rows here come from the outgoing-directive
                // search.
                vbiDetailFragment.type = VB_DI;
                vbiDetailFragment.setArguments(args);
                MainActivity.addFragment(vbiDetailFragment);
            }
        });

        //Initialize button search
        btSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The selected Status supplies the code that becomes the date parameter below.
                Status statusCapDo = (Status) spinnerCapDo.getSelectedItem();
                maCapDo = statusCapDo.getMa();//Cap Do
                maTrichYeu = trichYeuEditText.getText().toString();
                maSoHieu = soHieuEditText.getText().toString();
                maNam = "0";

                //initialize tu ngay
                maTuNgay = "";
                // An empty field leaves maTuNgay as "", so the URL still carries tuNgay= with no
                // value.
                if (ngayDenEditText.getText().toString().length() > 0)
                    maTuNgay = ngayDenEditText.getText().toString();

                //initialize den ngay
                maDenNgay = "";
                // The same rule applies to the end date, which is read from ngayNhanEditText.
                if (ngayNhanEditText.getText().toString().length() > 0)
                    maDenNgay = ngayNhanEditText.getText().toString();

                final String tieuDe = maSoHieu;
                final String noiDung = maTrichYeu;
                final String tuNgay = maTuNgay;
                final String denNgay = maDenNgay;
                final String date = maCapDo;

                // Only tieuDe and noiDung are URL-encoded, so "a b" becomes "a+b". The domain, id,
                // both dates and the date code go in exactly as they are.
                String params = "";
                try {
                    params = "D=" + user.domain
                            + "&maDinhDanh=" + user.maDinhDanhCanBo
                            + "&tuNgay=" + tuNgay
                            + "&denNgay=" + denNgay
                            + "&tieuDe=" + URLEncoder.encode(tieuDe,"UTF-8")
                            + "&noiDung=" + URLEncoder.encode(noiDung,"UTF-8")
                            + "&date=" + date;
                }catch (UnsupportedEncodingException e) {
                    // Java always supports UTF-8, so this branch is not reached in practice. If it
                    // were, params would stay "" and the URL would carry no query.
                    e.printStackTrace();
                }
                // Both values are set before the task starts, and loadList reads jsonTag when the
                // response arrives.
                jsonTag = "LIST_CHI_DAO_DI";
                dataType = VanBan.LIST_VB_CDDH_Search;
                urlSearch = Constant.SERVER_DOMAIN + "listVBDiDHCD.jsp?" + params;
                Log.i(TAG, urlSearch);
                // The request runs through LoadJsonTask, and its result goes to loadList, which
                // does the list update.
                new LoadJsonTask(getActivity(), loadList).execute(urlSearch);

            }
        });
        return view;
    }

    //Load success list rpt
    LoadCallBack loadList = new LoadCallBack() {

        // LoadJsonTask calls this with the parsed response. Old results are cleared first, so an
        // empty or failed search leaves the list empty.
        @Override
        public void success(JSONObject data) {
            listData.clear();
            Log.d("test ", data.toString());
            try {
                // Toasts are posted through a Handler on the main looper, so they appear on the UI
                // thread whichever thread runs success.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                // A key mapped to "" means there is no result section. A missing key makes get
                // throw, which the catch below only logs, leaving the list empty.
                if (!data.get(jsonTag).equals(""))//check data ve
                {
                    JSONObject section = data.getJSONObject(jsonTag);
                    Log.d("section ", section.toString());
                    Object json = section.get("Table");
                    JSONArray jsonArray = new JSONArray();

                    // Table may be an array or a single object, and a lone object is wrapped into
                    // a one-element array so the loop handles both. Any other value leaves the
                    // array empty and leads to the no-result toast.
                    if (json instanceof JSONArray) {
                        jsonArray = (JSONArray) json;
                    } else if (json instanceof JSONObject) {
                        jsonArray.put(json);
                    }

                    int lenJsonArray = jsonArray.length();
                    if (lenJsonArray > 0) {
                        JSONObject jsonItem;
                        VanBan searchDocument;
                        for (int i = 0; i < lenJsonArray; i++) {
                            jsonItem = jsonArray.getJSONObject(i);
                            searchDocument = new VanBan();

                            Log.d("jsonItem ", jsonItem.toString());
                            // Each row becomes a fresh VanBan appended in response order, so list
                            // positions follow the order of the rows.
                            parseVBDi(searchDocument, jsonItem);
                            listData.add(searchDocument);
                        }
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), "Không tìm thấy chỉ đạo!!!", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), "Không tìm thấy chỉ đạo!!!", Toast.LENGTH_LONG).show();
                        }
                    });
                }

            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
            // This runs after the catch, so the list is refreshed even when parsing stopped
            // part-way, showing the rows added before the error.
            adapterVanBan.notifyDataSetChanged();
        }
    };

    /**
     * Maps one row of the directive search. optString and optInt give "" and 0 for absent keys, so
     * a row without MA_Y_KIEN yields id 0.
     */
    private void parseVBDi(VanBan gq, JSONObject jsonItem) {
        gq.type = VanBan.LIST_VB_CDDH_Search;
        gq.NGAY_CHI_DAO = jsonItem.optString("NGAY_CHI_DAO");
        gq.TRANG_THAI_CHI_DAO = jsonItem.optString("TRANG_THAI_CHI_DAO");
        gq.MA_Y_KIEN = jsonItem.optInt("MA_Y_KIEN");
        gq.TIEU_DE = jsonItem.optString("TIEU_DE");
    }

    /**
     * Maps a sent internal-document row and tags it TYPE_VB_DI; HO_TEN is stored in butPhe.
     */
    private void parseVBNBGui(VanBan gq, JSONObject jsonItem) {
        gq.type = VanBan.TYPE_VB_DI;

        gq.maVanBan = jsonItem.optString("MA_VB_NB");
        gq.maCapDo = jsonItem.optString("MA_CAP_DO");

        gq.ngayGui = jsonItem.optString("NGAY_GUI");

        gq.soHieu = jsonItem.optString("SO_HIEU");
        gq.trichYeu = jsonItem.optString("TRICH_YEU");

        gq.butPhe = jsonItem.optString("HO_TEN");
    }

    /**
     * Maps a received internal-document row and tags it TYPE_VB_NOIBO, also keeping its viewed
     * flag and status.
     */
    private void parseVBNBNhan(VanBan gq, JSONObject jsonItem) {
        gq.type = VanBan.TYPE_VB_NOIBO;

        gq.maVanBan = jsonItem.optString("MA_VB_NB");
        gq.maCapDo = jsonItem.optString("MA_CAP_DO");

        gq.maCongVan = jsonItem.optString("MA_CONG_VAN");
        gq.trangThaiXem = jsonItem.optInt("TRANG_THAI_XEM");
        gq.tinhTrang = jsonItem.optString("TINH_TRANG");
        gq.ngayGui = jsonItem.optString("NGAY_GUI");

        gq.soHieu = jsonItem.optString("SO_HIEU");
        gq.trichYeu = jsonItem.optString("TRICH_YEU");
    }

    /**
     * Maps an incoming-document row. MA_CONG_VAN fills both maCongVan and maVanBan, and TRANG_THAI
     * goes to tinhTrang.
     */
    private void parseVBDen(VanBan gq, JSONObject jsonItem) {
        gq.type = VanBan.TYPE_VB_DEN;

        gq.trichYeu = jsonItem.optString("TRICH_YEU");
        gq.ngayNhan = jsonItem.optString("NGAY_NHAN");

        gq.maCongVan = jsonItem.optString("MA_CONG_VAN");
        gq.maVanBan = jsonItem.optString("MA_CONG_VAN");
        gq.soDen = jsonItem.optString("SO_DEN");
        gq.soHieu = jsonItem.optString("SO_HIEU");

        gq.xuLy = jsonItem.optInt("XU_LY");
        gq.tinhTrang = jsonItem.optString("TRANG_THAI");

    }

    /**
     * Fetches four catalog responses in the background. Then, on the UI thread, it parses each
     * into Status entries headed by an all-choice entry with code "0".
     */
    class LoadSpinner extends AsyncTask<Void, Void, Void> {
        String[] results = new String[4];
        /**
         * Both arrays are built when the task object is created, so they hold whatever references
         * the fields have at that moment.
         */
        ArrayAdapter[] adapters = new ArrayAdapter[]{adapterYear, adapterLinhVuc, adapterLoaiVanBan, adapterCapDo};
        List[] lists = new List[]{listCapDo};

        @Override
        protected void onPreExecute() {
            // The progress dialog opened here is closed at the end of onPostExecute.
            progress = Progress.show(getActivity());
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String urlYear, urlLinhVuc, urlLoai, urlDonVi;

            // Each catalog URL template gets the user's domain in place of {MA_DINH_DANH}.
            urlYear = Constant.LIST_YEAR.replace("{MA_DINH_DANH}", user.domain);
            urlLinhVuc = Constant.LIST_LINH_VUC.replace("{MA_DINH_DANH}", user.domain);
            urlLoai = Constant.LOAI_VB.replace("{MA_DINH_DANH}", user.domain);
            urlDonVi = Constant.CAP_DO.replace("{MA_DINH_DANH}", user.domain);

            // The four calls run one after another on the worker thread, and results keeps their
            // order: year, LINH_VUC, LOAI_VB, CAP_DO.
            results[0] = Util.httpGet(urlYear);
            results[1] = Util.httpGet(urlLinhVuc);
            results[2] = Util.httpGet(urlLoai);
            results[3] = Util.httpGet(urlDonVi);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            for (int k = 0; k < 4; k++) {
                try {
                    // Each response is parsed in its own try block, so an error in one is logged
                    // and the loop moves on to the next index.
                    JSONObject jsonObject = new JSONObject(results[k]);
                    JSONObject section = jsonObject.getJSONObject("Sections").getJSONObject("DM");
                    Object json = section.get("Table");
                    JSONArray jsonArray = new JSONArray();

                    if (json instanceof JSONArray) {
                        jsonArray = (JSONArray) json;
                    } else if (json instanceof JSONObject) {
                        jsonArray.put(json);
                    }

                    int lenJsonArray = jsonArray.length();
                    vn.veldetra.bean.Status status;
                    status = new vn.veldetra.bean.Status();
                    // An entry with code "0" is placed before the server items.
                    status.setMa("0");
                    status.setTen("Tất cả");
                    lists[k].add(status);
                    for (int i = 0; i < lenJsonArray; i++) {
                        JSONObject jsonItem = jsonArray.getJSONObject(i);
                        status = new vn.veldetra.bean.Status();
                        status.setMa(jsonItem.getString("MA"));
                        status.setTen(jsonItem.getString("TEN"));
                        lists[k].add(status);
                    }
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                }
                adapters[k].notifyDataSetChanged();
            }

            progress.dismiss();
        }
    }
}
