/*
 * Shows one page of incoming directives filtered by processing state, with pull-to-refresh.
 * onCreateView restores type from the arguments and puts the domain, the officer id and a
 * trangThai code of 1, 2 or 3 into the VB_XuLy_DEN template. It then creates the adapter over data
 * and starts the first load. The first load and each swipe send the same link through LoadJsonTask
 * to loadListData, which rebuilds data from the Table under LIST_CDDH_DEN and then stops the
 * refresh indicator.
 */
package vn.veldetra.cddh;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.veldetra.adapter.VanbanCDDHDenAdapter_loc;
import vn.veldetra.bean.User;
import vn.veldetra.common.LoadCallBack;
import vn.veldetra.common.LoadJsonTask;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.util.Constant;
import vn.veldetra.vanban.VanBan;

public class VBXuLyDenPagerFragment extends BaseFragment {
    final String TAG = this.getClass().getSimpleName();
    SwipeRefreshLayout swipeRefreshLayout;

    public static final int VB_DEN_CHUA_XL = 0;
    public static final int VB_DEN_DANG_XL = 1;
    public static final int VB_DEN_DA_XL = 2;
    private int type;
    /**
     * Passed to the adapter as its backing list, so loadListData updates the page by editing it in
     * place.
     */
    List data = new ArrayList();
    VanbanCDDHDenAdapter_loc adapter;

    String link;
    User user = User.getInstance();
    int dataType;
    String jsonTag;
    String test;

    /**
     * type selects the state filter and must be one of VB_DEN_CHUA_XL, VB_DEN_DANG_XL or
     * VB_DEN_DA_XL. It is also kept in the arguments, so a page rebuilt through the default
     * constructor (recreation) reads it back in onCreateView.
     */
    public static VBXuLyDenPagerFragment newInstance(int type) {
        VBXuLyDenPagerFragment fragment = new VBXuLyDenPagerFragment();
        fragment.type = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Falls back to the field when the key is absent, so the value set by newInstance is kept.
        if (getArguments() != null) type = getArguments().getInt("type", type);
        String domain = user.domain;
        String maDinhDanh = user.maDinhDanhCanBo;

        View view = inflater.inflate(R.layout.fragment_pager_listview, container, false);

        ListView listView = (ListView) view.findViewById(R.id.listview);
        adapter = new VanbanCDDHDenAdapter_loc(getActivity(), R.layout.item_van_ban, data, type);
        listView.setAdapter(adapter);

        // The cases differ only in the trangThai code: VB_DEN_CHUA_XL sends 1, VB_DEN_DANG_XL
        // sends 2 and VB_DEN_DA_XL sends 3. For example, the second tab replaces {trangThai} with
        // 2.
        switch (type) {
            case VB_DEN_CHUA_XL:
                link = Constant.VB_XuLy_DEN.replace("{DOMAIN}", domain).replace("{MA_DINH_DANH}", maDinhDanh).replace("{trangThai}", "1");
                test = link;
                dataType = VanBan.TYPE_VB_XyLy_DEN;
                jsonTag = "LIST_CDDH_DEN";
                Log.i("link VB_DEN_CHUA_XL", link);
                break;

            case VB_DEN_DANG_XL:
                link = Constant.VB_XuLy_DEN.replace("{DOMAIN}", domain).replace("{MA_DINH_DANH}", maDinhDanh).replace("{trangThai}", "2");
                dataType = VanBan.TYPE_VB_XyLy_DEN;
                jsonTag = "LIST_CDDH_DEN";
                Log.i("link VB_DEN_DANG_XL", link);
                break;

            case VB_DEN_DA_XL:
                link = Constant.VB_XuLy_DEN.replace("{DOMAIN}", domain).replace("{MA_DINH_DANH}", maDinhDanh).replace("{trangThai}", "3");
                dataType = VanBan.TYPE_VB_XyLy_DEN;
                jsonTag = "LIST_CDDH_DEN";
                Log.i("link VB_DEN_DA_XL", link);
                break;
        }

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reuses the link built once in onCreateView, so it repeats exactly the
                // same query.
                new LoadJsonTask(getActivity(), loadListData).execute(link);
            }
        });

        Log.i(TAG, link);
        // The first load starts as soon as the view is created, before any swipe.
        new LoadJsonTask(getActivity(), loadListData).execute(link);
        return view;
    }

    //Load success list data gql
    LoadCallBack loadListData = new LoadCallBack() {

        @Override
        public void success(JSONObject data) {
            // Old rows are dropped before parsing, so a failing response leaves an empty page
            // rather than stale rows.
            VBXuLyDenPagerFragment.this.data.clear();

            Log.d("test ", data.toString());
            try {
                JSONObject section = data.getJSONObject(jsonTag);
                Log.d("section ", section.toString());
                Object json = section.get("Table");
                JSONArray jsonArray = new JSONArray();

                JSONObject jsonItem;

                // A lone object under Table is wrapped, so one row and many rows go through the
                // same loop.
                if (json instanceof JSONArray) {
                    jsonArray = (JSONArray) json;
                } else if (json instanceof JSONObject) {
                    jsonArray.put(json);
                }
                int lenJsonArray = jsonArray.length();
                for (int i = 0; i < lenJsonArray; i++) {
                    jsonItem = jsonArray.getJSONObject(i);

                    Log.d("jsonItem ", jsonItem.toString());

                    // getList turns the row into a list for dataType, and all of it is appended.
                    VBXuLyDenPagerFragment.this.data.addAll(VanBan.getList(jsonItem, dataType));

                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
            adapter.notifyDataSetChanged();
            // Placed after the catch, so the indicator also stops when parsing fails.
            swipeRefreshLayout.setRefreshing(false);
        }
    };
}
