/*
 * Shows the received or sent message list, chosen by type, together with a search form.
 * onCreateView builds the form, binds adapters to three backing lists and starts three JSON loads:
 * message-type choices, year choices and the unfiltered message list. Each callback clears and
 * refills its own list in place and then notifies its adapter. The search button builds a filtered
 * query and sends the result through the same list callback, so the shown messages are replaced.
 * Tapping a row opens the received or sent detail fragment.
 */
package vn.veldetra.ttdh;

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
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.veldetra.adapter.TTDHAdapter;
import vn.veldetra.bean.DonVi;
import vn.veldetra.bean.User;
import vn.veldetra.common.LoadCallBack;
import vn.veldetra.common.LoadJsonTask;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.util.Constant;

public class TTDHListFragment extends BaseFragment {

	final String TAG = getClass().getSimpleName();
	public static final int RECEIVE = 0;
	public static final int SEND = 1;
	/**
	 * Must be set before onCreateView runs, or given as the "type" argument. It picks the title,
	 * URLs, JSON key, search page and detail fragment.
	 */
	public int type;

	TTDHAdapter adapterTTDH;
	ListView listview;
	Button btnFind,btnReset;
	EditText txtNguoiGui,txtTieuDe,txtNoidung;
	TextView txtTuNgay,txtDenNgay;
	Spinner spinnerLoai,spinnerYear;
	ArrayAdapter adapterThongDiep,adapterYear ;
	/**
	 * The adapters hold these exact list objects, so the callbacks refill them and never swap them
	 * for new lists.
	 */
	List listThongDiep = new ArrayList();
	List listYear = new ArrayList();
	List listTTDH = new ArrayList();
	User user = User.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_ttdh_list,
				container, false);
		// An argument overrides the field, and the field's value is the default, so a fragment
		// created without arguments keeps the type set on it.
		if (getArguments() != null) type = getArguments().getInt("type", type);

		TextView titleVBDH = (TextView) rootView.findViewById(R.id.text_menu_title);
		TextView labelDateFrom = (TextView) rootView.findViewById(R.id.text_date_from);
		// Any type other than RECEIVE counts as sent: the date label changes and the sender filter
		// is hidden, which matches search leaving out the sender for that side.
		if (type == RECEIVE) {
			titleVBDH.setText(getResources().getString(R.string.ttdh_tieude) + " > Đã nhận ");
		} else {
			titleVBDH.setText(getResources().getString(R.string.ttdh_tieude) + " > Đã gửi ");
			labelDateFrom.setText(getString(R.string.ttdh_ngaygui));
			rootView.findViewById(R.id.layout_sender).setVisibility(View.GONE);
		}
		
		spinnerLoai =(Spinner) rootView.findViewById(R.id.ttdh_ddLoai);
		adapterThongDiep = new ArrayAdapter(getActivity()
				, R.layout.spinner_item, listThongDiep);
		adapterThongDiep.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLoai.setAdapter(adapterThongDiep);
		
		spinnerYear =(Spinner) rootView.findViewById(R.id.ttdh_ddNam);
		adapterYear = new ArrayAdapter(getActivity()
				, R.layout.spinner_item, listYear);
		adapterYear.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerYear.setAdapter(adapterYear);
		
		txtNguoiGui =(EditText) rootView.findViewById(R.id.ttdh_txtNguoiGui);
		txtTieuDe =(EditText) rootView.findViewById(R.id.ttdh_txtTieude);
		txtNoidung =(EditText) rootView.findViewById(R.id.ttdh_txtNoiDung);
		txtTuNgay =(EditText) rootView.findViewById(R.id.ttdh_txtTuNgay);
		// TYPE_NULL keeps the soft keyboard from opening for the date fields.
		txtTuNgay.setInputType(InputType.TYPE_NULL);
		txtDenNgay =(EditText) rootView.findViewById(R.id.ttdh_txtDenNgay);
		txtDenNgay.setInputType(InputType.TYPE_NULL);
		
		btnFind =(Button) rootView.findViewById(R.id.ttdh_btnFind);
		btnFind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		btnReset =(Button) rootView.findViewById(R.id.ttdh_btnReset);
		btnReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset only clears the form; the shown list stays as it is until the next search.
				txtTieuDe.setText("");	
				txtTuNgay.setText("");
				txtDenNgay.setText("");
				txtNoidung.setText("");
				txtNguoiGui.setText("");
				// Index 0 is the "all" entry that each load callback puts first.
				spinnerLoai.setSelection(0);
				spinnerYear.setSelection(0);
			}
		});
		
		adapterTTDH = new TTDHAdapter(getActivity(),listTTDH);
		listview = (ListView)rootView.findViewById(R.id.ttdh_listreceive);
		listview.setAdapter(adapterTTDH);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TTDH item = (TTDH) listTTDH.get(position);
				// Position indexes listTTDH directly, which matches because the adapter shows that
				// same list.
				MainActivity.addFragment(type == RECEIVE ? TTDHReceiveFragment
						.newInstance(item) : TTDHSendFragment.newInstance(item));
			}
		});
		
		// Each load reports to its own callback, and each callback touches only its own list and
		// adapter.
		new LoadJsonTask(getActivity(), loadThongDiep).execute(Constant.SERVER_DOMAIN
				+ "listThongDiep.jsp?D=" + user.domain);
		new LoadJsonTask(getActivity(), loadYear).execute(Constant.SERVER_DOMAIN
				+ "list.jsp?D=" + user.domain + "&ltype=nam");

		// RECEIVE selects the received-list page and any other type the sent-list page; both send
		// the domain and user ID.
		String urlTTDH = Constant.SERVER_DOMAIN + (type == RECEIVE ? "listThongDiepNhan.jsp?D=" 
				+ user.domain + "&uid=" + user.ID : 
					"listThongDiepGui.jsp?D=" + user.domain + "&uid=" + user.ID);
		new LoadJsonTask(getActivity(), loadTTDH).execute(urlTTDH);
		return rootView;
	}
	
	LoadCallBack loadThongDiep =new LoadCallBack() {
		@Override
		public void success(JSONObject jsonOject) {
			try {
				// The Table value can be a JSON array or a single object; a lone object is wrapped
				// so the loop handles both.
				Object obj = jsonOject.getJSONObject("DM_TD").get("Table");
				JSONArray arrayObj = new JSONArray();
				
				if(obj instanceof JSONArray) arrayObj =  (JSONArray) obj;
				else if(obj instanceof JSONObject) arrayObj.put(obj);
				
				int len = arrayObj.length();
				// The "all" entry with code "0" goes first, so index 0 means no type filter in
				// search.
				DonVi tatCa = new DonVi();
				tatCa.code = "0";
				tatCa.name = getString(R.string.all);
				listThongDiep.clear();
				listThongDiep.add(tatCa);
				for (int i = 0; i < len; i++) {
					DonVi item = new DonVi();
					item.code = arrayObj.getJSONObject(i).optString("MA_TD");
					item.name = arrayObj.getJSONObject(i).optString("TEN_TD");
					listThongDiep.add(item);
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			// Notify runs even after an error. The spinner then shows whatever the list holds: old
			// entries if the error came before clear, or a partly filled list if it came later.
			adapterThongDiep.notifyDataSetChanged();
		}
	};
	
	LoadCallBack loadYear  = new LoadCallBack() {
		@Override
		public void success(JSONObject jsonOject) {
			try {
				// Same steps as loadThongDiep, but under the DM key, reading codes from MA and
				// names from TEN.
				Object obj = jsonOject.getJSONObject("DM").get("Table");
				JSONArray arrayObj = new JSONArray();
				
				if(obj instanceof JSONArray) arrayObj =  (JSONArray) obj;
				else if(obj instanceof JSONObject) arrayObj.put(obj);
				
				int len = arrayObj.length();
				DonVi tatCa = new DonVi();
				tatCa.code = "0";
				tatCa.name = getString(R.string.all);
				listYear.clear();
				listYear.add(tatCa);
				for (int i = 0; i < len; i++) {
					DonVi item = new DonVi();
					item.code = arrayObj.getJSONObject(i).optString("MA");
					item.name = arrayObj.getJSONObject(i).optString("TEN");
					listYear.add(item);
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			adapterYear.notifyDataSetChanged();
		}
	};
	
	/**
	 * NFD splits an accented letter into its base letter plus combining marks, and the pattern
	 * deletes the marks, so "é" becomes "e". A letter with no canonical decomposition, such as
	 * "đ", is left as it is.
	 */
	public static String removeAccent(String s) {
		  String temp = Normalizer.normalize(s, Normalizer.Form.NFD);
		  Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
		  return pattern.matcher(temp).replaceAll("");
	}

	LoadCallBack loadTTDH = new LoadCallBack() {
		
		@Override
		public void success(JSONObject jsonOject) {
			// Cleared before parsing, so a failed or unexpected response leaves an empty list and
			// never shows the previous results.
			listTTDH.clear();
			try {
				// The wrapper key differs by side. type is read when the response arrives, and
				// getList accepts either an array or a single object.
				Object obj = type == RECEIVE ? jsonOject.getJSONObject("LIST_TD_NHAN").get("Table") :
					jsonOject.getJSONObject("LIST_TD_GUI").get("Table");
				listTTDH.addAll(TTDH.getList(obj));
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			adapterTTDH.notifyDataSetChanged();
		}
	};
	
	/**
	 * Tim kiem
	 */
	private void search() {
		String para="D=" + user.domain + "&uid=" + user.ID;
		// Only the title has its accents removed; the body and sender are sent as typed.
		String tieude_new =(removeAccent(txtTieuDe.getText().toString().trim()));
		 Log.d("tieu_de_new",tieude_new);
		String noidung =txtNoidung.getText().toString().trim();
		// An empty date field is sent as the fixed value 01/01/0001.
		String tuNgay = "01/01/0001";
		if(txtTuNgay.getText().toString().trim().length() >0)  tuNgay =txtTuNgay.getText().toString().trim();
		String denNgay = "01/01/0001";
		if(txtDenNgay.getText().toString().trim().length() >0) denNgay =txtDenNgay.getText().toString().trim();
		// Code of the selected entry, "0" for the "all" entry and for a list not loaded.
		String maLoai = spinnerLoai.getSelectedItem() == null ? "0" : ((DonVi) spinnerLoai.getSelectedItem()).code;
		String nam = spinnerYear.getSelectedItem() == null ? "0" : ((DonVi) spinnerYear.getSelectedItem()).code;
		String nguoiGui =txtNguoiGui.getText().toString().trim();
		String url = "";// domain & uid & tieu_de & content & from1 & to & file_name & ma_loai_td, nam ? , sender?
		// Only the received search sends the sender filter; the sent search leaves it out.
		if (type == RECEIVE) {
			try {
				// Free-text fields are URL-encoded as UTF-8, while dates and codes are appended as
				// they are.
				para=para +"&tieu_de=" + URLEncoder.encode(tieude_new, "UTF-8") + "&content="
						+ URLEncoder.encode(noidung, "UTF-8") + "&from="+ tuNgay 
						+ "&to="+ denNgay +"&file_name=&ma_loai_td=" + maLoai +"&nam=" + nam + "&sender=" 
						+ URLEncoder.encode(nguoiGui, "UTF-8");
			} catch (Exception e) {
				// If encoding throws, para keeps only the domain and user ID, so the search runs
				// with no filters.
				Log.e(TAG, e.toString());
			}
			url = Constant.SERVER_DOMAIN + "searchThongDiepNhan.jsp?" + para;
		}else {
			try {
				para= para +"&tieu_de=" + URLEncoder.encode(tieude_new, "UTF-8") + "&content="
						+ URLEncoder.encode(noidung, "UTF-8") + "&from="+ tuNgay 
						+ "&to="+ denNgay + "&file_name=&ma_loai_td=" + maLoai + "&nam=" + nam;
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			url = Constant.SERVER_DOMAIN + "searchThongDiepGui.jsp?" + para;
		}
		  // The result goes through loadTTDH, so it replaces the shown list just as the first load
		  // does.
		  new LoadJsonTask(getActivity(), loadTTDH).execute(url);
	}
}
