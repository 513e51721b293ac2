/*
 * Lets the user tick persons in a three-level tree of top units, child units and persons, loaded
 * once as flat JSON rows from one of two URLs chosen by type. onCreateView wires two spinners and
 * a checkbox list: picking a top unit in spinner1 refills listOrg for spinnerPral, and picking a
 * child unit refills listPerson for the list. The load callbacks build the tree into listProvince,
 * using listOrg and listPerson as scratch lists before emptying them for display. The getters walk
 * the whole tree from listProvince, so ticks under units no longer shown still count.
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
import vn.veldetra.bean.DonVi;
import vn.veldetra.bean.Person;
import vn.veldetra.bean.User;
import vn.veldetra.common.LayoutCallBack;
import vn.veldetra.common.LoadCallBack;
import vn.veldetra.common.LoadJsonTask;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.util.Constant;
import vn.veldetra.util.Util;

public class TreeXuLyFragment extends BaseFragment {
	
	/**
	 * Codes of the signed-in user, copied from User in onCreateView; they fill the URL
	 * placeholders, and madv also splits ticked persons between getMM and getMM2.
	 */
	String madv;
	String maldv;
	String madvcq;
	LayoutCallBack layoutCallBack;
	final String TAG = getClass().getSimpleName();
	public static final int VB_DEN_DUYET = 0;
	public static final int VB_NB_CHUYEN = 1;
	public int type;
	String strDomain;
	
	public void setLayoutCallBack(LayoutCallBack layoutCallBack) {
		this.layoutCallBack = layoutCallBack;
	}
	
    ListView listview;
    
    ArrayAdapter adapterOrg;
    ArrayAdapter adapterProvince;
    /**
     * Top units; the only list that keeps the whole tree, since each top unit holds its child
     * units and each child unit its persons.
     */
    List<DonVi> listProvince = new ArrayList<DonVi>();
    /**
     * Child units of the selected top unit; the load callbacks also gather every child unit here
     * before linking, then clear it.
     */
    List<DonVi> listOrg = new ArrayList<DonVi>();
    /**
     * Persons of the selected child unit. addAll copies references, so a Person ticked in the list
     * is the same object the getters reach through listProvince.
     */
    List<Person> listPerson = new ArrayList<Person>();
    CheckBoxAdapter adapterPerson;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tree_canbo_vbden_xuly, container, false);
		madv = User.getInstance().maDonVi;
		maldv = User.getInstance().maLoaiDonVi;
		madvcq=User.getInstance().maDonViChuQuan;
		strDomain = User.getInstance().domain;
		listview = (ListView) view.findViewById(R.id.listAssign_xuly);
		final Spinner spinnerPral = (Spinner) view.findViewById(R.id.ddProvinceLever1);
		adapterProvince = new ArrayAdapter(getActivity(), R.layout.spinner_item, listProvince);
		final Spinner spinner1 = (Spinner) view.findViewById(R.id.ddProvince);	
		adapterProvince.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	
		spinner1.setAdapter(adapterProvince);
    	// Both listeners use adapterOrg and adapterPerson, which are assigned further down;
    	// selection events arrive only after layout, when both are set.
    	spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
            	DonVi dVis = listProvince.get(position);
                // Refilled in place rather than replaced, because adapterOrg wraps this same list
                // object.
                listOrg.clear();
                listOrg.addAll(dVis.listOrg);
            	adapterOrg.notifyDataSetChanged();
            	// Shows the persons of the first child unit straight away and moves the child
            	// spinner to it, so the list matches the child spinner even when that spinner
            	// keeps an earlier position and reports no selection of its own.
            	if(!listOrg.isEmpty()){      
            		spinnerPral.setSelection(0);
            		DonVi dVis1 = listOrg.get(0);
            		listPerson.clear();
                    listPerson.addAll(dVis1.listPerson);
                    adapterPerson.notifyDataSetChanged();                     
                    if(layoutCallBack != null){
                        // Sends the value of Util.getListViewHeight plus the list's top offset,
                        // e.g. 400 and y 120 give 520.
                        layoutCallBack.updateHeight(Util.getListViewHeight(listview) + Math.round(listview.getY()));
                    }
            	}
            	
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });  
			
		adapterOrg = new ArrayAdapter(getActivity(), R.layout.spinner_item, listOrg);
		adapterOrg.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
		spinnerPral.setAdapter(adapterOrg);
		spinnerPral.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
           		DonVi dVis1 = listOrg.get(position);
        		listPerson.clear();
                listPerson.addAll(dVis1.listPerson);
                adapterPerson.notifyDataSetChanged();                     
                if(layoutCallBack != null){
                    layoutCallBack.updateHeight(Util.getListViewHeight(listview) + Math.round(listview.getY()));
                }
            	
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });  	
		adapterPerson = new CheckBoxAdapter(getActivity(), listPerson, type == VB_DEN_DUYET ? 2 : 0);
		listview.setAdapter(adapterPerson);
		// type must be set before the view is created; any value other than the two constants
		// loads nothing. The User fields used here must be non-null, since String.replace throws
		// on a null replacement. The tree outlives the view, so a view built again (a pager page
		// brought back) keeps the loaded tree and its ticks instead of loading it a second time.
		if(type == VB_DEN_DUYET) {
			String urlString = Constant.TREE_VB_DEN_XU_LY;
			// This URL uses braced placeholders, while the VB_NB_CHUYEN URL below matches bare
			// MA_DV and MA_LDV and leaves madvcq out.
			urlString = urlString.replace("{MA_DON_VI}", madv).replace("{MA_LOAI_DV}", maldv).replace("{MA_DVCQ}", madvcq).replace("{MA_DINH_DANH}", strDomain);
			// loadTree appends to listProvince, so without this check a second load would
			// duplicate every top unit.
			if(listProvince.isEmpty()) new LoadJsonTask(getActivity(), this.loadTree).execute(new String[]{urlString});
		
		}else if(type == VB_NB_CHUYEN) {
			String urlString = Constant.TREE_CHUYEN_VBNB;
			urlString = urlString.replace("MA_DV", madv).replace("MA_LDV", maldv).replace("{MA_DINH_DANH}", strDomain);
			if(listProvince.isEmpty()) new LoadJsonTask(getActivity(), this.loadTree2).execute(new String[]{urlString});
		}

		return view;
	}
	//ma vb den de chuyen xu ly
	public String getMM(){
		// Joins with ';' the IDs of ticked persons whose maDonVi equals the user's unit, in tree
		// order; e.g. ticked A (own unit), B (other unit), C (own unit) give "A;C", and no match
		// gives "".
		boolean flgFirst = true;
		String result = "";		
		for (DonVi ddMOT : this.listProvince) {
            for (DonVi ddHAI : ddMOT.listOrg) {
                for (Person ddba : ddHAI.listPerson) {
                    // madv is the receiver of equals, so calling before onCreateView has set it
                    // throws NullPointerException.
                    if (ddba.isChecked() && madv.equals(ddba.maDonVi)) {               	

                        result += flgFirst ? ddba.ID : ";"+ddba.ID;
                        
                        flgFirst = false;
                    }
                }
            }
        }	            
		return result;

	}
	//ma vb den de chuyen xu ly
	public String getStrIDGuiXLC(Person person){
		// Each ticked person becomes ID,flag joined by ';', flag 1 for the ticked person equal to
		// person and 0 for the rest; e.g. ticked P1 and P2 with person P2 give "P1,0;P2,1". If
		// person is not ticked, every flag is 0.
		boolean flgFirst = true;
		String result = "";		
		for (DonVi ddMOT : this.listProvince) {
            for (DonVi ddHAI : ddMOT.listOrg) {
                for (Person ddba : ddHAI.listPerson) {
                    if (ddba.isChecked()) {   
                    	if(ddba.equals(person)){
                    		result += flgFirst ? ddba.ID+",1" : ";"+ddba.ID+",1";
                    	}else{
                    		result += flgFirst ? ddba.ID+",0" : ";"+ddba.ID+",0";
                    	}
                    	
                        flgFirst = false;
                    }
                }
            }
        }   	            
		return result;

	}
	public String getStrIDGuiNgoaiXLC(Person person){
		return "";

	}
	//ma vb nb khi da tim duoc CHUYEN
	public String getMM2(){
		// Same walk as getMM with the test reversed: ticked persons from units other than madv.
		boolean flgFirst = true;
		String result = "";		
		for (DonVi ddMOT : this.listProvince) {
            for (DonVi ddHAI : ddMOT.listOrg) {
                for (Person ddba : ddHAI.listPerson) {
                    if (ddba.isChecked() && !madv.equals(ddba.maDonVi)) {               	

                        result += flgFirst ? ddba.ID : ";"+ddba.ID;
                        
                        flgFirst = false;
                    }
                }
            }
        }   	
		return result;

	}
	//lay list ma nguoi dung duoc check
		public String getIds(){
			// All ticked IDs joined by ',' instead of ';', e.g. "A,B"; empty when nothing is
			// ticked or the tree is not loaded.
			boolean flgFirst = true;
			String result = "";		
			for (DonVi ddMOT : this.listProvince) {
	            for (DonVi ddHAI : ddMOT.listOrg) {
	                for (Person ddba : ddHAI.listPerson) {
	                    if (ddba.isChecked()) {               	

	                        result += flgFirst ? ddba.ID : ","+ddba.ID;
	                        
	                        flgFirst = false;
	                    }
	                }
	            }
	        }   	
			return result;

		}
		//lay list nguoi dung duoc check
		public List<Person> getDsGui(){
			// The same ticked persons as getIds, in the same order, as a new list holding the
			// tree's own Person objects.
			List<Person> listResult = new ArrayList<Person>();		
			for (DonVi ddMOT : this.listProvince) {
	            for (DonVi ddHAI : ddMOT.listOrg) {
	                for (Person ddba : ddHAI.listPerson) {
	                    if (ddba.isChecked()) {               	

	                       listResult.add(ddba);
	                    }
	                }
	            }
	        }   	
			return listResult;

		}
	
	
	/**
	 * Builds the tree from the TREE_CHUYEN response in three steps: sort each row into a level,
	 * attach persons to child units, then attach child units to top units.
	 */
	LoadCallBack loadTree = new LoadCallBack(){

		@Override
		public void success(JSONObject obj) {
			try{
				JSONArray arr = new JSONArray();
				Object object = obj.getJSONObject("TREE_CHUYEN").get("Table");
				// Table comes as a single object when there is one row; wrapping it lets the loop
				// handle both shapes. Any other value leaves arr empty.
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
					// A row is a top unit if PARENT_ID is "0", else a child unit if MA_DON_VI is
					// "0", else a person; getString throws on a missing key, ending the load in
					// the catch.
					if("0".equals(jsonObject.getString("PARENT_ID"))){
						DonVi dv1 = new DonVi();
						dv1.code = jsonObject.optString("ITEM_ID");
						dv1.name = jsonObject.optString("ITEM_NAME");
						dv1.listOrg = new ArrayList<DonVi>();	                	
						listProvince.add(dv1);
					}else if("0".equals(jsonObject.getString("MA_DON_VI"))){
						DonVi dv = new DonVi();
						dv.code = jsonObject.optString("ITEM_ID");
						dv.name = jsonObject.optString("ITEM_NAME");
						dv.parentId=jsonObject.optString("PARENT_ID");
						dv.listPerson = new ArrayList<Person>();
						listOrg.add(dv);
					}else{
						Person ps = new Person();
						ps.ID = jsonObject.optString("ITEM_ID");
						ps.name = jsonObject.optString("ITEM_NAME");
						ps.maDonVi=jsonObject.optString("MA_DON_VI");
						ps.parentId=jsonObject.optString("PARENT_ID");
						listPerson.add(ps);
					}
				}
                // Each child unit scans every person, so the cost is units times persons; a person
                // joins every unit whose code equals its parentId.
                for(DonVi dvu : listOrg){        
                		for(Person ps : listPerson){
                			if(ps.parentId.equals(dvu.code)){
                				dvu.listPerson.add(ps);
                			}
                		} 
                }	
                // A child unit or person whose parent is not found ends up in no list once the
                // scratch lists are cleared, so it never appears.
                for(DonVi dvr : listProvince){                	                	
            		for(DonVi dvu : listOrg){              			
            			if(dvu.parentId.equals(dvr.code)){
            				dvr.listOrg.add(dvu);            				
            			}           			
            		} 
                }
                	//Du lieu dua vao bo loc , nen xoa than va chu quang di
                listOrg.clear();
                listPerson.clear();
                // Tells spinner1 its list has grown; the resulting selection runs its listener,
                // which refills listOrg and listPerson from the first top unit.
                adapterProvince.notifyDataSetChanged();
	
			}catch(Exception e){
				Log.e(TAG, e.toString());
				Log.e(TAG, obj.toString());
			}
		}
		
	};
	
	/**
	 * Same three steps for the VBNB_TREE_CHUYEN response, but the level comes from LOP: "1" top
	 * unit, "2" child unit, anything else, including a missing LOP, a person.
	 */
	LoadCallBack loadTree2 = new LoadCallBack(){
		@Override
		public void success(JSONObject obj) {
			try{
				JSONArray arr = new JSONArray();
				Object object = obj.getJSONObject("VBNB_TREE_CHUYEN").get("Table");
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
					if("1".equals(jsonObject.optString("LOP"))){
						DonVi dv1 = new DonVi();
						dv1.code = jsonObject.optString("ITEM_ID");
						dv1.name = jsonObject.optString("ITEM_NAME");
						dv1.listOrg = new ArrayList<DonVi>();	   
						listProvince.add(dv1);
					}else if("2".equals(jsonObject.optString("LOP"))){
						DonVi dv = new DonVi();
						dv.code = jsonObject.optString("ITEM_ID");
						dv.name = jsonObject.optString("ITEM_NAME");
						dv.parentId=jsonObject.optString("PARENT_ID");
						dv.listPerson = new ArrayList<Person>();
						listOrg.add(dv);
					}else{
						Person ps = new Person();
						ps.ID = jsonObject.optString("ITEM_ID");
						ps.name = jsonObject.optString("ITEM_NAME");
						ps.maDonVi=jsonObject.optString("MA_DON_VI");
						ps.parentId=jsonObject.optString("PARENT_ID");
						listPerson.add(ps);
					}
				}
                //Don vi
                for(DonVi dvu : listOrg){        
                		for(Person ps : listPerson){
                			if(ps.parentId.equals(dvu.code)){
                				dvu.listPerson.add(ps);
                			}
                		} 
                }	
                //lanh dao
                for(DonVi dvr : listProvince){                	                	
            		for(DonVi dvu : listOrg){              			
            			if(dvu.parentId.equals(dvr.code)){
            				dvr.listOrg.add(dvu);            				
            			}           			
            		} 
                }
                	//Du lieu dua vao bo loc , nen xoa than va chu quang di
                listOrg.clear();
                listPerson.clear();
                adapterProvince.notifyDataSetChanged();	
			}catch(Exception e){
				Log.e(TAG, e.toString());
				Log.e(TAG, obj.toString());
			}
		}
		
	};
}
