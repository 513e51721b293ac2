/*
 * Shows a schedule for a chosen year and week, for the unit, department or staff member picked in
 * a chain of spinners, either as list rows or as HTML from the reply in a WebView. onCreateView
 * wires the spinners and starts the unit and year list loads. Each LoadSpinner fills a list and
 * its adapter, then sets a default selection, and the selection listeners start the next load: a
 * year selection fetches weeks, and a week selection fetches the date range and the schedule. For
 * PHONG and CA_NHAN a unit selection fetches departments, and for CA_NHAN a department selection
 * fetches staff. getLichCongTac builds the request and sets jsonTag, which loadLich reads when the
 * reply arrives.
 */
package vn.veldetra.lichct;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.veldetra.adapter.LichAdapter;
import vn.veldetra.bean.Lich;
import vn.veldetra.bean.Status;
import vn.veldetra.bean.User;
import vn.veldetra.common.LoadCallBack;
import vn.veldetra.common.LoadJsonTask;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.util.Constant;
import vn.veldetra.util.Progress;
import vn.veldetra.util.Util;

/**
 * type decides which spinner rows appear, which title is shown and which schedule URL
 * getLichCongTac builds.
 */
public class LichCTListFragment extends BaseFragment {
	/**
	 * The menu screen passes these to newInstance for its first three entries.
	 */
	public static final int DON_VI = 0;
	public static final int PHONG = 1;
	public static final int CA_NHAN = 2;
	/**
	 * Any value other than DON_VI or PHONG is handled like CA_NHAN when getLichCongTac builds the
	 * URL.
	 */
	int type;
	private TextView title;
	private ListView listview;

	Spinner donViSpinner, namSpinner, tuanSpinner;
	Spinner spinnerPhong, spinnerCanBo;
	private TextView thoiGianText;
	private static final String TAG = "LichCTListFragment";
	private WebView myWebView;
	private String strHtml;
	/**
	 * Backing lists for the adapters. LoadSpinner clears and refills the spinner lists, loadLich
	 * does the same for the schedule list, and each adapter is notified afterwards.
	 */
	List listLich = new ArrayList();
	List listDonVi = new ArrayList();
	List listYear = new ArrayList();
	List listWeek = new ArrayList();
	List listPhong = new ArrayList();
	List listCanBo = new ArrayList();
	ArrayAdapter adapterDonVi, adapterWeek, adapterYear, adapterPhong, adapterCanBo;
	LichAdapter adapterLich;
	/**
	 * selectedYear follows the year spinner and decides whether the week list preselects the
	 * current week. currentYear is taken from the device clock in onCreateView.
	 */
	int selectedYear = 2016, currentYear = 2016;

	/**
	 * Section key of the schedule reply. getLichCongTac sets it before each request and loadLich
	 * reads it, so it must match the type of the last request.
	 */
	String jsonTag = "";
	boolean getListTuan = false;
	boolean getListNam = false;

	private LinearLayout ln1, ln2;

	/**
	 * 
	 * type 0: dv, 1: phong, 2: ca nhan
	 */
	public static LichCTListFragment newInstance(int type) {
		// The type is also kept in the arguments, which a fragment the system recreates gets back.
		LichCTListFragment f = new LichCTListFragment();

		f.type = type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lich_congtac, container, false);
		if (getArguments() != null) type = getArguments().getInt("type");

		myWebView = (WebView) view.findViewById(R.id.webview);

		Calendar c = Calendar.getInstance();
		// Used to preselect the current year and week once their lists arrive.
		currentYear = c.get(Calendar.YEAR);

		title = (TextView) view.findViewById(R.id.lichTitle);
		title.setText("Xem lịch công tác -> Đơn vị");
		thoiGianText = (TextView) view.findViewById(R.id.time_index);
		listview = (ListView) view.findViewById(R.id.listView_lich);

		adapterLich = new LichAdapter(getActivity(), R.layout.item_lich_cong_tac, listLich);
		listview.setAdapter(adapterLich);
		donViSpinner = (Spinner) view.findViewById(R.id.donvi_index);

		adapterDonVi = new ArrayAdapter(getActivity(), R.layout.spinner_item, listDonVi);

		namSpinner = (Spinner) view.findViewById(R.id.nam_index);
		adapterYear = new ArrayAdapter(getActivity(), R.layout.spinner_item, listYear);

		namSpinner.setAdapter(adapterYear);
		// adapterWeek is still null at this point, but it is assigned below before any selection
		// can happen, because the listener reads the field only when it fires.
		namSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Status status = (Status) listYear.get(position);

				LoadSpinner loadSpinner = new LoadSpinner();

				loadSpinner.dataTag = "DM_TUAN";
				loadSpinner.nameTag = "tuan";
				loadSpinner.idTag = "value";
				loadSpinner.data = listWeek;
				loadSpinner.adapter = adapterWeek;

				// A year code that is not a number leaves selectedYear unchanged, but the week
				// list is still requested with the raw code.
				try {
					selectedYear = Integer.valueOf(status.ma);
				} catch (Exception e) {

				}

				// The reply fills listWeek and selects a week, and the week listener then requests
				// the schedule.
				loadSpinner.execute(Constant.LIST_TUAN.replace("{YEAR}", status.ma).replace("{MA_DINH_DANH}", User.getInstance().domain));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		tuanSpinner = (Spinner) view.findViewById(R.id.tuan_index);
		adapterWeek = new ArrayAdapter(getActivity(), R.layout.spinner_item, listWeek);
		tuanSpinner.setAdapter(adapterWeek);
		tuanSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Status status = (Status) listWeek.get(position);

				String tuan = status.ma;
				// Weeks are only requested after a year has been selected, so the year spinner has
				// a selection here.
				String nam = ((Status) namSpinner.getSelectedItem()).ma;

				// The date range and the schedule are requested separately; loadNgay only updates
				// the date label.
				new LoadJsonTask(getActivity(), loadNgay).execute(Constant.NGAY.replace("{YEAR}", nam).replace("{WEEK}", tuan).replace("{MA_DINH_DANH}", User.getInstance().domain));
				getLichCongTac();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		donViSpinner.setAdapter(adapterDonVi);

		spinnerPhong = (Spinner) view.findViewById(R.id.phong_index);

		spinnerCanBo = (Spinner) view.findViewById(R.id.can_bo_index);

		// CA_NHAN also passes here, so it gets the department row and the unit-to-department chain
		// in addition to its own staff row below.
		if (type == PHONG || type == CA_NHAN) {
			title.setText("Xem lịch công tác -> Phòng/Tổ");
			view.findViewById(R.id.ln_phong).setVisibility(View.VISIBLE);
			adapterPhong = new ArrayAdapter(getActivity(), R.layout.spinner_item, listPhong);
			spinnerPhong.setAdapter(adapterPhong);
			donViSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				 public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					Status status = (Status) listDonVi.get(position);

					LoadSpinner loadSpinner = new LoadSpinner();
					loadSpinner.dataTag = "DM_PHONG_BAN";
					loadSpinner.nameTag = "TEN_TO";
					loadSpinner.idTag = "MA_TO";
					loadSpinner.data = listPhong;
					loadSpinner.adapter = adapterPhong;
					// Selecting a unit reloads the departments for that unit, and the DM_PHONG_BAN
					// reply then selects the first department.
					loadSpinner.execute(Constant.LIST_PHONG_TO_LICH.replace("{MA_DV}", status.ma).replace("{MA_DINH_DANH}", User.getInstance().domain));
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			// For PHONG, choosing a department triggers nothing by itself. The schedule loads on a
			// week change, when the department list arrives, or on the Xem button.
			if (type == PHONG) {
				spinnerPhong.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

			}

		}

		if (type == CA_NHAN) {
			title.setText("Xem lịch công tác -> Cá nhân");
			view.findViewById(R.id.ln_cb).setVisibility(View.VISIBLE);
			adapterCanBo = new ArrayAdapter(getActivity(), R.layout.spinner_item, listCanBo);
			spinnerCanBo.setAdapter(adapterCanBo);
			// Selecting a department reloads the staff of the selected unit and that department;
			// the reply selects the first person, and that selection loads the schedule.
			spinnerPhong.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					Status status = (Status) listPhong.get(position);

					String maTo = status.ma;
					// A unit is selected here, because departments are only loaded after a unit
					// selection.
					String maDV = ((Status) donViSpinner.getSelectedItem()).ma;

					LoadSpinner loadSpinner = new LoadSpinner();
					loadSpinner.dataTag = "DM_CAN_BO";
					loadSpinner.nameTag = "HO_TEN";
					loadSpinner.idTag = "MA_CAN_BO";
					loadSpinner.data = listCanBo;
					loadSpinner.adapter = adapterCanBo;
					loadSpinner.execute(Constant.LIST_CA_NHAN_LICH.replace("{MA_DV}", maDV).replace("{MA_TO}", maTo).replace("{MA_DINH_DANH}", User.getInstance().domain));
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			// For CA_NHAN, a staff selection is what loads the schedule; a week change also does
			// so through getLichCongTac.
			spinnerCanBo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView,
						View view, int position, long id) {
					getLichCongTac();
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
					
				}
			});
		}

		Button xem = (Button) view.findViewById(R.id.bt_xem_lich);
		xem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reloads with the current spinner selections; nothing is sent while no week is
				// selected.
				getLichCongTac();

			}
		});
		
		getListTuan=false;
		getListNam=false;
		// The unit and year lists load at the same time. Neither reply can be handled before
		// onCreateView returns, since onPostExecute runs on the main thread that is running this
		// method.
		LoadSpinner loadSpinner = new LoadSpinner();
		loadSpinner.dataTag = "DM_DON_VI";
		loadSpinner.nameTag = "TEN_DON_VI";
		loadSpinner.idTag = "MA_DON_VI";
		loadSpinner.data = listDonVi;
		loadSpinner.adapter = adapterDonVi;
		loadSpinner.execute(Constant.LIST_DON_VI_LICH.replace("{MA_DV}", User.getInstance().maDonVi).replace("{MA_DINH_DANH}", User.getInstance().domain));

		

		loadSpinner = new LoadSpinner();
		loadSpinner.dataTag = "DM_NAM";
		loadSpinner.nameTag = "NAM";
		loadSpinner.idTag = "NAM";
		loadSpinner.data = listYear;
		loadSpinner.adapter = adapterYear;
		loadSpinner.execute(Constant.LIST_NAM.replace("{MA_DINH_DANH}", User.getInstance().domain));

		// Registered after the loads start, which is still in time because their replies are
		// handled only after this method returns.
		if (type == DON_VI) {
			donViSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if (tuanSpinner != null && tuanSpinner.getSelectedItem() != null) {
						getLichCongTac();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

		}

		return view;
	}

	private void updateWebview() {
		// runOnUiThread keeps the WebView calls on the main thread whichever thread calls this,
		// and JavaScript is switched on before the HTML is loaded.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				myWebView.getSettings().setJavaScriptEnabled(true);
				Log.i("strHtml From UpdateFunc", strHtml);
				myWebView.loadDataWithBaseURL("", strHtml, "text/html", "UTF-8", "");

			}
		});
	}

	private void updateWebview_() {
		Handler handler = new Handler();

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				myWebView.loadDataWithBaseURL("", strHtml, "text/html", "UTF-8", null);
			}
		}, 10);
	}

	/**
	 * Shows the week's date range from DM_NGAY. NGAYBD and NGAYKT are each cut at their first
	 * space, so any time part after the date is dropped. On any error the label keeps its old
	 * text.
	 */
	LoadCallBack loadNgay = new LoadCallBack() {
		@Override
		public void success(JSONObject json) {
			try {
				JSONObject d = json.getJSONObject("DM_NGAY").getJSONObject("Table");
				String from = d.optString("NGAYBD").split(" ")[0];
				String to = d.optString("NGAYKT").split(" ")[0];
				thoiGianText.setText(from + " - " + to);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	};

	/**
	 * Renders the schedule reply found under jsonTag: as HTML in the WebView when the user's
	 * lichCongTac value is 1, otherwise as rows in the list.
	 */
	LoadCallBack loadLich = new LoadCallBack() {
		@Override
		public void success(JSONObject json) throws JSONException {

			if (User.getInstance().lichCongTac == 1) {
				listview.setVisibility(View.GONE);
				// getJSONObject throws when the section or Table is missing, and the JSONException
				// leaves success for the caller to handle.
				JSONObject data = json.getJSONObject(jsonTag).getJSONObject("Table");
				// "&amp;" becomes "&", and "&nbsp;" is removed entirely rather than turned into a
				// space.
				strHtml = data.get("HTML").toString().replaceAll("\\&amp;", "&").replaceAll("\\&nbsp;", "");

				Log.i("Str html", strHtml);

				updateWebview();
			} else {
				listLich.clear();
				listview.setVisibility(View.VISIBLE);
				myWebView.setVisibility(View.GONE);
				try {

					// Table is either an array of rows or a single row object. Both become one
					// array, and anything else leaves it empty. A missing section throws here and
					// is caught, so the list stays empty.
					Object tableData = json.optJSONObject(jsonTag).opt("Table");

					JSONArray array = new JSONArray();

					if (tableData instanceof JSONArray) {
						array = (JSONArray) tableData;
					} else if (tableData instanceof JSONObject) {
						array.put(tableData);
					}

					int len = array.length();

					for (int i = 0; i < len; i++) {
						JSONObject objectParent = array.optJSONObject(i);

						Lich lich = new Lich();
						lich.setDate(objectParent.optString("NGAY"));
						lich.setContentSang(objectParent.optString("SANG_ND"));
						lich.setContentChieu(objectParent.optString("CHIEU_ND"));
						lich.setAddressSang(objectParent.optString("SANG_DD"));
						lich.setAddressChieu(objectParent.optString("CHIEU_DD"));
						lich.setComponentSang(objectParent.optString("SANG_TP"));
						lich.setComponentChieu(objectParent.optString("CHIEU_TP"));

						listLich.add(lich);
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
				// Runs after the catch, so the list refreshes even when parsing stopped part way,
				// showing the rows added so far.
				adapterLich.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Builds the schedule URL for the current type and sends the request. Nothing is requested
	 * until a week is selected, nor while the type's own spinner has no selection.
	 */
	private void getLichCongTac() {
		if (tuanSpinner.getSelectedItem() == null) return;

		// A year is selected whenever a week is, since weeks are only loaded from a year
		// selection.
		String nam = ((Status) namSpinner.getSelectedItem()).getMa();
		Status itemTuan = ((Status) tuanSpinner.getSelectedItem());
		Log.i(TAG, "itemtuan=" + itemTuan + "_");
		String tuan = itemTuan.getMa();
		Log.i(TAG, "type=" + type);

		String url = "";
		if (type == DON_VI) {
			jsonTag = "LCT_DON_VI";

			Status status = (Status) donViSpinner.getSelectedItem();

			if (status != null) {
				url = Constant.LICH_CT_DV.replace("{MA_DV}", status.ma).replace("{WEEK}", tuan).replace("{YEAR}", nam).replace("{MA_DINH_DANH}", User.getInstance().domain);
			} else {
				Log.i(TAG, "DonVi-> item null");
			}
		} else if (type == PHONG) {
			jsonTag = "LCT_PHONG_TO";
			Status item = (Status) spinnerPhong.getSelectedItem();
			if (item != null) {
				url = Constant.LICH_CT_PHONG.replace("{MA_TO}", item.ma).replace("{WEEK}", tuan).replace("{YEAR}", nam).replace("{MA_DINH_DANH}", User.getInstance().domain);
			} else {
				Log.i(TAG, "Phong-> item null");
			}
		} else {
			jsonTag = "LCT_CA_NHAN";
			Status item = (Status) spinnerCanBo.getSelectedItem();
			if (item != null) {
				url = Constant.LICH_CT_CA_NHAN.replace("{UID}", item.ma).replace("{WEEK}", tuan).replace("{YEAR}", nam).replace("{MA_DINH_DANH}", User.getInstance().domain);
			} else {
				Log.i(TAG, "CaNhan-> item null");
			}
		}

		Log.i(TAG, "URL->" + url);
		// An empty URL means the type's spinner had no selection; for example, PHONG before its
		// departments arrive sends nothing.
		if (url.length() > 0) new LoadJsonTask(getActivity(), loadLich).execute(url);
	}

	/**
	 * Loads one option list. The caller sets dataTag, nameTag, idTag, data and adapter before
	 * execute, doInBackground fetches the URL, and onPostExecute parses the reply, refreshes the
	 * adapter and sets the default selection that starts the next load.
	 */
	class LoadSpinner extends AsyncTask<String, Void, String> {
		String dataTag;
		String nameTag;
		String idTag;
		List data;
		ArrayAdapter adapter;
		Progress progress;

		@Override
		protected void onPreExecute() {
			// Each task shows its own progress dialog, which onPostExecute dismisses at its end.
			progress = Progress.show(getActivity());
		}

		@Override
		protected String doInBackground(String... urls) {

			Log.i(TAG, "LoadSpinner=" + urls[0]);

			return Util.httpGet(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {

			// Clearing first means a failed or unparsable reply leaves the spinner empty instead
			// of showing the previous options.
			data.clear();

			try {
				Log.i(TAG, "dataTag=" + dataTag);
				// Expected shape: Sections, then dataTag, then Table, where Table holds either
				// rows or a single row. Each row becomes a Status with ma read from idTag and ten
				// from nameTag.
				JSONObject json = new JSONObject(result).getJSONObject("Sections");
				Object table = json.getJSONObject(dataTag).get("Table");
				JSONArray array = new JSONArray();

				if (table instanceof JSONArray) {
					array = (JSONArray) table;
				} else if (table instanceof JSONObject) {
					array.put(table);
				}

				int len = array.length();

				for (int i = 0; i < len; i++) {
					vn.veldetra.bean.Status status = new vn.veldetra.bean.Status();
					status.setMa(array.getJSONObject(i).optString(idTag));
					status.setTen(array.getJSONObject(i).optString(nameTag));

					data.add(status);
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}

			adapter.notifyDataSetChanged();

			try {
				// Selects the entry whose code equals currentYear; for example, if the codes are
				// the year before, currentYear and the year after, position 1 is selected. With no
				// match nothing is selected here, and a non-numeric code throws and ends the
				// search through the outer catch.
				if (dataTag.equals("DM_NAM")) {
					for (int i = 0; i < data.size(); i++) {
						int nam = Integer.parseInt(((vn.veldetra.bean.Status) data.get(i)).ma);
						if (nam == currentYear) {
							selectedYear = currentYear;
							namSpinner.setSelection(i);
							break;
						}
					}
				} else if (dataTag.equals("DM_TUAN")) {

					Calendar c = Calendar.getInstance();
					if (selectedYear == currentYear) {
						int currentWeek = c.get(Calendar.WEEK_OF_YEAR);

						Log.i(TAG, "WEEK_OF_YEAR=" + c.get(Calendar.WEEK_OF_YEAR));

						Log.i(TAG, "currentWeek=" + currentWeek);

						// Week numbers start at 1, spinner positions at 0
						if (currentWeek > 0) {
							currentWeek--;
						}

						// For example, week 36 selects position 35; this assumes the list holds
						// the weeks in order starting from week 1.
						tuanSpinner.setSelection(currentWeek);
					} else {
						// Any other year starts at its first week.
						tuanSpinner.setSelection(0);
					}

					if (type == CA_NHAN) {
					}

				} else if (dataTag.equals("DM_CAN_BO")) {
					// A reloaded staff list shows its first person's schedule.
					spinnerCanBo.setSelection(0);
				} else if (dataTag.equals("DM_PHONG_BAN")) {
					// For PHONG, the first department's schedule loads once the list is here.
					if (type == PHONG) {
						spinnerPhong.setSelection(0);
						getLichCongTac();
					}
					// For CA_NHAN, the staff of the first department are requested directly here.
					// listPhong.get(0) throws on an empty department list, and the outer catch
					// swallows that.
					if (type == CA_NHAN) {
						spinnerPhong.setSelection(0);
						String maTo = ((vn.veldetra.bean.Status) listPhong.get(0)).ma;
						String maDV = ((vn.veldetra.bean.Status) donViSpinner.getSelectedItem()).ma;

						LoadSpinner loadSpinner = new LoadSpinner();
						loadSpinner.dataTag = "DM_CAN_BO";
						loadSpinner.nameTag = "HO_TEN";
						loadSpinner.idTag = "MA_CAN_BO";
						loadSpinner.data = listCanBo;
						loadSpinner.adapter = adapterCanBo;
						loadSpinner.execute(Constant.LIST_CA_NHAN_LICH.replace("{MA_DV}", maDV).replace("{MA_TO}", maTo).replace("{MA_DINH_DANH}", User.getInstance().domain));
					}

				}
			} catch (Exception e) {
			}

			// This is outside both try blocks, so the dialog closes even when parsing or the
			// follow-up selection fails.
			progress.dismiss();
		}
	}

}
