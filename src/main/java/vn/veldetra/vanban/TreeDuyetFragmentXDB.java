/*
 * Builds a pick-list of recipients from two JSON loads: a three-level tree of groups, units and
 * persons shown through two cascading spinners and a checkbox list, and a flat list of other units
 * shown in a second checkbox list. onCreateView must run first, because it creates the adapters
 * that both load callbacks notify. listOrg and listPerson are shared: the tree callback uses them
 * as scratch lists while parsing, then clears them, and the spinner handlers refill them with the
 * current selection. The getters walk listProvince and listPersonNgoaiDV to collect checked
 * entries, or to join their IDs with ";".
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.veldetra.adapter.CheckBoxAdapterXDB;
import vn.veldetra.bean.DonVi;
import vn.veldetra.bean.Person;
import vn.veldetra.bean.User;
import vn.veldetra.common.LoadCallBack;
import vn.veldetra.common.LoadJsonTask;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.util.Constant;

public class TreeDuyetFragmentXDB extends BaseFragment {
	/**
	 * Taken from the runtime class, so a subclass logs under its own name.
	 */
	final String TAG = this.getClass().getSimpleName();
	String madv;
	String maldv;
	String strDomain;
	/**
	 * After a load, only this list holds the whole tree. The orgs and persons hang off it through
	 * DonVi.listOrg and DonVi.listPerson.
	 */
	List<DonVi> listProvince = new ArrayList<>();
	List<DonVi> listOrg = new ArrayList<>();
	List<Person> listPerson = new ArrayList<>();
	List<Person> listPersonNgoaiDV = new ArrayList<>();
	ArrayAdapter adapterProvince;
	ArrayAdapter adapterOrg;
	CheckBoxAdapterXDB adapterPerson;
	CheckBoxAdapterXDB adapterPersonNgoaiDV;

	/**
	 * Only writes a fixed debug line and touches no fragment state.
	 */
	public static void sendData() {
		Log.d("data", "hihi");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_tree_canbo, container, false);
		madv = User.getInstance().maDonVi;
		maldv = User.getInstance().maLoaiDonVi;
		strDomain = User.getInstance().domain;

		ListView listView = (ListView) rootView.findViewById(R.id.listAssign);
		ListView listNgoaiDV = (ListView) rootView.findViewById(R.id.listCBNgoai);
		Spinner spinner = (Spinner) rootView.findViewById(R.id.ddProvince);
		// The adapter wraps listProvince itself, so items the callback adds show after
		// notifyDataSetChanged.
		adapterProvince = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, listProvince);
		adapterProvince.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapterProvince);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {
					// position indexes listProvince directly because the spinner's adapter is
					// backed by that same list.
					DonVi province = listProvince.get(position);
					listOrg.clear();
					// Only references are copied, so a tick set on a Person in the checkbox list
					// stays on the object reachable from listProvince.
					listOrg.addAll(province.listOrg);
					adapterOrg.notifyDataSetChanged();
					// The unit spinner is moved to the first unit as well, since a spinner that
					// keeps its position reports no selection and would name another unit.
					if (!listOrg.isEmpty()) {
						((Spinner) rootView.findViewById(R.id.ddProvinceLever1)).setSelection(0);
						DonVi org = listOrg.get(0);
						listPerson.clear();
						listPerson.addAll(org.listPerson);
						adapterPerson.notifyDataSetChanged();
					}
				} catch (Exception e) {
					// Any failure while refilling the lists is reported only as a short toast with
					// the loaddata string.
					Toast.makeText(getActivity().getBaseContext(), getActivity().
							getApplicationContext().getResources().
							getString(R.string.loaddata), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		final Spinner spinnerLever1 = (Spinner) rootView.findViewById(R.id.ddProvinceLever1);
		adapterOrg = new ArrayAdapter<DonVi>(getActivity(), R.layout.spinner_item, listOrg);
		adapterOrg.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLever1.setAdapter(adapterOrg);
		spinnerLever1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Rebuilds the checkbox list from the chosen unit; ticks made under another
					// unit stay on those Person objects.
					DonVi org = listOrg.get(position);
					listPerson.clear();
					listPerson.addAll(org.listPerson);
					adapterPerson.notifyDataSetChanged();
				} catch (Exception e) {
					Toast.makeText(getActivity().getBaseContext(), getActivity().
							getApplicationContext().getResources().
							getString(R.string.loaddata), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// The checkbox adapter is backed by listPerson, which the spinner handlers swap to the
		// current unit's persons.
		adapterPerson = new CheckBoxAdapterXDB(getActivity(), listPerson, 1);
		listView.setAdapter(adapterPerson);
		adapterPersonNgoaiDV = new CheckBoxAdapterXDB(getActivity(), listPersonNgoaiDV, 1);
		listNgoaiDV.setAdapter(adapterPersonNgoaiDV);

		// The response is passed to loadTree.success.
		LoadJsonTask loadTask = new LoadJsonTask(getActivity(), loadTree);
		// String.replace throws if maDonVi, maLoaiDonVi or domain is null. The lists outlive the
		// view, so a view built again (a pager page brought back) keeps them and their ticks
		// instead of loading them a second time.
		if (listProvince.isEmpty()) loadTask.execute(Constant.VB_DEN_DUYET_CHUYEN_TREE.
				replace("{MA_DON_VI}", madv).
				replace("{MA_LOAI_DON_VI}", maldv).
				replace("{MA_DINH_DANH}", strDomain));
		// The outside-unit list is loaded independently of the tree, with its own URL and
		// callback.
		LoadJsonTask loadTaskNgoaiDV = new LoadJsonTask(getActivity(), loadNgoaiDV);
		if (listPersonNgoaiDV.isEmpty()) loadTaskNgoaiDV.execute(Constant.VB_DEN_DUYET_DON_VI.
				replace("{MA_DON_VI}", madv).
				replace("{MA_DINH_DANH}", strDomain));
		return rootView;
	}

	/**
	 * Rows are sorted by two fields: PARENT_ID "0" makes a top-level item, otherwise MA_DON_VI "0"
	 * makes a unit, and any other row is a person. Example: rows A(PARENT_ID 0), B(PARENT_ID A,
	 * MA_DON_VI 0), C(PARENT_ID B, MA_DON_VI 5) give A, with unit B under it, with person C under
	 * B. A row missing either field makes getString throw, which ends the parse and is only
	 * logged.
	 */
	LoadCallBack loadTree = new LoadCallBack() {
		@SuppressWarnings("unchecked")
		@Override
		public void success(JSONObject responseBody) {
			try {
				JSONArray jsonArray = new JSONArray();
				// "Table" may hold an array or a single object; a single object is wrapped in a
				// one-element array so one loop handles both.
				Object object = responseBody.getJSONObject("TREE_DUYET_DEN").get("Table");
				if (object instanceof JSONArray) {
					jsonArray = (JSONArray) object;
				} else if (object instanceof JSONObject) {
					jsonArray.put(object);
				}
				int n = jsonArray.length();
				for (int i = 0; i < n; i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					if ("0".equals(json.getString("PARENT_ID"))) {
						DonVi donVi = new DonVi();
						donVi.code = json.optString("ITEM_ID");
						donVi.name = json.optString("ITEM_NAME");
						donVi.listOrg = new ArrayList<>();
						listProvince.add(donVi);
					} else if ("0".equals(json.getString("MA_DON_VI"))) {
						DonVi org = new DonVi();
						org.code = json.optString("ITEM_ID");
						org.name = json.optString("ITEM_NAME");
						org.parentId = json.optString("PARENT_ID");
						org.listPerson = new ArrayList<>();
						listOrg.add(org);
					} else {
						Person person = new Person();
						person.ID = json.optString("ITEM_ID");
						person.name = json.optString("ITEM_NAME");
						person.maDonVi = json.optString("MA_DON_VI");
						person.parentId = json.optString("PARENT_ID");
						listPerson.add(person);
					}
				}
				// Each person is attached to every unit whose code equals its parentId. A person
				// or unit whose parent matches nothing is dropped when the scratch lists are
				// cleared.
				for (DonVi org : listOrg) {
					for (Person person : listPerson) {
						if (person.parentId.equals(org.code)) {
							org.listPerson.add(person);
						}
					}
				}
				for (DonVi donVi : listProvince) {
					for (DonVi org : listOrg) {
						if (org.parentId.equals(donVi.code)) {
							donVi.listOrg.add(org);
						}
					}
				}
				// The scratch lists are emptied so they can back the unit spinner and the person
				// list. The objects stay reachable through listProvince, and the province
				// spinner's selection handler refills the lists.
				listOrg.clear();
				listPerson.clear();
				adapterProvince.notifyDataSetChanged();
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	};

	/**
	 * Each row becomes a Person whose ID comes from MA_CAN_BO and whose name comes from the unit
	 * name field. With org.json, a missing key gives an empty string through optString.
	 */
	LoadCallBack loadNgoaiDV = new LoadCallBack() {
		@SuppressWarnings("unchecked")
		@Override
		public void success(JSONObject responseBody) {
			try {
				JSONArray jsonArray = new JSONArray();
				Object object = responseBody.getJSONObject("DV_TRUC_THUOC").get("Table");
				if (object instanceof JSONArray) {
					jsonArray = (JSONArray) object;
				} else if (object instanceof JSONObject) {
					jsonArray.put(object);
				}
				int n = jsonArray.length();
				for (int i = 0; i < n; i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					Person person = new Person();
					person.ID = json.optString("MA_CAN_BO");
					person.maDonVi = json.optString("MA_DON_VI");
					person.name = json.optString("TEN_DON_VI");
					person.lienThong = json.optString("LIEN_THONG");
					person.maDinhDanh = json.optString("MA_DINH_DANH");
					listPersonNgoaiDV.add(person);
				}
				adapterPersonNgoaiDV.notifyDataSetChanged();
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	};

	/**
	 * Returns checked tree persons in group, unit, person order, then every checked outside entry
	 * whatever its lienThong value.
	 */
	public List getSelected() {
		List dsDaChon = new ArrayList();
		for (DonVi Province : listProvince) {
			for (DonVi DonVi : Province.listOrg) {
				for (Person person : DonVi.listPerson) {
					if (person.isChecked()) {
						dsDaChon.add(person);
					}
				}
			}
		}
		for (Person banLanhDao : listPersonNgoaiDV) {
			if (banLanhDao.isChecked()) {
				dsDaChon.add(banLanhDao);
			}
		}
		return dsDaChon;
	}

	/**
	 * Joins checked tree IDs with ";". For example, checked IDs 7 and 9 give "7;9", and no checks
	 * give "".
	 */
	public String getStrIDGui() {
		String strIDGui = "";
		boolean isFirst = true;
		for (DonVi Province : listProvince) {
			for (DonVi org : Province.listOrg) {
				for (Person person : org.listPerson) {
					if (person.isChecked()) {
						strIDGui += isFirst ? person.ID : ";" + person.ID;
						isFirst = false;
					}
				}
			}
		}
		return strIDGui;
	}
	/**
	 * Same walk, but each ID gets ",1" if Person.equals matches per and ",0" otherwise. For
	 * example, per = 9 gives "7,0;9,1".
	 */
	public String getStrIDGuiXLC(Person per) {
		String strIDGui = "";
		boolean isFirst = true;
		for (DonVi Province : listProvince) {
			for (DonVi org : Province.listOrg) {
				for (Person person : org.listPerson) {
					if (person.isChecked()) {
						if(person.equals(per))
							strIDGui += isFirst ? person.ID +",1" : ";" + person.ID +",1";
						else
							strIDGui += isFirst ? person.ID +",0" : ";" + person.ID +",0";
						isFirst = false;
					}
				}
			}
		}
		return strIDGui;
	}
	/**
	 * Tree persons come first, then outside entries whose lienThong is exactly "0".
	 */
	public List<Person> getDsGui() {
		String strIDGui = "";
		List<Person> ds = new ArrayList<Person>();
		boolean isFirst = true;
		for (DonVi Province : listProvince) {
			for (DonVi org : Province.listOrg) {
				for (Person person : org.listPerson) {
					if (person.isChecked()) {
						strIDGui += isFirst ? person.ID : ";" + person.ID;
						ds.add(person);
						isFirst = false;
					}
				}
			}
		}
		for (int i = 0; i < listPersonNgoaiDV.size(); i++) {
			Person person = listPersonNgoaiDV.get(i);
			if (person.isChecked()&&"0".equals(person.lienThong)) {
				ds.add(person);
			}
		}

		return ds;
	}
	/**
	 * Only entries with lienThong "0" count, so an entry whose lienThong is empty is left out
	 * here, while the LienThong getters below include it.
	 */
	public String getStrIDGuiNgoai() {
		String strIDGui = "";
		boolean isFirst = true;
		for (int i = 0; i < listPersonNgoaiDV.size(); i++) {
			Person person = listPersonNgoaiDV.get(i);
			if (person.isChecked()&&"0".equals(person.lienThong)) {
				strIDGui += isFirst ? person.ID : ";" + person.ID;
				isFirst = false;
			}
		}
		return strIDGui;
	}
	/**
	 * Same filter as getStrIDGuiNgoai, with the ",1" or ",0" suffix marking the entry that equals
	 * per.
	 */
	public String getStrIDGuiNgoaiXLC(Person per) {
		String strIDGui = "";
		boolean isFirst = true;
		for (int i = 0; i < listPersonNgoaiDV.size(); i++) {
			Person person = listPersonNgoaiDV.get(i);
			if (person.isChecked()&&"0".equals(person.lienThong)) {
				if(person.equals(per))
					strIDGui += isFirst ? person.ID +",1" : ";" + person.ID +",1";
				else
					strIDGui += isFirst ? person.ID +",0" : ";" + person.ID +",0";
				isFirst = false;
			}
		}
		return strIDGui;
	}

	/**
	 * Index 0 joins the IDs of checked entries whose lienThong is not "1", and index 1 joins the
	 * maDinhDanh of checked entries whose lienThong is "1". For example, checked (ID 3, lienThong
	 * 0) and (ID 4, lienThong 1, maDinhDanh X) give {"3", "X"}.
	 */
	public String[] getStrIDGuiNgoaiLienThong() {
		String strNgoai = "";
		String strLienThong = "";
		boolean isFirst = true;
		for (int i = 0; i < listPersonNgoaiDV.size(); i++) {
			Person person = listPersonNgoaiDV.get(i);
			if (person.isChecked() && !"1".equals(person.lienThong)) {
				strNgoai += isFirst ? person.ID : ";" + person.ID;
				isFirst = false;
			}
		}
		// A separate first-flag keeps the second string free of a leading ";" even when the first
		// string already has items.
		boolean isFirstLTH = true;
		for (int i = 0; i < listPersonNgoaiDV.size(); i++) {
			Person person = listPersonNgoaiDV.get(i);
			if (person.isChecked() && "1".equals(person.lienThong)) {
				strLienThong += isFirstLTH ? person.maDinhDanh : ";" + person.maDinhDanh;
				isFirstLTH = false;
			}
		}
		return new String[]{strNgoai, strLienThong};
	}

	/**
	 * Builds the same pair as getStrIDGuiNgoaiLienThong, with identical filters.
	 */
	public String[] getStrIDGuiNgoaiLienThongPH() {
		String strNgoai = "";
		String strLienThong = "";
		boolean isFirst = true;
		for (int i = 0; i < listPersonNgoaiDV.size(); i++) {
			Person person = listPersonNgoaiDV.get(i);
			if (person.isChecked() && !"1".equals(person.lienThong)) {
				strNgoai += isFirst ? person.ID : ";" + person.ID;
				isFirst = false;
			}
		}
		boolean isFirstLTH = true;
		for (int i = 0; i < listPersonNgoaiDV.size(); i++) {
			Person person = listPersonNgoaiDV.get(i);
			if (person.isChecked() && "1".equals(person.lienThong)) {
				strLienThong += isFirstLTH ? person.maDinhDanh : ";" + person.maDinhDanh;
				isFirstLTH = false;
			}
		}
		return new String[]{strNgoai, strLienThong};
	}

	/**
	 * Builds the same pair as getStrIDGuiNgoaiLienThong, with identical filters.
	 */
	public String[] getStrIDGuiNgoaiLienThongXDB() {
		String strNgoai = "";
		String strLienThong = "";
		boolean isFirst = true;
		for (int i = 0; i < listPersonNgoaiDV.size(); i++) {
			Person person = listPersonNgoaiDV.get(i);
			if (person.isChecked() && !"1".equals(person.lienThong)) {
				strNgoai += isFirst ? person.ID : ";" + person.ID;
				isFirst = false;
			}
		}
		boolean isFirstLTH = true;
		for (int i = 0; i < listPersonNgoaiDV.size(); i++) {
			Person person = listPersonNgoaiDV.get(i);
			if (person.isChecked() && "1".equals(person.lienThong)) {
				strLienThong += isFirstLTH ? person.maDinhDanh : ";" + person.maDinhDanh;
				isFirstLTH = false;
			}
		}
		return new String[]{strNgoai, strLienThong};
	}
}
