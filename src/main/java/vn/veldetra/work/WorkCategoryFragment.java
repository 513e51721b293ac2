/*
 * Shows the list of work types fetched from the server. onCreateView binds a TextAdapter to
 * listData and requests listTypeOfWork.jsp. loadCate turns each returned row into a Status holding
 * the type's code and name, appends it to listData, and refreshes the list.
 */
package vn.veldetra.work;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.veldetra.adapter.TextAdapter;
import vn.veldetra.bean.Status;
import vn.veldetra.bean.User;
import vn.veldetra.common.LoadCallBack;
import vn.veldetra.common.LoadJsonTask;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.util.Constant;

public class WorkCategoryFragment extends BaseFragment {
	private static final String TAG = "WorkCategoryFragment";
	/**
	 * Raw list shared with the adapter; rows are only appended, never cleared.
	 */
	List listData = new ArrayList();
	TextAdapter adapter;

	public WorkCategoryFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_menu_list, container,
				false);
		TextView text = (TextView) view.findViewById(R.id.text_menu_title);
		text.setText(getString(R.string.w_work));
		ListView listMenu = (ListView) view.findViewById(R.id.listview_menu);

		adapter = new TextAdapter(getActivity(), listData);
		listMenu.setAdapter(adapter);

		new LoadJsonTask(getActivity(), loadCate)
				.execute(Constant.SERVER_DOMAIN
						+ "listTypeOfWork.jsp?D=" + User.getInstance().domain
						+ "&uid=" + User.getInstance().ID);
		
		return view;
	}

	LoadCallBack loadCate = new LoadCallBack() {

		@Override
		public void success(JSONObject json) {
			try {
				JSONArray data = new JSONArray();
				// Table is either an array or a single object for one row; both are turned into an
				// array. A missing DM_CV or Table key throws and adds nothing.
				Object obj = json.getJSONObject("DM_CV").get("Table");
				if (obj instanceof JSONArray) {
					data = (JSONArray) obj;
				} else if (obj instanceof JSONObject) {
					data.put(obj);
				}

				int len = data.length();
				for (int i = 0; i < len; i++) {
					Status p = new Status();
					// optString gives "" for a missing code or name rather than throwing, so
					// incomplete rows are still listed.
					p.ma = data.getJSONObject(i).optString("MA_CONG_VIEC");
					p.ten = data.getJSONObject(i).optString("TEN_CONG_VIEC");
					listData.add(p);
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			// Outside the try, so rows added before a failure are still shown.
			adapter.notifyDataSetChanged();
		}
	};
}
