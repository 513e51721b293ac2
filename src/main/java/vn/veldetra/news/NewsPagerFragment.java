/*
 * A page that lists news items of one kind, chosen by an int type. newInstance keeps the type in
 * the arguments, and onCreateView reads it back. onCreateView then binds a ListView to the shared
 * data list, picks from the type a JSON key and a URL with the user's domain filled in, and starts
 * a LoadJsonTask. The same load runs again on pull-to-refresh and from onVisible. Each response
 * goes to loadListData, which refills data from the rows under the chosen key, notifies the
 * adapter and stops the refresh spinner. Tapping a row opens NewsDetailFragment with that item and
 * the same type.
 */
package vn.veldetra.news;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.veldetra.bean.User;
import vn.veldetra.common.LoadCallBack;
import vn.veldetra.common.LoadJsonTask;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.util.Constant;

public class NewsPagerFragment extends BaseFragment {
    public static final int TIN_CHO_SUA = 0;
    public static final int TIN_CHO_DUYET = 1;
    public static final int TIN_CHO_DANG = 2;
    public static final int TIN_DA_DANG = 3;
    public static final int TIN_DA_HUY = 4;

    public static final int TIN_CHO_DANG_USER_DANG_TIN = 5;
    public static final int TIN_DA_DANG_USER_DANG_TIN = 6;
    public static final int TIN_DA_HUY_USER_DANG_TIN = 7;

    public static final int TIN_CHO_DANG_USER_THU_KY = 8;
    public static final int TIN_DA_DANG_USER_THU_KY = 9;
    public static final int TIN_DA_HUY_USER_THU_KY = 10;
    public static final int TIN_CHO_CHUYEN_USER_THU_KY = 11;
    public static final int TIN_CHO_KIEM_DUYET_USER_THU_KY = 12;
    public static final int TIN_CHO_DUYET_USER_THU_KY = 13;

	/**
	 * type must be one of the constants above, since it fixes which list this page loads. It is
	 * also kept in the arguments, which a page the system recreates gets back.
	 */
	public static NewsPagerFragment newInstance(int type) {
		NewsPagerFragment fragment = new NewsPagerFragment();
		fragment.type = type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	final String TAG = this.getClass().getSimpleName();
	NewsAdapter adapter;
	/**
	 * The adapter is built on this very list, so it must be changed in place with clear and add.
	 * Giving this field a new list would leave the adapter showing the old one.
	 */
	List data = new ArrayList<>();
	SwipeRefreshLayout swipeRefreshLayout; 
	private int type;
	/**
	 * link and jsonTag are set together in onCreateView from the type. The refresh listener,
	 * onVisible and loadListData all reuse them.
	 */
	String link;
	String jsonTag;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pager_listview, container, false);
		// A page the system recreates gets its type only through the arguments, so they take
		// precedence over the field set in newInstance.
		if (getArguments() != null) type = getArguments().getInt("type");

		String MA_DINH_DANH = User.getInstance().domain;
        ListView listview = (ListView) view.findViewById(R.id.listview);
        adapter = new NewsAdapter(getActivity(), R.layout.item_news, data);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// position is used directly as an index into data, the list the adapter was given.
				// The detail page also gets the same type as this page.
				MainActivity.addFragment(NewsDetailFragment.newInstance((News) data.get(position), type));
			}
        });
        
		// Each type picks two things: the key under which the response holds its rows, and a URL
		// template whose {MA_DINH_DANH} is replaced by the user's domain. For example, type 3
		// (TIN_DA_DANG) reads "LIST_TIN_BAI_DA_DANG" from the response of QLTB_LIST_DA_DANG.
		switch (type) {
			case TIN_CHO_SUA:
				jsonTag = "LIST_TIN_BAI_CHO_SUA";
				link = Constant.QLTB_LIST_CHO_CHINHSUA.replace("{MA_DINH_DANH}", MA_DINH_DANH);
				break;
			case TIN_CHO_DUYET:
				jsonTag = "LIST_TIN_BAI_CHO_DUYET";
				link = Constant.QLTB_LIST_CHO_DUYET.replace("{MA_DINH_DANH}", MA_DINH_DANH);
				break;
			case TIN_CHO_DANG:
				jsonTag = "LIST_TIN_BAI_CHO_DANG";
				link = Constant.QLTB_LIST_CHO_DANG.replace("{MA_DINH_DANH}", MA_DINH_DANH);
				break;
			case TIN_DA_DANG:
				jsonTag = "LIST_TIN_BAI_DA_DANG";
				link = Constant.QLTB_LIST_DA_DANG.replace("{MA_DINH_DANH}", MA_DINH_DANH);
				break;
			case TIN_DA_HUY:
				jsonTag = "LIST_TIN_BAI_DA_HUY";
				link = Constant.QLTB_LIST_DA_HUY.replace("{MA_DINH_DANH}", MA_DINH_DANH);
				break;

			case TIN_CHO_DANG_USER_DANG_TIN:
				jsonTag = "LIST_TINBAI_DANGTIN_CHO_DANG";
				link = Constant.QLTB_LIST_CHO_DANG_USER_DANG_TIN.replace("{MA_DINH_DANH}", MA_DINH_DANH);
				break;
			case TIN_DA_DANG_USER_DANG_TIN:
				jsonTag = "LIST_TINBAI_DANGTIN_DA_DANG";
				link = Constant.QLTB_LIST_DA_DANG_USER_DANG_TIN.replace("{MA_DINH_DANH}", MA_DINH_DANH);
				break;
			case TIN_DA_HUY_USER_DANG_TIN:
				jsonTag = "LIST_TINBAI_DANGTIN_DA_HUY";
				link = Constant.QLTB_LIST_DA_HUY_USER_DANG_TIN.replace("{MA_DINH_DANH}", MA_DINH_DANH);
				break;

			case TIN_CHO_DANG_USER_THU_KY:
				jsonTag = "LIST_TINBAI_THUKY_CHO_DANG";
				link = Constant.QLTB_LIST_CHO_DANG_USER_THU_KY.replace("{MA_DINH_DANH}", MA_DINH_DANH);
				break;
			case TIN_DA_DANG_USER_THU_KY:
				jsonTag = "LIST_TINBAI_THUKY_DA_DANG";
				link = Constant.QLTB_LIST_DA_DANG_USER_THU_KY.replace("{MA_DINH_DANH}", MA_DINH_DANH);
				break;
			case TIN_DA_HUY_USER_THU_KY:
				jsonTag = "LIST_TINBAI_THUKY_DA_HUY";
				link = Constant.QLTB_LIST_DA_HUY_USER_THU_KY.replace("{MA_DINH_DANH}", MA_DINH_DANH);
				break;
			case TIN_CHO_CHUYEN_USER_THU_KY:
				jsonTag = "LIST_TINBAI_THUKY_CHO_CHUYEN";
				link = Constant.QLTB_LIST_CHO_CHUYEN_USER_THU_KY.replace("{MA_DINH_DANH}", MA_DINH_DANH);
				break;
			case TIN_CHO_KIEM_DUYET_USER_THU_KY:
				jsonTag = "LIST_TINBAI_CHO_KIEM_DUYET";
				link = Constant.QLTB_LIST_CHO_KIEM_DUYET_USER_THU_KY.replace("{MA_DINH_DANH}", MA_DINH_DANH);
				break;
			case TIN_CHO_DUYET_USER_THU_KY:
				jsonTag = "LIST_TINBAI_THUKY_CHO_DUYET";
				link = Constant.QLTB_LIST_CHO_DUYET_USER_THU_KY.replace("{MA_DINH_DANH}", MA_DINH_DANH);
				break;
		}

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	// Pull-to-refresh reloads the same link. The spinner is stopped only in
            	// loadListData.success.
            	new LoadJsonTask(getActivity(), loadListData).execute(link);
            }
        });

		Log.i(TAG, link);
		// First load, started as soon as the view is built.
		new LoadJsonTask(getActivity(), loadListData).execute(link);

        return view;
	}

    @Override
	public void onVisible() {
		Log.i(TAG, "visible reload data");
		// Reloads with the link chosen by the last onCreateView, so the list catches up with
		// changes made on other screens.
		new LoadJsonTask(getActivity(), loadListData).execute(link);		
	}

	LoadCallBack loadListData = new LoadCallBack() {
		@Override
		public void success (JSONObject json) {
			// The list is cleared before parsing. If the response lacks the key or is malformed,
			// the page then shows an empty list rather than stale rows.
			data.clear();
            try {
				// getJSONObject throws when jsonTag is missing; the catch below then leaves data
				// empty.
				Object obj = json.getJSONObject(jsonTag).get("Table");
	            JSONArray array = new JSONArray();
	            // A single row comes back as an object rather than an array
				if (obj instanceof JSONArray) {
					array = (JSONArray)obj;
				} else if (obj instanceof JSONObject) {
					array.put(obj);
				}
	            int length = array.length();
	            for (int i = 0; i < length; i++) {
	                JSONObject jsonObject = array.getJSONObject(i);
	                News bean = new News();
	                // optString gives an empty string for any field the row lacks, so each News
	                // field is non-null.
	                bean.maTinBai = jsonObject.optString("MA_TIN_BAI");
	                bean.tieuDe = jsonObject.optString("TIEU_DE");
	                bean.trangThai = jsonObject.optString("TRANG_THAI");
					bean.ngayTao = jsonObject.optString("NGAY_TAO");
					bean.ngayChuyen = jsonObject.optString("NGAY_CHUYEN");
					bean.ngayDuyet = jsonObject.optString("NGAY_DUYET");
					bean.ngayDang = jsonObject.optString("NGAY_DANG");
					bean.ngaySua = jsonObject.optString("NGAY_SUA");
					bean.ngayHuy = jsonObject.optString("NGAY_HUY");

	                data.add(bean);
	            }
            } catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			// This runs after an error too, so the list always redraws and the refresh spinner
			// always stops.
			adapter.notifyDataSetChanged();
			swipeRefreshLayout.setRefreshing(false);
		}
	};
}
