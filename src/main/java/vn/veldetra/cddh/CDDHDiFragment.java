/*
 * Lists CDDH documents for the signed-in user and opens detail, search or create screens from that
 * list. onCreateView fills the URL template with User's domain and maDinhDanhCanBo, then starts a
 * LoadJsonTask. The loadListData callback replaces the contents of the shared data list with
 * VanBan rows parsed from the LIST_VB_DEN section's Table, then refreshes the list and stops the
 * spinner. Pull-to-refresh repeats the same request.
 */
package vn.veldetra.cddh;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import vn.veldetra.adapter.VanBanCDDHAdapter;
import vn.veldetra.adapter.VanbanAdapter_loc;
import vn.veldetra.bean.User;
import vn.veldetra.common.LoadCallBack;
import vn.veldetra.common.LoadJsonTask;
import vn.veldetra.pager.FragmentViewPager;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.util.Constant;
import vn.veldetra.util.Util;
import vn.veldetra.vanban.VanBan;

public class CDDHDiFragment extends BaseFragment {
    /**
     * Tab codes; AddCDDHFragment passes these three values, 0 to 2, to its pages.
     */
    public static final int VBCD_DI_CXL = 0;
    public static final int VBCD_DI_DXL = 1;
    public static final int VBCD_DI_DHT = 2;

    /**
     * List-kind codes. VB_DI_DA_PHAT_HANH (5) is the one passed to VanBan.getList for this screen.
     */
    public static final int VB_NB_GUI = 0;
    public static final int VB_NB_NHAN = 1;
    public static final int VB_DI_CHO_XL = 2;
    public static final int VB_DI_DA_XL = 3;
    public static final int VB_DI_CHO_PHAT_HANH = 4;
    public static final int VB_DI_DA_PHAT_HANH = 5;
    public static final int VB_DI_CHO_DUYET = 6;
    public static final int VB_DI_CHO_CV_XL = 7;
    public static final int VB_DI_CHO_LD_DUYET = 8;
    public static final int VB_DI_LD_CHO_PHAT_HANH = 9;
    public static final int VB_DI_LD_DA_PHAT_HANH = 10;
    public static final int VB_DEN_CHO_DUYET = 11;
    public static final int VB_DEN_CHUA_XL = 12;
    public static final int VB_DEN_DANG_XL = 13;
    public static final int VB_DEN_DA_XL = 14;
    public static final int VB_CDDH_DI = 15;
    private int type;
    public static CDDHDiFragment newInstance(int type) {
        CDDHDiFragment fragment = new CDDHDiFragment();
        fragment.type = type;
        return fragment;
    }

    final String TAG = getClass().getSimpleName();

    VanBanCDDHAdapter adapter;
    VanbanAdapter_loc adapter_loc;
    /**
     * Cleared and refilled in place, so the list object handed to adapter_loc stays the same
     * across loads.
     */
    List data = new ArrayList();// List van ban can lay moi

    //For get list function
    int dataType;
    String jsonTag;

    FragmentViewPager pager;
    String link, test;

    SwipeRefreshLayout swipeRefreshLayout;
    private ImageButton btSearch;

    private Button btn_taomoi;

    /**
     * Read when the fragment is constructed, so the singleton's domain and maDinhDanhCanBo must be
     * filled before onCreateView runs.
     */
    User user = User.getInstance();

    List<Fragment> fragments = new ArrayList<Fragment>();

    public int tabIndex = 0;
    private RecyclerView rv;

    LoadCallBack loadListData = new LoadCallBack() {
        @SuppressWarnings("unchecked")
        @Override
        public void success(JSONObject jsonResult) {
            // Clearing first means a failed parse leaves an empty list rather than the previous
            // rows.
            data.clear();
            Log.d("test ", jsonResult.toString());
            try {
                // getJSONObject throws if jsonTag is absent. Control then jumps to the catch,
                // leaving data empty.
                JSONObject jot = jsonResult.getJSONObject(
                        jsonTag);
                data.addAll(VanBan.getList(jot.get("Table"), dataType));
                Log.i("data", data.toString());
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }

            // Runs even after a parse failure, so the view always matches the list and the refresh
            // spinner stops.
            adapter_loc.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A null domain or maDinhDanhCanBo makes the later String.replace call throw
        // NullPointerException.
        String domain = user.domain;
        String dmdb = user.maDinhDanhCanBo;
        final View view = inflater.inflate(R.layout.fragment_them_cddh,
                container, false);

        TextView titleView = (TextView) view.findViewById(R.id.VBDiTitle);
        titleView.setText("Văn bản chỉ đạo");

        btSearch = (ImageButton) view.findViewById(R.id.bt_search_vbdi);
        btSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens the search screen in VB_DI mode through MainActivity's static addFragment.
                SearchFragment_VB_CDDH searchFragment = new SearchFragment_VB_CDDH();

                searchFragment.type = SearchFragment_VB_CDDH.VB_DI;
                MainActivity.addFragment(searchFragment);
            }
        });


        btn_taomoi = (Button) view.findViewById(R.id.bt_tao_noi_CDDH);
        btn_taomoi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens VBCDDHDenDetailFragment in CHIDAO mode without passing any document.
                VBCDDHDenDetailFragment vbd = new VBCDDHDenDetailFragment();
                vbd.type = VBCDDHDenDetailFragment.CHIDAO;
                MainActivity.addFragment(vbd);
            }
        });

        ListView listView = (ListView) view.findViewById(R.id.listview_cddh);
        adapter_loc = new VanbanAdapter_loc(getActivity(),
                R.layout.item_them_cddh, data);
        listView.setAdapter(adapter_loc);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Log.i("HERE", adapter_loc.toString());
                // position indexes data directly, which matches the rows on screen because
                // adapter_loc was built on this same list.
                VanBan vb = (VanBan) data.get(position);

                Bundle arg = new Bundle();
                VBCDDHDenDetailFragment fm = VBCDDHDenDetailFragment.newInstance(vb);
                fm.type = VBCDDHDenDetailFragment.CHIDAO;
                fm.setArguments(arg);
                MainActivity.addFragment(fm);

            }
        });



        // Replaces the {DOMAIN} and {MA_DINH_DANH} placeholders in the Constant template; for
        // example, domain "d1" and id "42" put "d1" and "42" in their places.
        link = Constant.VB_CDDH_DI
                .replace("{DOMAIN}", domain)
                .replace("{MA_DINH_DANH}", dmdb);
        // Fixed to VB_DI_DA_PHAT_HANH regardless of the type field, together with the LIST_VB_DEN
        // section name.
        dataType = VB_DI_DA_PHAT_HANH;
        jsonTag = "LIST_VB_DEN";
        Log.i("link LIST_XEM_DEN link", link);
        Log.i("jsonTag", jsonTag);

        swipeRefreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipe_refresh_layout);
        // A refresh sends the same link, and the callback stops the spinner once the result
        // arrives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new LoadJsonTask(getActivity(), loadListData).execute(link);
            }
        });

        // Starts the first load as soon as the view is built. The link, dataType and jsonTag are
        // all set above, before this call.
        new LoadJsonTask(getActivity(), loadListData)
                .execute(link);
        return view;
    }

    /**
     * Fetches the given URL in the background through Util.httpGet and logs the response body on
     * the main thread.
     */
    class LoginAsyncTask extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
        }

        protected String doInBackground(String... arg0) {
            String url = arg0[0];
            Log.d("login url", url);

            return Util.httpGet(url);
        }

        protected void onPostExecute(String json) {
            try {
                Log.d("login result", json);
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }
    }


}
