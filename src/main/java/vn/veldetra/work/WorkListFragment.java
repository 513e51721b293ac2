/*
 * Search screen for Work items. onCreateView fills the importance and status spinners from string
 * arrays, each after a first "Tất cả" entry with code "-1", then requests the type list for
 * spinnerLoaiCongViec and the unfiltered work list. findWork turns the form into a
 * searchListWork.jsp query. Every list response goes to loadWork, which replaces the contents of
 * listWork, the list WorkAdapter shows and the row click reads to open WorkDetailFragment.
 * onVisible reloads the unfiltered list.
 */
package vn.veldetra.work;

import android.os.Bundle;
import android.text.InputType;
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.veldetra.adapter.WorkAdapter;
import vn.veldetra.bean.Status;
import vn.veldetra.bean.User;
import vn.veldetra.common.LoadCallBack;
import vn.veldetra.common.LoadJsonTask;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.util.Constant;

public class WorkListFragment extends BaseFragment {
	final String TAG = getClass().getSimpleName();
	List listLoaiCongViec = new ArrayList();
	List listDoQuanTrong = new ArrayList();
	List listTrangThai = new ArrayList();
	/**
	 * One list shared by adapterWork, the row click handler and loadWork; loadWork changes its
	 * contents but never replaces the list object.
	 */
	List listWork = new ArrayList();

	TextView lablel;
	TextView lblFindTitle;

	EditText txtTieuDe;
	EditText txtDateCreate; // Ngay tao
	EditText txtDateEnd; // Ngay Hoan Thanh
	EditText txtDateExpired; // Ngay Het han

	Spinner spinnerTrangThai;
	Spinner spinnerLoaiCongViec;
	Spinner spinnerDoQuanTrong;

	Button btnFind;
	Button btnReset;

	WorkAdapter adapterWork;

	User user = User.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater
				.inflate(R.layout.fragment_work_list, container, false);
		lablel = (TextView) view.findViewById(R.id.text_title_find);
		lablel.setText(getString(R.string.w_work) + " > Danh sách hồ sơ công việc ");
		lblFindTitle = (TextView) view.findViewById(R.id.text_title);
		lblFindTitle.setText(getString(R.string.w_work) + " > Thông tin tìm kiếm ");
		lblFindTitle.setText("Thông tin tìm kiếm ");

		txtTieuDe = (EditText) view.findViewById(R.id.work_txtTitle);

		spinnerTrangThai = (Spinner) view.findViewById(R.id.work_ddTrangThai);

		spinnerLoaiCongViec = (Spinner) view
				.findViewById(R.id.work_ddLoaiCongViec);

		spinnerDoQuanTrong = (Spinner) view
				.findViewById(R.id.work_ddDoQuanTrong);

		String[] arr = getResources().getStringArray(R.array.work_list_dqt);
		// Position 0 is the "Tất cả" entry, which Reset selects, and its code "-1" is what
		// findWork sends as "no filter".
		Status status = new Status();
		status.ma = "-1";
		status.ten = "Tất cả";
		listDoQuanTrong.add(status);
		for (int i = 0; i < arr.length; i++) {
			status = new Status();
			// Each entry from the array is used as both code and display text, so the code sent to
			// the server is the text shown.
			status.ma = arr[i];
			status.ten = arr[i];
			listDoQuanTrong.add(status);

		}
		ArrayAdapter adapter = new ArrayAdapter(getActivity(),
				R.layout.spinner_item, listDoQuanTrong);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerDoQuanTrong.setAdapter(adapter);

		String[] arr2 = getResources().getStringArray(R.array.work_list_status);
		status = new Status();
		status.ma = "-1";
		status.ten = "Tất cả";
		listTrangThai.add(status);
		for (int i = 0; i < arr2.length; i++) {
			status = new Status();
			status.ma = arr2[i];
			status.ten = arr2[i];
			listTrangThai.add(status);

		}

		ArrayAdapter adapter2 = new ArrayAdapter(getActivity(),
				R.layout.spinner_item, listTrangThai);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTrangThai.setAdapter(adapter2);

		btnFind = (Button) view.findViewById(R.id.work_btnfind);
		btnFind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				findWork();
			}
		});

		btnReset = (Button) view.findViewById(R.id.work_btnReset);
		// The date fields are assigned further down in onCreateView, but this listener only runs
		// on a click after onCreateView has returned, so they are set by then.
		btnReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				txtTieuDe.setText("");
				spinnerDoQuanTrong.setSelection(0);
				spinnerLoaiCongViec.setSelection(0);
				spinnerTrangThai.setSelection(0);
				txtDateCreate.setText("");
				txtDateEnd.setText("");
				txtDateExpired.setText("");
			}
		});

		txtDateCreate = (EditText) view.findViewById(R.id.work_txtNgayTao);
		// TYPE_NULL stops these fields from bringing up the soft keyboard.
		txtDateCreate.setInputType(InputType.TYPE_NULL);
		
		txtDateExpired = (EditText) view.findViewById(R.id.work_txtExpired);
		txtDateExpired.setInputType(InputType.TYPE_NULL);
		txtDateEnd = (EditText) view
				.findViewById(R.id.work_txtNgayHoanThanh);
		txtDateEnd.setInputType(InputType.TYPE_NULL);

		final ListView workList = (ListView) view.findViewById(R.id.listWork);
		// The adapter wraps listWork itself, so loadWork only needs notifyDataSetChanged after
		// changing it.
		adapterWork = new WorkAdapter(getActivity().getBaseContext(),
				listWork, R.layout.work_list_item);
		workList.setAdapter(adapterWork);
		workList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				MainActivity.addFragment(WorkDetailFragment
						.newInstance((Work) listWork.get(arg2)));
			}
		});

		
		// Runs independently of the work-list request below; spinnerLoaiCongViec gets its adapter
		// only when this response reaches loaiCongViec.
		new LoadJsonTask(getActivity(), loaiCongViec).execute(new String[] { Constant.SERVER_DOMAIN + "listTypeOfWork.jsp"
				 + "?D=" + user.domain + "&uid=" + user.ID });
		

		new LoadJsonTask(getActivity(), loadWork).execute(new String[] { Constant.SERVER_DOMAIN + "listWork.jsp" + "?D="
				+ user.domain + "&uid=" + user.ID + "&status=-1" });
		return view;
	}

	/**
	 * Each call reloads the unfiltered list (status=-1) into listWork, which replaces results from
	 * an earlier findWork.
	 */
	@Override
	public void onVisible() {

		new LoadJsonTask(getActivity(), loadWork).execute(new String[] { Constant.SERVER_DOMAIN + "listWork.jsp" + "?D="
				+ user.domain + "&uid=" + user.ID + "&status=-1" });

	}

	/**
	 * Builds the search query from the form and sends it through loadWork. A blank date field is
	 * sent as "01/01/0001"; only the title and the three codes are URL-encoded, so dates go out as
	 * typed. Example: title "Báo cáo", no dates and "Tất cả" selected everywhere gives
	 * tieu_de=B%C3%A1o+c%C3%A1o, all three dates 01/01/0001, do_QT=-1, trang_thai=-1 and
	 * ma_loai=0.
	 */
	private void findWork() {
		String param;

		param = "D=" + user.domain + "&nguoi_tao=" + user.ID;
		String tieude = txtTieuDe.getText().toString().trim();
		String ngaymo = "01/01/0001";
		if (txtDateCreate.getText().toString().trim().length() > 0)
			ngaymo = txtDateCreate.getText().toString();
		String ngayhoanthanh = "01/01/0001";
		if (txtDateEnd.getText().toString().trim().length() > 0)
			ngayhoanthanh = txtDateEnd.getText().toString();
		String hanxuly = "01/01/0001";
		if (txtDateExpired.getText().toString().trim().length() > 0)
			hanxuly = txtDateExpired.getText().toString();
		String doqt = ((Status) spinnerDoQuanTrong.getSelectedItem()).ma;
		// A selected code of "0" is sent as "-1", the same value the first "Tất cả" entry has.
		if(doqt.equals("0")) doqt = "-1";
		String trangthai = ((Status) spinnerTrangThai.getSelectedItem()).getMa();
		// spinnerLoaiCongViec's selection is not read here; ma_loai is always "0".
		String loai = "0";// Loại công việc tìm mặc định là tất cả

		// UTF-8 is always supported, so the catch should not run; if it did, the request would go
		// out with only D and nguoi_tao.
		try {
			param += "&tieu_de=" + URLEncoder.encode(tieude, "UTF-8")
					+ "&ngay_mo=" + ngaymo + "&ngay_dong=" + ngayhoanthanh
					+ "&hanXL=" + hanxuly + "&vbLK=-1" + "&do_QT="
					+ URLEncoder.encode(doqt, "UTF-8") + "&trang_thai="
					+ URLEncoder.encode(trangthai, "UTF-8") + "&ma_loai="
					+ URLEncoder.encode(loai, "UTF-8");
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}

		new LoadJsonTask(getActivity(), loadWork).execute(new String[] { Constant.SERVER_DOMAIN + "searchListWork.jsp"
				+ "?" + param });
	}

	// Danh sách công việc
	LoadCallBack loadWork = new LoadCallBack() {

		@Override
		public void success(JSONObject result) {
			Work work;
			JSONArray arr;
			// Cleared before parsing, so a response without DM_CV.Table leaves the list empty
			// rather than showing old results.
			listWork.clear();
			try {

				// A single row arrives as an object and several as an array; both end up in arr,
				// so one match still shows as a one-row list.
				Object table = result.getJSONObject("DM_CV").get("Table");
				arr = new JSONArray();
				if (table instanceof JSONArray) {
					arr = (JSONArray) table;
				} else if (table instanceof JSONObject) {
					arr.put(table);
				}
				int lenght = arr.length();

				for (int i = 0; i < lenght; i++) {
					// optString returns "" for any missing key, so each row becomes a Work even
					// when some fields are absent.
					JSONObject object = arr.getJSONObject(i);

					work = new Work();
					work.maCongViec = object.optString("MA_CONG_VIEC");
					work.tieuDe = object.optString("TIEU_DE");
					// Nội dung
					work.noiDung = object.optString("NOI_DUNG");
					// Người tạo
					work.nguoiTao = object.optString("NGUOI_TAO");
					// Ngày tạo
					work.ngayTao = object.optString("NGAY_TAO");
					// Ngày đóng
					work.ngayDong = object.optString("NGAY_DONG");
					// Hạn xử lý
					work.hanXuLy = object.optString("HAN_XU_LY");
					// Tên File Đính kèm
					work.tenFile = object.optString("TEN_FILE");
					// File nguồn
					work.srcFile = object.optString("SRC_FILE");
					// Tên Liên kết
					work.tenLienKet = object.optString("TEN_LIEN_KET");
					// src liên kết
					work.srcLienKet = object.optString("SRC_LIEN_KET");
					// Mức độ quan trọng
					work.mucDoQuanTrong = object.optString("MUC_DO_QUAN_TRONG");
					// Trạng thái xử lý
					work.trangThaiXuLy = object.optString("TRANG_THAI_XU_LY");
					// Mã loại công việc
					work.maLoaiCongViec = object.optString("MALOAI_CONGVIEC");
					// Tỷ lệ hoàn thành
					work.tyLeHoanThanh = object.optString("TY_LE_HOAN_THANH");

					work.maCongViecCha = object.optString("MA_CONG_VIEC_CHA");

					work.tenCongViec = object.optString("TEN_CONG_VIEC");

					work.tyLeHoanThanh2 = object.optString("TY_LE_HOAN_THANH2");

					work.haveFile = object.optString("HAVE_FILE");
					listWork.add(work);

				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());

			}
			// Called after a failure too, so the view always matches listWork's current contents.
			adapterWork.notifyDataSetChanged();
		}
	};

	LoadCallBack loaiCongViec = new LoadCallBack() {

		@Override
		public void success(JSONObject result) {
			Status loai;

			// 0 Tat ca
			loai = new Status();
			// This "Tất cả" entry uses code "0", unlike the "-1" of the two spinners filled in
			// onCreateView.
			loai.ma = "0";
			loai.ten = "Tất cả";
			listLoaiCongViec.add(loai);
			JSONArray arr;
			try {
				// Same array-or-single-object handling as in loadWork; on a parse failure the
				// spinner still gets its adapter, with the entries added so far.
				Object table = result.getJSONObject("DM_CV").get("Table");
				arr = new JSONArray();
				if (table instanceof JSONArray) {
					arr = (JSONArray) table;
				} else if (table instanceof JSONObject) {
					arr.put(table);
				}
				int lenght = arr.length();
				for (int i = 0; i < lenght; i++) {
					loai = new Status();
					// The type list reuses the MA_CONG_VIEC and TEN_CONG_VIEC keys for each
					// entry's code and text.
					loai.ma = arr.getJSONObject(i).optString("MA_CONG_VIEC");
					loai.ten = arr.getJSONObject(i).optString("TEN_CONG_VIEC");
					listLoaiCongViec.add(loai);
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}

			// A new adapter over listLoaiCongViec is set for every response that arrives.
			ArrayAdapter adapter = new ArrayAdapter(getActivity(),
					R.layout.spinner_item, listLoaiCongViec);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerLoaiCongViec.setAdapter(adapter);

		}
	};

	
}
