/*
 * Shows a sent TTDH message from the sender's side. The recipient list is loaded as JSON, and the
 * body and attachments are loaded per recipient as XML. When the recipient list arrives, the first
 * recipient's detail is requested at once, and tapping another recipient requests that one's. Each
 * reply is parsed into the same ttdh object, so the screen shows whichever reply finished last.
 * The attachment adapters hold ttdh's own lists and are only notified after parsing; a tap
 * downloads an entry by filling the domain and file source into a URL template.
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

public class TTDHSendFragment extends BaseFragment{
	TextView lablel;
	
	final String TAG = getClass().getSimpleName();

	/**
	 * Backs PersonViewAdapter; it is cleared and refilled in place so the adapter keeps seeing the
	 * same list object.
	 */
	List listPerson = new ArrayList();
	
	TTDH ttdh ;
	TextView txtTieude;
	TextView txtTapTin;
	TextView txtNoiDung; 
	FileAttachAdapter adapterFile;
	TextAdapter adapterDoc;
	PersonViewAdapter adapterPerson;
	
	ListView lstMember;
	
	User user = User.getInstance();
	
	public static TTDHSendFragment newInstance(TTDH ttdh){
		TTDHSendFragment frm = new TTDHSendFragment();
		frm.ttdh = ttdh;
		// also kept in the arguments, which a fragment the system recreates gets back
		Bundle args = new Bundle();
		args.putSerializable("ttdh", ttdh);
		frm.setArguments(args);
		return frm;
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ttdh_send, container,false);
		// Fallback for a fragment the system rebuilt, where only the arguments remain.
		if (ttdh == null) ttdh = (TTDH) getArguments().getSerializable("ttdh");
		lablel = (TextView) view.findViewById(R.id.text_menu_title);
		lablel.setText(getResources().getString(R.string.ttdh_tieude)+ " > Chi ti\u1ebft ");
		
		txtTieude = (TextView) view.findViewById(R.id.ttdh_detail_tieude);
		txtTapTin = (TextView) view.findViewById(R.id.ttdh_detail_taptindinhkem);
		txtNoiDung = (TextView) view.findViewById(R.id.ttdh_detail_noidung);
		
		lstMember = (ListView) view.findViewById(R.id.ttdh_detail_danhsachnguoinhan);
		adapterPerson = new PersonViewAdapter(getActivity(),listPerson);
		lstMember.setAdapter(adapterPerson);
		// Each tap starts a new detail task for that recipient's ID. Earlier tasks are not
		// cancelled, so overlapping replies each overwrite the shown content in the order they
		// arrive.
		lstMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Person p = (Person) listPerson.get(position);
				new LoadDetailByUserReceive().execute(p.ID);
			}
			
			
		});
		// Unlike the received-message screen, this request also sends the user ID.
		new LoadJsonTask(getActivity(),loadPersonList).execute(Constant.SERVER_DOMAIN+"listNguoiNhanThongDiepDiep.jsp?D="+user.domain+"&ma_td="+ttdh.getMaThongDiep()+"&uid="+user.ID);
		
		ListView lstFile = (ListView) view.findViewById(R.id.listDocument);
		adapterFile = new FileAttachAdapter(getActivity(),ttdh.listAttachFile);
		lstFile.setAdapter(adapterFile);
		
		ListView lstDoc = (ListView) view.findViewById(R.id.listRelativeDocument);
		adapterDoc = new TextAdapter(getActivity(),ttdh.listAttachDoc);
		lstDoc.setAdapter(adapterDoc);
		
		lstDoc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Attach dc = (Attach) ttdh.listAttachDoc.get(position);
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
				// Only the attached-file list checks for an empty URL or name; the
				// related-document list above downloads without this check.
				if(pdf_url.length() == 0 || file_name.length() == 0){
					Util.showMessage(getActivity(), R.string.empty_file);
					return;
				}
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
				// the list is refilled, not added to, when the view is built again
				listPerson.clear();
				listPerson.addAll(Person.getList(objectTable, Person.TYPE_TTDH_SEND));
				// With at least one recipient, the first one's detail loads without a tap. With
				// none, no detail request is made and the body stays as laid out.
				if(listPerson.size() > 0){
					Person p = (Person) listPerson.get(0);
					new LoadDetailByUserReceive().execute(p.ID);
				}
			}catch(Exception ex){
				Log.e(TAG, ex.toString());
			}
			// Outside the try, so the list redraws even when the reply could not be read.
			adapterPerson.notifyDataSetChanged();
		}
	};
	
	/**
	 * Fetches the detail as seen by one recipient. Each instance owns its own progress dialog, so
	 * overlapping tasks each dismiss their own.
	 */
	class LoadDetailByUserReceive extends AsyncTask<String,Void,String> {
		Progress progress;

		@Override
		protected void onPreExecute() {
			progress = Progress.show(getActivity());
		}

		@Override
		protected String doInBackground(String... params) {
			// The recipient ID comes from execute(p.ID); an execute call with no argument would
			// fail here on the empty array.
			String ma_nguoi_nhan = params[0];
			return Util.httpGet(Constant.SERVER_DOMAIN+"thongDiepGuiDetail.jsp?D="+user.domain+"&uid="+user.ID+"&ma_td="+ttdh.getMaThongDiep() + "&extype=xml&ma_nguoi_nhan="+ma_nguoi_nhan);
		}
		
		protected void onPostExecute(String result) {
			// Nothing is shown once the user has left the screen.
			if (!isAdded()) return;
			ttdh.parseXml(result);
			String noi_dung_html = Util.replateToHtml(ttdh.getNoiDung());
			txtNoiDung.setText(TextUtils.concat("- "+getResources().getString(R.string.ttdh_noidung) + ":", Html.fromHtml(noi_dung_html)));
			// Replaces the title with the one from the parsed reply for this recipient.
			txtTieude.setText(ttdh.getTieuDe());
			adapterFile.notifyDataSetChanged();
			adapterDoc.notifyDataSetChanged();
			progress.dismiss();
		}
	}
}
