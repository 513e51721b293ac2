/*
 * Lets the user tick persons grouped under Luong entries, loaded once from a URL chosen by type. A
 * spinner selects a Luong and the checkbox list shows its persons; getMM then joins the IDs of
 * every ticked person across all Luong entries, not only the shown one.
 */
package vn.veldetra.vanban;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.veldetra.adapter.CheckBoxAdapter;
import vn.veldetra.bean.Luong;
import vn.veldetra.bean.Person;
import vn.veldetra.bean.User;
import vn.veldetra.common.LoadCallBack;
import vn.veldetra.common.LoadJsonTask;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.util.Constant;

public class TreeXuLyLuongFragment  extends BaseFragment {
	
	final String TAG = getClass().getSimpleName();
	public static final int VB_DEN_DUYET = 0;
	public static final int VB_NB_CHUYEN = 1;
	public int type;

	String strDomain;

	
    ArrayAdapter adapterLuong;
    List<Luong> listLuong = new ArrayList<>();
    /**
     * Persons of the selected Luong; addAll copies references, so a tick on a shown person is on
     * the same object getMM reads through listLuong.
     */
    List listPerson = new ArrayList<>();
    CheckBoxAdapter adapterPerson;

    String strID;
    Spinner spinnerLuong;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_luong_xu_ly_van_ban_den, container, false);
		strID = User.getInstance().ID;
		strDomain = User.getInstance().domain;
		ListView listview = (ListView) view.findViewById(R.id.listAssign);
		adapterPerson = new CheckBoxAdapter(getActivity(), listPerson);
		listview.setAdapter(adapterPerson);		
		adapterLuong = new ArrayAdapter(getActivity(), R.layout.spinner_item, listLuong);		
		adapterLuong.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	
		spinnerLuong = (Spinner) view.findViewById(R.id.ddProvince);				
		spinnerLuong.setAdapter(adapterLuong);
		spinnerLuong.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
            	// Refilled in place because adapterPerson wraps this same list.
            	Luong ll = listLuong.get(position);
            	listPerson.clear();
            	listPerson.addAll(ll.listPerson);
            	adapterPerson.notifyDataSetChanged();                    	
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
		
		String urlString = "";
		if(type == VB_DEN_DUYET) {
			urlString = Constant.TREE_VB_DEN_XU_LY_LUONG;
			urlString = urlString.replace("{UID}", strID).replace("{MA_DINH_DANH}", strDomain);
		}else if(type == VB_NB_CHUYEN) {
			urlString = Constant.LUONG_CHUYEN_VBNB;
			urlString = urlString.replace("{UID}", strID).replace("{MA_DINH_DANH}", strDomain);
		}
		// The flows outlive the view, so a view built again (a pager page brought back) keeps the
		// loaded flows and their ticks instead of loading them a second time.
		if(listLuong.isEmpty()) new LoadJsonTask(getActivity(), this.loadTree).execute(new String[]{urlString});
		return view;
	}
	//ma vb den de chuyen xu ly
	public String getMM(){
		// Walks every Luong, so ticks survive switching the spinner; the result is empty when
		// nothing is ticked.
		boolean flgFirst = true;
		String result = "";	
		// ';' for VB_DEN_DUYET or any other type, ',' for VB_NB_CHUYEN; e.g. ticked A and B give
		// "A;B" or "A,B".
		String chuoi = ";";
		if(this.type == VB_NB_CHUYEN) chuoi = ",";
		for (Luong ddMOT : this.listLuong) {
            for (Person ddHAI : ddMOT.listPerson) {
                if (ddHAI.isChecked()) {
                    result += flgFirst ? ddHAI.ID : chuoi+ddHAI.ID;
                    flgFirst = false;
                }
            }
        }
		return result;

	}

	LoadCallBack loadTree = new LoadCallBack(){

		@Override
		public void success(JSONObject obj) {
			String key = "";
			String keyName = "";
			String maJsonObject = "";
			// The response key and the ID and name fields differ by type, while the parsing below
			// is shared.
			if(type == VB_DEN_DUYET) {
				key = "ITEM_ID";
				keyName = "ITEM_NAME";
				maJsonObject  = "TREE_CHUYEN_LUONG";
			}else if(type == VB_NB_CHUYEN) {
				key = "MA_CAN_BO";
				keyName = "HO_TEN";
				maJsonObject = "VBNB_TREE_LUONG";
			}
			try{
				JSONArray arr = new JSONArray();
				Object object = obj.getJSONObject(maJsonObject).get("Table");
				if(object instanceof JSONArray){
					arr = (JSONArray) object;
				}else if (object instanceof JSONObject){
					JSONObject jsonObject = (JSONObject) object;
					arr.put(jsonObject);
				}
				
				int size=arr.length();
				
				JSONObject jsonObject;
				for(int i = 0 ; i < size ; i++){
					jsonObject = arr.getJSONObject(i);
					// First pass: rows with PARENT_ID "0" become Luong entries in response order;
					// getString throws if PARENT_ID is missing, ending in the catch.
					if("0".equals(jsonObject.getString("PARENT_ID"))){
						Luong dv = new Luong();
						dv.ID = jsonObject.optString(key);
		                dv.name = jsonObject.optString(keyName);		                	
		                dv.listPerson.clear();
		                listLuong.add(dv);
					}
				}
			
				// Second pass gives each Luong the rows whose PARENT_ID equals its ID, scanning
				// all rows once per Luong; rows under any other parent are never shown.
				for (Luong r : listLuong) {        
	            	for(int i = 0 ; i < size ; i++){
						jsonObject = arr.getJSONObject(i);
						if(r.ID.equals(jsonObject.optString("PARENT_ID"))){
							Person ps = new Person();
							ps.ID = jsonObject.optString(key);
							ps.name = jsonObject.optString(keyName);
							ps.maDonVi=jsonObject.optString("MA_DON_VI");
							r.listPerson.add(ps);
						}
					}
						
				}
        		// Only the spinner is notified; its selection listener then fills listPerson.
        		adapterLuong.notifyDataSetChanged();	
			}catch(Exception e){
				Log.e(TAG, e.toString());
				Log.e(TAG, obj.toString());
			}
			
			
			
		}
		
	};
}
