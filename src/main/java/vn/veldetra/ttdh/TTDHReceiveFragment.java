/*
 * Shows the detail of a received TTDH message. The header fields come from the object handed to
 * newInstance, while the body, the recipient list and the attachments are fetched when the view is
 * built. onCreateView fills the header, wires three lists, then starts two separate loads: an XML
 * detail request whose reply goes into ttdh.parseXml, and a JSON recipient request handled by
 * loadPersonList. The file and document adapters hold ttdh's own attachment lists, so after
 * parsing only a notify is done. A tap on either list downloads the entry at that position.
 */
package vn.veldetra.ttdh;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import vn.veldetra.adapter.FileAttachAdapter;
import vn.veldetra.adapter.TextAdapter;
import vn.veldetra.bean.Attach;
import vn.veldetra.bean.Person;
import vn.veldetra.bean.User;
import vn.veldetra.common.LoadCallBack;
import vn.veldetra.common.LoadJsonTask;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.util.Constant;
import vn.veldetra.util.Progress;
import vn.veldetra.util.Util;

public class TTDHReceiveFragment extends BaseFragment{
	TextView lablel;
	/**
	 * Log tag taken from the runtime class name, so it follows the concrete class.
	 */
	final String TAG = getClass().getSimpleName();
	
	/**
	 * Recipients, shown with their index; the adapter holds this same list object, so it is
	 * cleared and refilled in place rather than replaced.
	 */
	List listPerson = new ArrayList();
	
	TTDH ttdh ;
	TextView txtNguoigui;
	TextView txtTieude;
	TextView txtNgayGui ;
	TextView txtMaLoaiThongTinDieuHanh ;
	TextView txtNoiDung; 
	
	FileAttachAdapter adapterFile;
	TextAdapter adapterDoc;
	TextAdapter adapterPerson;
	User user = User.getInstance();
	
	public static TTDHReceiveFragment newInstance(TTDH ttdh){
		TTDHReceiveFragment frm = new TTDHReceiveFragment();
		frm.ttdh = ttdh;
		// also kept in the arguments, which a fragment the system recreates gets back
		Bundle args = new Bundle();
		args.putSerializable("ttdh", ttdh);
		frm.setArguments(args);
		return frm;
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ttdh_receive, container,false);
		// Fallback for a fragment the system rebuilt, where the field set in newInstance is gone
		// and only the arguments remain.
		if (ttdh == null) ttdh = (TTDH) getArguments().getSerializable("ttdh");
		lablel = (TextView) view.findViewById(R.id.text_menu_title);
		lablel.setText(getResources().getString(R.string.ttdh_tieude)+ " > Chi ti\u1ebft ");
		
		// header info ttdh
		txtNguoigui = (TextView) view.findViewById(R.id.ttdh_detail_nguoigui);
		txtTieude = (TextView) view.findViewById(R.id.ttdh_detail_tieude);
		txtNgayGui = (TextView) view.findViewById(R.id.ttdh_detail_ngaygui);
		txtMaLoaiThongTinDieuHanh = (TextView) view.findViewById(R.id.ttdh_detail_loaithongdiep);
		txtNoiDung = (TextView) view.findViewById(R.id.ttdh_detail_noidung); 
		
		txtNguoigui.setText(getResources().getString(R.string.ttdh_nguoigui)+ ": "+ttdh.getHoTen());
		txtTieude.setText(getResources().getString(R.string.ttdh_tieudettdh) + ": "+ttdh.getTieuDe());
		txtNgayGui.setText(getResources().getString(R.string.ttdh_ngaygui)+": "+ttdh.getNgayGui());
		txtMaLoaiThongTinDieuHanh.setText(getResources().getString(R.string.ttdh_loai) + ": "+ ttdh.getTenDieuHanh());
		
		ListView lstPerson = (ListView) view.findViewById(R.id.ttdh_detail_danhsachnguoinhan);
		adapterPerson = new TextAdapter(getActivity(),listPerson);
		adapterPerson.setShowIndex(true);
		lstPerson.setAdapter(adapterPerson);
		
		// Started before adapterFile and adapterDoc are assigned below. This works because
		// onPostExecute runs on the main thread only after onCreateView has returned, by which
		// time both are set.
		new LoadDetailReceiveTask().execute();
		
		// Recipient list for this message, keyed by domain and message code; the reply reaches
		// loadPersonList.success.
		new LoadJsonTask(getActivity(),loadPersonList).execute(Constant.SERVER_DOMAIN+"listNhanThongDiep.jsp?D="+user.domain+"&ma_td="+ttdh.getMaThongDiep());
		
		ListView lstFile = (ListView) view.findViewById(R.id.listDocument);
		adapterFile = new FileAttachAdapter(getActivity(),ttdh.listAttachFile);
		lstFile.setAdapter(adapterFile);
		
		ListView lstDoc = (ListView) view.findViewById(R.id.listRelativeDocument);
		adapterDoc = new TextAdapter(getActivity(),ttdh.listAttachDoc);
		lstDoc.setAdapter(adapterDoc);
		
		lstDoc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// position indexes ttdh.listAttachDoc directly, which matches the row tapped
				// because that same list backs adapterDoc.
				Attach dc = (Attach) ttdh.listAttachDoc.get(position);
				// String.replace swaps every {TEN_FILE} in the template for the attachment's
				// source and every {DOMAIN} for the user's domain; related documents use a
				// different template from attached files.
				String file_download = Constant.RElATIVE_DOCUMENT_DOWNLOAD.replace("{TEN_FILE}", dc.source).replace("{DOMAIN}", user.domain);
				String file_name = dc.name;
				Util.downLoad(getActivity(), file_download, file_name);
			}
		});
		
		lstFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Attach dc = (Attach) ttdh.listAttachFile.get(position);
				String pdf_url = Constant.DOCUMENT_LEAD_DOWNLOAD.replace("{TEN_FILE}", dc.source).replace("{DOMAIN}", user.domain);
				String file_name = dc.name;
				Util.downLoad(getActivity(), pdf_url, file_name);
			}
		});
		return view;
	}
	
	LoadCallBack loadPersonList = new LoadCallBack() {
		@Override
		public void success(JSONObject jsonObjectResult) {
			try{
				JSONObject jsonList = jsonObjectResult.getJSONObject("LIST_NGUOI_NHAN");
				Object objectTable = jsonList.get("Table");
				// The notify call stays outside the try so the list redraws even when the reply
				// lacks LIST_NGUOI_NHAN or Table; nothing is added in that case. The list is
				// refilled, not added to, when the view is built again.
				listPerson.clear();
				// Person.getList takes the Table value as a plain Object and builds entries with
				// the receive variant of the person type.
				listPerson.addAll(Person.getList(objectTable, Person.TYPE_TTDH_RECEIVE));
			
			}catch(Exception ex){
				Log.e(TAG, ex.toString());
			}
			adapterPerson.notifyDataSetChanged();;
		}
	};
	
	/**
	 * Fetches the message detail as XML for the current user and message code on a background
	 * thread, then fills the body and refreshes the attachment lists on the main thread.
	 */
	private class LoadDetailReceiveTask extends AsyncTask<String,Void,String> {
		@Override
		protected void onPreExecute() {
			// The dialog stays up until onPostExecute dismisses it.
			progress = Progress.show(getActivity());
		}

		@Override
		protected String doInBackground(String... params) {
			Log.i(TAG, Constant.SERVER_DOMAIN+"thongDiepNhanDetail.jsp?D="+user.domain+"&uid="+user.ID+"&ma_td="+ttdh.getMaThongDiep() + "&extype=xml");
			return Util.httpGet(Constant.SERVER_DOMAIN+"thongDiepNhanDetail.jsp?D="+user.domain+"&uid="+user.ID+"&ma_td="+ttdh.getMaThongDiep() + "&extype=xml");
		}
		
		protected void onPostExecute(String result) {
			// Nothing is shown once the user has left the screen.
			if (!isAdded()) return;
			ttdh.parseXml(result);
			
			
			// Util.replateToHtml prepares the body for Html.fromHtml; TextUtils.concat keeps the
			// resulting styling spans after the plain "- label:" prefix.
			String noi_dung_html = Util.replateToHtml(ttdh.getNoiDung());
			
			txtNoiDung.setText(TextUtils.concat("- "+getResources().getString(R.string.ttdh_noidung) + ":", Html.fromHtml(noi_dung_html)));
			// Replaces the "label: title" text set in onCreateView with the bare title from the
			// parsed reply.
			txtTieude.setText(ttdh.getTieuDe());
			// A notify is enough because these adapters already hold ttdh's attachment lists.
			adapterFile.notifyDataSetChanged();
			adapterDoc.notifyDataSetChanged();
			progress.dismiss();
		}
		
	}
	
}
