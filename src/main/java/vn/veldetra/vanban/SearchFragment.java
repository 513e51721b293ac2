/*
 * Builds a document search screen for one kind of document, picked by type: 0 internal, 1
 * outgoing, any other value incoming. The status spinner's entries depend on type and, for
 * outgoing, on whether the user leads or keeps records. Four filter spinners fill from pick-list
 * requests. On the search button the chosen status code is turned into a request URL, the answer
 * key in jsonTag and the row type in dataType. loadList then reads those fields to refill the
 * shared data list, and a row tap hands the same code to VBPagerFragment.openDetail.
 */
package vn.veldetra.vanban;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.veldetra.adapter.VanBanAdapter;
import vn.veldetra.bean.Status;
import vn.veldetra.bean.User;
import vn.veldetra.common.LoadCallBack;
import vn.veldetra.common.LoadJsonTask;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.util.Constant;

/**
 * Document search; type 0 internal, 1 outgoing, 2 incoming. The state spinner holds the
 * VBPagerFragment list codes of that kind, so a search reads the same answer tag as the matching
 * list and a tapped row opens the same detail.
 */
public class SearchFragment extends BaseFragment {
    final String TAG = getClass().getSimpleName();
    /**
     * Read only while the view is built, so it must be set before onCreateView runs; changing it
     * later has no effect on the spinners.
     */
    public int type;
    User user = User.getInstance();
    /**
     * Shared by reference with the adapter built in onCreateView; loadList clears and refills this
     * same list rather than replacing it.
     */
    List data = new ArrayList();
    VanBanAdapter adapter;
    Spinner spinnerStatus, spinnerLinhVuc, spinnerLoai, spinnerCapDo, spinnerNam;
    EditText soHieuEdit, trichYeuEdit, tuNgayEdit, denNgayEdit;
    /**
     * List code of the last search, set before its request so the answer and the row taps use it.
     */
    int code, dataType;
    /**
     * Key of the answer object whose Table holds the results; the search click sets it next to
     * code, before the request starts.
     */
    String jsonTag;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        // Parallel arrays: names[i] labels the status whose list code is codes[i], so both must
        // keep the same length and order.
        int[] names, codes;
        if (type == 0) {
            names = new int[]{R.string.vb_nb_nhan, R.string.vb_nb_gui};
            // Internal lists use the two lowest codes, 1 for received and 0 for sent; the search
            // click tests code <= 1 for this kind.
            codes = new int[]{1, 0};
        } else if (type == 1 && (user.isLanhDao || user.isVanThu)) {
            // the same role split as VBDiFragment's tabs
            names = new int[]{R.string.vb_cho_duyet, R.string.vb_cho_cv_xuly, R.string.vb_cho_ld_duyet, R.string.vb_cho_vt_phathanh, R.string.vb_da_phathanh};
            codes = new int[]{6, 7, 8, 9, 10};
        } else if (type == 1) {
            names = new int[]{R.string.vb_cho_xuly, R.string.vb_da_xuly, R.string.vb_cho_vt_phathanh, R.string.vb_da_phathanh};
            // Codes 2-5 here and 6-10 above together fill the range the search click tests with
            // code <= 10.
            codes = new int[]{2, 3, 4, 5};
        } else {
            names = new int[]{R.string.vb_cho_duyet, R.string.vb_chua_xuly, R.string.vb_dang_xuly, R.string.vb_da_xuly};
            // Codes 11-14 are the only ones above 10, so the search click's final branch is the
            // incoming one.
            codes = new int[]{11, 12, 13, 14};
        }
        List listStatus = new ArrayList();
        for (int i = 0; i < names.length; i++) {
            // The code is kept as a string and parsed back with Integer.parseInt on each search.
            listStatus.add(new Status(getString(names[i]), String.valueOf(codes[i])));
        }
        spinnerStatus = spinner(view, R.id.status_index, listStatus);
        // Each filter spinner starts with only its all entry coded "0" and gains its rows when
        // that list's request answers.
        spinnerLinhVuc = loadSpinner(view, R.id.linh_vuc_index, Constant.LIST_LINH_VUC, "Tất cả lĩnh vực");
        spinnerLoai = loadSpinner(view, R.id.loai_index, Constant.LOAI_VB, "Tất cả loại văn bản");
        spinnerCapDo = loadSpinner(view, R.id.cap_do_index, Constant.CAP_DO, "Tất cả cấp độ");
        spinnerNam = loadSpinner(view, R.id.nam_index, Constant.LIST_YEAR, "Tất cả các năm");
        // only the outgoing templates take a year
        if (type != 1) spinnerNam.setVisibility(View.GONE);
        soHieuEdit = (EditText) view.findViewById(R.id.so_hieu_index);
        trichYeuEdit = (EditText) view.findViewById(R.id.trich_yeu_index);
        tuNgayEdit = (EditText) view.findViewById(R.id.ngay_den_index);
        denNgayEdit = (EditText) view.findViewById(R.id.ngay_nhan_index);

        ListView listView = (ListView) view.findViewById(R.id.listView_result_search);
        // The adapter shows the data field itself, so notifyDataSetChanged after loadList changes
        // it is enough to redraw.
        adapter = new VanBanAdapter(getActivity(), R.layout.item_van_ban, data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Uses code from the latest search click, which picks which detail screen the row
                // opens.
                VBPagerFragment.openDetail(code, (VanBan) data.get(position));
            }
        });

        view.findViewById(R.id.bt_search_result).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                code = Integer.parseInt(((Status) spinnerStatus.getSelectedItem()).getMa());
                String link;
                // The three ranges follow the codes arrays above: 0-1 internal, 2-10 outgoing, 11
                // and up incoming.
                if (code <= 1) {
                    // internal: 1 received, 0 sent
                    link = code == 1 ? Constant.SEARCH_VBNB_NHAN : Constant.SEARCH_VBNB_GUI;
                    jsonTag = code == 1 ? "VBNB_LIST_NHAN" : "VBNB_LIST_GUI";
                    dataType = code == 1 ? VanBan.TYPE_VB_NOIBO : VanBan.TYPE_VB_DI;
                } else if (code <= 10) {
                    // outgoing: 2-5 take STATUS 0-3, 6-10 take STATUS 0, 1, 4, 2, 3
                    link = (code <= 5 ? Constant.SEARCH_VBDI_XULY : Constant.SEARCH_VBDI_DUYET)
                            .replace("{STATUS}", String.valueOf(code <= 5 ? code - 2 : new int[]{0, 1, 4, 2, 3}[code - 6]))
                            .replace("{NAM}", ma(spinnerNam));
                    // Worked example: code 3 takes the XULY template with STATUS 1, and code 8
                    // takes the DUYET template with STATUS 4, the table's entry at index 2. The
                    // answer tag splits at 5 in the same way.
                    jsonTag = code <= 5 ? "LIST_XLY_DI" : "LIST_DUYET_DI";
                    dataType = VanBan.TYPE_VB_DI;
                } else {
                    // incoming: 11 awaiting approval, 12-14 xuLy 0-2 with VBPagerFragment's order
                    link = Constant.VB_DEN_SEARCH.replace("{ID}", user.ID)
                            .replace("{TYPE}", code == 11 ? "duyetden" : "den")
                            .replace("{MA_XU_LY}", String.valueOf(code - 12))
                            .replace("{ORDER}", code == 14 ? "2" : "3");
                    // Worked example: code 13 gives MA_XU_LY 1 and ORDER 3, code 14 gives MA_XU_LY
                    // 2 and ORDER 2, and code 11 gives MA_XU_LY -1 under the duyetden type.
                    jsonTag = code == 11 ? "LIST_DUYET_DEN" : "LIST_XEM_DEN";
                    dataType = VanBan.TYPE_VB_DEN;
                }
                // Shared placeholders are filled after the kind-specific ones. String.replace
                // leaves a template alone when a placeholder is absent, so each template takes
                // only the filters it names. Typed text goes through text() for encoding, while
                // spinner codes go in as they are.
                link = link.replace("{UID}", user.ID).replace("{MA_DINH_DANH}", user.domain)
                        .replace("{MA_LINH_VUC}", ma(spinnerLinhVuc))
                        .replace("{MA_LOAI}", ma(spinnerLoai))
                        .replace("{MA_CAP_DO}", ma(spinnerCapDo))
                        .replace("{FROM}", text(tuNgayEdit))
                        .replace("{TO}", text(denNgayEdit))
                        .replace("{SO_HIEU}", text(soHieuEdit))
                        .replace("{TRICH_YEU}", text(trichYeuEdit));
                Log.i(TAG, link);
                // jsonTag and dataType were set above, before execute, so the answer handled by
                // loadList is read with this search's values.
                new LoadJsonTask(getActivity(), loadList).execute(link);
            }
        });
        return view;
    }

    /**
     * Returns the selected entry's code; "0" is a filter spinner's all entry.
     */
    String ma(Spinner spinner) {
        return ((Status) spinner.getSelectedItem()).getMa();
    }

    String text(EditText editText) {
        // Uri.encode percent-encodes the typed text, so spaces, ampersands and accented letters do
        // not break the query string.
        return Uri.encode(editText.getText().toString());
    }

    Spinner spinner(View view, int id, List list) {
        // The adapter keeps the given list, so rows added to that list later show after
        // notifyDataSetChanged.
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = (Spinner) view.findViewById(id);
        spinner.setAdapter(adapter);
        return spinner;
    }

    /**
     * A list.jsp pick-list, {"DM":{"Table":[{MA,TEN}]}}, led by an "all" entry coded "0".
     */
    Spinner loadSpinner(View view, int id, String url, String all) {
        final List list = new ArrayList();
        // Added before the request so the spinner has a selection at once, even if the request
        // fails or returns no rows.
        list.add(new Status(all, "0"));
        final Spinner spinner = spinner(view, id, list);
        new LoadJsonTask(getActivity(), new LoadCallBack() {
            @Override
            public void success(JSONObject json) throws JSONException {
                // Table comes back as an array, or as a single object when there is one row. The
                // single object is wrapped into an array; any other value leaves only the all
                // entry.
                Object table = json.getJSONObject("DM").get("Table");
                JSONArray array = new JSONArray();
                if (table instanceof JSONArray) array = (JSONArray) table;
                else if (table instanceof JSONObject) array.put(table);
                for (int i = 0; i < array.length(); i++) {
                    // optString yields an empty string when TEN or MA is missing, so a partial row
                    // still shows instead of throwing.
                    list.add(new Status(array.getJSONObject(i).optString("TEN"), array.getJSONObject(i).optString("MA")));
                }
                ((ArrayAdapter) spinner.getAdapter()).notifyDataSetChanged();
            }
        }).execute(url.replace("{MA_DINH_DANH}", user.domain));
        return spinner;
    }

    LoadCallBack loadList = new LoadCallBack() {
        @Override
        public void success(JSONObject json) {
            // Cleared before parsing, so an answer that lacks jsonTag or fails to parse leaves an
            // empty list and the toast below.
            data.clear();
            try {
                // The raw Table value is passed to VanBan.getList with the row type chosen by the
                // search click.
                data.addAll(VanBan.getList(json.getJSONObject(jsonTag).get("Table"), dataType));
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            adapter.notifyDataSetChanged();
            if (data.isEmpty()) {
                Toast.makeText(getActivity(), "Không tìm thấy dữ liệu!!!", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
