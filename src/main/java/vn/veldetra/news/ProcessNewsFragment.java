/*
 * A form that sends one action on a News item: DUYET, KHONG_DUYET, KIEM_DUYET or CHUYEN, with a
 * note and, except for CHUYEN, a person picked in spinner2. onCreateView recovers news and type,
 * then starts the type's request for people, which loadCanBo puts into list2. For KHONG_DUYET it
 * first loads groups into spinner1 through loadBoPhan, and picking a group loads that group's
 * people. The button builds the type's URL from a template with URL-encoded values and sends it
 * with LoadTask. duyet, khongDuyet or chuyen then checks that "Sections" is "OK" and either
 * returns to NewsFragment or shows an error.
 */
package vn.veldetra.news;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.veldetra.bean.Status;
import vn.veldetra.bean.User;
import vn.veldetra.common.LoadCallBack;
import vn.veldetra.common.LoadJsonTask;
import vn.veldetra.common.LoadTask;
import vn.veldetra.common.SuccessCallBack;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.util.Constant;
import vn.veldetra.util.Util;

public class ProcessNewsFragment extends BaseFragment {
	/**
	 * The types newInstance takes; onCreateView and the click handler branch on them.
	 */
	public static final int DUYET = 0;
	public static final int KHONG_DUYET = 1;
	public static final int KIEM_DUYET = 2;
	public static final int CHUYEN = 3;
	
	/**
	 * news must be non-null: maTinBai goes into every URL, and KIEM_DUYET and CHUYEN also send its
	 * title, content, file name and file link.
	 */
	public static ProcessNewsFragment newInstance(News news, int type) {
		ProcessNewsFragment fragment = new ProcessNewsFragment();
		fragment.news = news;
		fragment.type = type;
		// also kept in the arguments, which a fragment the system recreates gets back
		Bundle args = new Bundle();
		args.putSerializable("news", news);
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}
	
	final String TAG = this.getClass().getSimpleName();
	News news;
	int type;
	ArrayAdapter adapter1;
	ArrayAdapter adapter2;
    Spinner spinner1;
    Spinner spinner2;
    List list1 = new ArrayList<>();
    List list2 = new ArrayList<>();
	/**
	 * Set just before each people request, so loadCanBo reads the rows under the key that matches
	 * the URL it was sent to.
	 */
	String tagCanBo = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_forward_news, container, false);
		// A null news means the system recreated the fragment without newInstance. Both news and
		// type then come from the arguments.
		if (news == null) {
			news = (News) getArguments().getSerializable("news");
			type = getArguments().getInt("type");
		}
		final String MA_DINH_DANH = User.getInstance().domain;
        adapter2 = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, list2);
        spinner2 = (Spinner) view.findViewById(R.id.spinner2);
        spinner2.setAdapter(adapter2);
		// adapter1 and spinner1 exist only for KHONG_DUYET, and loadBoPhan, which uses them, is
		// only started in this branch.
		if (type == KHONG_DUYET) {
			view.findViewById(R.id.layout1).setVisibility(View.VISIBLE);
			adapter1 = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, list1);
		    spinner1 = (Spinner) view.findViewById(R.id.spinner1);
		    spinner1.setAdapter(adapter1);
		    spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View itemView,
						int position, long id) {
					// position indexes list1, the list adapter1 was built on. The chosen group's
					// ma fills {MA_BO_PHAN}, and tagCanBo is switched to match this request.
					Status bean = (Status) list1.get(position);
					tagCanBo = "LIST_CAN_BO_THEO_NHOM_QUYEN";
					new LoadJsonTask(getActivity(), loadCanBo).execute(Constant.QLTB_DS_CAN_BO_THEO_BO_PHAN
							.replace("{MA_DINH_DANH}", MA_DINH_DANH)
							.replace("{MA_BO_PHAN}", bean.ma));				
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {} 
		    });
			new LoadJsonTask(getActivity(), loadBoPhan).execute(Constant.QLTB_DS_BO_PHAN
					.replace("{MA_DINH_DANH}", MA_DINH_DANH)
					.replace("{TEMP}", "1")
					.replace("{MA_TIN}", news.maTinBai));
		}

		TextView text1 = (TextView) view.findViewById(R.id.text_title);
		TextView text2 = (TextView) view.findViewById(R.id.text2);
		// DUYET and KIEM_DUYET load their people at once; they differ only in labels, response key
		// and URL.
		if (type == DUYET) {
			text2.setText(getString(R.string.select_post_person));
			text1.setText(getString(R.string.forward_post_person));
			tagCanBo = "LIST_CAN_BO_DANG_TIN";
			new LoadJsonTask(getActivity(), loadCanBo).execute(Constant.QLTB_DS_CAN_BO_DANG_TIN
					.replace("{MA_DINH_DANH}", MA_DINH_DANH)
					.replace("{MA_TIN}", news.maTinBai));
		}
		else if (type == KIEM_DUYET) {
			text2.setText(getString(R.string.ban_bien_tap));
			text1.setText(getString(R.string.chuyen_bien_tap));			
			tagCanBo = "LIST_BAN_BIEN_TAP";
			new LoadJsonTask(getActivity(), loadCanBo).execute(Constant.QLTB_DS_BAN_BIEN_TAP
					.replace("{MA_DINH_DANH}", MA_DINH_DANH)
					.replace("{MA_TIN}", news.maTinBai));
		}
		else if (type == CHUYEN) {
			text1.setText(getString(R.string.chuyen_kiem_duyet));
			// CHUYEN hides the person picker, so spinner2 stays empty and its action URL carries
			// no {USER_ID}.
			view.findViewById(R.id.layout2).setVisibility(View.GONE);
		}
	    
	    final EditText edittext = (EditText) view.findViewById(R.id.edittext);
	    Button btn = (Button) view.findViewById(R.id.btn);
	    btn.setOnClickListener(new View.OnClickListener() {   
            @Override
            public void onClick(View v) {
				// The note is trimmed and then URL-encoded as UTF-8, so characters that mean
				// something in a URL survive substitution. For example, "a b&c" becomes "a+b%26c".
				String GHI_CHU = edittext.getText().toString().trim();
				try {
					GHI_CHU = URLEncoder.encode(GHI_CHU, "UTF-8");
				}
				catch (Exception ex) {}
				
				// getSelectedItem is null when spinner2 has no items, as for CHUYEN or an empty
				// people list. userId then stays an empty string.
				Status bean = (Status) spinner2.getSelectedItem();
				String userId = "";
				if (bean != null)
					userId = bean.ma;
				// Each type fills its own template and callback. KIEM_DUYET and CHUYEN share the
				// chuyen callback.
				if (type == DUYET) {
					String link = Constant.DUYET_TIN_BAI
							.replace("{DOMAIN}", MA_DINH_DANH)
							.replace("{TIN_ID}", news.maTinBai)
							.replace("{GHI_CHU}", GHI_CHU)
							.replace("{USER_ID}", userId);
					new LoadTask(getActivity(), duyet).execute(link);
				}
				else if (type == KHONG_DUYET) {
					String link = Constant.KHONG_DUYET_TIN_BAI
							.replace("{DOMAIN}", MA_DINH_DANH)
							.replace("{TIN_ID}", news.maTinBai)
							.replace("{GHI_CHU}", GHI_CHU)
							.replace("{USER_ID}", userId);
					new LoadTask(getActivity(), khongDuyet).execute(link);
				}		
				else if (type == KIEM_DUYET) {
					// KIEM_DUYET also resends the item's title, content, file name and file link,
					// each encoded the same way as the note.
					String TIEU_DE = news.tieuDe;
					try {
						TIEU_DE = URLEncoder.encode(TIEU_DE, "UTF-8");
					}
					catch (Exception ex) {}
					String TEN_FILE = news.tenFile;
					try {
						TEN_FILE = URLEncoder.encode(TEN_FILE, "UTF-8");
					}
					catch (Exception ex) {}
					String LINK_FILE = news.linkFile;
					try {
						LINK_FILE = URLEncoder.encode(LINK_FILE, "UTF-8");
					}
					catch (Exception ex) {}
					String NOI_DUNG = news.noiDung;
					try {
						NOI_DUNG = URLEncoder.encode(NOI_DUNG, "UTF-8");
					}
					catch (Exception ex) {}
					
					String link = Constant.KIEM_DUYET_TIN_BAI
							.replace("{DOMAIN}", MA_DINH_DANH)
							.replace("{TIN_ID}", news.maTinBai)
							.replace("{GHI_CHU}", GHI_CHU)
							.replace("{USER_ID}", userId)
							.replace("{TIEU_DE}", TIEU_DE)
							.replace("{NOI_DUNG}", NOI_DUNG)
							.replace("{TEN_FILE}", TEN_FILE)
							.replace("{LINK_FILE}", LINK_FILE);
					new LoadTask(getActivity(), chuyen).execute(link);
				}	
				else if (type == CHUYEN) {
					String TIEU_DE = news.tieuDe;
					try {
						TIEU_DE = URLEncoder.encode(TIEU_DE, "UTF-8");
					}
					catch (Exception ex) {}
					String TEN_FILE = news.tenFile;
					try {
						TEN_FILE = URLEncoder.encode(TEN_FILE, "UTF-8");
					}
					catch (Exception ex) {}
					String LINK_FILE = news.linkFile;
					try {
						LINK_FILE = URLEncoder.encode(LINK_FILE, "UTF-8");
					}
					catch (Exception ex) {}
					String NOI_DUNG = news.noiDung;
					try {
						NOI_DUNG = URLEncoder.encode(NOI_DUNG, "UTF-8");
					}
					catch (Exception ex) {}
					
					// Same as KIEM_DUYET but with another template and no {USER_ID}, since CHUYEN
					// picks no person.
					String link = Constant.CHUYEN_TIN_BAI_KIEM_DUYET
							.replace("{DOMAIN}", MA_DINH_DANH)
							.replace("{TIN_ID}", news.maTinBai)
							.replace("{GHI_CHU}", GHI_CHU)
							.replace("{TIEU_DE}", TIEU_DE)
							.replace("{NOI_DUNG}", NOI_DUNG)
							.replace("{TEN_FILE}", TEN_FILE)
							.replace("{LINK_FILE}", LINK_FILE);
					new LoadTask(getActivity(), chuyen).execute(link);
				}			
            }
        });
	    
	    return view;
	}
	
	LoadCallBack loadBoPhan = new LoadCallBack() {
		@Override
		public void success (JSONObject json) {
            try {
				// Groups arrive under "SELECT_DM_BO_PHAN". Each row's TEN_NHOM_QUYEN becomes ten
				// and MA_NHOM_QUYEN becomes ma, the value later put into {MA_BO_PHAN}.
				Object obj = json.getJSONObject("SELECT_DM_BO_PHAN").get("Table");
	            JSONArray array = new JSONArray();
	            // A single row comes back as an object rather than an array
				if (obj instanceof JSONArray) {
					array = (JSONArray)obj;
				} else if (obj instanceof JSONObject) {
					array.put(obj);
				}
	            int length = array.length();
	            // Refilled, not added to, when the view is built again.
	            list1.clear();
	            for (int i = 0; i < length; i++) {
	                JSONObject jsonObject = array.getJSONObject(i);
	                Status bean = new Status();
	                bean.ten = jsonObject.optString("TEN_NHOM_QUYEN");
	                bean.ma = jsonObject.optString("MA_NHOM_QUYEN");
	                list1.add(bean);
	            }	            
            } catch (Exception e) {
            	Log.e(TAG, e.toString());
			}
            // Points spinner1 at the first group when there is one. Selecting a group is what
            // starts loading its people into spinner2.
            adapter1.notifyDataSetChanged();
            if (!list1.isEmpty())
            	spinner1.setSelection(0);
		}
	};

	/**
	 * Shared by every type; it reads the rows under tagCanBo, the key of the list last requested.
	 */
	LoadCallBack loadCanBo = new LoadCallBack() {
		@Override
		public void success (JSONObject json) {
			// Cleared first, so a failed parse leaves spinner2 empty rather than holding people
			// from an earlier request.
			list2.clear();
            try {
				Object obj = json.getJSONObject(tagCanBo).get("Table");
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
	                Status bean = new Status();
	                bean.ten = jsonObject.optString("HO_TEN");
	                // ma becomes the {USER_ID} sent with the action when this person is selected.
	                bean.ma = jsonObject.optString("MA_CAN_BO");
	                list2.add(bean);
	            }	            
            } catch (Exception e) {
            	Log.e(TAG, e.toString());
			}
            adapter2.notifyDataSetChanged();
		}
	};
	
	/**
	 * Shared by KIEM_DUYET and CHUYEN. The reply must be JSON whose "Sections", trimmed, equals
	 * "OK" ignoring case, so " ok " also counts as success. A reply that is not JSON lands in the
	 * catch and shows the general error.
	 */
	SuccessCallBack chuyen = new SuccessCallBack() {	
		@Override
		public void success(String obj) {
			try {
				JSONObject json = new JSONObject(obj); 
				String sections = json.optString("Sections").trim();
				if ("OK".equalsIgnoreCase(sections)) {
					{
						Toast.makeText(getActivity(), R.string.send_success, Toast.LENGTH_LONG).show();
						MainActivity.popToFragment(NewsFragment.class);
					}						
				}
				else {
					Util.showMessage(getActivity(), R.string.send_error);
				}
			}
			catch (Exception ex) {
				Log.e(TAG, ex.toString());
				Util.showMessage(getActivity(), R.string.error);
			}	
		}
	};
	
	SuccessCallBack duyet = new SuccessCallBack() {	
		@Override
		public void success(String obj) {
			try {
				JSONObject json = new JSONObject(obj); 
				String sections = json.optString("Sections").trim();
				if ("OK".equalsIgnoreCase(sections)) {
					{
						Toast.makeText(getActivity(), R.string.approve_success, Toast.LENGTH_LONG).show();
						// Same check as chuyen, but it passes 2 to popToFragment and shows the
						// approve messages.
						MainActivity.popToFragment(NewsFragment.class, 2);
					}						
				}
				else {
					Util.showMessage(getActivity(), R.string.approve_error);
				}
			}
			catch (Exception ex) {
				Log.e(TAG, ex.toString());
				Util.showMessage(getActivity(), R.string.error);
			}
		}
	};
	
	SuccessCallBack khongDuyet = new SuccessCallBack() {	
		@Override
		public void success(String obj) {
			try {
				JSONObject json = new JSONObject(obj); 
				String sections = json.optString("Sections").trim();
				if ("OK".equalsIgnoreCase(sections)) {
					{
						Toast.makeText(getActivity(), R.string.no_approve_success, Toast.LENGTH_LONG).show();
						// Same check as chuyen, but it passes 1 to popToFragment and shows the
						// no-approve messages.
						MainActivity.popToFragment(NewsFragment.class, 1);
					}						
				}
				else {
					Util.showMessage(getActivity(), R.string.no_approve_error);
				}
			}
			catch (Exception ex) {
				Log.e(TAG, ex.toString());
				Util.showMessage(getActivity(), R.string.error);
			}
		}
	};
}
