/*
 * Shows one Work in detail: onCreateView binds the views and wires the button and the WorkProcess
 * list to open further fragments, then starts two independent requests. LoadDetail downloads
 * workDetail.jsp as XML on a background thread, hands it to work.parseXml and fills the labels and
 * the attachment list from the Work's fields. The listCBWork.jsp request goes through
 * LoadJsonTask, whose loadProcess callback refills listWorkProcess in place, and that list backs
 * adapterWorkProcess. Work, its maCongViec and the user's domain and ID are the state the URLs,
 * clicks and downloads share.
 */
package vn.veldetra.work;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.veldetra.adapter.TextAdapter;
import vn.veldetra.bean.Attach;
import vn.veldetra.bean.User;
import vn.veldetra.common.LoadCallBack;
import vn.veldetra.common.LoadJsonTask;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.util.Constant;
import vn.veldetra.util.Progress;
import vn.veldetra.util.Util;

public class WorkDetailFragment extends BaseFragment {
	private static final String TAG = "WorkDetailFragment";
	TextView txtTieude;
	TextView txtNgaymo;
	TextView txtNgayHoanThanh;
	TextView txtHanXuLy;
	TextView txtDoquantrong;
	TextView txtNoiDung;
	TextView txtTrangThai;

	TextView txtTyleHoanThanh;
	TextView txtNguoiTao;
	Button btnGiaoViec;

	ListView listViewFile;
	ListView lstCanbo;

	TextAdapter adapterFile;
	TextAdapter adapterWorkProcess;

	/**
	 * Shared by adapterWorkProcess, the row click handler and loadProcess, so row positions index
	 * straight into this list.
	 */
	List listWorkProcess = new ArrayList();

	Work work;
	User user = User.getInstance();

	/**
	 * work must be non-null before onCreateView runs, because both request URLs read
	 * work.maCongViec. It is also kept in the arguments for a fragment the system recreates.
	 */
	public static WorkDetailFragment newInstance(Work work) {
		WorkDetailFragment fragment = new WorkDetailFragment();
		fragment.work = work;
		Bundle args = new Bundle();
		args.putSerializable("work", work);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_work_detail, container,
				false);
		// When the system recreates the fragment the field is null, so the Work is taken back from
		// the arguments before any URL below reads work.maCongViec.
		if (work == null) work = (Work) getArguments().getSerializable("work");
		TextView lablel = (TextView) view.findViewById(R.id.lblWorkTitle);
		lablel.setText(getResources().getString(R.string.w_work) + " > Chi tiết công việc ");
		txtTieude = (TextView) view.findViewById(R.id.detail_tieude);
		txtNgaymo = (TextView) view.findViewById(R.id.detail_ngaytao);
		txtNgayHoanThanh = (TextView) view.findViewById(R.id.detail_hoanthanh);
		txtHanXuLy = (TextView) view.findViewById(R.id.detail_hanxuly);
		txtTrangThai = (TextView) view.findViewById(R.id.detail_trangthai);
		txtDoquantrong = (TextView) view.findViewById(R.id.detail_doquantrong);

		txtNoiDung = (TextView) view
				.findViewById(R.id.detail_noidungcongviec);
		txtTyleHoanThanh = (TextView) view.findViewById(R.id.detail_tyle);
		txtNguoiTao = (TextView) view.findViewById(R.id.detail_nguoitao);

		btnGiaoViec = (Button) view.findViewById(R.id.detail_btn_Giaoviec);
		btnGiaoViec.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MainActivity.addFragment(WorkAssignFragment
						.newInstance(work));
			}
		});

		// Danh sách cán bộ
		lstCanbo = (ListView) view.findViewById(R.id.detail_listMemberAssign);
		// The adapter wraps listWorkProcess itself, so loadProcess only has to change the list and
		// call notifyDataSetChanged; no new adapter is needed.
		adapterWorkProcess = new TextAdapter(getActivity(), listWorkProcess);
		lstCanbo.setAdapter(adapterWorkProcess);
		lstCanbo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				MainActivity.addFragment(WorkProcessDetailFragment
						.newInstance((WorkProcess) listWorkProcess
								.get(arg2)));
			}
		});

		// Tài liệu

		listViewFile = (ListView) view.findViewById(R.id.listDocument);

		// The two requests are not ordered; each one fills only its own views, so either may
		// finish first.
		new LoadDetail().execute();

		new LoadJsonTask(getActivity(), loadProcess).execute(Constant.SERVER_DOMAIN
				+ "listCBWork.jsp" + "?D=" + user.domain + "&ma_work="
				+ work.maCongViec);
		return view;
	}

	LoadCallBack loadProcess = new LoadCallBack() {

		@Override
		public void success(JSONObject result) {
			WorkProcess workProcess;
			JSONArray arr;
			try {
				// The "Table" value is an array when there are several rows and a single object
				// when there is one; both become arr, e.g. one row arrives as an object and is
				// wrapped into a one-element array. If DM_CV or Table is missing, the exception is
				// thrown before the clear below, so the old rows stay.
				Object table = result.getJSONObject("DM_CV").get("Table");
				arr = new JSONArray();
				if (table instanceof JSONArray) {
					arr = (JSONArray) table;
				} else if (table instanceof JSONObject) {
					arr.put(table);
				}
				int lenght = arr.length();
				// Refilled, not added to, when the view is built again.
				listWorkProcess.clear();
				// optString gives "" for a missing key, so an incomplete row still yields a
				// WorkProcess.
				for (int i = 0; i < lenght; i++) {
					workProcess = new WorkProcess();
					workProcess.hoTen = arr.getJSONObject(i).optString(
							"HO_TEN");
					workProcess.tyLeHoanThanh = arr.getJSONObject(i).optString(
							"TY_LE_HOAN_THANH");
					workProcess.yKienXuLy = arr.getJSONObject(i).optString(
							"Y_KIEN_XU_LY");
					listWorkProcess.add(workProcess);
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			// Runs after a failure too, so the list shows whatever rows were added before the
			// exception.
			adapterWorkProcess.notifyDataSetChanged();
		}
	};

	/**
	 * Shows the progress dialog on the UI thread, fetches in doInBackground and does all view
	 * updates in onPostExecute, where the dialog is dismissed last.
	 */
	private class LoadDetail extends AsyncTask<String, Void, String> {
		Progress progress;

		@Override
		protected void onPreExecute() {
			progress = Progress.show(getActivity());
		}

		@Override
		protected String doInBackground(String... arg0) {
			return Util.httpGet(Constant.SERVER_DOMAIN + "workDetail.jsp" + "?D="
					+ user.domain + "&uid=" + user.ID + "&ma_work="
					+ work.maCongViec + "&extype=xml");
		}

		@Override
		protected void onPostExecute(String result) {
			// Every label below reads fields of work after this call, so what parseXml leaves in
			// work is what is shown.
			work.parseXml(result);
			txtTieude.setText(getString(R.string.w_tieude)
					+ " : "
					+ Html.fromHtml(Util.replateToHtml(work.tieuDe)));
			// A null or empty noiDung falls back to the fixed placeholder text instead of an empty
			// view.
			if (work.noiDung != null && work.noiDung.length() > 0) {
				txtNoiDung.setText(Html.fromHtml(Util
						.replateToHtml(work.noiDung)));
			} else {
				txtNoiDung.setText("Chưa có nội dung công việc");
			}

			txtNgaymo.setText(getString(R.string.w_ngaytao) + " : "
					+ work.ngayTao);
			txtNgayHoanThanh.setText(getString(R.string.w_ngayhoanthanh)
					+ " : " + work.ngayDong);

			txtHanXuLy.setText(getString(R.string.w_hanxuly) + " : "
					+ work.hanXuLy);
			txtDoquantrong.setText(getString(R.string.w_doquantrong)
					+ " : " + work.mucDoQuanTrong);
			txtTrangThai.setText(getString(R.string.w_trangthai) + " : "
					+ work.trangThaiXuLy);

			txtTyleHoanThanh.setText(getString(R.string.w_tyle) + " : "
					+ work.tyLeHoanThanh + " % ");
			txtNguoiTao.setText(getString(R.string.w_nguoitao) + " : "
					+ work.tenNguoiTao); 

			// listview File
			final List listAttachFile = new ArrayList();

			try {
				// tenFile and srcFile are parallel ";"-separated lists and the names set the
				// count: "a.doc;b.pdf" with "x1" gives two entries, the second with no source. The
				// isEmpty test is needed because splitting "" yields one empty string, which would
				// add a blank row.
				String tens[] = work.tenFile.isEmpty() ? new String[0] : work.tenFile.split(";");
				String srcs[] = work.srcFile.split(";");
				for (int i = 0; i < tens.length; i++) {
					Attach attach = new Attach();
					attach.name = tens[i];
					if (i < srcs.length) {
						attach.source = srcs[i];
					}
					
					listAttachFile.add(attach);
				}
			} catch (Exception ex) {

			}
			
			
			adapterFile = new TextAdapter(getActivity(), listAttachFile);
			listViewFile.setAdapter(adapterFile);
			listViewFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {

					Attach attach = (Attach) listAttachFile.get(arg2);
					// The download URL comes from the template by substituting the entry's source
					// for {TEN_FILE} and the user's domain for {DOMAIN}.
					String src = Constant.DOCUMENT_WORK_DOWNLOAD.replace(
							"{TEN_FILE}", attach.source).replace("{DOMAIN}",
							user.domain);
					String name = attach.name;
					Util.downLoad(getActivity(), src, name);

				}
			});

			progress.dismiss();
		}

	}

}
