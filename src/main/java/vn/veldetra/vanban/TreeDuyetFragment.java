/*
 * Lets the user pick recipients from two sources: a province → organisation → person tree loaded
 * from one JSON request, and a flat list of units loaded from another. Choosing a province refills
 * the organisation spinner and shows the first organisation's people, and choosing an organisation
 * refills the person list. The listOrg and listPerson fields back the second spinner and the
 * person list, and the tree loader also uses them as scratch space before emptying them. The
 * getters walk the whole tree and the unit list to collect ticked entries, either as Person lists
 * or as ';'-joined ID strings, some adding a role suffix per ID or splitting units by their
 * lienThong value.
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
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.veldetra.adapter.CheckBoxAdapter;
import vn.veldetra.bean.DonVi;
import vn.veldetra.bean.Person;
import vn.veldetra.bean.User;
import vn.veldetra.common.LoadCallBack;
import vn.veldetra.common.LoadJsonTask;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.util.Constant;

public class TreeDuyetFragment extends BaseFragment {
	/**
	 * Log tag for the parse failures caught in the two load callbacks.
	 */
	final String TAG = getClass().getSimpleName();
	/**
	 * Copied from the User singleton each time the view is built and substituted into the request
	 * URLs.
	 */
	String madv, maldv, strDomain;
	/**
	 * Only writes a debug log line; it reads and changes no fragment state.
	 */
	public static void sendData() {
        Log.d("data", "hihi");
    }
	/**
	 * adapterPerson shows the people of the chosen organisation; adapterPersonNgoaiDV shows the
	 * unit list from the second request.
	 */
	CheckBoxAdapter adapterPerson,adapterPersonNgoaiDV;
	ArrayAdapter adapterProvince, adapterOrg;

	/**
	 * Root of the loaded tree: each province holds its organisations, and each organisation its
	 * people. The tree getters read ticks only through this list, never through listOrg or
	 * listPerson.
	 */
	List<DonVi> listProvince = new ArrayList<DonVi>();
	/**
	 * Backing list of the organisation spinner, refilled from a province on each province choice;
	 * the tree loader also fills and empties it while linking.
	 */
	List<DonVi> listOrg = new ArrayList<DonVi>();
	/**
	 * Backing list of the person ListView; addAll puts in the same Person objects as the chosen
	 * organisation's listPerson, so state stored on them is shared with the tree.
	 */
	List<Person> listPerson = new ArrayList<Person>();
	/**
	 * Filled once by loadNgoaiDV; each entry is a unit, and its lienThong value decides which
	 * getters return it.
	 */
	List<Person> listPersonNgoaiDV = new ArrayList<Person>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tree_canbo, container,
				false);
		madv = User.getInstance().maDonVi;
		maldv = User.getInstance().maLoaiDonVi;
		strDomain = User.getInstance().domain;
		ListView listAssign = (ListView) view.findViewById(R.id.listAssign);
		ListView listCBNgoai = (ListView) view.findViewById(R.id.listCBNgoai);
		Spinner spinnerProvince = (Spinner) view
				.findViewById(R.id.ddProvince);
		adapterProvince = new ArrayAdapter<DonVi>(this.getActivity(),
				R.layout.spinner_item, listProvince);
		adapterProvince
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerProvince.setAdapter(adapterProvince);
		// Uses adapterOrg and adapterPerson, which are created further down in this method, so it
		// depends on them being set before the first selection event arrives.
		spinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1,
					int possition, long arg3) {
				try {
					// This shows the first org's persons directly and moves the org spinner to that
					// org, so the two agree even when the org spinner does not report a new
					// selection.
					DonVi parentDV = listProvince.get(possition);
					listOrg.clear();
					listOrg.addAll(parentDV.listOrg);
					adapterOrg.notifyDataSetChanged();
					if(!listOrg.isEmpty()){
						((Spinner) view.findViewById(R.id.ddProvinceLever1)).setSelection(0);
						DonVi parentDV2 = listOrg.get(0);
						listPerson.clear();
						listPerson.addAll(parentDV2.listPerson);
						adapterPerson.notifyDataSetChanged();
					}
				} catch (Exception e) {
					// Any failure above, such as a position outside listProvince, only shows the
					// loaddata message; the lists keep whatever state they had reached.
					Toast.makeText(
							getActivity().getBaseContext(),
							getActivity()
									.getApplicationContext()
									.getResources()
									.getString(R.string.loaddata),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		Spinner spinnerOrg = (Spinner) view.findViewById(R.id.ddProvinceLever1);
		adapterOrg = new ArrayAdapter<DonVi>(this.getActivity(),
				R.layout.spinner_item, listOrg);
		adapterOrg
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerOrg.setAdapter(adapterOrg);
		// Picking an organisation replaces the person list with that organisation's people and
		// leaves the province spinner as it is.
		spinnerOrg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int possition, long arg3) {
				try {
					DonVi parentDV = listOrg.get(possition);
					listPerson.clear();
					listPerson.addAll(parentDV.listPerson);
					adapterPerson.notifyDataSetChanged();
				} catch (Exception e) {
					Toast.makeText(
							getActivity().getBaseContext(),
							getActivity()
									.getApplicationContext()
									.getResources()
									.getString(R.string.loaddata),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		adapterPerson = new CheckBoxAdapter(getActivity(), listPerson, 1);
		listAssign.setAdapter(adapterPerson);
		
		adapterPersonNgoaiDV = new CheckBoxAdapter(getActivity(), listPersonNgoaiDV, 1);
		listCBNgoai.setAdapter(adapterPersonNgoaiDV);

		// The two loads run independently, and each callback fills only its own lists. The lists
		// outlive the view, so a view built again (a pager page brought back) keeps them and their
		// ticks instead of loading them a second time.
		if (listProvince.isEmpty()) new LoadJsonTask(this.getActivity(), loadTree)
				.execute(new String[] { Constant.VB_DEN_DUYET_CHUYEN_TREE
						.replace("{MA_DON_VI}", madv)
						.replace("{MA_LOAI_DON_VI}", maldv)
						.replace("{MA_DINH_DANH}", strDomain)});
		// This template gets only the unit code and domain; the tree URL also takes the unit type
		// code.
		if (listPersonNgoaiDV.isEmpty()) new LoadJsonTask(this.getActivity(), loadNgoaiDV)
		.execute(new String[] { Constant.VB_DEN_DUYET_DON_VI
				.replace("{MA_DON_VI}", madv)
				.replace("{MA_DINH_DANH}", strDomain)});
		return view;
	}

	/**
	 * Collects every ticked person in all organisations of all provinces, not only the one on
	 * screen, followed by every ticked unit whatever its lienThong. Returns an empty list when
	 * nothing is ticked or nothing has loaded.
	 */
	public List getSelected() {
		List<Person> selected = new ArrayList<Person>();
		for (DonVi province : listProvince) {

			for (DonVi org : province.listOrg) {
				for (Person person : org.listPerson) {
					if (person.isChecked()) {
						selected.add(person);
					}
				}
			}
		}
		for (Person person : listPersonNgoaiDV) {
			if (person.isChecked()) {
				selected.add(person);
			}
		}
		return selected;
	}

	/**
	 * Joins the IDs of ticked tree persons with ';' in province, organisation, person order,
	 * ignoring the unit list. check stays true until the first match, so no separator leads: ticks
	 * on IDs 5 and 9 give "5;9", and no ticks give "".
	 */
	public String getStrIDGui() {
		String temp = "";
		boolean check = true;
		for (DonVi province : listProvince) {
			for (DonVi org : province.listOrg) {
				for (Person person : org.listPerson) {
					if (person.isChecked()) {
						temp += check ? person.ID : ";" + person.ID;
						check = false;
					}
				}
			}
			
		}
		return temp;
	}

	
	/**
	 * Like getStrIDGui, but each ID carries a suffix: ',1' for the person equal to pCurrent and
	 * ',2' for the rest. With 5 and 9 ticked and pCurrent equal to 9 the result is "5,2;9,1".
	 */
	public String getStrIDGuiXLC(Person pCurrent) {
		String temp = "";
		boolean check = true;
		for (DonVi province : listProvince) {
			for (DonVi org : province.listOrg) {
				for (Person person : org.listPerson) {
					if (person.isChecked()) {
						if(person.equals(pCurrent))
							temp += check ? person.ID + ",1" : ";" + person.ID + ",1" ;
						else
							temp += check ? person.ID + ",2" : ";" + person.ID + ",2" ;
						check = false;
					}
				}
			}
		}
		return temp;
	}
	/**
	 * Returns ticked tree persons followed by ticked units whose lienThong is exactly "0"; units
	 * with any other value, including an empty one, are left out.
	 */
	public List<Person> getDsGui() {
		String temp = "";
		List<Person> list = new ArrayList<Person>();
		boolean check = true;
		for (DonVi province : listProvince) {
			for (DonVi org : province.listOrg) {
				for (Person person : org.listPerson) {
					if (person.isChecked()) {
						temp += check ? person.ID : ";" + person.ID;
						list.add(person);
						check = false;
					}
				}
			}
			
		}
		for (int i = 0; i < listPersonNgoaiDV.size(); i++) {
			Person mPerson = listPersonNgoaiDV.get(i);
			if (mPerson.isChecked() == true && "0".equals(mPerson.lienThong)) {
				list.add(mPerson);
			}
		}
		return list;
	}
	
	/**
	 * Joins IDs of ticked units whose lienThong is "0". Units with "1" go to the LienThong getters
	 * instead, so a unit with an empty or other value appears neither here nor in getDsGui.
	 */
	public String getStrIDGuiNgoai() {
		String temp = "";
		boolean check = true;
		for (int i = 0; i < listPersonNgoaiDV.size(); i++) {
			Person mPerson = listPersonNgoaiDV.get(i);
			if (mPerson.isChecked() == true && "0".equals(mPerson.lienThong)) {
				temp += check ? mPerson.ID : ";" + mPerson.ID;
				check = false;
			}
		}
		return temp;
	}
	
	/**
	 * Same selection as getStrIDGuiNgoai with a suffix per ID: ',1' for the unit equal to pCurrent
	 * and ',0' for the others, where the tree version uses ',2'.
	 */
	public String getStrIDGuiNgoaiXLC(Person pCurrent) {
		String temp = "";
		boolean check = true;
		for (int i = 0; i < listPersonNgoaiDV.size(); i++) {
			Person mPerson = listPersonNgoaiDV.get(i);
			if (mPerson.isChecked() == true && "0".equals(mPerson.lienThong)) {
				if(mPerson.equals(pCurrent))
					temp += check ? mPerson.ID +",1" : ";" + mPerson.ID +",1";
				else
					temp += check ? mPerson.ID +",0" : ";" + mPerson.ID +",0";
				check = false;
			}
		}
		return temp;
	}
	/**
	 * Splits ticked units into two ';'-joined strings. Element 0 holds IDs of units whose
	 * lienThong is anything but "1", so an empty value counts here; element 1 holds maDinhDanh
	 * codes of those with "1". Ticked units with ID 4 and lienThong "0", code X and "1", and ID 7
	 * and "" give {"4;7", "X"}.
	 */
	public String[] getStrIDGuiNgoaiLienThong() {
		String temp = "";
		boolean check = true;
		for (int i = 0; i < listPersonNgoaiDV.size(); i++) {
			Person mPerson = listPersonNgoaiDV.get(i);
			if (mPerson.isChecked() == true && !"1".equals(mPerson.lienThong)) {
				temp += check ? mPerson.ID : ";" + mPerson.ID;
				check = false;
			}
		}
		String temp2 = "";
		boolean check2 = true;
		for (int i = 0; i < listPersonNgoaiDV.size(); i++) {
			Person mPerson = listPersonNgoaiDV.get(i);
			if (mPerson.isChecked() == true && "1".equals(mPerson.lienThong)) {
				temp2 += check2 ? mPerson.maDinhDanh : ";" + mPerson.maDinhDanh;
				check2 = false;
			}
		}
		String [] result = new String[]{temp,temp2};
		
		return result;
	}
	
	/**
	 * Returns the same pair as getStrIDGuiNgoaiLienThong for the same ticks.
	 */
	public String[] getStrIDGuiNgoaiLienThongPH() {
		String temp = "";
		boolean check = true;
		for (int i = 0; i < listPersonNgoaiDV.size(); i++) {
			Person mPerson = listPersonNgoaiDV.get(i);
			if (mPerson.isChecked() == true && !"1".equals(mPerson.lienThong)) {
				temp += check ? mPerson.ID : ";" + mPerson.ID;
				check = false;
			}
		}
		String temp2 = "";
		boolean check2 = true;
		for (int i = 0; i < listPersonNgoaiDV.size(); i++) {
			Person mPerson = listPersonNgoaiDV.get(i);
			if (mPerson.isChecked() == true && "1".equals(mPerson.lienThong)) {
				temp2 += check2 ? mPerson.maDinhDanh : ";" + mPerson.maDinhDanh;
				check2 = false;
			}
		}
		String [] result = new String[]{temp,temp2};
		
		return result;
	}


	/**
	 * Returns the same pair as getStrIDGuiNgoaiLienThong for the same ticks.
	 */
	public String[] getStrIDGuiNgoaiLienThongXDB() {
		String temp = "";
		boolean check = true;
		for (int i = 0; i < listPersonNgoaiDV.size(); i++) {
			Person mPerson = listPersonNgoaiDV.get(i);
			if (mPerson.isChecked() == true && !"1".equals(mPerson.lienThong)) {
				temp += check ? mPerson.ID : ";" + mPerson.ID;
				check = false;
			}
		}
		String temp2 = "";
		boolean check2 = true;
		for (int i = 0; i < listPersonNgoaiDV.size(); i++) {
			Person mPerson = listPersonNgoaiDV.get(i);
			if (mPerson.isChecked() == true && "1".equals(mPerson.lienThong)) {
				temp2 += check2 ? mPerson.maDinhDanh : ";" + mPerson.maDinhDanh;
				check2 = false;
			}
		}
		String [] result = new String[]{temp,temp2};
		
		return result;
	}
	/**
	 * Parses the tree response. Rows may arrive in any order, because linking runs only after
	 * every row has been read.
	 */
	LoadCallBack loadTree = new LoadCallBack() {

		@Override
		public void success(JSONObject json) {
			try {

				// "Table" may be an array or a single object; wrapping the object lets one loop
				// handle both, and a value of any other type leaves lkey empty.
				Object object = json.getJSONObject("TREE_DUYET_DEN").get("Table");
				JSONArray lkey = new JSONArray();

				if (object instanceof JSONArray) {
					lkey = (JSONArray) object;
				} else if (object instanceof JSONObject) {
					lkey.put(object);
				}
				int len = lkey.length();
				// PARENT_ID "0" marks a province, MA_DON_VI "0" an organisation, anything else a person
				for (int i = 0; i < len; i++) {
					JSONObject mDonVi = lkey.getJSONObject(i);
					// getString throws when PARENT_ID or MA_DON_VI is missing, which ends the
					// parse; rows added before it stay in the lists.
					if ("0".equals(mDonVi.getString("PARENT_ID"))) {
						DonVi province = new DonVi();
						province.code = mDonVi.optString("ITEM_ID");
						province.name = mDonVi.optString("ITEM_NAME");
						province.listOrg = new ArrayList<DonVi>();

						listProvince.add(province);
					} else if ("0".equals(mDonVi.getString("MA_DON_VI"))) {
						DonVi org = new DonVi();
						org.code = mDonVi.optString("ITEM_ID");
						org.name = mDonVi.optString("ITEM_NAME");
						org.parentId = mDonVi.optString("PARENT_ID");
						org.listPerson = new ArrayList<Person>();

						listOrg.add(org);
					} else {
						Person person = new Person();
						person.ID = mDonVi.optString("ITEM_ID");
						person.name = mDonVi.optString("ITEM_NAME");
						person.maDonVi = mDonVi.optString("MA_DON_VI");
						person.parentId = mDonVi.optString("PARENT_ID");
						listPerson.add(person);
					}
				}
				// Links people to organisations where person.parentId equals org.code, then
				// organisations to provinces where org.parentId equals province.code. Rows P
				// (PARENT_ID "0"), O (MA_DON_VI "0", PARENT_ID P) and X (MA_DON_VI not "0",
				// PARENT_ID O) give P.listOrg = [O] and O.listPerson = [X].
				for (DonVi org : listOrg) {
					for (Person person : listPerson) {
						if (person.parentId.equals(org.code)) {
							org.listPerson.add(person);
						}
					}
				}

				for (DonVi province : listProvince) {
					for (DonVi org : listOrg) {
						if (org.parentId.equals(province.code))
							province.listOrg.add(org);
					}
				}

				// listOrg and listPerson served only as staging and are also the spinner's and
				// ListView's backing lists, so they are emptied here; a person or organisation
				// whose parent matched nothing becomes unreachable from listProvince.
				listOrg.clear();
				listPerson.clear();
				adapterProvince.notifyDataSetChanged();
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	};
	/**
	 * Turns each row into a Person with ID from MA_CAN_BO and name from TEN_DON_VI. optString
	 * yields "" for an absent field, so a unit without LIEN_THONG matches neither "0" nor "1" in
	 * the getters.
	 */
	LoadCallBack loadNgoaiDV = new LoadCallBack() {

		@Override
		public void success(JSONObject json) {
			try {

				Object object= json.getJSONObject("DV_TRUC_THUOC").get("Table");
				JSONArray listNgoai = new JSONArray();

				if (object instanceof JSONArray)
				{
					listNgoai = (JSONArray)object;
				}
				else if (object instanceof JSONObject)
				{
				    listNgoai.put(object);
				}
				int len = listNgoai.length();
				for (int i = 0; i < len; i++) {
					JSONObject mDonVi = listNgoai.getJSONObject(i);
					Person ngoaiDV = new Person();
					ngoaiDV.ID = mDonVi.optString("MA_CAN_BO");
					ngoaiDV.maDonVi = mDonVi.optString("MA_DON_VI");
					ngoaiDV.name = mDonVi.optString("TEN_DON_VI");
					ngoaiDV.lienThong = mDonVi.optString("LIEN_THONG");
					ngoaiDV.maDinhDanh = mDonVi.optString("MA_DINH_DANH");
					listPersonNgoaiDV.add(ngoaiDV);
				}			
				// The rows were added straight to the adapter's backing list, so this one notify
				// shows them all.
				adapterPersonNgoaiDV.notifyDataSetChanged();
				
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	};
}
