/*
 * Lets the user assign a work item to staff chosen from a province, unit and staff hierarchy
 * loaded from the server. onCreateView wires two spinners and a checkbox list, then requests
 * treeCBWork.jsp. loadCanBo sorts each returned row into province, unit or staff, nests units
 * under provinces and staff under units, and refreshes the province spinner. Picking a province
 * refills the unit spinner, and picking a unit refills the staff list. OK sends the checked staff
 * IDs with the work code to giaoViec.jsp, and assign reports the outcome.
 */
package vn.veldetra.work;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.veldetra.adapter.CheckBoxAdapter;
import vn.veldetra.bean.Person;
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

public class WorkAssignFragment extends BaseFragment {

	private static final String TAG = "WorkAssignFragment";

	/**
	 * Set by newInstance, or restored from the arguments in onCreateView when the field is null.
	 */
	Work work;
	Spinner spinnerProvice;
	Spinner spinnerDonVi;
	ArrayAdapter adapterProvince;
	ArrayAdapter adapterDonVi;
	CheckBoxAdapter adapterPerson;
	/**
	 * listProvince holds the tree roots and backs the province spinner. listDonVi and listCanBo
	 * first serve as buffers while parsing, then as the backing lists for the unit spinner and the
	 * staff list, refilled on each selection.
	 */
	List<Status> listProvince = new ArrayList<Status>();
	List<Status> listDonVi = new ArrayList<Status>();
	List<Person> listCanBo = new ArrayList<Person>();

	/**
	 * work must be set before OK is pressed, because the request reads work.maCongViec. It is also
	 * kept in the arguments for a fragment the system recreates.
	 */
	public static WorkAssignFragment newInstance(Work w) {
		WorkAssignFragment fragment = new WorkAssignFragment();
		fragment.work = w;
		Bundle args = new Bundle();
		args.putSerializable("work", w);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Public no-argument constructor, which Android needs to recreate the fragment; in that case
	 * work comes back from the arguments.
	 */
	public WorkAssignFragment() {
	}

	// get action sau khi post submit
	SuccessCallBack assign = new SuccessCallBack() {
		@Override
		public void success(String result) {
			try {
				JSONObject obj = new JSONObject(result);
				if (obj.optString("Sections").equalsIgnoreCase("OK")) {
					Toast.makeText(getActivity(),
							R.string.w_assignwork_msg, Toast.LENGTH_SHORT).show();
					MainActivity.popToFragment(WorkListFragment.class);
				} else {
					Toast.makeText(getActivity(),
							R.string.w_assignwork_msg_err, Toast.LENGTH_SHORT)
							.show();
				}

			} catch (Exception e) {
				Log.e("WorkAssignFragment", e.toString());
			}
		}
	};

	LoadCallBack loadCanBo = new LoadCallBack() {
		@Override
		public void success(JSONObject json) {
			try {
				Log.d("json giao viec", json.toString());
				JSONArray data = new JSONArray();
				// Table is either an array or a single object when there is one row; wrapping the
				// object lets the loop treat both alike. A missing key throws, which leaves the
				// lists empty.
				Object obj = json.getJSONObject("CV_CAN_BO").get("Table");
				if (obj instanceof JSONArray) {
					data = (JSONArray) obj;
				} else if (obj instanceof JSONObject) {
					data.put(obj);
				}
				int len = data.length();
				for (int i = 0; i < len; i++) {
					JSONObject item = data.getJSONObject(i);

					// A row with PARENT_ID "0" is a province, a row with MA_DON_VI "0" is a unit,
					// and anything else is staff. For example, PARENT_ID=5 and MA_DON_VI=0 is a
					// unit that is later nested under the province whose ITEM_ID is 5.
					if ("0".equals(item.optString("PARENT_ID"))) {
						// tinh
						Status status = new Status();
						status.ma = item.optString("ITEM_ID");
						status.ten = item.optString("ITEM_NAME");
						listProvince.add(status);
					} else if ("0".equals(item.optString("MA_DON_VI"))) {
						// doi hoac phong trong tinh
						Status status = new Status();
						status.ma = item.optString("ITEM_ID");
						status.ten = item.optString("ITEM_NAME");
						status.parentId = item.optString("PARENT_ID");
						listDonVi.add(status);
					} else {
						// can bo
						Person p = new Person();
						p.ID = item.optString("ITEM_ID");
						p.name = item.optString("ITEM_NAME");
						p.maDonVi = item.optString("MA_DON_VI");
						p.parentId = item.optString("PARENT_ID");
						listCanBo.add(p);
					}
				}
				Log.d("listDonVi la", listDonVi.toString());
				Log.d("listCanBo la", listCanBo.toString());

				// Units whose parentId matches no province, and staff whose parentId matches no
				// unit, end up in no subItems list and are never shown.
				for (Status p : listProvince) {
					p.subItems = new ArrayList<Status>();
					for (Status dv : listDonVi) {
						if (p.ma.equals(dv.parentId)) {
							p.subItems.add(dv);
						}
					}
				}

				for (Status dv : listDonVi) {
					dv.subItems = new ArrayList<Person>();
					for (Person p : listCanBo) {
						if (p.parentId.equals(dv.ma)) {
							dv.subItems.add(p);
							Log.d("org la", p.toString());
						}
					}
				}
				// The objects live on inside subItems; emptying the flat lists lets the spinner
				// selections refill them with one branch at a time.
				listDonVi.clear();
				listCanBo.clear();
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			// Runs even after a parse failure, so the spinner shows whatever provinces were added.
			adapterProvince.notifyDataSetChanged();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_work_assign, container,
				false);
		if (work == null) work = (Work) getArguments().getSerializable("work");
		Button btnOK = (Button) view
				.findViewById(R.id.detail_btn_GiaoviecOk);
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// IDs of checked people, separated by ';'
				String receivers = "";
				// Drops the separator before the first ID: checking IDs 12 and then 40 gives
				// "12;40", and checking none gives "".
				int first = 1;
				// Checks are kept on the persons, so those made under every unit are sent.
				for (Status t : listProvince) for (Status dv : (List<Status>) t.subItems) for (Person p : (List<Person>) dv.subItems) {
					if (p.isChecked()) {
						receivers += (first == 1 ? "" : ";") + p.ID;
						first = 0;
					}
				}

				// The receivers string goes out even when it is empty; the reply is handled by
				// assign.
				new LoadTask(getActivity(), assign)
						.execute(Constant.SERVER_DOMAIN
								+ "giaoViec.jsp?D="
								+ User.getInstance().domain
								+ "&ma_work="
								+ work.maCongViec
								+ "&sender="
								+ User.getInstance().ID
								+ "&reicever="
								+ receivers);
			}
		});

		spinnerProvice = (Spinner) view.findViewById(R.id.ddProvince);
		adapterProvince = new ArrayAdapter(getActivity(),
				R.layout.spinner_item, listProvince);
		adapterProvince
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerProvice.setAdapter(adapterProvince);
		spinnerProvice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				// arg2 is the selected position.
				final Status p = listProvince.get(arg2);
				listDonVi.clear();
				listDonVi.addAll(p.subItems);
				// setAdapter selects the first unit anew, so its staff replace the previous unit's
				spinnerDonVi.setAdapter(adapterDonVi);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		spinnerDonVi = (Spinner) view.findViewById(R.id.ddProvinceLever1);
		adapterDonVi = new ArrayAdapter(getActivity(), R.layout.spinner_item,
				listDonVi);
		adapterDonVi
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerDonVi.setAdapter(adapterDonVi);
		spinnerDonVi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The Person objects are the same ones held in the tree, so check marks made here
				// survive switching to another unit and back.
				final Status p = listDonVi.get(arg2);
				listCanBo.clear();
				listCanBo.addAll(p.subItems);
				adapterPerson.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		ListView listAssign = (ListView) view.findViewById(R.id.listAssign);
		// Shows whatever listCanBo currently holds, which the unit spinner's listener replaces.
		adapterPerson = new CheckBoxAdapter(getActivity(), listCanBo);
		listAssign.setAdapter(adapterPerson);

		TextView txttitle = (TextView) view.findViewById(R.id.lblWorkTitle);
		txttitle.setText(getResources().getString(R.string.w_work) + " > " + "Giao việc");

		// Loads the tree after the adapters exist, because loadCanBo and the spinner listeners
		// call into them.
		new LoadJsonTask(getActivity(), loadCanBo)
				.execute(Constant.SERVER_DOMAIN
						+ "treeCBWork.jsp?D=" + User.getInstance().domain
						+ "&uid=" + User.getInstance().ID);

		return view;
	}
}
